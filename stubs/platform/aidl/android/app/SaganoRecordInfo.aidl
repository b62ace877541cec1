/* Stand-in: the box's SaganoRecordInfo parcelable (a platform class of the box). */
package android.app;

parcelable SaganoRecordInfo;
