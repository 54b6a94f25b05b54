/*
 * Shows the special performance times of one EventDate, one row per entry in its special-times
 * list. Each row shows the time, the special's name and a style for availability. Inflated views
 * are reused through a ViewHolder kept in the view's tag. The background and label of every row
 * are tagged with the same EventDate, not with the row's own time entry.
 */
package com.eltabex.commoncode.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * Adapter for displaying a list of performance specials
 */
@SuppressLint("InflateParams")
public class EventDateSpecialsTimeAdapter extends BaseAdapter {
	
	Activity context;
	EventDate eventDate;
	
	public EventDateSpecialsTimeAdapter(Activity context, EventDate eventDate){
		super();
		this.context = context;
		this.eventDate = eventDate;
	}

	@Override
	public int getCount() {
		return eventDate.getSpecialTimes().size();
	}

	@Override
	public Object getItem(int position) {
		return eventDate.getSpecialTimes().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first special time equal to the one at position, which equals
		// position when entries are distinct.
		return eventDate.getSpecialTimes().indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_timespecial, null);
			holder = new ViewHolder();
			
			holder.specialTime = (TextView)convertView.findViewById(R.id.timeSpecialTime);
			holder.specialBack = (LinearLayout)convertView.findViewById(R.id.timeSpecialBack);
			holder.specialLabel = (TextView)convertView.findViewById(R.id.timeSpecialLabel);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Both tags hold the adapter's single EventDate, so reading either one gives the date
		// rather than the tapped row's time.
		holder.specialBack.setTag(eventDate);
		holder.specialLabel.setTag(eventDate);
		
		EventDateTime dateTime = (EventDateTime)getItem(position);
		
		// The time string is parsed as a performance date-time and rendered again as a time of day
		// only.
		holder.specialTime.setText(A1_Utils.DateToTimeStr(A1_Utils.PerformanceStrToTimeDate(dateTime.getTime())));
		holder.specialLabel.setText(dateTime.getSpecialName());
		
		// Available times get the primary fill with secondary-colour text, and the rest get the
		// sold fill and sold text colour. One of the two branches runs on every bind, so a
		// recycled row never keeps the wrong style.
		if(dateTime.getAvailable()){
			holder.specialBack.setBackgroundResource(R.drawable.buttonback_prifill);
			
			holder.specialTime.setTextColor(ContextCompat.getColor(context, R.color.seccolor));
		
		}
		else{
			holder.specialBack.setBackgroundResource(R.drawable.buttonback_soldfill);
			
			holder.specialTime.setTextColor(ContextCompat.getColor(context, R.color.textonsold));
			
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		
		public LinearLayout specialBack;
		public TextView specialTime;
		public TextView specialLabel;
		
	}

}
