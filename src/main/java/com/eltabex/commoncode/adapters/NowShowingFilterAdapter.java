/*
 * Lists filter choices built from events, titling each row with the event's toString. A blue check
 * goes on the row whose position equals filterIndex. That index is read here but never updated, so
 * the check moves only if the field is changed or a new adapter is built. Views are recycled
 * through a FilterHolder stored as the view's tag.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Event;

import java.util.List;

/**
 * Adapter for displaying a list of the filter choices screen
 */
public class NowShowingFilterAdapter extends BaseAdapter {

	Activity context;
	List<Event> eventList;
	int filterIndex;
	A1_Application globalApp;
	
	public NowShowingFilterAdapter(Activity context, List<Event> eventList, int filterIndex, A1_Application globalApp){
		super();
		this.context = context;
		this.eventList = eventList;
		this.globalApp = globalApp;
		this.filterIndex = filterIndex;
	}
	
	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first equal event, which is position itself when the list has
		// no duplicates.
		return eventList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_nowshowingfilter, null);
			holder = new FilterHolder();
			
			holder.title = (TextView)convertView.findViewById(R.id.filtertitle);
			holder.glyph = (ImageView)convertView.findViewById(R.id.filterglyph);
			holder.back = (RelativeLayout)convertView.findViewById(R.id.filterback);
			
			convertView.setTag(holder);
		}
		else{
			holder = (FilterHolder)convertView.getTag();
		}
		
		Event event = (Event)getItem(position);
		
		// The tag holds the row position as an Integer, the same kind of value that filterIndex is
		// compared with.
		holder.back.setTag(position);
		
		holder.title.setText(event.toString());
		
		// Check selected
		if(position == filterIndex){
			holder.glyph.setImageResource(R.drawable.checkblue);
		}
		else{
			// Passing 0 clears the glyph, so a recycled row that once held the check shows none.
			holder.glyph.setImageResource(0);	
		}
		
		return convertView;
	}
	
	private class FilterHolder{
		
		public TextView title;
		public ImageView glyph;
		public RelativeLayout back;
		
	}
	
	
}
