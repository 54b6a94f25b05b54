/*
 * Feeds an ExpandableListView with one group per ScheduleDate and, under each group, the events
 * that the ScheduleDate returns for filterCode. Group rows show a formatted date and open their
 * own group each time they are drawn. Child rows show an event's title, a certificate image, a
 * glyph chosen by event type, and two grids of times, each with its own adapter. Both row kinds
 * reuse recycled views through a holder kept in the view tag, so every bind must reset each field
 * it may have changed.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.CMP_GridView;
import com.eltabex.commoncode.EnumEventType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.EventDate;
import com.eltabex.commoncode.objects.ScheduleDate;

import java.util.List;
import java.util.Locale;

public class NowShowingListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Used to inflate rows and to look up drawables by name, and handed on to each grid adapter
	 * built for a child row.
	 */
	private Activity context;
	private List<ScheduleDate> schedule;
	/**
	 * Passed to getFilteredEvents in both getChildrenCount and getChild, so the filtered list
	 * decides which event a child position refers to.
	 */
	private String filterCode;
	private A1_Application globalApp;
	
	public NowShowingListAdapter(Activity context, List<ScheduleDate> schedule, String filterCode, A1_Application globalApp) 
	{
		this.context = context;
		this.schedule = schedule;
		this.globalApp = globalApp;
		this.filterCode = filterCode;
	}	
	
	//Get number of categories
	public int getGroupCount() 
	{
		return this.schedule.size();
	}
	
	//Get number of child categories
	public int getChildrenCount(int groupPosition) 
	{
		// The filter runs again on each call, because nothing is cached in this adapter.
		return this.schedule.get(groupPosition).getFilteredEvents(this.filterCode).size();
	}	

	public Object getGroup(int groupPosition) 
	{
		return schedule.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) 
	{
		return schedule.get(groupPosition).getFilteredEvents(this.filterCode).get(childPosition);
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}
	
	public boolean hasStableIds() 
	{
		// Ids are plain positions from getGroupId and getChildId, so they shift when the data
		// shifts, and stable ids are not claimed.
		return false;
	}
	
	//Get Group Views
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		ScheduleDateHolder holder;
		//Reuse or create view
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.cell_nowshowingheader, null);
			//Inflate holder
			holder = new ScheduleDateHolder();
			
			holder.date = (TextView)convertView.findViewById(R.id.datetitle);
			
			// The holder rides in the tag so a recycled view skips the findViewById lookups.
			convertView.setTag(holder);		
		}
		else
		{
			holder = (ScheduleDateHolder)convertView.getTag();
		}

		ScheduleDate scheduleDate = (ScheduleDate)getGroup(groupPosition);
		
		//Put date to holder
		holder.date.setText(A1_Utils.DateToStr(scheduleDate.getDate(), false, globalApp));
        
		//Expand
        ExpandableListView mylist = (ExpandableListView) parent;
        // Called on every bind, so any group that gets drawn is opened again even if the user
        // collapsed it.
        mylist.expandGroup(groupPosition);		
        
		return convertView;
	}

	//Get Child Views
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		EventDateHolder holder;
		
		//Reuse or create view
		if(convertView == null)
		{
			convertView = View.inflate(context, R.layout.cell_nowshowingitem, null);
			//Inflate holder
			holder = new EventDateHolder();
			
			holder.title = (TextView)convertView.findViewById(R.id.dateEventTitle);
			holder.rating = (ImageView)convertView.findViewById(R.id.dateEventRating);
			holder.glyph = (ImageView)convertView.findViewById(R.id.dateEventGlyph);
			holder.main = (RelativeLayout)convertView.findViewById(R.id.dateHolderView);
			holder.times = (CMP_GridView)convertView.findViewById(R.id.dateEventTimes);
			holder.specialTimes = (CMP_GridView)convertView.findViewById(R.id.dateEventSpecialTimes);
			
			convertView.setTag(holder);		
		}
		else
		{
			holder = (EventDateHolder)convertView.getTag();
		}
		
		//Get Child
		EventDate date = (EventDate)getChild(groupPosition, childPosition);
		
		// The bound EventDate is stored on the row layout, and below on each visible grid, so it
		// goes with the view when rows are recycled.
		holder.main.setTag(date);
		holder.title.setText(date.getPerfEvent().getTitle());

        // Builds a drawable name from the app's certCode and the lower-cased rating: certCode uk
        // with rating PG looks up cert_uk_pg. getIdentifier returns 0 when no drawable has that
        // name.
        int resCert = context.getResources().getIdentifier("cert_"+globalApp.certCode+"_"+date.getPerfEvent().getRating().toLowerCase(Locale.getDefault()), "drawable", context.getPackageName());
        holder.rating.setImageResource(resCert);
        
        // Stays 0 for any event type outside the four cases below.
        int resGlyph = 0;
        
        switch(date.getPerfEvent().getType())
        {
        	case Movie:
        		resGlyph = R.drawable.film_pri;
        		break;
        	case EventCinema:
        		resGlyph = R.drawable.live_pri;
        		break;
        	case Custom:
        		resGlyph = R.drawable.custom_pri;
        		break;
        	case ComingSoon:
        		resGlyph = R.drawable.comingsoon_pri;
		}
        
        holder.glyph.setImageResource(resGlyph);	
		
		// Both branches set visibility because a recycled row may still carry the state of an
		// earlier event. A new times adapter is built on each bind.
		if(date.getTimes().size() > 0)
		{
			holder.times.setVisibility(View.VISIBLE);
			holder.times.setTag(date);
			
			EventDateTimesAdapter times = new EventDateTimesAdapter(context, date);
			holder.times.setAdapter(times);
		}
		else
		{
			holder.times.setVisibility(View.GONE);
		}
		
		// Same pattern as the regular times, using the specials adapter for the second grid.
		if(date.getSpecialTimes().size() > 0)
		{
			holder.specialTimes.setVisibility(View.VISIBLE);
			holder.specialTimes.setTag(date);
			EventDateSpecialsTimeAdapter specials = new EventDateSpecialsTimeAdapter(context, date);
			holder.specialTimes.setAdapter(specials);
		}
		else
		{
			holder.specialTimes.setVisibility(View.GONE);
		}

		
		
		return convertView;
	}
	

	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}
	
	/**
	 * Caches the child row's subviews after the first lookup. main is the view that carries the
	 * EventDate tag.
	 */
	private class EventDateHolder
	{
		RelativeLayout main;
		TextView title;
		ImageView rating;
		ImageView glyph;
		CMP_GridView times;
		CMP_GridView specialTimes;
	}
	
	private class ScheduleDateHolder
	{
		TextView date;
	}
}
