/*
 * Stand-in for the set-top box's reservation record (a platform class of the box). Times are
 * minutes since the epoch; hdd is the failure code of a failed reservation.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SaganoReserveInfo implements Parcelable {
	private int startTime;
	private int endTime;
	private String title;
	private int hdd;

	public SaganoReserveInfo(int startTime, int endTime, String title, int hdd) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.title = title;
		this.hdd = hdd;
	}

	public int getStartTime() { return startTime; }
	public int getEndTime() { return endTime; }
	public String getTitle() { return title; }
	public int getHdd() { return hdd; }

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeString(title);
		out.writeInt(hdd);
	}

	public static final Parcelable.Creator<SaganoReserveInfo> CREATOR = new Parcelable.Creator<SaganoReserveInfo>() {
		public SaganoReserveInfo createFromParcel(Parcel in) {
			return new SaganoReserveInfo(in.readInt(), in.readInt(), in.readString(), in.readInt());
		}
		public SaganoReserveInfo[] newArray(int size) {
			return new SaganoReserveInfo[size];
		}
	};
}
