/*
 * Base for the Robolectric tests of the live preview app. Each test gets a fresh Box, which is
 * registered with the host before any activity starts, holding four channels, one programme around
 * the current minute, and free space on disk 0. Tests start LivePreviewActivity through live(),
 * send remote keys with key(), and move the main looper with idle() or later(). They read what the
 * Box was asked through calls(), which drains the shared log, so each assertion sees only the
 * calls made since the previous drain.
 */
package jp.ixneno.livepreview;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import device.Box;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The box as device.Main sets it up: three terrestrial channels, one BS, a programme, disk 0. */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {
	Box box;
	int now;
	ActivityController<LivePreviewActivity> controller;
	LivePreviewActivity activity;

	@Before
	public void setUpBox() {
		box = new Box();
		// Minutes since the epoch, the unit the tuner's programme times use, so the programme
		// below runs from now - 10 to now + 50 and is on air during the test.
		now = (int) (System.currentTimeMillis() / 60 / 1000);
		box.tuner.addChannel(0, 1011, 1, 1024, "総合");
		box.tuner.addChannel(0, 1021, 2, 1032, "教育");
		box.tuner.addChannel(0, 1031, 3, 1040, "三");
		box.tuner.addChannel(1, 101, 1, 101, "BS1");
		box.tuner.addProgramme(0, 1011, now - 10, now + 50, "ニュース", "今日", "");
		box.tuner.setFreeSpace(0, 5000);
	}

	LivePreviewActivity live(Intent intent) {
		controller = Robolectric.buildActivity(LivePreviewActivity.class, intent).setup();
		activity = controller.get();
		// Runs the work the activity posted to the main looper during setup, so the first tune has
		// happened before the test asserts.
		idle();
		return activity;
	}

	LivePreviewActivity live() {
		return live(new Intent());
	}

	void idle() {
		shadowOf(getMainLooper()).idle();
	}

	void later(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A remote key, to the showing dialog, else the activity. */
	void key(int code) {
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(action, code);
			// The showing dialog is looked up again for each action, so a dialog that closes on
			// ACTION_DOWN lets the ACTION_UP go to the activity.
			if (dialog() != null) dialog().dispatchKeyEvent(event);
			else if (activity != null) activity.dispatchKeyEvent(event);
		}
		idle();
	}

	Dialog dialog() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest entry and returns the latest dialog still showing; isShowing skips
		// entries that have since been dismissed.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing()) return dialogs.get(i);
		}
		return null;
	}

	View view(int id) {
		return dialog() != null ? dialog().findViewById(id) : activity.findViewById(id);
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	boolean shown(int id) {
		// Unlike view(), this always looks in the activity and never in a dialog, and isShown also
		// needs every ancestor to be visible.
		return activity.findViewById(id).isShown();
	}

	/** The message panel shows message string id. */
	void assertMessage(int id) {
		assertEquals(activity.getString(id), text(R.id.errorText));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLayout).getVisibility());
	}

	/** What the stand-ins were asked since the last call. */
	List<String> calls() {
		// Copied before the clear so the returned list keeps its entries.
		List<String> calls = new ArrayList<String>(box.log);
		box.log.clear();
		return calls;
	}

	String started() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so each start is reported once, and null
		// means nothing has started since the last check.
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
