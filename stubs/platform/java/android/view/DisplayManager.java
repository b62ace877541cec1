/*
 * Stand-in for the set-top box's display manager (a platform class of the box, returned by
 * getSystemService(DISPLAY_SERVICE)): the hot-plug state of its HDMI and TV outputs, 0 meaning
 * unplugged. The box stand-in sets them.
 */
package android.view;

public class DisplayManager {
	private int hdmiHotPlugStatus = 0;
	private int tvHotPlugStatus = 0;

	public int getHdmiHotPlugStatus() { return hdmiHotPlugStatus; }
	public void setHdmiHotPlugStatus(int status) { hdmiHotPlugStatus = status; }
	public int getTvHotPlugStatus() { return tvHotPlugStatus; }
	public void setTvHotPlugStatus(int status) { tvHotPlugStatus = status; }
}
