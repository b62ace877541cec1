/* Stand-in: the box's SaganoChannelInfo parcelable (a platform class of the box). */
package android.app;

parcelable SaganoChannelInfo;
