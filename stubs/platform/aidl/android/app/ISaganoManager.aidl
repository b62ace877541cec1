/*
 * Stand-in for the set-top box's tuner service interface (a platform class of the box, reached
 * through ServiceManager.getService("ixneno")): only the calls that the app makes.
 */
package android.app;

import android.app.ISaganoManagerCallback;
import android.app.SaganoChannelInfo;
import android.app.SaganoEventInfo;
import android.app.SaganoRecordInfo;

interface ISaganoManager {
	void registerCallback(ISaganoManagerCallback cb);
	void unregisterCallback(ISaganoManagerCallback cb);
	void startEpgUpdate(int type);
	void stopEpgUpdate();
	boolean isRecording(int tuner);
	int getType(int tuner);
	int getChannel(int tuner, int type);
	boolean setChannel(int tuner, int type, int channel);
	void setLockMode(int mode);
	void HddSleep(int mode);
	void startLivePreview(int tuner);
	void stopLivePreview(int mode);
	void selectAudio(int index);
	void selectCaption(int index);
	int getDebugMode();
	SaganoChannelInfo getChannelInfo(int table, int key, int value);
	SaganoChannelInfo nextChannelInfo(int type, int channel);
	SaganoChannelInfo prevChannelInfo(int type, int channel);
	int getDefaultHdd();
	int getFreeSpace(int hdd);
	SaganoRecordInfo[] getRecordingList(int hdd);
	void insertRecordInfo(int hdd, String path, in SaganoRecordInfo info);
	void updateRecordInfo(int hdd, String path, in SaganoRecordInfo info);
	void startRecord(int tuner, int hdd, String filename);
	void stopRecord(int tuner);
	void startReport();
	void stopReport();
	SaganoEventInfo[] getEventInfoList(int type, int channel, int start, int end);
}
