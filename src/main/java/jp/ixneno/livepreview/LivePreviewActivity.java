/*
 * Shows live TV from a system tuner service and drives it from remote-control keys: channel and
 * band changes, audio and caption track cycling, signal level, program (EPG) info, and starting or
 * stopping recordings on one of two tuners. Service callbacks are copied into TuneResultParam
 * objects and posted to onTuneResultHandler, so every UI change runs on the main thread, chosen by
 * msg.what. A channel change first stops live preview; when the service reports code 20, the
 * handler re-tunes to currentTuner, currentType and currentChannel and calls openVideo. onResume
 * registers the callback and starts playback, onPause unregisters and stops it, and mSuspend makes
 * handler restarts do nothing in between.
 */
package jp.ixneno.livepreview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ISaganoManager;
import android.app.ISaganoManagerCallback;
import android.app.SaganoChannelInfo;
import android.app.SaganoEventInfo;
import android.app.SaganoRecordInfo;
import android.app.SaganoReserveInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.DisplayManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import jp.ixneno.recorder.IIxnenoRecorderService;

public class LivePreviewActivity extends Activity {
	static final String TAG = "LivePreviewActivity";

	/**
	 * Tuner manager binder from the system service registry, set in onCreate and cleared in
	 * onDestroy. Most methods call it without a null check, so they rely on onCreate having found
	 * the service.
	 */
	private ISaganoManager mService = null;

	/**
	 * Tuner index, 0 or 1, used for live viewing. onCreate picks one that is not recording, and
	 * setChannel switches to the other one when the current one starts recording.
	 */
	private int currentTuner = 0;
	/**
	 * Band and channel being viewed. updateChannelInfo treats type 0 and 1 as the first two bands
	 * and any other value as the third. A channel of 0 means no channel has been scanned.
	 */
	private int currentType = 0;
	private int currentChannel = 0;
	/**
	 * Read from the CURRENT_MESSAGE extra. A value of 1 makes onResume show message 14 once and
	 * then reset it to 0.
	 */
	private int currentMessage = 0;
	/**
	 * True only between onResume and onPause. openVideo refuses to start playback while it is
	 * false.
	 */
	private boolean activityEnabled = false;
	/**
	 * Set by release when live preview is stopped and cleared by openVideo. Handler messages 1 and
	 * 12 return early while it is true, and release uses it so the preview is not stopped twice.
	 */
	private boolean mSuspend = false;

	/**
	 * True while the user has pinned the channel banner with F5. While pinned, message 10 does not
	 * hide the banner, and message 11 keeps polling for the end of the current program.
	 */
	private boolean showChannelInfo = false;
	private SaganoChannelInfo currentChannelInfo = null;
	private SaganoEventInfo currentEventInfo = null;
	/**
	 * Guards against overlapping channel changes. While it is true, setChannel does not stop the
	 * preview and restart notifications are ignored. The error branches and the code 20 branch of
	 * the handler reset it to false, and so does onResume; setChannel sets it once it has stopped
	 * the preview.
	 */
	private boolean channelChanging = false;
	/**
	 * Lets showEpgUpdateDialog start the EPG update screen only once, until one of the navigation
	 * methods resets the flag.
	 */
	private boolean epgRetrieve = false;
	/**
	 * Counts consecutive F1 presses. Pressing 1 when the count is exactly 10 sets debugMode to 1,
	 * and any other key resets both.
	 */
	private int changeDebugCount = 0;
	private int debugMode = 0;
	
	private GridLayout channelInfoLayout = null;
	private ImageView channelIcon = null;
	private TextView channelTypeText = null;
	private TextView channelNoText = null;
	private LinearLayout eventLayout = null;
	private LinearLayout eventLayout2 = null;
	private TextView eventStartTimeText = null;
	private TextView eventBet = null;
	private TextView eventEndTimeText = null;
	private TextView eventTitleText = null;
	private LinearLayout signalLevelLayout = null;
	private TextView signalChText = null;
	private TextView signalMaxText = null;
	private TextView signalCurrText = null;
	private LinearLayout errorLayout = null;
	private TextView errorText = null;
	private LinearLayout presentLayout = null;
	private TextView presentText = null;
	private LinearLayout captionLayout = null;
	private TextView captionText1 = null;
	private TextView captionText2 = null;
	private ImageView recIcon1 = null;
	private ImageView recIcon2 = null;
	
	/**
	 * Kept in fields so that record stop or error notifications from the tuner, and onDestroy, can
	 * dismiss whichever recording-stop dialog is still open.
	 */
	private Dialog recStopSelectDialog = null;
	private Dialog recStopCheckDialog = null;

	/**
	 * audioNum and captionNum come from service callbacks and are reset by setChannel. A
	 * current_caption_index of -1 means captions are off.
	 */
	private int audioNum = 1;
	private int current_audio_index = 0;
	private int captionNum = 0;
	private int current_caption_index = -1;
	private int caption_pos_index = 0;
	/**
	 * Set when an empty caption arrives and cleared by a non-empty one. The delayed message 7
	 * therefore hides the captions only if no new text came in during the 4 seconds.
	 */
	private boolean caption_hide_req = false;
	/**
	 * Set by showPlayer so that the next code 20 report launches the player activity instead of
	 * re-tuning.
	 */
	private boolean startPlayer = false;
	
	// 予約・録画関係
	private IIxnenoRecorderService mRecorderService = null;
	/**
	 * Connection to the recorder service. It is bound in onResume and unbound in onPause, and the
	 * stub is kept only while connected.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Log.d(TAG, "onServiceConnected");
			mRecorderService = IIxnenoRecorderService.Stub.asInterface(binder);
			try {
				// start is called on every connection. Handler message 1 calls it again after a
				// tuner restart.
				mRecorderService.start();
				// A non-null list of failed reservations is shown in a dialog through
				// ReserveInfoAdapter. A null result shows nothing.
				SaganoReserveInfo[] records = mRecorderService.getErrorReserveList();
				if ( records != null ) {
					Dialog dialog = new Dialog(LivePreviewActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.rec_error);
					ListView recordList = (ListView) dialog.findViewById(R.id.record_listview);
					ReserveInfoAdapter adapter = new ReserveInfoAdapter(LivePreviewActivity.this, R.layout.record_list_item, records);
					recordList.setAdapter(adapter);
					dialog.show();
				}
			}
			catch(RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only clears the stub. The handler and viewStartRecord check mRecorderService for
			// null before using it.
			Log.d(TAG, "onServiceDisconnected");
			mRecorderService = null;
		}
	};

	/**
	 * Output path: 0 for HDMI and 1 for the TV output. onResume sets it from the hot-plug status
	 * and mReceiver updates it. Message 12 is queued only when the value actually changes.
	 */
	private int mConnectType = 0;
	/**
	 * Turns HDMI and TV DAC hot-plug broadcasts into handler message 12, which stops live preview
	 * so it can restart on the new output.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive");
			String action = intent.getAction();
			if ( action.equals("android.intent.action.HDMISTATUS_CHANGED") ) {
				Log.d(TAG, "ACTION_HDMISTATUS_CHANGED");
				int hdmiplug = intent.getIntExtra("hdmistatus", 0);
				Log.d(TAG, "hdmiplug = " + hdmiplug);
				// An hdmistatus of 0 means HDMI was unplugged. The switch to TV happens only if
				// the TV output also reports a connection.
				if ( hdmiplug == 0 ) {
					// plug out -> change HDMI -> TV
					DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
					int tvStatus = displayManager.getTvHotPlugStatus();
					Log.d(TAG, "tv connect status = " + tvStatus);
					if ( tvStatus != 0 ) {
						if ( mConnectType != 1 ) {
							mConnectType = 1;
							// Removing any queued message 12 first means at most one output switch
							// is pending.
							onTuneResultHandler.removeMessages(12);
							Message update_msg = onTuneResultHandler.obtainMessage(12);
							onTuneResultHandler.sendMessage(update_msg);
						}
					}
				}
				else {
					// plug in -> change TV -> HDMI
					if ( mConnectType != 0 ) {
						// On HDMI plug-in the stop is delayed by 5000 ms. A switch to TV is sent
						// at once.
						mConnectType = 0;
						onTuneResultHandler.removeMessages(12);
						Message update_msg = onTuneResultHandler.obtainMessage(12);
						onTuneResultHandler.sendMessageDelayed(update_msg, 5000);
					}
				}
			}
			else if ( action.equals("android.intent.action.TVDACSTATUS_CHANGED") ) {
				Log.d(TAG, "ACTION_TVDACSTATUS_CHANGED");
				int tvdacplug = intent.getIntExtra("tvdacstatus", 0);
				Log.d(TAG, "tvdacplug = " + tvdacplug);
				// A TV DAC plug-in switches to TV only when HDMI is absent. A TV unplug is not
				// acted on here.
				if ( tvdacplug != 0 ) {
					// TV plugged in without HDMI -> TV
					DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
					int hdmiStatus = displayManager.getHdmiHotPlugStatus();
					Log.d(TAG, "hdmi connect status = " + hdmiStatus);
					if ( hdmiStatus == 0 ){
						if ( mConnectType != 1 ) {
							mConnectType = 1;
							onTuneResultHandler.removeMessages(12);
							Message update_msg = onTuneResultHandler.obtainMessage(12);
							onTuneResultHandler.sendMessage(update_msg);
						}
					}
				}
			}
		}
	};

	// B-CAS 再チェック
	final Handler bcasRetryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message stops live preview with argument 0. It is posted 3000 ms after a
			// no-signal or missing B-CAS error. setChannel removes pending ones, so a user channel
			// change is not followed by a stray stop.
			Log.d(TAG, "bcasRetryHandler - handleMessage");
			try {
				mService.stopLivePreview(0);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	};

	final Handler onTuneResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Main-thread dispatcher for all asynchronous work, by msg.what: 1 restart, 2 tuner
			// status code, 3 signal level, 4 audio count, 5 caption count, 6 caption text, 7
			// caption hide, 8 hide track banner, 9 hide message, 10 hide channel banner, 11
			// program-end poll, 12 output change, 13 video size.
			Log.d(TAG, "Enter onTuneResultHandler - handleMessage what = " + msg.what);
			// Message 1 is posted 200 ms after onTuneRestart. It does not restart the video
			// itself; it refreshes the pinned program display and restarts the recorder service.
			if ( msg.what == 1 ){
				if ( channelChanging != true ){
					Log.d(TAG, "LivePreview - RESTART DECORDER");

					if (mSuspend == true) {
						Log.d(TAG, "mSuspend = true");
						return ;
					}

					try {
						if ( showChannelInfo == true ){
							UpdateEpgDisplay();
						}
						if ( mRecorderService != null ) {
							mRecorderService.start();
						}
					} catch(RemoteException e) {
						e.printStackTrace();
					}
				}
				else {
					Log.d(TAG, "channelChanging = true");
				}
			}
			else if ( msg.what == 2 ){
				// error_code values handled: 1 no signal, 2 no B-CAS, 3 scrambled, 4 record
				// started, 5 record stopped, 6 record error, 7 and 8 EPG progress (ignored), 20
				// live preview stopped.
				TuneResultParam param = (TuneResultParam)msg.obj;
				if ( param.error_code == 1 ) {
					// For codes 1 and 2, captions are cleared and a bcasRetryHandler stop is
					// scheduled after 3000 ms. When that stop is reported as code 20, the branch
					// below tunes again.
					Log.d(TAG, "+++ No Signal +++");
					channelChanging = false;
					HideJimaku();
					showErrorMessage(4);

					// retry
					bcasRetryHandler.sendEmptyMessageDelayed(0, 3000);
				}
				else if ( param.error_code == 2 ) {
					Log.d(TAG, "+++ No B-CAS +++");
					channelChanging = false;
					HideJimaku();
					showErrorMessage(2);

					// bcas check
					bcasRetryHandler.sendEmptyMessageDelayed(0, 3000);
				}
				else if ( param.error_code == 3 ) {
					// Scrambled only shows a message and leaves playback and captions as they are.
					Log.d(TAG, "+++ Scamble +++");
					showErrorMessage(3);
				}
				else if ( param.error_code == 4 ) {
					Log.d(TAG, "+++ Start Record +++");
					showErrorMessage(8);
					// The rec icons are recounted from both tuners, not just incremented.
					changeRecIcon();
				}
				else if ( param.error_code == 5 ) {
					Log.d(TAG, "+++ Stop Record +++");
					// Both stop dialogs are closed because the list they were built from no longer
					// matches what is recording.
					if ( recStopSelectDialog != null ) {
						recStopSelectDialog.dismiss();
						recStopSelectDialog = null;
					}
					if ( recStopCheckDialog != null ) {
						recStopCheckDialog.dismiss();
						recStopCheckDialog = null;
					}
					showErrorMessage(9);
					changeRecIcon();
				}
				else if ( param.error_code == 6 ) {
					// Same dialog cleanup as code 5, but the rec icons are not refreshed here.
					Log.d(TAG, "+++ Error Record +++");
					if ( recStopSelectDialog != null ) {
						recStopSelectDialog.dismiss();
						recStopSelectDialog = null;
					}
					if ( recStopCheckDialog != null ) {
						recStopCheckDialog.dismiss();
						recStopCheckDialog = null;
					}
					showErrorMessage(9);
				}
				else if ( param.error_code == 7 ) {
					Log.d(TAG, "+++ EPG Complete +++");
					// ignore
				}
				else if ( param.error_code == 8 ) {
					Log.d(TAG, "+++ EPG Progress +++");
					// ignore
				}
				else if ( param.error_code == 20 ) {
					// Reported after a stop of live preview. It either launches the player, when
					// showPlayer asked for it, or tunes currentTuner to currentType and
					// currentChannel and restarts video. setChannel updated those fields before it
					// stopped the preview.
					Log.d(TAG, "+++ Stop Live +++");
					if ( startPlayer == true ){
						startPlayer = false;
						Intent intent = new Intent();
						intent.setClassName("jp.ixneno.player", "jp.ixneno.player.PlayerActivity");
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
					}
					else {
						channelChanging = false;
						try {
							Log.d(TAG, "+++ SetChannel +++ ");
							Log.d(TAG, "Type    = " + currentType);
							Log.d(TAG, "Channel = " + currentChannel);
							// A false return from setChannel leaves live preview stopped and shows
							// no message.
							if ( mService.setChannel(currentTuner, currentType, currentChannel) != true ){
								// stop
								return ;
							}
							openVideo();
						} catch(RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else if ( msg.what == 3 ){
				Log.d(TAG, "+++ Signal Level +++");
				// max_level is shown as an integer and current_level with one decimal place. For
				// example, 30.0 and 23.46 display as 30 and 23.5.
				TuneResultParam param = (TuneResultParam)msg.obj;
				signalMaxText.setText(String.format("%d", (int)param.max_level));
				signalCurrText.setText(String.format("%.1f", param.current_level));
			}
			else if ( msg.what == 13 ){
				// The video size is received but only logged.
				Log.d(TAG, "+++ Change Video Size +++");
			}
			else if ( msg.what == 4 ){
				Log.d(TAG, "+++ Change Audio Num +++");
				TuneResultParam param = (TuneResultParam)msg.obj;
				// A new audio count resets the selection to the first track without calling
				// selectAudio.
				audioNum = param.audio_num;
				Log.d(TAG, "Receive : audioNum = " + audioNum );
				current_audio_index = 0;
			}
			else if ( msg.what == 5 ){
				Log.d(TAG, "+++ Change Caption Num +++");
				TuneResultParam param = (TuneResultParam)msg.obj;
				// If the selected caption no longer exists, the index is clamped to the last one
				// and reselected. With index 2 and a new count of 2, the index becomes 1. A new
				// count of 0 gives -1, which turns captions off.
				captionNum = param.caption_num;
				Log.d(TAG, "captionNum = " + captionNum );
				if ( current_caption_index != -1 ){
					if ( captionNum < (current_caption_index+1) ){
						// selected caption no longer exists
						current_caption_index = captionNum - 1 ;
						try {
							mService.selectCaption(current_caption_index);
						} catch(RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else if ( msg.what == 6 ){
				Log.d(TAG, "+++ Recieve Caption +++");
				// Captions are only drawn while a caption track is selected.
				if ( current_caption_index == -1 ){
					return ;
				}
				TuneResultParam param = (TuneResultParam)msg.obj;
				// Because of trim, a caption of only whitespace counts as empty and starts the
				// 4000 ms hide timer instead of being displayed.
				String caption = param.caption.trim();
				if ( caption.length() == 0 ){
					// empty caption: hide after 4 seconds
					caption_hide_req = true;
					onTuneResultHandler.removeMessages(7);
					Message hide_msg = onTuneResultHandler.obtainMessage(7);
					onTuneResultHandler.sendMessageDelayed(hide_msg, 4000);
				}
				else {
					caption_hide_req = false;
					captionLayout.setVisibility(View.VISIBLE);
					switch( caption_pos_index ){
						case 0:
							captionText1.setVisibility(View.VISIBLE);
							captionText1.setText(caption);
							caption_pos_index = 1;
							break;

						case 1:
							captionText2.setVisibility(View.VISIBLE);
							captionText2.setText(caption);
							caption_pos_index = 2;
							break;

						case 2:
							captionText1.setText(captionText2.getText());
							captionText2.setText(caption);
							break;

						default:
							break;
					}
				}
			}
			else if ( msg.what == 7 ){
				Log.d(TAG, "+++ Hide Caption +++");
				// Checked again because a caption that arrived after the timer was set clears the
				// flag.
				if(caption_hide_req){
					HideJimaku();
				}
			}
			else if ( msg.what == 8 ){
				Log.d(TAG, "+++ Hide Audio / Caption Message +++");
				presentLayout.setVisibility(View.GONE);
			}
			else if ( msg.what == 9 ){
				Log.d(TAG, "+++ Hide Message +++");
				hideErrorMessage();
			}
			else if ( msg.what == 10 ){
				Log.d(TAG, "+++ Hide Channel Message +++");
				// The banner auto-hides only when it is not pinned. In debug mode the handler also
				// steps to the next channel. That channel's updateChannelInfo schedules another
				// message 10 after 12000 ms, so channels keep cycling until a key leaves debug
				// mode.
				if ( showChannelInfo == false ){
					channelInfoLayout.setVisibility(View.GONE);
					if ( debugMode == 1 ){
						ChangeChannel(1);
					}
				}
			}
			else if ( msg.what == 11 ){
				Log.d(TAG, "+++ Update Channel Message +++");
				if ( currentEventInfo != null ){
					// The current time is converted to minutes since the epoch (ms/60/1000, so
					// 90,000 ms is minute 1) and compared with the event end in the same unit.
					// Once the program has ended the banner is reloaded; otherwise the check
					// repeats every second.
					int currentTime = (int)(System.currentTimeMillis()/60/1000);
					int endTime = currentEventInfo.getEndTime();
					if ( currentTime >= endTime ){
						updateChannelInfo(currentType, currentChannel);
					}
					else {
						Message update_msg = onTuneResultHandler.obtainMessage(11);
						onTuneResultHandler.sendMessageDelayed(update_msg, 1000);
					}
				}
			}
			else if ( msg.what == 12 ){
				Log.d(TAG, "+++ HDMI Update +++");

				// Ignored while paused. Otherwise the output change stops the preview, and the
				// code 20 branch restarts it when that stop is reported.
				if (mSuspend == true) {
					Log.d(TAG, "mSuspend = true");
					return ;
				}

				try {
					mService.stopLivePreview(0);
				} catch(RemoteException e) {
					e.printStackTrace();
				}
			}
			Log.d(TAG, "Exit onTuneResultHandler - handleMessage what = " + msg.what);
		}
	};

	/**
	 * Registered in onResume and unregistered in onPause.
	 */
	private IxnenoCallback cb = new IxnenoCallback();
	/**
	 * Binder callback from the tuner service. Its methods run on binder threads, so each one only
	 * copies its arguments into a new TuneResultParam and posts it to onTuneResultHandler.
	 */
	class IxnenoCallback extends ISaganoManagerCallback.Stub {
		public void onTuneRestart() {
			Log.d(TAG, "onTuneResult");

			// Restart notifications are merged: a pending message 1 is replaced, so a burst within
			// 200 ms gives one restart.
			if ( channelChanging != true ){
				onTuneResultHandler.removeMessages(1);
				Message msg = onTuneResultHandler.obtainMessage(1);
				onTuneResultHandler.sendMessageDelayed(msg, 200);
			}
		}

		/**
		 * param_value is carried along, but the handler reads only error_code.
		 */
		public void onTuneError(int error_code, int param_value) {
			Log.d(TAG, "onTuneMessage");
			Log.d(TAG, "message = " + error_code);
			Log.d(TAG, "param   = " + param_value);

			TuneResultParam param = new TuneResultParam();
			param.error_code = error_code;
			param.param_value = param_value;

			Message msg = onTuneResultHandler.obtainMessage(2, param);
			onTuneResultHandler.sendMessage(msg);
		}

		public void onTuneSignalLevel(double current_level, double max_level) {
			Log.d(TAG, "onTuneSignalLevel");

			TuneResultParam param = new TuneResultParam();
			param.current_level = current_level;
			param.max_level = max_level;

			Message msg = onTuneResultHandler.obtainMessage(3, param);
			onTuneResultHandler.sendMessage(msg);
		}
		public void onVideoSize(int width, int height, int aspectX, int aspectY) {
			Log.d(TAG, "onVideoSize");

			TuneResultParam param = new TuneResultParam();
			param.video_width = width;
			param.video_height = height;
			param.video_aspectX = aspectX;
			param.video_aspectY = aspectY;

			Message msg = onTuneResultHandler.obtainMessage(13, param);
			onTuneResultHandler.sendMessage(msg);
		}
		public void onAudioNum(int num) {
			Log.d(TAG, "onAudioNum");

			TuneResultParam param = new TuneResultParam();
			param.audio_num = num;

			Message msg = onTuneResultHandler.obtainMessage(4, param);
			onTuneResultHandler.sendMessage(msg);
		}
		public void onCaptionNum(int num) {
			Log.d(TAG, "onCaptionNum");

			TuneResultParam param = new TuneResultParam();
			param.caption_num = num;

			Message msg = onTuneResultHandler.obtainMessage(5, param);
			onTuneResultHandler.sendMessage(msg);
		}
		public void onCaption(String caption) {
			Log.d(TAG, "onCaption");

			TuneResultParam param = new TuneResultParam();
			param.caption = caption;

			Message msg = onTuneResultHandler.obtainMessage(6, param);
			onTuneResultHandler.sendMessage(msg);
		}
	}

	/**
	 * Recording lists for disk 0 and disk 1, and their concatenation. They are fields because the
	 * stop dialogs built in stopRecord read them later by index.
	 */
	private SaganoRecordInfo recordingInfo1[] = null;
	private SaganoRecordInfo recordingInfo2[] = null;
	private SaganoRecordInfo recordingInfo[] = null;

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate");
		super.onCreate(icicle);
		
		epgRetrieve = false;
		activityEnabled = false;

		// The tuner manager is looked up by name. If either lookup fails, the layout is never set
		// and the view fields stay null.
		IBinder binder = ServiceManager.getService("ixneno");
		if(binder == null){
			Log.d(TAG, "binder = null");
		}
		else{
			mService = ISaganoManager.Stub.asInterface(binder);
			if(mService == null){
				Log.d(TAG, "mService = null");
			}
			else {
				try {
					// Picks a tuner that is not recording. It uses tuner 0, or 1 if tuner 0 is
					// recording, and goes back to 0 when both are recording.
					currentTuner = 0;
					if ( mService.isRecording(0) == true ){
						currentTuner = 1;
						if ( mService.isRecording(1) == true ){
							currentTuner = 0;
						}
					}
					// Intent extras override the service's current type and channel and default to
					// them when absent. The tuner is retuned only if it is not recording.
					currentType = getIntent().getIntExtra("CURRENT_TYPE", mService.getType(currentTuner));
					currentChannel = getIntent().getIntExtra("CURRENT_CHANNEL", mService.getChannel(currentTuner, currentType));
					currentMessage = getIntent().getIntExtra("CURRENT_MESSAGE", 0);
					if ( mService.isRecording(currentTuner) != true ){
						mService.setChannel(currentTuner, currentType, currentChannel);
					}
				} catch(RemoteException e) {
					e.printStackTrace();
					return ;
				}

				setContentView(R.layout.livepreview);

				// set UI objects
				channelInfoLayout = (GridLayout)findViewById(R.id.presentChannelInfo);
				channelIcon = (ImageView)findViewById(R.id.channelIcon);
				channelTypeText = (TextView)findViewById(R.id.presentType);
				channelNoText = (TextView)findViewById(R.id.presentChannel);
				eventLayout = (LinearLayout)findViewById(R.id.eventLayout);
				eventLayout2 = (LinearLayout)findViewById(R.id.eventLayout2);
				eventStartTimeText = (TextView)findViewById(R.id.presentStartTime);
				eventBet = (TextView)findViewById(R.id.presentBet);
				eventEndTimeText = (TextView)findViewById(R.id.presentEndTime);
				eventTitleText = (TextView)findViewById(R.id.presentTitle);
				signalLevelLayout = (LinearLayout)findViewById(R.id.antenerLevel);
				signalChText = (TextView)findViewById(R.id.ch);
				signalMaxText = (TextView)findViewById(R.id.decibel);
				signalCurrText = (TextView)findViewById(R.id.decibelFloat);
				errorLayout = (LinearLayout)findViewById(R.id.errorLayout);
				errorText = (TextView)findViewById(R.id.errorText);
				presentLayout = (LinearLayout)findViewById(R.id.presentLanguage);
				presentText = (TextView)findViewById(R.id.presentLanguageText);
				captionLayout = (LinearLayout)findViewById(R.id.presentJimaku);
				captionText1 = (TextView)findViewById(R.id.presentJimakuText1);
				captionText2 = (TextView)findViewById(R.id.presentJimakuText2);

				recIcon1 = (ImageView)findViewById(R.id.recIcon1);
				recIcon2 = (ImageView)findViewById(R.id.recIcon2);
			}
		}
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		int hdmiStatus = displayManager.getHdmiHotPlugStatus();
		int tvStatus = displayManager.getTvHotPlugStatus();
		Log.d(TAG, "hdmiStatus = " + hdmiStatus);
		Log.d(TAG, "tvStatus   = " + tvStatus);
		// mConnectType becomes 1 (TV) only when a TV is detected and HDMI is not. Any other
		// combination counts as HDMI.
		mConnectType =0;
		if ( tvStatus == 1 && hdmiStatus == 0 ) {
			mConnectType = 1;	// tvMode
		}
		Log.d(TAG, "mConnectType = " + mConnectType);

		Intent intent = new Intent(IIxnenoRecorderService.class.getName());
		intent.setPackage("jp.ixneno.recorder");
		// Bound and registered here and released in onPause, so each resume pairs with one pause.
		bindService(intent, conn, BIND_AUTO_CREATE);
		registerReceiver(mReceiver, new IntentFilter("android.intent.action.HDMISTATUS_CHANGED"));
		registerReceiver(mReceiver, new IntentFilter("android.intent.action.TVDACSTATUS_CHANGED"));

		try {
			mService.setLockMode(1);
			mService.registerCallback(cb);
			mService.HddSleep(0);
			// Type and channel are re-read from the service here, so onResume shows what the tuner
			// currently has and replaces the values from onCreate and the intent.
			currentType = mService.getType(currentTuner);
			currentChannel = mService.getChannel(currentTuner, currentType);
		} catch(RemoteException e) {
			e.printStackTrace();
			return ;
		}

		// All overlays start hidden on each resume. The rec icons are refreshed from the service
		// state.
		channelInfoLayout.setVisibility(View.GONE);
		signalLevelLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.GONE);
		presentLayout.setVisibility(View.GONE);
		captionLayout.setVisibility(View.GONE);
		captionText1.setVisibility(View.GONE);
		captionText2.setVisibility(View.GONE);
		changeRecIcon();
		activityEnabled = true;
		startPlayer = false;
		channelChanging = false;
		// A channel of 0 means nothing has been scanned, so only the error is shown and playback
		// is not started.
		if ( currentChannel == 0 ){
			// no channel scanned
			showErrorMessage(1);
		}
		else { 
			if ( currentMessage == 1 ){
				showErrorMessage(14);
				currentMessage = 0;
			}
			updateChannelInfo(currentType, currentChannel);
			try {
				// A recording tuner is not retuned, but openVideo still shows its live output.
				if ( mService.isRecording(currentTuner) != true ){
					Log.d(TAG, "Type    = " + currentType);
					Log.d(TAG, "Channel = " + currentChannel);
					if ( mService.setChannel(currentTuner, currentType, currentChannel) != true ){
						// stop
						return ;
					}
				}
				openVideo();
			}
			catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		// Pending program-end polls would otherwise fire while the activity is paused.
		onTuneResultHandler.removeMessages(11);	// for clear 11msg
		unbindService(conn);
		unregisterReceiver(mReceiver);

		hideErrorMessage();
		if ( mService != null ){
			try {
				mService.unregisterCallback(cb);
			}
			catch(RemoteException e) {
				e.printStackTrace();
			}
		}
		// release sets mSuspend, so handler messages 1 and 12 that arrive while paused do nothing.
		release();

		activityEnabled = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Open dialogs are dismissed before the activity goes away, and then the service reference
		// is dropped.
		if ( recStopSelectDialog != null ) {
			recStopSelectDialog.dismiss();
		}
		recStopSelectDialog = null;

		if ( recStopCheckDialog != null ) {
			recStopCheckDialog.dismiss();
		}
		recStopCheckDialog = null;

		mService = null;
		super.onDestroy();
	}

	/**
	 * Starts live preview on currentTuner only when the service exists and the activity is
	 * resumed. It clears mSuspend so that handler restarts are accepted again.
	 */
	private void openVideo() {
		Log.d(TAG, "Etner openVideo");

		if ( mService == null ) {
			Log.d(TAG, "mService = null");
			return ;
		}
		if ( activityEnabled == false ) {
			Log.d(TAG, "activityEnabled = false");
			return ;
		}

		mSuspend = false;

		try {
			Log.d(TAG, "current tuner = " + currentTuner);
			mService.startLivePreview(currentTuner);
		}catch(RemoteException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "Exit openVideo");
	}
	
	/**
	 * Stops live preview once. A repeated call while already suspended does nothing. showPlayer
	 * and onPause both stop playback through here.
	 */
	private void release(){
		Log.d(TAG, "release");
		if ( mService != null ){
			if ( mSuspend == true ) {
				Log.d(TAG, "mSuspend = true");
				return ;
			}

			mSuspend = true;
			try {
				mService.stopLivePreview(0);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true for keys handled here. Other keys go to the default Activity handling, and so
	 * do all keys when the service is missing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown");
		boolean ret = true;

		if ( mService == null ){
			return super.onKeyDown(keyCode, event);
		}
		Log.d(TAG, "keyCode = " + keyCode);
		// Debug mode is entered by pressing F1 ten times in a row and then 1. Any other key,
		// including a 1 at another count, resets the count and first turns debug mode off, then is
		// handled normally.
		if ( keyCode == KeyEvent.KEYCODE_F1 ) {
			changeDebugCount++;
		}
		else if ( changeDebugCount == 10 && keyCode == KeyEvent.KEYCODE_1 ){	// enter debug mode
			changeDebugCount = 0;
			debugMode = 1;
			showErrorMessage(91);
			showChannelInfo = false;
			// Entering debug mode shows the channel banner and schedules the 12000 ms message 10
			// that starts automatic channel stepping.
			channelInfoLayout.setVisibility(View.VISIBLE);
		    onTuneResultHandler.removeMessages(10);
		    Message hide_msg = onTuneResultHandler.obtainMessage(10);
		    onTuneResultHandler.sendMessageDelayed(hide_msg, 12000);
		}
		else {
			changeDebugCount = 0;
			if ( debugMode == 1 ) {
				debugMode = 0;
				showErrorMessage(92);
			}

			switch (keyCode) {
			// BACK is consumed and does nothing, so it never finishes the activity.
			case KeyEvent.KEYCODE_BACK:
				break;
			// Number keys tune to the channel assigned to that remote button. 0 maps to button 10,
			// and F11 and F12 map to buttons 11 and 12.
			case KeyEvent.KEYCODE_0:
				ChangeRemokon(10);
				break;
			case KeyEvent.KEYCODE_1:
				ChangeRemokon(1);
				break;
			case KeyEvent.KEYCODE_2:
				ChangeRemokon(2);
				break;
			case KeyEvent.KEYCODE_3:
				ChangeRemokon(3);
				break;
			case KeyEvent.KEYCODE_4:
				ChangeRemokon(4);
				break;
			case KeyEvent.KEYCODE_5:
				ChangeRemokon(5);
				break;
			case KeyEvent.KEYCODE_6:
				ChangeRemokon(6);
				break;
			case KeyEvent.KEYCODE_7:
				ChangeRemokon(7);
				break;
			case KeyEvent.KEYCODE_8:
				ChangeRemokon(8);
				break;
			case KeyEvent.KEYCODE_9:
				ChangeRemokon(9);
				break;
			case KeyEvent.KEYCODE_MENU:
				ShowMenu();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				showPlayer();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				stopRecord();
				break;
			case KeyEvent.KEYCODE_MEDIA_RECORD:
				startRecord();
				break;
			// F2, F3 and F4 switch to band 0, 1 and 2.
			case KeyEvent.KEYCODE_F2:
				ChangeSpace(0);
				break;
			case KeyEvent.KEYCODE_F3:
				ChangeSpace(1);
				break;
			case KeyEvent.KEYCODE_F4:
				ChangeSpace(2);
				break;
			case KeyEvent.KEYCODE_F5:
				switchChannelInfo();
				break;
			case KeyEvent.KEYCODE_F6:
				switchAudio();
				break;
			case KeyEvent.KEYCODE_F7:
				switchJimaku();
				break;

			// F9 opens a file manager only when the service reports debug mode 1.
			case KeyEvent.KEYCODE_F9:
				try {
					int debugModeCheck = mService.getDebugMode();
					Log.d(TAG, "F9: debugMode = " + debugModeCheck );
					if ( debugModeCheck == 1 ){
						Intent intent = new Intent();
						intent.setClassName("com.softwinner.TvdFileManager", "com.softwinner.TvdFileManager.MainUI");
						intent.setAction(Intent.ACTION_VIEW);
						startActivity(intent);
					}
				} catch(RemoteException e) {
					e.printStackTrace();
				}
				break;

			case KeyEvent.KEYCODE_F11:
				ChangeRemokon(11);
				break;
			case KeyEvent.KEYCODE_F12:
				ChangeRemokon(12);
				break;
			case KeyEvent.KEYCODE_CHANNEL_UP:
				ChangeChannel(1);
				break;
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				ChangeChannel(-1);
				break;
			case KeyEvent.KEYCODE_GUIDE:
				startEpg();
				break;

			default:
				ret = super.onKeyDown(keyCode, event);
				break;
			}
		}
		return ret;
	}

	// menu dialog
	private void ShowMenu() {
		// Clears the other overlays, then shows a menu where each key from 0 to 9 runs an action
		// and closes the dialog. BACK and F10 only close it, and any other key is passed on.
		hideAntenerLevel();
		presentLayout.setVisibility(View.GONE);
		hideErrorMessage();

		Dialog dialog = new Dialog(LivePreviewActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.mode_select);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_F10:
					break;

				case KeyEvent.KEYCODE_0:
					showSetting();
					break;

				case KeyEvent.KEYCODE_1:
					startEpg();
					break;

				case KeyEvent.KEYCODE_2:
					showEventInfo();
					break;

				case KeyEvent.KEYCODE_3:
					viewStartRecord();
					break;

				case KeyEvent.KEYCODE_4:
					showReserve();
					break;

				case KeyEvent.KEYCODE_5:
					showRecord();
					break;

				case KeyEvent.KEYCODE_6:
					switchAudio();
					break;

				case KeyEvent.KEYCODE_7:
					switchJimaku();
					break;

				case KeyEvent.KEYCODE_8:
					showAntenerLevel();
					break;

				case KeyEvent.KEYCODE_9:
					showChannelEdit();
					break;
				default:
					return false;
				}
				dialog.dismiss();
				return true;
			}
		});
		dialog.show();
	}

	/**
	 * Cycles audio tracks when more than one exists and wraps to 0, so with audioNum 2 the index
	 * goes 0, 1, 0. The banner is shown even with one track and hides after 2000 ms through
	 * message 8.
	 */
	private void switchAudio(){
		Log.d(TAG, "switchAudio");
		Log.d(TAG, "audioNum = " + audioNum);
		if ( audioNum > 1 ){
			current_audio_index++;
			if ( current_audio_index == audioNum ){
				current_audio_index = 0;
			}
			Log.d(TAG, "current_audio_index = " + current_audio_index );
			try {
				mService.selectAudio(current_audio_index);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}

		switch( current_audio_index ){
			case 0:
				presentText.setText(R.string.pre_info_onsei1);
				break;
			case 1:
				presentText.setText(R.string.pre_info_onsei2);
				break;
			default:
				break;
		}
		presentLayout.setVisibility(View.VISIBLE);
	    onTuneResultHandler.removeMessages(8);
	    Message hide_msg = onTuneResultHandler.obtainMessage(8);
	    onTuneResultHandler.sendMessageDelayed(hide_msg, 2000);
	}

	/**
	 * Cycles caption tracks through an off state: with captionNum 2 the index goes -1, 0, 1, -1.
	 * Each step calls selectCaption, including -1 for off, and turning captions off also clears
	 * the caption lines. With no caption tracks only the banner is hidden.
	 */
	private void switchJimaku(){
		if ( captionNum > 0 ){
			current_caption_index++;
			if ( current_caption_index == captionNum ){
				current_caption_index = -1;
			}
			try {
				mService.selectCaption(current_caption_index);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
			if ( current_caption_index != -1 ){
				switch( current_caption_index ){
					case 0:
						presentText.setText(R.string.pre_info_jimaku1);
						break;
					case 1:
						presentText.setText(R.string.pre_info_jimaku2);
						break;
					case 2:
						presentText.setText(R.string.pre_info_jimaku3);
						break;
					case 3:
						presentText.setText(R.string.pre_info_jimaku4);
						break;
					default:
						break;
				}
				presentLayout.setVisibility(View.VISIBLE);
			    onTuneResultHandler.removeMessages(8);
			    Message hide_msg = onTuneResultHandler.obtainMessage(8);
			    onTuneResultHandler.sendMessageDelayed(hide_msg, 2000);
			}
			else {
				HideJimaku();
				presentLayout.setVisibility(View.GONE);
				
			}
		}
		else {
			presentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Clears both caption lines and resets the two-line roll to its first line.
	 */
	private void HideJimaku(){
		captionLayout.setVisibility(View.GONE);
		captionText1.setVisibility(View.GONE);
		captionText2.setVisibility(View.GONE);
		captionText1.setText("");
		captionText2.setText("");
		caption_pos_index = 0;
	}

	/**
	 * Shows one rec icon for each recording tuner, counting only tuners 0 and 1.
	 */
	private void changeRecIcon(){
		try {
			int rec_count = 0;
			if ( mService.isRecording(0) == true ){
				rec_count++;
			}
			if ( mService.isRecording(1) == true ){
				rec_count++;
			}
			if ( rec_count == 0 ){
				recIcon1.setVisibility(View.GONE);
				recIcon2.setVisibility(View.GONE);
			}
			else if ( rec_count == 1 ){
				recIcon1.setVisibility(View.VISIBLE);
				recIcon2.setVisibility(View.GONE);
			}
			else {
				recIcon1.setVisibility(View.VISIBLE);
				recIcon2.setVisibility(View.VISIBLE);
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The EPG viewer, reservations, recordings and the player are refused only when both tuners
	 * are recording. Settings and channel edit are refused when either tuner is recording.
	 */
	private void startEpg(){
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(14);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
			return ;
		}

		// Resetting epgRetrieve lets showEpgUpdateDialog start the update screen again later.
		epgRetrieve = false;
		Intent intent = new Intent();
		intent.setClassName("jp.ixneno.media", "jp.ixneno.media.EpgViewerActivity");
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	private void showReserve() {
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(14);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
			return ;
		}

		epgRetrieve = false;
		Intent intent = new Intent();
		intent.setClassName("jp.ixneno.media", "jp.ixneno.media.ReservationActivity");
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	private void showRecord() {
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(14);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
			return ;
		}

		epgRetrieve = false;
		Intent intent = new Intent();
		intent.setClassName("jp.ixneno.media", "jp.ixneno.media.RecorderActivity");
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	// stop live preview; the player is started when the stop is reported
	private void showPlayer() {
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(14);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
			return ;
		}

		epgRetrieve = false;
		// startPlayer makes the code 20 handler branch launch the player, instead of re-tuning,
		// once the stop is reported.
		startPlayer = true;
		release();
	}

	private void showChannelEdit(){
		try {
			// Refused while any recording is running. If the check itself fails, the screen still
			// opens.
			if ( mService.isRecording(0) == true || mService.isRecording(1) == true ){
				showErrorMessage(10);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}

		epgRetrieve = false;
		Intent intent = new Intent();
		intent.setClassName("jp.ixneno.settings", "jp.ixneno.settings.ChannelEditActivity");
		intent.setAction(Intent.ACTION_VIEW);
		startActivity(intent);
	}

	private void showSetting(){
		try {
			if ( mService.isRecording(0) == true || mService.isRecording(1) == true ){
				showErrorMessage(10);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}

		epgRetrieve = false;

		Intent intent = new Intent();
		intent.setClassName("com.android.settings", "com.android.settings.Settings");
		startActivity(intent);
	}

	/**
	 * Pressing the key of the band already shown only redisplays its banner. Otherwise it tunes to
	 * the channel the service reports for that band on the current tuner, or shows message 1 when
	 * that channel is 0.
	 */
	private void ChangeSpace(int nextType){
		Log.d(TAG, "ChangeSpace");
		try {
			if ( currentType == nextType ){
				updateChannelInfo(currentType, currentChannel);
			}
			else {
				if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
					showErrorMessage(13);
					return ;
				}
				Log.d(TAG, "Next Type = " + nextType);
				int nextChannel = mService.getChannel(currentTuner, nextType);
				Log.d(TAG, "Next Channel = " + nextChannel);
				if ( nextChannel == 0 ){
					// no channel scanned
					showErrorMessage(1);
				}
				else {
					setChannel(nextType, nextChannel);
				}
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	private void ChangeRemokon(int remokonNo) {
		Log.d(TAG, "ChangeRemokon");
		try {
			// Asks the service for the channel assigned to remote button remokonNo in the current
			// type. It passes the same type+6 first argument as updateChannelInfo, with 1 as the
			// second argument where updateChannelInfo passes 0. A null result means nothing is
			// assigned and shows message 5.
			SaganoChannelInfo next_channel_info = mService.getChannelInfo(currentType+6, 1, remokonNo);
			if ( next_channel_info == null ){
				showErrorMessage(5);
			}
			else {
				int nextChannel = next_channel_info.getChannelNo();
				Log.d(TAG, "Next Channel = " + nextChannel);
				// Choosing the channel already shown only redisplays its banner.
				if ( currentChannel == nextChannel ){
					updateChannelInfo(currentType, currentChannel);
				}
				else {
					if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
						showErrorMessage(13);
					}
					else {
						setChannel(currentType, nextChannel);
					}
				}
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Steps to the next channel of the current type (delta 1) or the previous one (any other
	 * delta). A null neighbour, or an unscanned current channel, shows message 1. Landing on the
	 * same channel, as with a list of one, only redisplays the banner.
	 */
	private void ChangeChannel(int delta) {
		Log.d(TAG, "ChangeChanel");
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				Log.d(TAG, "Both Tuner is Recording now");
				showErrorMessage(13);
				return ;
			}
			if ( currentChannel == 0 ){
				// no channel scanned
				Log.d(TAG, "Undefine channel - 1");
				showErrorMessage(1);
				return ;
			}

			SaganoChannelInfo next_channel_info;
			if ( delta == 1 ){
				next_channel_info = mService.nextChannelInfo(currentType, currentChannel);
			}
			else {
				next_channel_info = mService.prevChannelInfo(currentType, currentChannel);
			}
			if ( next_channel_info == null ){
				Log.d(TAG, "Undefine channel - 2");
				showErrorMessage(1);
			}
			else {
				int nextChannel = next_channel_info.getChannelNo();
				Log.d(TAG, "Next Channel = " + nextChannel);
				if ( currentChannel == nextChannel ){
					Log.d(TAG, "Same Channel");
					updateChannelInfo(currentType, currentChannel);
				}
				else {
					setChannel(currentType, nextChannel);
				}
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Central channel change. It refuses when both tuners are recording, resets audio and caption
	 * state, stores the new type and channel, and stops live preview so the code 20 handler branch
	 * can tune them. The banner is updated at once, before the tuner has switched.
	 */
	private void setChannel(int type, int channel){
		Log.d(TAG, "setChannel");
		Log.d(TAG, "type    = " + type);
		Log.d(TAG, "channel = " + channel);
		hideAntenerLevel();
		hideErrorMessage();

		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(13);
				return ;
			}
		} catch(RemoteException e) {
			e.printStackTrace();
			return ;
		}

		HideJimaku();
		presentLayout.setVisibility(View.GONE);
		// Track counts go back to one audio track and no captions until the new channel's
		// callbacks report its counts.
		audioNum = 1;
		current_audio_index = 0;
		captionNum = 0;
		current_caption_index = -1;

		currentType = type;
		currentChannel = channel;

		Log.d(TAG, "channelChanging = " + channelChanging);
		if ( channelChanging != true ) {
			// A pending B-CAS retry stop is dropped so it cannot interrupt the new channel.
			bcasRetryHandler.removeMessages(0);

			try {
				// If the viewing tuner is now recording, the other tuner takes over live viewing
				// and the recording is left untouched.
				if ( mService.isRecording(currentTuner) == true){
					if ( currentTuner == 0 ) {
						currentTuner = 1;
						Log.d(TAG, "Recording : change currentTuner = " + currentTuner);
					}
					else {
						currentTuner = 0;
						Log.d(TAG, "Recording : change currentTuner = " + currentTuner);
					}
				}
				mService.stopLivePreview(0);
				channelChanging = true;
			}catch(RemoteException e) {
				e.printStackTrace();
			}
		}

		updateChannelInfo(type, channel);
	}

	/**
	 * Starts an open-ended recording of the current channel on the current tuner, with end time 0
	 * and the current event's metadata when known. Steps: refuse when both tuners are recording,
	 * pick a disk, stop silently if the channel is already recording on either disk, insert the
	 * record entry, then start recording.
	 */
	private void startRecord(){
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(6);
			}
			else {
				if ( currentChannelInfo == null ){
					showErrorMessage(1);
					return ;
				}
				// A getFreeSpace result of -1 marks a disk as unusable. The other of disks 0 and 1
				// is tried before message 7 is shown.
				int hdd = mService.getDefaultHdd();
				if ( mService.getFreeSpace(hdd) == -1 ) {
					// try change hdd
					if ( hdd == 0 ){
						hdd = 1;
					}
					else {
						hdd = 0;
					}
					if ( mService.getFreeSpace(hdd) == -1 ) {
						showErrorMessage(7);
						return ;
					}
				}
				// already record same channel check
				if ( mService.getFreeSpace(0) != -1 ) {
					// Disks whose free space is -1 are skipped, so their recordings are not
					// checked for duplicates.
					SaganoRecordInfo recordingInfo[] = mService.getRecordingList(0);
					if ( recordingInfo != null ) {
						for ( int i = 0 ; i < recordingInfo.length ;i++ ) {
							if ( recordingInfo[i].getType() == currentChannelInfo.getType()
									&& recordingInfo[i].getChannelNo() == currentChannelInfo.getChannelNo() ) {
								// already record same channel
								Log.d(TAG, "Already Record Same Channel");
								return ;
							}
						}
					}
				}
				if ( mService.getFreeSpace(1) != -1 ) {
					SaganoRecordInfo recordingInfo[] = mService.getRecordingList(1);
					if ( recordingInfo != null ) {
						for ( int i = 0 ; i < recordingInfo.length ;i++ ) {
							if ( recordingInfo[i].getType() == currentChannelInfo.getType()
									&& recordingInfo[i].getChannelNo() == currentChannelInfo.getChannelNo() ) {
								// already record same channel
								Log.d(TAG, "Already Record Same Channel");
								return ;
							}
						}
					}
				}

				SaganoRecordInfo recordInfo = new SaganoRecordInfo();
				recordInfo.setType(currentChannelInfo.getType());
				recordInfo.setChannelNo(currentChannelInfo.getChannelNo());
				recordInfo.setChannelName(currentChannelInfo.getChannelName());
				// The start time is stored in minutes since the epoch and turned back into
				// milliseconds for the file name, so seconds are dropped.
				int startTime = (int)(System.currentTimeMillis()/60/1000);
				recordInfo.setStartTime(startTime);
				recordInfo.setEndTime(0);
				if ( currentEventInfo != null ) {
					recordInfo.setTitle(currentEventInfo.getTitle());
					recordInfo.setCategoryId(currentEventInfo.getCategoryId());
					recordInfo.setDescription(currentEventInfo.getDescription());
					recordInfo.setExtended(currentEventInfo.getExtended());
				}

				// The file name is the event title plus an underscore when a title exists, then
				// the type, the channel as three digits, an underscore and the start minute as
				// yyyyMMddHHmm. For example, type 1 channel 7 gives "1007_" followed by twelve
				// date digits. The month is incremented because Calendar months start at 0.
				String filename = "";
				if ( currentEventInfo != null && currentEventInfo.getTitle().length() != 0 ){
					filename = currentEventInfo.getTitle();
					filename = filename + '_';
				}
				Calendar rec_calendar = Calendar.getInstance();
				rec_calendar.setTimeInMillis((long)startTime * 60 * 1000);
				filename = filename + String.format("%d%03d_%04d%02d%02d%02d%02d", 
						currentChannelInfo.getType(), currentChannelInfo.getChannelNo(),
						rec_calendar.get(Calendar.YEAR), rec_calendar.get(Calendar.MONTH)+1, rec_calendar.get(Calendar.DAY_OF_MONTH),
						rec_calendar.get(Calendar.HOUR_OF_DAY), rec_calendar.get(Calendar.MINUTE));
				// The extension depends on the service's debug mode: .ts when it is 1, .kii
				// otherwise.
				if ( mService.getDebugMode() == 1 ){
					filename = filename + ".ts";
				}
				else {
					filename = filename + ".kii";
				}
				recordInfo.setFilename(filename);
				// Status stores the recording tuner plus one. CheckDeleteRecord subtracts one to
				// find which tuner to stop.
				recordInfo.setStatus(currentTuner+1);
				// The record entry is written before recording starts, on the same disk as the
				// file.
				mService.insertRecordInfo(hdd, "", recordInfo);
				mService.startRecord(currentTuner, hdd, filename);
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as startRecord but tied to the current program. It needs EPG data (message 11
	 * otherwise), stores the event end as the end time, and passes that end time to the recorder
	 * service when it is connected.
	 */
	private void viewStartRecord(){
		try {
			if ( mService.isRecording(0) == true && mService.isRecording(1) == true ){
				showErrorMessage(6);
			}
			else {
				if ( currentChannelInfo == null ){
					showErrorMessage(1);
					return ;
				}
				int hdd = mService.getDefaultHdd();
				if ( mService.getFreeSpace(hdd) == -1 ) {
					// try change hdd
					if ( hdd == 0 ){
						hdd = 1;
					}
					else {
						hdd = 0;
					}
					if ( mService.getFreeSpace(hdd) == -1 ) {
						showErrorMessage(7);
						return ;
					}
				}
				// The event check comes after the disk check, so a missing disk shows message 7
				// even when there is no EPG data.
				if ( currentEventInfo == null ){
					showErrorMessage(11);
					return ;
				}

				// already record same channel check
				if ( mService.getFreeSpace(0) != -1 ) {
					SaganoRecordInfo recordingInfo[] = mService.getRecordingList(0);
					if ( recordingInfo != null ) {
						for ( int i = 0 ; i < recordingInfo.length ;i++ ) {
							if ( recordingInfo[i].getType() == currentChannelInfo.getType()
								&& recordingInfo[i].getChannelNo() == currentChannelInfo.getChannelNo() ) {
								// already record same channel
								Log.d(TAG, "Already Record Same Channel");
								return ;
							}
						}
					}
				}
				if ( mService.getFreeSpace(1) != -1 ) {
					SaganoRecordInfo recordingInfo[] = mService.getRecordingList(1);
					if ( recordingInfo != null ) {
						for ( int i = 0 ; i < recordingInfo.length ;i++ ) {
							if ( recordingInfo[i].getType() == currentChannelInfo.getType()
								&& recordingInfo[i].getChannelNo() == currentChannelInfo.getChannelNo() ) {
								// already record same channel
								Log.d(TAG, "Already Record Same Channel");
								return ;
							}
						}
					}
				}


				SaganoRecordInfo recordInfo = new SaganoRecordInfo();
				recordInfo.setType(currentChannelInfo.getType());
				recordInfo.setChannelNo(currentChannelInfo.getChannelNo());
				recordInfo.setChannelName(currentChannelInfo.getChannelName());
				int startTime = (int)(System.currentTimeMillis()/60/1000);
				recordInfo.setStartTime(startTime);
				recordInfo.setEndTime(currentEventInfo.getEndTime());
				recordInfo.setTitle(currentEventInfo.getTitle());
				recordInfo.setCategoryId(currentEventInfo.getCategoryId());
				recordInfo.setDescription(currentEventInfo.getDescription());
				recordInfo.setExtended(currentEventInfo.getExtended());

				String filename = "";
				if ( currentEventInfo.getTitle().length() != 0 ){
					filename = currentEventInfo.getTitle();
					filename = filename + '_';
				}
				Calendar rec_calendar = Calendar.getInstance();
				rec_calendar.setTimeInMillis((long)startTime * 60 * 1000);
				filename = filename + String.format("%d%03d_%04d%02d%02d%02d%02d", 
						currentChannelInfo.getType(), currentChannelInfo.getChannelNo(),
						rec_calendar.get(Calendar.YEAR), rec_calendar.get(Calendar.MONTH)+1, rec_calendar.get(Calendar.DAY_OF_MONTH),
						rec_calendar.get(Calendar.HOUR_OF_DAY), rec_calendar.get(Calendar.MINUTE));
				if ( mService.getDebugMode() == 1 ){
					filename = filename + ".ts";
				}
				else {
					filename = filename + ".kii";
				}
				recordInfo.setFilename(filename);
				recordInfo.setStatus(currentTuner+1);
				mService.insertRecordInfo(hdd, "", recordInfo);
				mService.startRecord(currentTuner, hdd, filename);
				if ( mRecorderService != null ) {
					mRecorderService.setRecordEndTime(currentEventInfo.getEndTime());
				}
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects recordings from both disks into recordingInfo, disk 0 first, and shows a dialog
	 * listing up to two of them. Key 1 or 2 picks one to confirm.
	 */
	private void stopRecord(){
		Log.d(TAG, "stopRecord");
		try {
			// Lists are refreshed only for disks whose free space is not -1. When neither list
			// exists, the method returns without a dialog.
			if ( mService.getFreeSpace(0) != -1 ) {
				recordingInfo1 = mService.getRecordingList(0);
			}
			if ( mService.getFreeSpace(1) != -1 ) {
				recordingInfo2 = mService.getRecordingList(1);
			}
			if ( recordingInfo1 == null && recordingInfo2 == null ){
				return ;
			}
			int count = 0;
			if ( recordingInfo1 != null ){
				count += recordingInfo1.length;
			}
			if ( recordingInfo2 != null ){
				count += recordingInfo2.length;
			}
			// For example, one recording on each disk gives recordingInfo = [disk0[0], disk1[0]],
			// so dialog entry 1 maps to disk 1 index 0.
			recordingInfo = new SaganoRecordInfo[count];
			int index = 0;
			if ( recordingInfo1 != null ){
				for ( int i = 0 ; i < recordingInfo1.length ; i++ ){
					recordingInfo[index] = recordingInfo1[i];
					index++;
				}
			}
			if ( recordingInfo2 != null ){
				for ( int i = 0 ; i < recordingInfo2.length ; i++ ){
					recordingInfo[index] = recordingInfo2[i];
					index++;
				}
			}

			recStopSelectDialog = new Dialog(LivePreviewActivity.this);
			recStopSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			recStopSelectDialog.setContentView(R.layout.rec_stop_select);

			TextView reserveChannelItem1 = (TextView)recStopSelectDialog.findViewById(R.id.reserveChannelItem1);
			TextView reserveChannelNameItem1 = (TextView)recStopSelectDialog.findViewById(R.id.reserveChannelNameItem1);
			TextView reserveDateItem1 = (TextView)recStopSelectDialog.findViewById(R.id.reserveDateItem1);
			TextView reserveStartItem1 = (TextView)recStopSelectDialog.findViewById(R.id.reserveStartItem1);
			TextView reserveEndItem1 = (TextView)recStopSelectDialog.findViewById(R.id.reserveEndItem1);
			TextView reserveNameItem1 = (TextView)recStopSelectDialog.findViewById(R.id.reserveNameItem1);
			reserveChannelItem1.setText(DateFormatUtil.formatChannelNo(recordingInfo[0].getType(), recordingInfo[0].getChannelNo()));
			reserveChannelNameItem1.setText(recordingInfo[0].getChannelName());
			reserveDateItem1.setText(DateFormatUtil.formatDate(recordingInfo[0].getStartTime()));
			reserveStartItem1.setText(DateFormatUtil.formatTime(recordingInfo[0].getStartTime()));
			reserveEndItem1.setText(DateFormatUtil.formatTime(recordingInfo[0].getEndTime()));
			reserveNameItem1.setText(recordingInfo[0].getTitle());

			// The second row and the separator text are filled only when exactly two recordings
			// are listed.
			if ( recordingInfo.length == 2 ){
				TextView reserveChannelItem2 = (TextView)recStopSelectDialog.findViewById(R.id.reserveChannelItem2);
				TextView reserveChannelNameItem2 = (TextView)recStopSelectDialog.findViewById(R.id.reserveChannelNameItem2);
				TextView reserveDateItem2 = (TextView)recStopSelectDialog.findViewById(R.id.reserveDateItem2);
				TextView reserveStartItem2 = (TextView)recStopSelectDialog.findViewById(R.id.reserveStartItem2);
				TextView reserveEndItem2 = (TextView)recStopSelectDialog.findViewById(R.id.reserveEndItem2);
				TextView reserveNameItem2 = (TextView)recStopSelectDialog.findViewById(R.id.reserveNameItem2);
				reserveChannelItem2.setText(DateFormatUtil.formatChannelNo(recordingInfo[1].getType(), recordingInfo[1].getChannelNo()));
				reserveChannelNameItem2.setText(recordingInfo[1].getChannelName());
				reserveDateItem2.setText(DateFormatUtil.formatDate(recordingInfo[1].getStartTime()));
				reserveStartItem2.setText(DateFormatUtil.formatTime(recordingInfo[1].getStartTime()));
				reserveEndItem2.setText(DateFormatUtil.formatTime(recordingInfo[1].getEndTime()));
				reserveNameItem2.setText(recordingInfo[1].getTitle());
				TextView reserveBet = (TextView)recStopSelectDialog.findViewById(R.id.reserveTimeBet);
				reserveBet.setText(R.string.bet);
			}
			else {
				TextView reserveBet = (TextView)recStopSelectDialog.findViewById(R.id.reserveTimeBet);
				reserveBet.setText("");
			}
			recStopSelectDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface recStopSelectDialog, int keyCode, KeyEvent event) {
					Log.d(TAG, "keyCode = " + keyCode);
					switch (keyCode) {
						case KeyEvent.KEYCODE_1:
							CheckDeleteRecord(0);
							break;

						case KeyEvent.KEYCODE_2:
							// With a single recording, key 2 is consumed but the dialog stays
							// open.
							if ( recordingInfo.length != 1 ){
								CheckDeleteRecord(1);
								break;
							}
							return true;

						default:
							return false;
					}
					// The selection dialog closes once the confirmation is open. The confirmation
					// is kept in recStopCheckDialog.
					recStopSelectDialog.dismiss();
					return true;
				}
			});
			recStopSelectDialog.show();
		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a confirmation for entry recordNo of the merged list. OK marks that entry with status
	 * 0 and the current minute as its end time, writes it back to its disk and stops its tuner.
	 * Cancel only closes the dialog.
	 */
	private void CheckDeleteRecord(final int recordNo){
		Log.d(TAG, "CheckDeleteRecord");
		recStopCheckDialog = new Dialog(LivePreviewActivity.this);
		recStopCheckDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		recStopCheckDialog.setContentView(R.layout.rec_stop_check);

		TextView reserveChannel = (TextView)recStopCheckDialog.findViewById(R.id.reserveChannel);
		TextView reserveChannelName = (TextView)recStopCheckDialog.findViewById(R.id.reserveChannelName);
		TextView reserveDate = (TextView)recStopCheckDialog.findViewById(R.id.reserveDate);
		TextView reserveStart = (TextView)recStopCheckDialog.findViewById(R.id.reserveStart);
		TextView reserveEnd = (TextView)recStopCheckDialog.findViewById(R.id.reserveEnd);
		TextView reserveName = (TextView)recStopCheckDialog.findViewById(R.id.reserveName);
		if ( recordNo == 0 ){
			reserveChannel.setText(DateFormatUtil.formatChannelNo(recordingInfo[0].getType(), recordingInfo[0].getChannelNo()));
			reserveChannelName.setText(recordingInfo[0].getChannelName());
			reserveDate.setText(DateFormatUtil.formatDate(recordingInfo[0].getStartTime()));
			reserveStart.setText(DateFormatUtil.formatTime(recordingInfo[0].getStartTime()));
			reserveEnd.setText(DateFormatUtil.formatTime(recordingInfo[0].getEndTime()));
			reserveName.setText(recordingInfo[0].getTitle());
		}
		else {
			reserveChannel.setText(DateFormatUtil.formatChannelNo(recordingInfo[1].getType(), recordingInfo[1].getChannelNo()));
			reserveChannelName.setText(recordingInfo[1].getChannelName());
			reserveDate.setText(DateFormatUtil.formatDate(recordingInfo[1].getStartTime()));
			reserveStart.setText(DateFormatUtil.formatTime(recordingInfo[1].getStartTime()));
			reserveEnd.setText(DateFormatUtil.formatTime(recordingInfo[1].getEndTime()));
			reserveName.setText(recordingInfo[1].getTitle());
		}
		recStopCheckDialog.findViewById(R.id.ResultOk).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try {
					int recStopTuner;
					int currentTime = (int)(System.currentTimeMillis()/60/1000);
					// Maps the merged index back to its source list. Indexes below the disk-0 list
					// length belong to disk 0, and the rest are offset into the disk-1 list.
					// Without a disk-0 list, the index is used for disk 1 directly.
					if ( recordingInfo1 != null ){
						if ( recordNo < recordingInfo1.length ){
							// Status holds the tuner plus one, as written by startRecord, so a
							// status of 2 stops tuner 1.
							recStopTuner = recordingInfo1[recordNo].getStatus() - 1;
							recordingInfo1[recordNo].setStatus(0);
							recordingInfo1[recordNo].setEndTime(currentTime);
							mService.updateRecordInfo(0, "", recordingInfo1[recordNo]);
						}
						else {
							int index = recordNo - recordingInfo1.length;
							recStopTuner = recordingInfo2[index].getStatus() - 1;
							recordingInfo2[index].setStatus(0);
							recordingInfo2[index].setEndTime(currentTime);
							mService.updateRecordInfo(1, "", recordingInfo2[index]);
						}
					}
					else {
						recStopTuner = recordingInfo2[recordNo].getStatus() - 1;
						recordingInfo2[recordNo].setStatus(0);
						recordingInfo2[recordNo].setEndTime(currentTime);
						mService.updateRecordInfo(1, "", recordingInfo2[recordNo]);
					}
					mService.stopRecord(recStopTuner);
				}
				catch(RemoteException e) {
					e.printStackTrace();
				}
				// The dialog is closed whether or not the service calls succeeded.
				recStopCheckDialog.dismiss();
				recStopCheckDialog = null;
			}
		});
		recStopCheckDialog.findViewById(R.id.ResultCancel).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				recStopCheckDialog.dismiss();
				recStopCheckDialog = null;
			}
		});

		recStopCheckDialog.show();
	}

	/**
	 * Asks the service to start signal reports, which arrive as message 3 and fill the two level
	 * fields cleared here. hideAntenerLevel stops them.
	 */
	private void showAntenerLevel(){
		Log.d(TAG, "showAntenerLevel");

		try {
			mService.startReport();
		}catch(RemoteException e) {
			e.printStackTrace();
		}

		if ( currentChannelInfo != null ){
			signalChText.setText(DateFormatUtil.formatChannelNo(currentChannelInfo.getType(), currentChannelInfo.getChannelNo()));
		}
		else {
			signalChText.setText("");
		}

		signalMaxText.setText("");
		signalCurrText.setText("");
		signalLevelLayout.setVisibility(View.VISIBLE);
	}

	private void hideAntenerLevel() {
		try {
			// Called before menus and channel changes, so reports stop whenever the level panel is
			// hidden.
			mService.stopReport();
		}catch(RemoteException e) {
			e.printStackTrace();
		}
		signalLevelLayout.setVisibility(View.GONE);
	}

	private void switchChannelInfo(){
		// F5 toggles a pinned channel banner. Any pending poll is removed first so that two never
		// run, and pinning starts the one-second program-end poll when an event is known.
		onTuneResultHandler.removeMessages(11);
		if ( showChannelInfo == false ){
			channelInfoLayout.setVisibility(View.VISIBLE);
			if ( currentEventInfo != null ){
				Message update_msg = onTuneResultHandler.obtainMessage(11);
				onTuneResultHandler.sendMessageDelayed(update_msg, 1000);
			}
			showChannelInfo = true;
		}
		else {
			channelInfoLayout.setVisibility(View.GONE);
			showChannelInfo = false;
		}
	}

	private void updateChannelInfo(int type, int no){
		// Loads the channel record for the band and number, then fills the banner: band label,
		// logo, channel text and current program. When the banner is not pinned it hides after
		// 6000 ms, or 12000 ms in debug mode. An unknown channel leaves the banner as it was.
		Log.d(TAG, "updateChannelInfo");
		Log.d(TAG, "type = " + type);
		Log.d(TAG, "no   = " + no);
		onTuneResultHandler.removeMessages(11);

		try {
			currentChannelInfo = mService.getChannelInfo(type+6, 0, no);
			if ( currentChannelInfo != null ){
				StringBuilder sb = new StringBuilder();
				// The logo file name is logo_, then t_, bs_ or cs_ by type, then the service id.
				// For example, type 1 with service id 101 gives logo_bs_101.png. /data/ixneno is
				// tried before /system/etc, and the icon is hidden when neither has the file.
				sb.append("logo_");
				if ( type == 0 ){
					channelTypeText.setText(R.string.type_chijyo);
					sb.append("t_");
				}
				else if ( type == 1 ){
					channelTypeText.setText(R.string.type_bs);
					sb.append("bs_");
				}
				else {
					channelTypeText.setText(R.string.type_cs);
					sb.append("cs_");
				}
				sb.append(currentChannelInfo.getServiceId());
				sb.append(".png");
				if ( new File("/data/ixneno/"+sb.toString()).exists() == true ){
					channelIcon.setImageURI(Uri.parse("file:///data/ixneno/"+sb.toString()));
					channelIcon.setVisibility(View.VISIBLE);
				}
				else if ( new File("/system/etc/"+sb.toString()).exists() == true ){
					channelIcon.setImageURI(Uri.parse("file:///system/etc/"+sb.toString()));
					channelIcon.setVisibility(View.VISIBLE);
				}
				else {
					channelIcon.setVisibility(View.GONE);
				}
				String channelStr = DateFormatUtil.formatChannelNo(type, no);
				channelNoText.setText(channelStr);
				// The signal panel uses the same channel text, so it is correct if it is opened
				// later.
				signalChText.setText(channelStr);
				UpdateEpgDisplay();
				
				if ( showChannelInfo == false ){
					channelInfoLayout.setVisibility(View.VISIBLE);
				    onTuneResultHandler.removeMessages(10);
				    Message hide_msg = onTuneResultHandler.obtainMessage(10);
				    if ( debugMode == 1 ){
					    onTuneResultHandler.sendMessageDelayed(hide_msg, 12000);
				    }
					else {
					    onTuneResultHandler.sendMessageDelayed(hide_msg, 6000);
					}
				}
			}

		} catch(RemoteException e) {
			e.printStackTrace();
		}
	}

	private boolean showEpgUpdateDialog() {
		// Opens the EPG update screen for the current type unless it was already opened since
		// epgRetrieve was last reset. Returns whether it opened.
		Log.d(TAG, "showEpgUpdateDialog");
		if ( epgRetrieve == true ){
			return false;
		}
		epgRetrieve = true;
		Intent intent = new Intent(this, EpgUpdateActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("CURRENT_TYPE", currentType);
		startActivity(intent);
		return true;
	}

	// update the current program display from the EPG
	private boolean UpdateEpgDisplay() {
		// Looks up events for the current channel in the range [now, now] in minutes and takes the
		// first one as the current program. With no result, the program fields are cleared and
		// currentEventInfo becomes null, which makes program recording and the info dialog refuse.
		// When the banner is pinned, it also schedules the program-end poll.
		Log.d(TAG, "UpdateEpgDisplay");
		try {
	    	int startTime = (int)(System.currentTimeMillis()/60/1000);
			Log.d(TAG, "startTime = " + startTime);
			SaganoEventInfo[] event_info = mService.getEventInfoList(currentType, currentChannel, startTime, startTime);
			if( event_info == null ){
				currentEventInfo = null;
				eventStartTimeText.setText("");
				eventBet.setText("");
				eventEndTimeText.setText("");
				eventTitleText.setText("");
				return false;
			}
			else {
				currentEventInfo = event_info[0];
				eventStartTimeText.setText(DateFormatUtil.formatTime(currentEventInfo.getStartTime()));
				eventBet.setText(R.string.bet);
				eventEndTimeText.setText(DateFormatUtil.formatTime(currentEventInfo.getEndTime()));
				eventTitleText.setText(currentEventInfo.getTitle());
				eventLayout.setVisibility(View.VISIBLE);
				if ( showChannelInfo == true ){
					Message update_msg = onTuneResultHandler.obtainMessage(11);
					onTuneResultHandler.sendMessageDelayed(update_msg, 1000);
				}
			}
		} catch(RemoteException e) {
			e.printStackTrace();
		}

		return true;
	}

	private void showEventInfo() {
		// Refreshes the current program first, so the dialog never shows an event that has already
		// ended.
		Log.d(TAG, "showEventInfo");

		UpdateEpgDisplay();

		if ( currentEventInfo == null ){
			showErrorMessage(11);
			return ;
		}

		Dialog dialog = new Dialog(LivePreviewActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.event_info);

		TextView channelNoText = (TextView)dialog.findViewById(R.id.reserveChannel);
		TextView channelNameText = (TextView)dialog.findViewById(R.id.reserveChannelName);
		TextView dateText = (TextView)dialog.findViewById(R.id.reserveDate);
		TextView startText = (TextView)dialog.findViewById(R.id.reserveStart);
		TextView endText = (TextView)dialog.findViewById(R.id.reserveEnd);
		TextView titleText = (TextView)dialog.findViewById(R.id.reserveName);
		TextView detailText = (TextView)dialog.findViewById(R.id.reserveDetail);
		channelNoText.setText(DateFormatUtil.formatChannelNo(currentChannelInfo.getType(),currentChannelInfo.getChannelNo()));
		channelNameText.setText(currentChannelInfo.getChannelName());
		startText.setText(DateFormatUtil.formatTime(currentEventInfo.getStartTime()));
		endText.setText(DateFormatUtil.formatTime(currentEventInfo.getEndTime()));
		titleText.setText(currentEventInfo.getTitle());
		String detail = currentEventInfo.getDescription();
		String extended = currentEventInfo.getExtended();
		// The extended text is added after a blank line only when it is not empty.
		if(!extended.isEmpty()){
			detail = detail + "\n\n";
			detail = detail + extended;
		}
		detailText.setText(detail);
		dialog.show();

		return;
	}

	private void showErrorMessage(int errorCode){
		// Shows a short message for a code and hides it 2000 ms later through message 9. A new
		// message restarts that timer. Codes without a case, such as 12, show the panel with
		// whatever text it held before.
		Log.d(TAG, "showErrorMessage");
		switch(errorCode){
			case 1:
				errorText.setText(R.string.error1);
				break;
			case 2:
				errorText.setText(R.string.error2);
				break;
			case 3:
				errorText.setText(R.string.error3);
				break;
			case 4:
				errorText.setText(R.string.error4);
				break;
			case 5:
				errorText.setText(R.string.error5);
				break;
			case 6:
				errorText.setText(R.string.error6);
				break;
			case 7:
				errorText.setText(R.string.error7);
				break;
			case 8:
				errorText.setText(R.string.error8);
				break;
			case 9:
				errorText.setText(R.string.error9);
				break;
			case 10:
				errorText.setText(R.string.error10);
				break;
			case 11:
				errorText.setText(R.string.error11);
				break;
			case 13:
				errorText.setText(R.string.error13);
				break;
			case 14:
				errorText.setText(R.string.error14);
				break;
			case 91:
				errorText.setText(R.string.error91);
				break;
			case 92:
				errorText.setText(R.string.error92);
				break;
			default:
				break;
		}
		errorLayout.setVisibility(View.VISIBLE);
	    onTuneResultHandler.removeMessages(9);
	    Message hide_msg = onTuneResultHandler.obtainMessage(9);
	    onTuneResultHandler.sendMessageDelayed(hide_msg, 2000);
	}
	
	private void hideErrorMessage(){
		Log.d(TAG, "hideErrorMessage");
		errorLayout.setVisibility(View.GONE);
	}
	
	// parameters passed from the tuner callback to the handler
	private class TuneResultParam {
		/**
		 * All fields start at zero or null. Each callback sets only the fields that its message
		 * type reads.
		 */
		public TuneResultParam(){
			current_level = 0.0;
			max_level = 0.0;
			error_code = 0;
			param_value = 0;
			video_width = 0;
			video_height = 0;
			video_aspectX = 0;
			video_aspectY = 0;
			audio_num = 0;
			caption_num = 0;
			caption = null;
		}
		public double current_level;
		public double max_level;
		public int error_code;
		public int param_value;
		public int video_width;
		public int video_height;
		public int video_aspectX;
		public int video_aspectY;
		public int audio_num;
		public int caption_num;
		public String caption;
	}
}
