/*
 * Exercises the menu dialog and the other remote keys of LivePreviewActivity. A menu digit runs an
 * item such as programme info, record programme, audio, captions, signal level or another screen,
 * and some screens are refused while recording. It also checks the list of failed reservations
 * shown at start, audio and caption cycling, the two caption lines, and which tuner error codes
 * map to which message. Screens leaving the app are read back through started(), which consumes
 * each intent.
 */
package jp.ixneno.livepreview;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The menu and what it runs, failed reservations, tracks, captions, signal and tuner messages. */
public class MenuTest extends BoxTest {
	/**
	 * MENU opens the menu dialog, so key() sends the digit to that dialog.
	 */
	private void menu(int code) {
		key(KeyEvent.KEYCODE_MENU);
		key(code);
	}

	@Test
	public void failedReservationsAreListed() {
		// Three failed reservations whose third argument is 1, 2 and 0; their rows show message 7,
		// message 12 and an empty reason, in the order added.
		box.recorder.addFailed(now + 60, now + 120, 1, "映画");
		box.recorder.addFailed(now + 60, now + 120, 2, "ドラマ");
		box.recorder.addFailed(now + 60, now + 120, 0, "映画2");
		live();
		// The list is in the dialog shown at start, which view() finds before the activity.
		ListView list = (ListView) view(R.id.record_listview);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("映画", ((TextView) row.findViewById(R.id.rec_title)).getText().toString());
		assertEquals(DateFormatUtil.formatTime(now + 60) + "〜" + DateFormatUtil.formatTime(now + 120), ((TextView) row.findViewById(R.id.rec_time)).getText().toString());
		assertEquals(DateFormatUtil.formatDate(now + 60), ((TextView) row.findViewById(R.id.rec_date)).getText().toString());
		assertEquals(activity.getString(R.string.error7), ((TextView) row.findViewById(R.id.rec_content)).getText().toString());
		row = list.getAdapter().getView(1, null, list);
		assertEquals(activity.getString(R.string.error12), ((TextView) row.findViewById(R.id.rec_content)).getText().toString());
		// The previous row is passed back as a recycled view, so the empty reason proves the old
		// message 12 text is cleared.
		row = list.getAdapter().getView(2, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.rec_content)).getText().toString());
	}

	@Test
	public void menuKeysRunTheirItemAndBackCloses() {
		live();
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(dialog().isShowing());
		key(KeyEvent.KEYCODE_BACK);
		// BACK closes the menu without starting anything; item 4 closes it and starts the
		// reservation screen.
		assertNull(dialog());
		assertNull(started());
		menu(KeyEvent.KEYCODE_4);
		assertNull(dialog());
		assertEquals("jp.ixneno.media.ReservationActivity", started());
	}

	@Test
	public void otherScreensStart() {
		live();
		key(KeyEvent.KEYCODE_GUIDE);
		assertEquals("jp.ixneno.media.EpgViewerActivity", started());
		menu(KeyEvent.KEYCODE_1);
		assertEquals("jp.ixneno.media.EpgViewerActivity", started());
		menu(KeyEvent.KEYCODE_5);
		assertEquals("jp.ixneno.media.RecorderActivity", started());
		menu(KeyEvent.KEYCODE_9);
		assertEquals("jp.ixneno.settings.ChannelEditActivity", started());
		menu(KeyEvent.KEYCODE_0);
		assertEquals("com.android.settings.Settings", started());
		// F9 starts nothing until the tuner reports debug mode 1.
		key(KeyEvent.KEYCODE_F9);
		assertNull(started());
		box.tuner.setDebugMode(1);
		key(KeyEvent.KEYCODE_F9);
		assertEquals("com.softwinner.TvdFileManager.MainUI", started());
		calls();
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertEquals("jp.ixneno.player.PlayerActivity", started());
		// Play/pause stops the live preview before the player screen takes over.
		assertEquals(Arrays.asList("tuner: stopLivePreview(0)"), calls());
	}

	@Test
	public void screensAreRefusedWhileRecording() {
		live();
		// While channel 1 records, menu items 0 and 9 are refused with message 10, but the guide
		// still opens.
		key(KeyEvent.KEYCODE_MEDIA_RECORD);
		menu(KeyEvent.KEYCODE_0);
		assertMessage(R.string.error10);
		menu(KeyEvent.KEYCODE_9);
		assertMessage(R.string.error10);
		key(KeyEvent.KEYCODE_GUIDE);
		assertEquals("jp.ixneno.media.EpgViewerActivity", started());
		key(KeyEvent.KEYCODE_2);
		// A second recording on channel 2 takes the other tuner; after that the guide, play, and
		// items 4 and 5 give message 14, and the final null covers everything since the guide's
		// start.
		key(KeyEvent.KEYCODE_MEDIA_RECORD);
		key(KeyEvent.KEYCODE_GUIDE);
		assertMessage(R.string.error14);
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		menu(KeyEvent.KEYCODE_4);
		menu(KeyEvent.KEYCODE_5);
		assertMessage(R.string.error14);
		assertNull(started());
	}

	@Test
	public void audioCyclesAndWraps() {
		live();
		key(KeyEvent.KEYCODE_F6);
		// No audio count has been reported, so F6 selects nothing but still shows the first audio
		// label.
		assertTrue(calls().toString().indexOf("selectAudio") < 0);
		assertEquals(activity.getString(R.string.pre_info_onsei1), text(R.id.presentLanguageText));
		box.tuner.report(cb -> cb.onAudioNum(2));
		idle();
		key(KeyEvent.KEYCODE_F6);
		// After two audio tracks are reported, F6 selects track 1 and menu item 6 wraps to 0; the
		// label hides after 2 s.
		assertTrue(calls().contains("tuner: selectAudio(1)"));
		assertEquals(activity.getString(R.string.pre_info_onsei2), text(R.id.presentLanguageText));
		menu(KeyEvent.KEYCODE_6);
		assertTrue(calls().contains("tuner: selectAudio(0)"));
		later(2000);
		assertFalse(shown(R.id.presentLanguage));
	}

	@Test
	public void captionsCycleThroughOffAndClamp() {
		live();
		box.tuner.report(cb -> cb.onCaptionNum(3));
		idle();
		calls();
		key(KeyEvent.KEYCODE_F7);
		menu(KeyEvent.KEYCODE_7);
		key(KeyEvent.KEYCODE_F7);
		assertEquals(activity.getString(R.string.pre_info_jimaku3), text(R.id.presentLanguageText));
		box.tuner.report(cb -> cb.onCaptionNum(2));
		idle();
		key(KeyEvent.KEYCODE_F7);
		// The caption index goes 0, 1, 2, where the third label is shown, then back to 1 once only
		// two captions exist, and then -1 for off, which hides the label.
		assertEquals(Arrays.asList("tuner: selectCaption(0)", "tuner: stopReport()", "tuner: selectCaption(1)", "tuner: selectCaption(2)", "tuner: selectCaption(1)", "tuner: selectCaption(-1)"), calls());
		assertFalse(shown(R.id.presentLanguage));
	}

	@Test
	public void captionTextRollsOnTwoLinesAndHidesAfterAnEmptyOne() {
		live();
		box.tuner.report(cb -> cb.onCaptionNum(1));
		idle();
		key(KeyEvent.KEYCODE_F7);
		// Captions roll over two lines: after three captions the first line holds the second
		// caption and the second line the third.
		for (String caption : new String[] { "一", "二", "三" }) box.tuner.report(cb -> cb.onCaption(caption));
		idle();
		assertEquals("二", text(R.id.presentJimakuText1));
		assertEquals("三", text(R.id.presentJimakuText2));
		box.tuner.report(cb -> cb.onCaption(" "));
		later(3000);
		box.tuner.report(cb -> cb.onCaption("四"));
		later(1000);
		// With 四 arriving 3 s after the blank caption, the panel is still up 4 s after the blank
		// one.
		assertTrue(shown(R.id.presentJimaku));
		box.tuner.report(cb -> cb.onCaption(""));
		later(4000);
		// An empty caption followed by 4 s with no other caption hides the panel and clears its
		// text.
		assertFalse(shown(R.id.presentJimaku));
		assertEquals("", text(R.id.presentJimakuText1));
	}

	@Test
	public void signalLevelIsShown() {
		live();
		calls();
		menu(KeyEvent.KEYCODE_8);
		// Item 8 asks the tuner to start reporting and shows the level panel for the current
		// channel.
		assertTrue(calls().contains("tuner: startReport()"));
		assertTrue(shown(R.id.antenerLevel));
		assertEquals("101-1", text(R.id.ch));
		box.tuner.report(cb -> cb.onTuneSignalLevel(23.46, 30.0));
		idle();
		assertEquals("30", text(R.id.decibel));
		// The current level 23.46 is shown to one decimal as 23.5, and the maximum 30.0 as a whole
		// number, 30.
		assertEquals("23.5", text(R.id.decibelFloat));
	}

	@Test
	public void programmeInfoOrMessage11() {
		box.tuner.addProgramme(0, 1021, now - 10, now + 50, "ドラマ", "第一話", "出演");
		live();
		key(KeyEvent.KEYCODE_2);
		menu(KeyEvent.KEYCODE_2);
		assertEquals("102-1", text(R.id.reserveChannel));
		assertEquals("教育", text(R.id.reserveChannelName));
		assertEquals("ドラマ", text(R.id.reserveName));
		// The detail joins the programme's two text fields with a blank line between them.
		assertEquals("第一話\n\n出演", text(R.id.reserveDetail));
		dialog().dismiss();
		key(KeyEvent.KEYCODE_3);
		menu(KeyEvent.KEYCODE_2);
		// Channel 3 has no programme, so item 2 gives message 11 instead of the info dialog.
		assertMessage(R.string.error11);
	}

	@Test
	public void tunerStatusMessagesAndRetry() {
		live();
		int[] codes = { 3, 4, 5, 6, 2 };
		// Codes 3, 4, 5, 6 and 2 map to messages 3, 8, 9, 9 and 2; the two arrays are read
		// pairwise.
		int[] messages = { R.string.error3, R.string.error8, R.string.error9, R.string.error9, R.string.error2 };
		for (int i = 0; i < codes.length; i++) {
			int code = codes[i];
			box.tuner.report(cb -> cb.onTuneError(code, 0));
			idle();
			assertMessage(messages[i]);
		}
		calls();
		later(3000);
		// Three seconds after code 2 the preview is stopped, the channel set again and the preview
		// restarted.
		assertEquals(Arrays.asList("tuner: stopLivePreview(0)", "tuner: setChannel(0, 0, 1011)", "tuner: startLivePreview(0)"), calls());
		box.tuner.report(cb -> cb.onTuneError(1, 0));
		idle();
		assertMessage(R.string.error4);
		key(KeyEvent.KEYCODE_CHANNEL_UP);
		calls();
		later(3000);
		// After code 1, message 4 and a channel change, nothing more is called in the next 3 s.
		assertTrue(calls().isEmpty());
	}
}
