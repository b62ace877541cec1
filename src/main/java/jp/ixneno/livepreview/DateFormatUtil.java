/*
 * Formats minute counts and channel numbers as display strings; a zero time gives an empty string.
 */
package jp.ixneno.livepreview;

import java.text.SimpleDateFormat;
import java.util.Date;

public class  DateFormatUtil {
	public static String formatDate(long datetime){
		String s = "";
		if(datetime != 0){
			SimpleDateFormat sdf = new SimpleDateFormat("M月 d日 (E)");
			// The input is minutes since the epoch, scaled by 60*1000 to milliseconds.
			s=sdf.format(new Date(datetime*60*1000));
		}
		return s;
	}
	public static String formatTime(int datetime){
		String s = "";
		if(datetime != 0){
			// Adds 540 minutes and wraps at 1440, so 900 gives 0 and prints 00:00.
			int _time = (datetime + 540)%1440;
			String hour_str = String.format("%02d", _time/60);
			String minute_str = String.format("%02d", _time%60);
			s = hour_str +":"+minute_str;
		}
		return s;
	}
	public static String formatChannelNo(int type , int channelNo){
		String strChannelNo = String.format("%03d", channelNo);
		// For type 0 the last digit splits off: 1011 gives 101-1, and 100 gives 010.
		if(type == 0){
			if((channelNo % 10) == 0){
				strChannelNo = String.format("%03d", channelNo/10);
			}
			else{
				strChannelNo = String.format("%03d-%d", channelNo/10, channelNo%10);
			}
		}
		return strChannelNo;
	}
}
