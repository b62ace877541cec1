/*
 * Runs an EPG update on the ixneno system service and shows its progress until it is done or
 * cancelled. onCreate registers a callback and binds the recorder service. The first onResume then
 * builds the dialog and starts the update for the type taken from the intent. Callback events
 * arrive on a binder thread and are posted to onTuneResultHandler, which moves the progress bar
 * and counts completion events in mCount, switching the message for each stage. Dismissing the
 * dialog, by completion, by key or by a repeat resume, stops the update, restarts the recorder
 * service and finishes the activity; a null updateEpgDialog marks that no run is in progress.
 */
package jp.ixneno.livepreview;

import android.app.Activity;
import android.app.ISaganoManager;
import android.app.ISaganoManagerCallback;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import jp.ixneno.recorder.IIxnenoRecorderService;

public class EpgUpdateActivity extends Activity
{
	private static final String TAG = "EpgUpdateActivity";
	/**
	 * Read from CURRENT_TYPE. Types 1 and 2 run one stage, any other value runs the ISDBT stage,
	 * and -1 or -2 add two more stages.
	 */
	private int mType = 0;

	/* EPG更新ダイアログボックス */
	private ProgressDialog updateEpgDialog = null /*% EPG Update progress dialog box */;
	/* EPG更新再帰コール回数 */
	private int mCount = 0 /*% Repetitive call number of times for updating EPG data */;

	private ISaganoManager mService = null;
	private IIxnenoRecorderService mRecorderService = null;
	/** Set once bindService is called, so onDestroy unbinds only a connection it made. */
	private boolean mBound = false;
	/**
	 * Until this connects, mRecorderService stays null, and onDismiss then skips the recorder
	 * calls.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			Log.d(TAG,"onServiceConnected");
			mRecorderService = IIxnenoRecorderService.Stub.asInterface(service);
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG,"onServiceDisconnected");
			mRecorderService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		this.mType = getIntent().getIntExtra("CURRENT_TYPE", 0);
		Log.d(TAG, "mType = " + mType);

		IBinder b = ServiceManager.getService("ixneno");
		if(b == null){
			Log.d(TAG,"binder = null");
		}else{
			mService = ISaganoManager.Stub.asInterface(b);
			if(mService == null){
				Log.d(TAG,"mService = null");
			}else{
				try {
					// Registered before onResume starts the update so no progress event is missed.
					// If registration fails, the method returns without binding or setting the
					// layout.
					mService.registerCallback(cb);
				} catch (RemoteException e) {
					e.printStackTrace();
					return;
				}

				Intent intent = new Intent(IIxnenoRecorderService.class.getName());
				intent.setPackage("jp.ixneno.recorder");
				this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
				mBound = true;

				//画面表示
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				setContentView(R.layout.update_epg);
			}
		}
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume" );
	    super.onResume();

		// A null dialog means nothing is running, so the update starts. Otherwise the dismissal
		// goes through the dismiss listener, which stops the update and finishes.
		if(updateEpgDialog == null){
			Log.d(TAG, "-------------------------- START EPG UPDATE --------------------------");
			setProgressDialog(mType);

			try {
				if(mService != null ) mService.startEpgUpdate(mType);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		else {
			//ダイアログ表示中の再開はキャンセルとして扱う
			Log.d(TAG, "-------------------------- CANCEL EPG UPDATE --------------------------");
			updateEpgDialog.dismiss();
		}

	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause" );
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy" );
		if(mBound) this.unbindService(conn);
	    if(mService != null){
	    	try {
				mService.unregisterCallback(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
	    mService = null;

		super.onDestroy();
	}

	private void setProgressDialog(int type)
	{
        updateEpgDialog = new ProgressDialog(this);

		String message = "";
		//EPG更新回数の設定
        mCount = 0;
		// mCount is the number of completion events to wait for: 1 for a single stage, 3 for -1 or
		// -2.
		if (type == 1) {
			message = getResources().getString(R.string.update_bs_epg_title);
			mCount = 1;
		}
		else if (type == 2) {
			message = getResources().getString(R.string.update_cs_epg_title);
			mCount = 1;
		}
		else {
			message = getResources().getString(R.string.update_isdbt_epg_title);
			mCount = 1;
			if(type == -1 || type == -2 ) {
				//CS/BSも更新しているので、2回多く呼ぶ
				mCount = 3;
			}
		}
		Log.d(TAG, "Set Count = " + mCount);

        updateEpgDialog.setMessage(message);
        updateEpgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateEpgDialog.setMax(100);
        updateEpgDialog.setProgress(0);
        // An empty number format and a null percent format hide the text beside the bar, leaving
        // only the 0 to 100 bar.
        updateEpgDialog.setProgressNumberFormat("");
        updateEpgDialog.setProgressPercentFormat(null);


	    // ダイアログ上のキーに対する処理
		updateEpgDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				Log.d(TAG, "updateEpgDialog - onKey");

				// キーコード140が押された場合は EPGダイアログを閉じます。
				if (keyCode == KeyEvent.KEYCODE_F10) {
					updateEpgDialog.dismiss();
					return true;
				}
				return false;
			}
        });

		// ダイアログ終了時の処理
		updateEpgDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {

				Log.d(TAG, "updateEpgDialog - onDismiss");
				// Cleared at once so the handler's null checks stop touching a dismissed dialog.
				updateEpgDialog = null;

		    	PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
				if(pm==null){
					Log.d(TAG,"pm = null");
				}else{
			   		try{
			    		//activity closeを待たずにtune stop
			    		Log.d(TAG, "Stop EPG Update");
			    		// Called on every dismissal, including after normal completion. Any
			    		// exception here or in the recorder calls is logged, and finish still
			    		// runs.
			    		mService.stopEpgUpdate();
						if(mRecorderService!=null){
							if(mType == -1 || mType == -2){
								//BS/CSも更新していたら
								mRecorderService.epgComplete();
							}
					        // The recorder service is restarted whether the run completed or was
					        // cancelled.
					        mRecorderService.start();
						}
			    	}catch(Exception e){
			    		e.printStackTrace();
			    	}
			    	finish();
			    	updateEpgDialog = null;
			    }
			}
		});

		updateEpgDialog.show();
	}

	private IxnenoCallback cb = new IxnenoCallback();

	class IxnenoCallback extends ISaganoManagerCallback.Stub {
		public void onTuneRestart() {
			Log.d(TAG, "onTuneResult" );
		}
		/**
		 * Runs on a binder thread, so the values are wrapped and posted as message 2 for the UI
		 * thread.
		 */
		public void onTuneError(int message, int param){
			Log.d(TAG, "onTuneMessage" );
			Log.d(TAG, "message = " + message );
			Log.d(TAG, "param   = " + param );
			TuneResultParam p = new TuneResultParam();
			p.error_code = message;
			p.param_value = param;
			Message msg = onTuneResultHandler.obtainMessage(2, p);
			onTuneResultHandler.sendMessage(msg);
		}
		public void onTuneSignalLevel(double current_level, double max_level){
			Log.d(TAG, "onTuneSignalLevel");
		}
		public void onVideoSize(int width,int height,int aspectX,int aspectY){
			Log.d(TAG, "onVideoSize");
		}
		public void onAudioNum(int audio_num) {
			Log.d(TAG, "onAudioNum");
		}
		public void onCaptionNum(int caption_num) {
			Log.d(TAG, "onCaptionNum");
		}
		public void onCaption(String caption) {
			Log.d(TAG, "onCaption");
		}
	}

	/**
	 * Created during construction, so it handles messages on the thread that built the activity;
	 * only message 2 is acted on.
	 */
	final Handler onTuneResultHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			Log.d(TAG,"Enter onTuneResultHandler - handleMessage what = " + msg.what);
			if(msg.what == 2){
				TuneResultParam param = (TuneResultParam)msg.obj;
				// Code 8 carries progress in param_value, applied to the bar whose max is 100.
				if(param.error_code == 8){
					Log.d(TAG, "+++ EPG Progress +++");
					Log.d(TAG, "setProgress = " + param.param_value);
					if(updateEpgDialog != null ) updateEpgDialog.setProgress(param.param_value);
				}
				else if(param.error_code == 7){
					Log.d(TAG, "+++ EPG Complete +++");
					//EPG更新完了に伴う処理
					mCount--;
					Log.d(TAG, "Set Count = " + mCount);
					// Trace for type -1: mCount 3 drops to 2 and shows the BS title, then 1 shows
					// the CS title, then 0 dismisses. A one-stage run goes from 1 to 0 and
					// dismisses at once.
					if(mCount == 2) {
						// CS/BSを更新していて、かつISDBTの更新が完了している場合
						String message = getResources().getString(R.string.update_bs_epg_title);
						if(updateEpgDialog != null ) updateEpgDialog.setMessage(message);
					}
					else if(mCount == 1) {
						// CS/BSを更新していて、かつBSの更新が完了している場合
						String message = getResources().getString(R.string.update_cs_epg_title);
						if(updateEpgDialog != null ) updateEpgDialog.setMessage(message);
					}
					else{
						// ダイアログを終了
						if(updateEpgDialog != null ) updateEpgDialog.dismiss();
					}
				}
			}

			Log.d(TAG,"Exit onTuneResultHandler - handleMessage what = " + msg.what);
		}
    };

	/**
	 * Carries the callback's two ints from the binder thread to the handler.
	 */
	private class TuneResultParam{
		public int error_code = 0;
		public int param_value = 0;
	}
}
