/*
 * Stand-in for the set-top box's tuner callback interface (a platform class of the box).
 */
package android.app;

oneway interface ISaganoManagerCallback {
	void onTuneRestart();
	void onTuneError(int error_code, int param_value);
	void onTuneSignalLevel(double current_level, double max_level);
	void onVideoSize(int width, int height, int aspectX, int aspectY);
	void onAudioNum(int num);
	void onCaptionNum(int num);
	void onCaption(String caption);
}
