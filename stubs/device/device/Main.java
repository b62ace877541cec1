/*
 * The start, a stand-in for the set-top box: brings up the host (Robolectric) with the box's
 * tuner, recorder and display registered, then reads lines from standard input and acts on them
 * as the box would (see README.md). After each line it lets the main looper run, and prints what
 * the stand-ins were asked, the intents that leave the app, the activities that finished and what
 * the screen shows.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class Main {
	static final String PACKAGE = "jp.ixneno.livepreview";

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Runs the session inside Robolectric. */
	@RunWith(RobolectricTestRunner.class)
	public static class Session {
		@Test
		public void run() throws Exception {
			new Main().read();
		}
	}

	private final Box box = new Box();
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	void read() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !(line = line.trim()).equals("quit")) {
			if (line.isEmpty()) continue;
			try {
				if (!run(line.split("\\s+"), line)) {
					System.out.println("cannot read: " + line);
					continue;
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException | ClassNotFoundException | NoSuchFieldException e) {
				System.out.println("cannot read: " + line);
				continue;
			}
			settle();
		}
	}

	/** Minutes since the epoch, MINUTES from now. */
	private static int minutes(String from) {
		return (int) (System.currentTimeMillis() / 60 / 1000) + Integer.parseInt(from);
	}

	private static String rest(String line, int words) {
		String[] parts = line.split("\\s+", words + 1);
		return parts.length > words ? parts[words] : "";
	}

	private boolean run(String[] w, String line) throws Exception {
		switch (w[0]) {
		case "channel":
			box.tuner.addChannel(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), rest(line, 5));
			return true;
		case "event":
			String[] text = Arrays.copyOf(rest(line, 5).split("\\|", -1), 3);
			box.tuner.addProgramme(Integer.parseInt(w[1]), Integer.parseInt(w[2]), minutes(w[3]), minutes(w[4]), text[0], text[1] == null ? "" : text[1], text[2]);
			return true;
		case "disk":
			box.tuner.setFreeSpace(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			return true;
		case "failed":
			box.recorder.addFailed(minutes(w[1]), minutes(w[2]), Integer.parseInt(w[3]), rest(line, 4));
			return true;
		case "debugmode":
			box.tuner.setDebugMode(Integer.parseInt(w[1]));
			return true;
		case "start":
			Intent intent = new Intent().setClassName(PACKAGE, PACKAGE + "." + w[1]);
			for (int i = 2; i < w.length; i++) {
				String[] extra = w[i].split("=", 2);
				intent.putExtra(extra[0], Integer.parseInt(extra[1]));
			}
			start(intent);
			return true;
		case "key":
			int code = keyCode(w[1]);
			dispatch(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			dispatch(new KeyEvent(KeyEvent.ACTION_UP, code));
			return true;
		case "click":
			View view = screen().findViewById(app.getResources().getIdentifier(w[1], "id", PACKAGE));
			return view != null && view.performClick();
		case "tune":
			int param = w.length > 2 ? Integer.parseInt(w[2]) : 0;
			int error = Integer.parseInt(w[1]);
			box.tuner.report(cb -> cb.onTuneError(error, param));
			return true;
		case "restart":
			box.tuner.report(cb -> cb.onTuneRestart());
			return true;
		case "signal":
			double current = Double.parseDouble(w[1]), max = Double.parseDouble(w[2]);
			box.tuner.report(cb -> cb.onTuneSignalLevel(current, max));
			return true;
		case "audio":
			int audio = Integer.parseInt(w[1]);
			box.tuner.report(cb -> cb.onAudioNum(audio));
			return true;
		case "captions":
			int captions = Integer.parseInt(w[1]);
			box.tuner.report(cb -> cb.onCaptionNum(captions));
			return true;
		case "caption":
			String caption = rest(line, 1);
			box.tuner.report(cb -> cb.onCaption(caption));
			return true;
		case "video":
			int[] v = { Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]) };
			box.tuner.report(cb -> cb.onVideoSize(v[0], v[1], v[2], v[3]));
			return true;
		case "hdmi":
			box.hdmi(Integer.parseInt(w[1]));
			return true;
		case "tv":
			box.tv(Integer.parseInt(w[1]));
			return true;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
			return true;
		default:
			return false;
		}
	}

	/** A KeyEvent name without KEYCODE_, or a number. */
	static int keyCode(String key) throws NoSuchFieldException, IllegalAccessException {
		try {
			return KeyEvent.class.getField("KEYCODE_" + key).getInt(null);
		} catch (NoSuchFieldException e) {
			try {
				return Integer.parseInt(key);
			} catch (NumberFormatException n) {
				throw e;
			}
		}
	}

	private void start(Intent intent) throws ClassNotFoundException {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(activity, intent).setup());
	}

	private Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) return dialogs.get(i);
		}
		return null;
	}

	private View screen() {
		Dialog dialog = dialog();
		if (dialog != null) return dialog.getWindow().getDecorView();
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get().getWindow().getDecorView();
	}

	private void dispatch(KeyEvent event) {
		Dialog dialog = dialog();
		if (dialog != null) {
			dialog.dispatchKeyEvent(event);
		} else if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).get().dispatchKeyEvent(event);
		}
	}

	/** Runs the looper until nothing is left to do, then prints what happened and the screen. */
	private void settle() throws ClassNotFoundException {
		boolean busy = true;
		while (busy) {
			shadowOf(Looper.getMainLooper()).idle();
			busy = false;
			Intent started;
			while ((started = shadowOf(app).getNextStartedActivity()) != null) {
				if (started.getComponent() != null && started.getComponent().getPackageName().equals(PACKAGE)) {
					start(started);
					busy = true;
				} else {
					box.log.add("started: " + (started.getComponent() == null ? started : started.getComponent().flattenToString()));
				}
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> controller = stack.get(i);
				if (!controller.get().isFinishing()) continue;
				boolean front = i == stack.size() - 1;
				if (front) controller.pause().stop();
				controller.destroy();
				stack.remove(i);
				box.log.add("finished: " + controller.get().getClass().getSimpleName());
				if (front && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
				busy = true;
			}
		}
		List<String> out = new ArrayList<String>(box.log);
		box.log.clear();
		View screen = screen();
		if (screen != null) print(screen, screen.getResources(), out);
		if (out.isEmpty()) return;
		out.add("--");
		for (String line : out) System.out.println(line);
	}

	private static void print(View view, Resources res, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		String name = "text";
		if (view.getId() != View.NO_ID) {
			try {
				name = res.getResourceEntryName(view.getId());
			} catch (Resources.NotFoundException e) {
				name = "#" + Integer.toHexString(view.getId());
			}
		}
		if (view instanceof ProgressBar) {
			ProgressBar bar = (ProgressBar) view;
			out.add("progress: " + bar.getProgress() + "/" + bar.getMax());
		} else if (view instanceof ImageView) {
			if (((ImageView) view).getDrawable() != null) out.add(name + ": shown");
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) out.add(name + ": " + text);
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				print(adapter.getView(i, null, (ViewGroup) view), res, out);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), res, out);
		}
	}
}
