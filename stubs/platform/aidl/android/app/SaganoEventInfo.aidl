/* Stand-in: the box's SaganoEventInfo parcelable (a platform class of the box). */
package android.app;

parcelable SaganoEventInfo;
