/*
 * Stand-in for the set-top box's recording record (a platform class of the box). Times are
 * minutes since the epoch; a status of 0 means the recording has ended.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SaganoRecordInfo implements Parcelable {
	private int type;
	private int channelNo;
	private String channelName;
	private int startTime;
	private int endTime;
	private String title;
	private int categoryId;
	private String description;
	private String extended;
	private String filename;
	private int status;

	public SaganoRecordInfo() {
	}

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getChannelNo() { return channelNo; }
	public void setChannelNo(int channelNo) { this.channelNo = channelNo; }
	public String getChannelName() { return channelName; }
	public void setChannelName(String channelName) { this.channelName = channelName; }
	public int getStartTime() { return startTime; }
	public void setStartTime(int startTime) { this.startTime = startTime; }
	public int getEndTime() { return endTime; }
	public void setEndTime(int endTime) { this.endTime = endTime; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public int getCategoryId() { return categoryId; }
	public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getExtended() { return extended; }
	public void setExtended(String extended) { this.extended = extended; }
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(channelNo);
		out.writeString(channelName);
		out.writeInt(startTime);
		out.writeInt(endTime);
		out.writeString(title);
		out.writeInt(categoryId);
		out.writeString(description);
		out.writeString(extended);
		out.writeString(filename);
		out.writeInt(status);
	}

	public static final Parcelable.Creator<SaganoRecordInfo> CREATOR = new Parcelable.Creator<SaganoRecordInfo>() {
		public SaganoRecordInfo createFromParcel(Parcel in) {
			SaganoRecordInfo info = new SaganoRecordInfo();
			info.type = in.readInt();
			info.channelNo = in.readInt();
			info.channelName = in.readString();
			info.startTime = in.readInt();
			info.endTime = in.readInt();
			info.title = in.readString();
			info.categoryId = in.readInt();
			info.description = in.readString();
			info.extended = in.readString();
			info.filename = in.readString();
			info.status = in.readInt();
			return info;
		}
		public SaganoRecordInfo[] newArray(int size) {
			return new SaganoRecordInfo[size];
		}
	};
}
