/* Stand-in: the box's SaganoReserveInfo parcelable (a platform class of the box). */
package android.app;

parcelable SaganoReserveInfo;
