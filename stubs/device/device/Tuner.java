/*
 * Stand-in for the set-top box's tuner service ("ixneno"): a device, not rebuilt. It holds the
 * scanned channels, the programmes, the two tuners, the two disks with their records and the
 * registered callbacks, and answers the app's calls from them. Each call that changes something
 * is written to the log as "tuner: name(args)". What the hardware would report back (signal,
 * tracks, captions, EPG progress) is sent through report.
 */
package device;

import android.app.ISaganoManager;
import android.app.ISaganoManagerCallback;
import android.app.SaganoChannelInfo;
import android.app.SaganoEventInfo;
import android.app.SaganoRecordInfo;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class Tuner extends ISaganoManager.Stub {
	/** One tuner callback, sent to every registered callback. */
	public interface Event {
		void send(ISaganoManagerCallback cb) throws RemoteException;
	}

	private static class Channel {
		SaganoChannelInfo info;
		int button;
	}

	private static class Programme {
		int type;
		int no;
		SaganoEventInfo info;
	}

	private final List<String> log;
	private final List<Channel> channels = new ArrayList<Channel>();
	private final List<Programme> programmes = new ArrayList<Programme>();
	private final List<ISaganoManagerCallback> callbacks = new ArrayList<ISaganoManagerCallback>();
	private final int[] tunerType = new int[2];
	/** Last channel per tuner and type; 0 until setChannel. */
	private final int[][] tunerChannel = new int[2][3];
	private final boolean[] recording = new boolean[2];
	private final int[] freeSpace = { -1, -1 };
	@SuppressWarnings("unchecked")
	private final List<SaganoRecordInfo>[] records = new List[] { new ArrayList<SaganoRecordInfo>(), new ArrayList<SaganoRecordInfo>() };
	private int debugMode = 0;

	public Tuner(List<String> log) {
		this.log = log;
	}

	public void addChannel(int type, int no, int button, int serviceId, String name) {
		Channel c = new Channel();
		c.info = new SaganoChannelInfo(type, no, name, serviceId);
		c.button = button;
		channels.add(c);
	}

	/** from and to are minutes since the epoch. */
	public void addProgramme(int type, int no, int from, int to, String title, String description, String extended) {
		Programme p = new Programme();
		p.type = type;
		p.no = no;
		p.info = new SaganoEventInfo(from, to, title, description, extended, 0);
		programmes.add(p);
	}

	public void setFreeSpace(int hdd, int free) {
		freeSpace[hdd] = free;
	}

	public void setDebugMode(int mode) {
		debugMode = mode;
	}

	public void report(Event event) {
		for (ISaganoManagerCallback cb : new ArrayList<ISaganoManagerCallback>(callbacks)) {
			try {
				event.send(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void print(String call) {
		log.add("tuner: " + call);
	}

	private List<SaganoChannelInfo> channelsOf(int type) {
		List<SaganoChannelInfo> list = new ArrayList<SaganoChannelInfo>();
		for (Channel c : channels) {
			if (c.info.getType() == type) list.add(c.info);
		}
		return list;
	}

	private SaganoChannelInfo neighbour(int type, int no, int step) {
		List<SaganoChannelInfo> list = channelsOf(type);
		if (list.isEmpty()) return null;
		int at = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getChannelNo() == no) at = i;
		}
		return list.get((at + step + list.size()) % list.size());
	}

	public void registerCallback(ISaganoManagerCallback cb) {
		callbacks.add(cb);
	}

	public void unregisterCallback(ISaganoManagerCallback cb) {
		callbacks.remove(cb);
	}

	public void startEpgUpdate(int type) {
		print("startEpgUpdate(" + type + ")");
	}

	public void stopEpgUpdate() {
		print("stopEpgUpdate()");
	}

	public boolean isRecording(int tuner) {
		return recording[tuner];
	}

	public int getType(int tuner) {
		return tunerType[tuner];
	}

	public int getChannel(int tuner, int type) {
		if (tunerChannel[tuner][type] != 0) return tunerChannel[tuner][type];
		List<SaganoChannelInfo> list = channelsOf(type);
		return list.isEmpty() ? 0 : list.get(0).getChannelNo();
	}

	public boolean setChannel(int tuner, int type, int channel) {
		print("setChannel(" + tuner + ", " + type + ", " + channel + ")");
		if (getChannelInfo(type + 6, 0, channel) == null) return false;
		tunerType[tuner] = type;
		tunerChannel[tuner][type] = channel;
		return true;
	}

	public void setLockMode(int mode) {
		print("setLockMode(" + mode + ")");
	}

	public void HddSleep(int mode) {
		print("HddSleep(" + mode + ")");
	}

	public void startLivePreview(int tuner) {
		print("startLivePreview(" + tuner + ")");
	}

	public void stopLivePreview(int mode) {
		print("stopLivePreview(" + mode + ")");
		report(cb -> cb.onTuneError(20, 0));
	}

	public void selectAudio(int index) {
		print("selectAudio(" + index + ")");
	}

	public void selectCaption(int index) {
		print("selectCaption(" + index + ")");
	}

	public int getDebugMode() {
		return debugMode;
	}

	/** table is the type plus 6; key 0 looks value up as a channel number, key 1 as a remote button. */
	public SaganoChannelInfo getChannelInfo(int table, int key, int value) {
		for (Channel c : channels) {
			if (c.info.getType() == table - 6 && (key == 0 ? c.info.getChannelNo() : c.button) == value) return c.info;
		}
		return null;
	}

	public SaganoChannelInfo nextChannelInfo(int type, int channel) {
		return neighbour(type, channel, 1);
	}

	public SaganoChannelInfo prevChannelInfo(int type, int channel) {
		return neighbour(type, channel, -1);
	}

	public int getDefaultHdd() {
		return 0;
	}

	public int getFreeSpace(int hdd) {
		return freeSpace[hdd];
	}

	public SaganoRecordInfo[] getRecordingList(int hdd) {
		List<SaganoRecordInfo> list = new ArrayList<SaganoRecordInfo>();
		for (SaganoRecordInfo r : records[hdd]) {
			if (r.getStatus() != 0) list.add(r);
		}
		return list.isEmpty() ? null : list.toArray(new SaganoRecordInfo[0]);
	}

	public void insertRecordInfo(int hdd, String path, SaganoRecordInfo info) {
		print("insertRecordInfo(" + hdd + ", " + path + ", " + info.getFilename() + ")");
		records[hdd].add(info);
	}

	public void updateRecordInfo(int hdd, String path, SaganoRecordInfo info) {
		print("updateRecordInfo(" + hdd + ", " + path + ", " + info.getFilename() + ")");
		for (int i = 0; i < records[hdd].size(); i++) {
			if (records[hdd].get(i).getFilename().equals(info.getFilename())) records[hdd].set(i, info);
		}
	}

	public void startRecord(int tuner, int hdd, String filename) {
		print("startRecord(" + tuner + ", " + hdd + ", " + filename + ")");
		recording[tuner] = true;
		report(cb -> cb.onTuneError(4, 0));
	}

	public void stopRecord(int tuner) {
		print("stopRecord(" + tuner + ")");
		recording[tuner] = false;
		report(cb -> cb.onTuneError(5, 0));
	}

	public void startReport() {
		print("startReport()");
	}

	public void stopReport() {
		print("stopReport()");
	}

	/** The programmes of that channel whose start..end meets from..to (minutes since the epoch). */
	public SaganoEventInfo[] getEventInfoList(int type, int channel, int start, int end) {
		List<SaganoEventInfo> list = new ArrayList<SaganoEventInfo>();
		for (Programme p : programmes) {
			if (p.type == type && p.no == channel && p.info.getStartTime() <= end && p.info.getEndTime() >= start) list.add(p.info);
		}
		return list.isEmpty() ? null : list.toArray(new SaganoEventInfo[0]);
	}
}
