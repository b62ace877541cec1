/*
 * The running set-top box, a stand-in: registers the tuner, the recorder and the display with
 * the host (Robolectric), where the app looks them up. Built inside a Robolectric run.
 */
package device;

import android.app.Application;
import android.app.ISaganoManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.DisplayManager;

import java.util.ArrayList;
import java.util.List;

import jp.ixneno.recorder.IIxnenoRecorderService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import static org.robolectric.Shadows.shadowOf;

public class Box {
	/** What the stand-ins were asked to do, a line a call, in order. */
	public final List<String> log = new ArrayList<String>();
	public final Tuner tuner = new Tuner(log);
	public final Recorder recorder = new Recorder(log);
	public final DisplayManager display = new DisplayManager();

	public Box() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowServiceManager.addBinderService("ixneno", ISaganoManager.class, tuner);
		shadowOf(app).setSystemService(Context.DISPLAY_SERVICE, display);
		Intent intent = new Intent(IIxnenoRecorderService.class.getName());
		intent.setPackage("jp.ixneno.recorder");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("jp.ixneno.recorder", "jp.ixneno.recorder.RecorderService"), recorder);
	}

	/** Sets an output's hot-plug state and sends its broadcast, as the box does. */
	public void hdmi(int status) {
		display.setHdmiHotPlugStatus(status);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.HDMISTATUS_CHANGED").putExtra("hdmistatus", status));
	}

	public void tv(int status) {
		display.setTvHotPlugStatus(status);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.TVDACSTATUS_CHANGED").putExtra("tvdacstatus", status));
	}
}
