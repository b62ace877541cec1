/*
 * The app's copy of the box recorder's interface (the recorder is another app of the box): only
 * the calls that this app makes.
 */
package jp.ixneno.recorder;

import android.app.SaganoReserveInfo;

interface IIxnenoRecorderService {
	void start();
	SaganoReserveInfo[] getErrorReserveList();
	void startRecord();
	void epgComplete();
	void setRecordEndTime(int endTime);
}
