/*
 * Starts a recording directly through the recorder service and then closes. onCreate binds the
 * service, the connection callback calls startRecord and finishes, and onDestroy unbinds.
 */
package jp.ixneno.livepreview;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import jp.ixneno.recorder.IIxnenoRecorderService;

public class RecordingActivity extends Activity
{
	private static final String TAG = "RecordingActivity";
	private IIxnenoRecorderService mRecorderService = null;
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			Log.d(TAG,"onServiceConnected");
			mRecorderService = IIxnenoRecorderService.Stub.asInterface(service);
			/* 直接録画 */
			try {
				// Recording waits for this callback because binding is asynchronous. A
				// RemoteException is only logged, and finish runs either way.
				mRecorderService.startRecord();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			finish();			
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG,"onServiceDisconnected");
			mRecorderService = null;
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
		Intent intent = new Intent(IIxnenoRecorderService.class.getName());
		intent.setPackage("jp.ixneno.recorder");
		this.bindService(intent, conn, Context.BIND_AUTO_CREATE);
		setContentView(R.layout.update_epg); //dummy
	}
	
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Pairs with the bindService call in onCreate; the binding lasts until the activity is
		// destroyed after finish.
		this.unbindService(conn);
		super.onDestroy();
	}
}
