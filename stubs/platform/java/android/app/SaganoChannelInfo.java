/*
 * Stand-in for the set-top box's channel record (a platform class of the box): one scanned
 * channel of a band, as the tuner service hands it out.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

public class SaganoChannelInfo implements Parcelable {
	private int type;
	private int channelNo;
	private String channelName;
	private int serviceId;

	public SaganoChannelInfo(int type, int channelNo, String channelName, int serviceId) {
		this.type = type;
		this.channelNo = channelNo;
		this.channelName = channelName;
		this.serviceId = serviceId;
	}

	public int getType() { return type; }
	public int getChannelNo() { return channelNo; }
	public String getChannelName() { return channelName; }
	public int getServiceId() { return serviceId; }

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeInt(channelNo);
		out.writeString(channelName);
		out.writeInt(serviceId);
	}

	public static final Parcelable.Creator<SaganoChannelInfo> CREATOR = new Parcelable.Creator<SaganoChannelInfo>() {
		public SaganoChannelInfo createFromParcel(Parcel in) {
			return new SaganoChannelInfo(in.readInt(), in.readInt(), in.readString(), in.readInt());
		}
		public SaganoChannelInfo[] newArray(int size) {
			return new SaganoChannelInfo[size];
		}
	};
}
