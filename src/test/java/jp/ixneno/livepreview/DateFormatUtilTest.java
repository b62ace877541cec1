/*
 * Pins DateFormatUtil's output: minute counts become clock times at UTC+9 that wrap at midnight,
 * zero gives an empty string, and channel numbers are formatted per band type.
 */
package jp.ixneno.livepreview;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateFormatUtilTest {
	@Test
	public void timeIsJstAndWrapsPastMidnight() {
		assertEquals("09:00", DateFormatUtil.formatTime(1440 * 20000));
		// 900 minutes after the epoch is 15:00 UTC, which is midnight at UTC+9; 899 is one minute
		// earlier.
		assertEquals("00:00", DateFormatUtil.formatTime(900));
		assertEquals("23:59", DateFormatUtil.formatTime(899));
		assertEquals("", DateFormatUtil.formatTime(0));
	}

	@Test
	public void terrestrialChannelSplitsItsBranchDigit() {
		assertEquals("101-1", DateFormatUtil.formatChannelNo(0, 1011));
		// A zero last digit is dropped without a dash: 100 gives 10, padded to 010.
		assertEquals("010", DateFormatUtil.formatChannelNo(0, 100));
		assertEquals("007", DateFormatUtil.formatChannelNo(1, 7));
		assertEquals("1011", DateFormatUtil.formatChannelNo(2, 1011));
	}

	@Test
	public void zeroDateIsEmpty() {
		assertEquals("", DateFormatUtil.formatDate(0));
	}
}
