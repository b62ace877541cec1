/*
 * Drives EpgUpdateActivity, started with a CURRENT_TYPE extra, and RecordingActivity against the
 * Box. Type -1 runs three stages and types 1 and 2 run one. Each stage is recognised by its dialog
 * title and ended by a tuner error report with code 7. After the last stage, or on F10, the screen
 * stops the EPG update, restarts the recorder and finishes. epgComplete is reported only after all
 * three bands.
 */
package jp.ixneno.livepreview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The EPG update screen and the recording screen. */
public class EpgUpdateTest extends BoxTest {
	private Activity screen;

	private void update(int type) {
		screen = Robolectric.buildActivity(EpgUpdateActivity.class, new Intent().putExtra("CURRENT_TYPE", type)).setup().get();
		idle();
	}

	private void stage(int title) {
		assertEquals(screen.getString(title), text(android.R.id.message));
		// The title is checked before the stage is ended, so each call to stage() asserts the
		// stage that is currently shown.
		box.tuner.report(cb -> cb.onTuneError(7, 0));
		idle();
	}

	@Test
	public void allBandsUpdateInThreeStages() {
		update(-1);
		assertEquals(Arrays.asList("tuner: startEpgUpdate(-1)"), calls());
		// Code 8 carries a progress value in its second argument, 40 here, which ends up in the
		// progress dialog.
		box.tuner.report(cb -> cb.onTuneError(8, 40));
		idle();
		assertEquals(40, ((ProgressDialog) dialog()).getProgress());
		stage(R.string.update_isdbt_epg_title);
		stage(R.string.update_bs_epg_title);
		stage(R.string.update_cs_epg_title);
		assertNull(dialog());
		// epgComplete comes between stopping the tuner and restarting the recorder; the
		// single-band runs below skip it.
		assertEquals(Arrays.asList("tuner: stopEpgUpdate()", "recorder: epgComplete()", "recorder: start()"), calls());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void oneBandUpdatesInOneStage() {
		update(1);
		stage(R.string.update_bs_epg_title);
		assertNull(dialog());
		update(2);
		// Discards the calls from both earlier updates, including the start of this one, so only
		// the end of the CS stage is compared.
		calls();
		stage(R.string.update_cs_epg_title);
		assertEquals(Arrays.asList("tuner: stopEpgUpdate()", "recorder: start()"), calls());
	}

	@Test
	public void f10Cancels() {
		update(0);
		calls();
		key(KeyEvent.KEYCODE_F10);
		assertNull(dialog());
		assertEquals(Arrays.asList("tuner: stopEpgUpdate()", "recorder: start()"), calls());
		assertTrue(screen.isFinishing());
		update(-1);
		key(KeyEvent.KEYCODE_F10);
		// a stage that ends after the cancel
		box.tuner.report(cb -> cb.onTuneError(7, 0));
		idle();
		assertNull(dialog());
	}

	@Test
	public void withoutTheTunerTheScreenStillOpensAndCloses() {
		// Makes the tuner lookup find no service; opening, F10 and destroying must then pass
		// without throwing and without logging a call.
		ShadowServiceManager.setServiceAvailability("ixneno", false);
		// as on the box, unbinding a connection that was never bound throws
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		ActivityController<EpgUpdateActivity> epg = Robolectric.buildActivity(EpgUpdateActivity.class).setup();
		key(KeyEvent.KEYCODE_F10);
		epg.pause().stop().destroy();
		assertTrue(calls().isEmpty());
	}

	@Test
	public void recordingScreenRecordsAndFinishes() {
		// RecordingActivity asks the recorder to record once on creation and finishes without
		// waiting for a key.
		screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		idle();
		assertEquals(Arrays.asList("recorder: startRecord()"), calls());
		assertTrue(screen.isFinishing());
	}
}
