/*
 * Stand-in for the set-top box's programme record (a platform class of the box). Times are
 * minutes since the epoch; the extended text is never null.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SaganoEventInfo implements Parcelable {
	private int startTime;
	private int endTime;
	private String title;
	private String description;
	private String extended;
	private int categoryId;

	public SaganoEventInfo(int startTime, int endTime, String title, String description, String extended, int categoryId) {
		this.startTime = startTime;
		this.endTime = endTime;
		this.title = title;
		this.description = description;
		this.extended = extended == null ? "" : extended;
		this.categoryId = categoryId;
	}

	public int getStartTime() { return startTime; }
	public int getEndTime() { return endTime; }
	public String getTitle() { return title; }
	public String getDescription() { return description; }
	public String getExtended() { return extended; }
	public int getCategoryId() { return categoryId; }

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeString(title);
		out.writeString(description);
		out.writeString(extended);
		out.writeInt(categoryId);
	}

	public static final Parcelable.Creator<SaganoEventInfo> CREATOR = new Parcelable.Creator<SaganoEventInfo>() {
		public SaganoEventInfo createFromParcel(Parcel in) {
			return new SaganoEventInfo(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(), in.readInt());
		}
		public SaganoEventInfo[] newArray(int size) {
			return new SaganoEventInfo[size];
		}
	};
}
