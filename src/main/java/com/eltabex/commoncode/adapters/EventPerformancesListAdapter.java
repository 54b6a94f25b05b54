/*
 * Lists an event's performances grouped by date in an ExpandableListView: each group is a PerfDate
 * header, and its children are that date's EventDateTime entries. The constructor relies on shared
 * state in globalApp. It first calls makeFilteredDate on the chosen event. It then shows every
 * passed date when chosenDate is empty, and only that event's filtered date otherwise.
 * getGroupView expands its own group each time it draws, so groups stay open. Each child row shows
 * the time coloured by availability, the hall, the access and 3D glyphs, and either the special's
 * details or a glyph chosen by event type.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.PerfDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying a list of performances
 */
public class EventPerformancesListAdapter extends BaseExpandableListAdapter {
	
	private Activity context;
	private List<PerfDate> dates;
	private A1_Application globalApp;
	
	public EventPerformancesListAdapter(Activity context, List<PerfDate> dates, A1_Application globalApp){
		super();
		this.context = context;
		this.globalApp = globalApp;
		// Make filtered Date
		globalApp.chosenEvent.makeFilteredDate(globalApp);
		// Check wether to show all dates - default
		if(globalApp.chosenDate.equals("")){
			// With no chosen date, the caller's list reference is kept as is, so groups follow
			// that list's order and contents.
			this.dates = dates;
		
		}
		else{
			// A chosen date gives a one-group list holding only the chosen event's filtered date,
			// read after makeFilteredDate has run; the passed dates are ignored.
			this.dates = new ArrayList<PerfDate>();
			this.dates.add(globalApp.chosenEvent.getFilteredDate());
		}
	}

	@Override
	public int getGroupCount() {
		return dates.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dates.get(groupPosition).getTimes().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dates.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dates.get(groupPosition).getTimes().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so the list does not expect an id to
		// stay with an item when the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ScheduleDateHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_nowshowingheader, null);
			holder = new ScheduleDateHolder();
			
			holder.date = (TextView)convertView.findViewById(R.id.datetitle);
			
			convertView.setTag(holder);
		}
		else{
			holder = (ScheduleDateHolder)convertView.getTag();
		}
		
		PerfDate date = (PerfDate)getGroup(groupPosition);
		
		holder.date.setText(date.getDate());
		
		ExpandableListView listView = (ExpandableListView)parent;
		// This runs on every header draw, so a group cannot stay collapsed while its header is
		// shown. The cast requires the parent to be an ExpandableListView.
		listView.expandGroup(groupPosition);
		
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		PerformanceHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_eventperformanceitem, null);
			holder = new PerformanceHolder();
			
			holder.main = (LinearLayout)convertView.findViewById(R.id.perfHolderView);
			holder.specialInfo = (RelativeLayout)convertView.findViewById(R.id.perfSpecialInfo);
			holder.screenName = (TextView)convertView.findViewById(R.id.perfScreenName);
			holder.time = (TextView)convertView.findViewById(R.id.perfTime);
			holder.specialName = (TextView)convertView.findViewById(R.id.perfSpecialName);
			holder.mainGlyph = (ImageView)convertView.findViewById(R.id.perfMainGlyph);
			holder.accGlyph = (ImageView)convertView.findViewById(R.id.perfAccGlyph);
			holder.threeDeeGlyph = (ImageView)convertView.findViewById(R.id.perfThreeDeeGlyph);
			holder.specialButton = (ImageView)convertView.findViewById(R.id.perfSpecialButton);
			
			convertView.setTag(holder);
		}
		else{
			holder = (PerformanceHolder)convertView.getTag();
		}
		
		EventDateTime perf = (EventDateTime)getChild(groupPosition, childPosition);
		
		holder.main.setTag(perf);	//set the perf for listener
		
		holder.time.setText(A1_Utils.DateToTimeStr(A1_Utils.PerformanceStrToTimeDate(perf.getTime())));
		// Available times get the primary background with secondary-colour text, and others get
		// the sold-out background and sold text colour. Both are set on every bind.
		if(perf.getAvailable()){
			holder.time.setBackgroundColor(ContextCompat.getColor(context, R.color.pricolor));
			holder.time.setTextColor(ContextCompat.getColor(context, R.color.seccolor));
		}
		else{
			holder.time.setBackgroundColor(ContextCompat.getColor(context, R.color.soldoutcolor));
			holder.time.setTextColor(ContextCompat.getColor(context, R.color.textonsold));
		}
		
		
		holder.screenName.setText(perf.getHall());
		
		holder.accGlyph.setVisibility(A1_Utils.BoolToVisibility(perf.getIsAccessible()));
		holder.threeDeeGlyph.setVisibility(A1_Utils.BoolToVisibility(perf.getIs3D()));
		
		int glyphID = 0;
		// A special index of -1 or below means no special. An index of 0 or more shows the special
		// panel and stores the index itself as the special button's tag.
		if(perf.getSpecialIndex() > -1){
			holder.specialInfo.setVisibility(View.VISIBLE);
			
			holder.specialButton.setTag(perf.getSpecialIndex());
			holder.specialName.setText(perf.getSpecialName());
			
			// Any special uses the special glyph whatever the event type.
			glyphID = R.drawable.spec_pri;
		}
		else{
			// GONE takes the special panel out of the layout, so a recycled row that showed a
			// special keeps neither its space nor its name.
			holder.specialInfo.setVisibility(View.GONE);
			
			// Handle the glyph (gets ID) where no special
			switch(globalApp.chosenEvent.getType()){
			case Movie:
				glyphID = R.drawable.film_pri;
				break;
			case EventCinema:
				glyphID = R.drawable.live_pri;
				break;
			case Custom:
				glyphID = R.drawable.custom_pri;
				break;
			case ComingSoon:
				glyphID = R.drawable.comingsoon_pri;
				break;
			// Any other event type leaves glyphID at 0, which is passed unchanged to
			// setImageResource.
			default:
				break;
			}
			
		}
		
		// The glyph is set after both branches, so every bind replaces the image of a recycled
		// row.
		holder.mainGlyph.setImageResource(glyphID);
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every performance row is selectable, including unavailable ones; only the time colours
		// mark availability.
		return true;
	}

	private class ScheduleDateHolder{
		
		public TextView date;
		
	}
	
	private class PerformanceHolder{
		
		public LinearLayout main;
		public RelativeLayout specialInfo;
		public TextView screenName;
		public TextView time;
		public TextView specialName;
		public ImageView mainGlyph;
		public ImageView accGlyph;
		public ImageView threeDeeGlyph;
		public ImageView specialButton;
		
	}

}
