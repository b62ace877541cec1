/*
 * Fills a list row for each SaganoReserveInfo with its date, a start-to-end time range, its title
 * and a status message picked by its HDD code. A row the list hands back for reuse is filled in
 * again; otherwise a new one is inflated from record_list_item. The Activity passed in supplies
 * the inflater and the string resources.
 */
package jp.ixneno.livepreview;

import android.app.Activity;
import android.app.SaganoReserveInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ReserveInfoAdapter extends ArrayAdapter<SaganoReserveInfo>{

	/**
	 * Stored as an Activity, not a plain Context, because getView needs getLayoutInflater.
	 */
	private Activity context;
	private String TAG = "ReserveInfoAdapter";

	public ReserveInfoAdapter(Activity context, int textViewResourceId, List<SaganoReserveInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	public ReserveInfoAdapter(Activity context, int textViewResourceId, SaganoReserveInfo[] objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Log.i(TAG, "getView : " + position);
		View rowView = convertView;
		if(rowView == null){
			// With a null parent, the layout is inflated without a root to attach to.
			rowView = context.getLayoutInflater().inflate(R.layout.record_list_item, null);
		}
		SaganoReserveInfo recordInfo = getItem(position);
		int startTime = recordInfo.getStartTime();
		int endTime = recordInfo.getEndTime();
		//日付
		TextView dateView = (TextView)rowView.findViewById(R.id.rec_date);
		dateView.setText(DateFormatUtil.formatDate(startTime));
		//時刻
		TextView timeView = (TextView)rowView.findViewById(R.id.rec_time);
		// The time text is the start time, the between string, then the end time.
		String record_time = DateFormatUtil.formatTime(startTime);
		record_time += context.getString(R.string.between);
		record_time += DateFormatUtil.formatTime(endTime);
		timeView.setText(record_time);
		//タイトル
		TextView titleView = (TextView)rowView.findViewById(R.id.rec_title);
		titleView.setText(recordInfo.getTitle());
		//コンテントに文字列
		TextView contentView = (TextView)rowView.findViewById(R.id.rec_content);
		// Codes 1 and 2 set the content text; any other value clears it, so a reused row does
		// not keep another item's message.
		if(recordInfo.getHdd() == 1){
			contentView.setText(context.getString(R.string.error7));
		}else if(recordInfo.getHdd() == 2){
			contentView.setText(context.getString(R.string.error12));
		}else{
			contentView.setText("");
		}
		
		return rowView;
	}
}
