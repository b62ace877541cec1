/*
 * Stand-in for the box's recorder service (another app of the box, bound by the three
 * activities): a device part, not rebuilt. It hands out the failed reservations typed in and
 * writes each other call to the log as "recorder: name(args)".
 */
package device;

import android.app.SaganoReserveInfo;

import java.util.ArrayList;
import java.util.List;

import jp.ixneno.recorder.IIxnenoRecorderService;

public class Recorder extends IIxnenoRecorderService.Stub {
	private final List<String> log;
	private final List<SaganoReserveInfo> failed = new ArrayList<SaganoReserveInfo>();

	public Recorder(List<String> log) {
		this.log = log;
	}

	/** from and to are minutes since the epoch; hdd is the failure code. */
	public void addFailed(int from, int to, int hdd, String title) {
		failed.add(new SaganoReserveInfo(from, to, title, hdd));
	}

	public void start() {
		log.add("recorder: start()");
	}

	public SaganoReserveInfo[] getErrorReserveList() {
		return failed.isEmpty() ? null : failed.toArray(new SaganoReserveInfo[0]);
	}

	public void startRecord() {
		log.add("recorder: startRecord()");
	}

	public void epgComplete() {
		log.add("recorder: epgComplete()");
	}

	public void setRecordEndTime(int endTime) {
		log.add("recorder: setRecordEndTime(" + endTime + ")");
	}
}
