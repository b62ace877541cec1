/*
 * Checks LivePreviewActivity's live view against the Box from BoxTest: the first tune, keys that
 * change channel or band, the channel banner and its timeout, HDMI and TV output changes, tuner
 * restarts and debug mode's channel stepping. Each test reads the tuner and recorder calls in
 * order through calls() and moves time with later(), so the delays of 6 s, 5 s, 200 ms and 12 s
 * are asserted at their edges.
 */
package jp.ixneno.livepreview;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import device.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live view, channel changes, the banner, outputs, restarts and debug mode. */
public class LiveViewTest extends BoxTest {
	@Test
	public void startTunesAndShowsTheBanner() {
		live();
		// containsAll rather than equality, because startup may log other calls around these two.
		assertTrue(calls().containsAll(Arrays.asList("tuner: setChannel(0, 0, 1011)", "tuner: startLivePreview(0)")));
		assertEquals(activity.getString(R.string.type_chijyo), text(R.id.presentType));
		assertEquals("101-1", text(R.id.presentChannel));
		// The banner times go through the same formatter as the programme's minutes, now - 10 and
		// now + 50.
		assertEquals(DateFormatUtil.formatTime(now - 10), text(R.id.presentStartTime));
		assertEquals(DateFormatUtil.formatTime(now + 50), text(R.id.presentEndTime));
		assertEquals("ニュース", text(R.id.presentTitle));
		assertTrue(shown(R.id.presentChannelInfo));
	}

	@Test
	public void startPicksATunerThatIsNotRecording() throws Exception {
		// Tuner 0 is busy recording, so the preview has to start on tuner 1.
		box.tuner.startRecord(0, 0, "a.kii");
		calls();
		live();
		assertTrue(calls().contains("tuner: startLivePreview(1)"));
	}

	@Test
	public void startWithoutChannelsShowsMessage1() {
		// A new Box registers the services again with no channels, so the first tune finds nothing
		// to tune.
		box = new Box();
		live();
		assertMessage(R.string.error1);
		assertFalse(box.log.contains("tuner: startLivePreview(0)"));
	}

	@Test
	public void currentMessageShowsMessage14Once() {
		// CURRENT_MESSAGE=1 shows message 14 at start; after a pause and a resume the panel stays
		// hidden.
		live(new Intent().putExtra("CURRENT_MESSAGE", 1));
		assertMessage(R.string.error14);
		controller.pause().resume();
		idle();
		assertFalse(shown(R.id.errorLayout));
	}

	@Test
	public void channelUpAndDownTuneAfterTheStop() {
		live();
		calls();
		key(KeyEvent.KEYCODE_CHANNEL_UP);
		// The report and the preview are stopped before the next channel is set and the preview
		// restarted, in that order.
		assertEquals(Arrays.asList("tuner: stopReport()", "tuner: stopLivePreview(0)", "tuner: setChannel(0, 0, 1021)", "tuner: startLivePreview(0)"), calls());
		assertEquals("102-1", text(R.id.presentChannel));
		key(KeyEvent.KEYCODE_CHANNEL_DOWN);
		assertTrue(calls().contains("tuner: setChannel(0, 0, 1011)"));
		// Going down from the first channel, 1011, wraps to the last terrestrial one, 1031.
		key(KeyEvent.KEYCODE_CHANNEL_DOWN);
		assertTrue(calls().contains("tuner: setChannel(0, 0, 1031)"));
	}

	@Test
	public void numberKeysTuneTheirButton() {
		live();
		key(KeyEvent.KEYCODE_3);
		assertTrue(calls().contains("tuner: setChannel(0, 0, 1031)"));
		// Button 5 has no channel, so message 5 is shown and the running preview is not stopped.
		key(KeyEvent.KEYCODE_5);
		assertMessage(R.string.error5);
		assertFalse(calls().contains("tuner: stopLivePreview(0)"));
	}

	@Test
	public void bandKeysSwitchBand() {
		live();
		// F3 moves to the BS channel, 101; F4's band has no channels in this Box, giving message
		// 1.
		key(KeyEvent.KEYCODE_F3);
		assertTrue(calls().contains("tuner: setChannel(0, 1, 101)"));
		assertEquals(activity.getString(R.string.type_bs), text(R.id.presentType));
		key(KeyEvent.KEYCODE_F4);
		assertMessage(R.string.error1);
	}

	@Test
	public void bannerHidesAfter6sUnlessPinned() {
		live();
		// The banner hides after 6000 ms; F5 pins it through another 6 s, and a second F5 hides it
		// at once.
		later(6000);
		assertFalse(shown(R.id.presentChannelInfo));
		key(KeyEvent.KEYCODE_F5);
		later(6000);
		assertTrue(shown(R.id.presentChannelInfo));
		key(KeyEvent.KEYCODE_F5);
		assertFalse(shown(R.id.presentChannelInfo));
	}

	@Test
	public void pinnedBannerReloadsOnceTheProgrammeHasEnded() {
		// Programme that ended exactly at now, on channel 1021.
		box.tuner.addProgramme(0, 1021, now - 30, now, "前番組", "", "");
		live();
		key(KeyEvent.KEYCODE_F5);
		TextView title = (TextView) activity.findViewById(R.id.presentTitle);
		title.setText("");
		// Channel 1's programme runs until now + 50, so the pinned banner does not reload and the
		// cleared title stays empty.
		later(1000);
		assertEquals("", title.getText().toString());
		key(KeyEvent.KEYCODE_2);
		title.setText("");
		// On channel 2 the programme has ended, so within a second the banner reloads and the
		// title comes back.
		later(1000);
		assertEquals("前番組", title.getText().toString());
	}

	@Test
	public void hdmiUnpluggedWithATvSwitchesAtOnce() {
		live();
		// With the TV output plugged, HDMI going to 0 switches output at once: stop, tune the same
		// channel again, start.
		box.display.setTvHotPlugStatus(1);
		calls();
		box.hdmi(0);
		idle();
		assertEquals(Arrays.asList("tuner: stopLivePreview(0)", "tuner: setChannel(0, 0, 1011)", "tuner: startLivePreview(0)"), calls());
	}

	@Test
	public void hdmiPluggedInSwitchesAfter5sAndNotWhilePaused() {
		box.display.setTvHotPlugStatus(1);
		live();
		box.hdmi(1);
		calls();
		// HDMI plugged in waits 5000 ms: nothing at 4900, the switch at 5000.
		later(4900);
		assertTrue(calls().isEmpty());
		later(100);
		assertTrue(calls().contains("tuner: stopLivePreview(0)"));
		box.display.setHdmiHotPlugStatus(0);
		box.tv(1);
		idle();
		box.hdmi(1);
		// Paused, the same HDMI event produces no calls even after the full 5 s.
		controller.pause();
		calls();
		later(5000);
		assertTrue(calls().isEmpty());
	}

	@Test
	public void restartNotificationRestartsTheRecorder() {
		live();
		calls();
		box.tuner.report(cb -> cb.onTuneRestart());
		// Two restarts in a row give one recorder start, 200 ms after them: nothing at 199 ms, one
		// start at 200.
		box.tuner.report(cb -> cb.onTuneRestart());
		later(199);
		assertTrue(calls().isEmpty());
		later(1);
		assertEquals(Arrays.asList("recorder: start()"), calls());
	}

	@Test
	public void debugModeStepsChannelsUntilAKey() {
		live();
		// Ten F1 presses followed by 1 enter debug mode with message 91; the channel then steps
		// every 12 s, 1011 to 1021 to 1031, until a key, here F5, stops it with message 92 and no
		// setChannel in the next 24 s.
		for (int i = 0; i < 10; i++) key(KeyEvent.KEYCODE_F1);
		key(KeyEvent.KEYCODE_1);
		assertMessage(R.string.error91);
		calls();
		later(12000);
		assertTrue(calls().contains("tuner: setChannel(0, 0, 1021)"));
		later(12000);
		assertTrue(calls().contains("tuner: setChannel(0, 0, 1031)"));
		key(KeyEvent.KEYCODE_F5);
		assertMessage(R.string.error92);
		later(24000);
		assertFalse(calls().toString().contains("setChannel"));
	}
}
