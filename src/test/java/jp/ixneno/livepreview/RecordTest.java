/*
 * Covers recording from LivePreviewActivity. The record key records the tuned channel on a disk
 * with free space. The file name is built from the programme title, the channel padded to five
 * digits and the start minute. Menu item 3 records the current programme until its end. The stop
 * key lists the recordings in a dialog, where a digit picks one and OK stops it. The tests also
 * check the second tuner, full disks, and the message shown for each refused step.
 */
package jp.ixneno.livepreview;

import android.app.SaganoRecordInfo;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Recording now, recording the programme, stopping a recording. */
public class RecordTest extends BoxTest {
	private String stamp() {
		// Turns now back into milliseconds and formats it in the JVM's default zone, the form of
		// the minute in the file name.
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date((long) now * 60 * 1000));
	}

	private void record() {
		key(KeyEvent.KEYCODE_MEDIA_RECORD);
	}

	@Test
	public void recordNowStartsOnTheDefaultDisk() {
		live();
		calls();
		record();
		// Title, channel 1011 padded to 01011, minute stamp, then the .kii extension.
		String file = "ニュース_01011_" + stamp() + ".kii";
		// The record info is inserted before the recording starts.
		assertEquals(Arrays.asList("tuner: insertRecordInfo(0, , " + file + ")", "tuner: startRecord(0, 0, " + file + ")"), calls());
		assertMessage(R.string.error8);
		assertTrue(shown(R.id.recIcon1));
		assertFalse(shown(R.id.recIcon2));
		SaganoRecordInfo info = box.tuner.getRecordingList(0)[0];
		assertEquals(1, info.getStatus());
		// Status 1 marks the first tuner's recording, and an end time of 0 marks one with no set
		// end.
		assertEquals(0, info.getEndTime());
	}

	@Test
	public void recordTakesTheOtherDiskOrShowsMessage7() {
		box.tuner.setFreeSpace(0, -1);
		live();
		record();
		// Disk 0 reports -1 free and disk 1 nothing, so message 7 is shown and no recording
		// starts.
		assertMessage(R.string.error7);
		assertFalse(calls().toString().contains("startRecord"));
		box.tuner.setFreeSpace(1, 100);
		box.tuner.setDebugMode(1);
		record();
		// Both the disk and debug mode changed before this record; the second argument is disk 1
		// and the name ends in .ts instead of .kii.
		assertTrue(calls().contains("tuner: startRecord(0, 1, ニュース_01011_" + stamp() + ".ts)"));
	}

	@Test
	public void aRecordingChannelIsNotRecordedTwice() {
		live();
		record();
		calls();
		record();
		// Recording a channel that is already recording makes no call at all.
		assertTrue(calls().isEmpty());
	}

	@Test
	public void secondRecordingTakesTheOtherTunerThenBothBusyGiveMessage6() {
		live();
		record();
		key(KeyEvent.KEYCODE_2);
		calls();
		record();
		// Channel 2 has no programme, so the name starts with the channel, and the recording goes
		// to tuner 1.
		assertTrue(calls().contains("tuner: startRecord(1, 0, 01021_" + stamp() + ".kii)"));
		// The second entry has status 2.
		assertEquals(2, box.tuner.getRecordingList(0)[1].getStatus());
		assertTrue(shown(R.id.recIcon2));
		key(KeyEvent.KEYCODE_3);
		// With both tuners recording, tuning another channel gives message 13, and recording gives
		// message 6.
		assertMessage(R.string.error13);
		record();
		assertMessage(R.string.error6);
	}

	@Test
	public void recordProgrammeKeepsItsEndAndTellsTheRecorder() {
		live();
		key(KeyEvent.KEYCODE_MENU);
		calls();
		key(KeyEvent.KEYCODE_3);
		// Item 3 records until the programme's end, now + 50, tells the recorder that end, and
		// stores it in the record info.
		assertTrue(calls().contains("recorder: setRecordEndTime(" + (now + 50) + ")"));
		assertEquals(now + 50, box.tuner.getRecordingList(0)[0].getEndTime());
		key(KeyEvent.KEYCODE_2);
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_3);
		// Channel 2 has no programme to record, so item 3 gives message 11.
		assertMessage(R.string.error11);
	}

	@Test
	public void stopAsksAndStopsTheChosenRecording() {
		live();
		record();
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals("101-1", text(R.id.reserveChannelItem1));
		assertEquals("ニュース", text(R.id.reserveNameItem1));
		key(KeyEvent.KEYCODE_2);
		// There is only one entry, so digit 2 picks nothing and the list stays.
		assertEquals("101-1", text(R.id.reserveChannelItem1));
		key(KeyEvent.KEYCODE_1);
		assertEquals("総合", text(R.id.reserveChannelName));
		calls();
		view(R.id.ResultOk).performClick();
		idle();
		// The record info is updated before tuner 0 stops; afterwards the list is empty, the
		// dialogs are closed, message 9 is shown and the first record icon is gone.
		assertEquals(Arrays.asList("tuner: updateRecordInfo(0, , ニュース_01011_" + stamp() + ".kii)", "tuner: stopRecord(0)"), calls());
		assertNull(box.tuner.getRecordingList(0));
		assertNull(dialog());
		assertMessage(R.string.error9);
		assertFalse(shown(R.id.recIcon1));
	}

	@Test
	public void mergedEntryMapsBackToItsDiskAndTuner() {
		box.tuner.setFreeSpace(0, -1);
		box.tuner.setFreeSpace(1, 100);
		live();
		// Disk 0 is full, so this first recording goes to disk 1 on tuner 0.
		record();
		box.tuner.setFreeSpace(0, 5000);
		key(KeyEvent.KEYCODE_2);
		record();
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		assertEquals("102-1", text(R.id.reserveChannelItem1));
		// The disk 0 recording is listed before the disk 1 recording.
		assertEquals("101-1", text(R.id.reserveChannelItem2));
		key(KeyEvent.KEYCODE_2);
		calls();
		view(R.id.ResultOk).performClick();
		idle();
		// Entry 2 is matched back to disk 1 for the record info and to tuner 0 for the stop.
		assertEquals(Arrays.asList("tuner: updateRecordInfo(1, , ニュース_01011_" + stamp() + ".kii)", "tuner: stopRecord(0)"), calls());
	}

	@Test
	public void cancelChangesNothingAndCode5ClosesTheDialogs() {
		live();
		record();
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		key(KeyEvent.KEYCODE_1);
		calls();
		view(R.id.ResultCancel).performClick();
		idle();
		assertNull(dialog());
		// Cancel closes the dialog without any call.
		assertTrue(calls().isEmpty());
		key(KeyEvent.KEYCODE_MEDIA_STOP);
		// Tuner code 5 while the stop list is open closes it and shows message 9.
		box.tuner.report(cb -> cb.onTuneError(5, 0));
		idle();
		assertNull(dialog());
		assertMessage(R.string.error9);
	}
}
