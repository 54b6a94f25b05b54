/*
 * Shows the standard performance times of one EventDate as time buttons, one per entry in its
 * times list. Each row has only a background and a label. The adapter takes a plain Context, which
 * is all View.inflate and ContextCompat need here. Holders are cached in the view tag, so recycled
 * rows skip the child-view lookups.
 */
package com.eltabex.commoncode.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.EventDate;
import com.eltabex.commoncode.objects.EventDateTime;

/**
 * Adapter for displaying standard date times on the date select screen
 */
public class EventDateTimesAdapter extends BaseAdapter {
	
	private Context context;
	private EventDate eventDate;
	
	public EventDateTimesAdapter(Context context, EventDate eventDate){
		this.context = context;
		this.eventDate = eventDate;
	}

	@Override
	public int getCount() {
		return eventDate.getTimes().size();
	}

	@Override
	public Object getItem(int position) {
		return eventDate.getTimes().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first time entry equal to the one at position, which equals
		// position when entries are distinct.
		return eventDate.getTimes().indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_time, null);
			holder = new TimeHolder();
			
			holder.timeBack = (LinearLayout)convertView.findViewById(R.id.timeBack);
			holder.timeLabel = (TextView)convertView.findViewById(R.id.timeLabel);
			
			convertView.setTag(holder);
		}
		else{
			holder = (TimeHolder)convertView.getTag();
		}
		
		// The tag is the whole EventDate and is the same on every row; the row's own time is not
		// stored in it.
		holder.timeBack.setTag(eventDate);
		
		EventDateTime dateTime = (EventDateTime)getItem(position);
		
		// Available times get the primary fill with secondary-colour text, and unavailable ones
		// get the sold fill and sold text colour. Both colours are set on each bind so a reused
		// row is restyled.
		if(dateTime.getAvailable()){
			holder.timeBack.setBackgroundResource(R.drawable.buttonback_prifill);
			holder.timeLabel.setTextColor(ContextCompat.getColor(context, R.color.seccolor));
			
		}
		else{
			holder.timeBack.setBackgroundResource(R.drawable.buttonback_soldfill);
			holder.timeLabel.setTextColor(ContextCompat.getColor(context, R.color.textonsold));
		}
		
		// The performance time string is parsed into a date and shown as a time of day only.
		holder.timeLabel.setText(A1_Utils.DateToTimeStr(A1_Utils.PerformanceStrToTimeDate(dateTime.getTime())));
		
		return convertView;
	}

	private class TimeHolder{
		
		public LinearLayout timeBack;
		public TextView timeLabel;
		
	}
	
}
