/*
 * Shows scheduled dates, narrowed first by a day range (today, seven days or all) and then by one
 * event picked from an overlay list. Each onResume binds the views and calls SetUpPage, which
 * either leaves the screen or rebuilds the event list and reapplies the filters. The filter
 * choices live on the shared application object as filterIndex and scheduleFilter, so they persist
 * between visits. populateSchedule reads them and calls one of the sort handlers, which slices
 * fullSchedule and ends in populateNowShowingList. eventList must be built before any sort handler
 * runs, because populateNowShowingList indexes it by filterIndex.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumScheduleFilterType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.NowShowingFilterAdapter;
import com.eltabex.commoncode.adapters.NowShowingListAdapter;
import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDate;
import com.eltabex.commoncode.objects.ScheduleDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NowShowing extends Activity
{
	private A1_Application globalApp;
	private ExpandableListView nowShowingList;
	private TextView buttonToday;
	private TextView buttonSeven;
	private TextView buttonAll;
	/**
	 * Either fullSchedule itself or a subList of it, which is a view sharing the same backing
	 * list.
	 */
	private List<ScheduleDate> dateFiltered;
	/**
	 * Dates from dateFiltered that have at least one event matching the chosen event code.
	 */
	private List<ScheduleDate> eventFiltered;
	/**
	 * Holds an Event built from this activity plus every movie and live event, sorted by title;
	 * filterIndex is a position in this sorted list.
	 */
	private List<Event>eventList;
	
	TextView filterText;
	RelativeLayout filterOverlay;
	ListView filterList;
	
	//Overridden Methods:-----------------------------------------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nowshowing);
		globalApp = A1_Application.globalApplication(this);
		SetNavBar();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		globalApp = A1_Application.globalApplication(this);
        
		// Views are looked up on every resume, before SetUpPage, because SetUpPage and
		// onBackPressed both use them.
		nowShowingList = (ExpandableListView)findViewById(R.id.nowShowingList);
		buttonToday = (TextView)findViewById(R.id.filterButtonToday);
		buttonSeven = (TextView)findViewById(R.id.filterButtonSeven);
		buttonAll = (TextView)findViewById(R.id.filterButtonAll);
		filterText = (TextView)findViewById(R.id.nowShowingEventFilter);
		filterOverlay = (RelativeLayout)findViewById(R.id.filterOverlay);
		filterList = (ListView)findViewById(R.id.filterOverlayList);
		
		SetUpPage();
	}
	
	//Close the filter overlay first if it is open
	public void onBackPressed()
	{
		if (filterOverlay.getVisibility() == View.VISIBLE)
		{
			filterOverlay.setVisibility(View.GONE);
		} else {
			super.onBackPressed();	
		}
	}
	
	//Class Methods:-----------------------------------------------------
	
	//Set Nav Bar Info
	private void SetNavBar()
	{
		TextView navBarText = (TextView)findViewById(R.id.showingListNavBarText);
		ImageView navBarImage = (ImageView)findViewById(R.id.showingListNavBarImage);
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}
	
	private void SetUpPage()
	{
		// A cache time of zero leaves the screen through clickBack; filterOverlay is already bound
		// by then, as onBackPressed reads its visibility.
		if (globalApp.getCacheDate().getTime() == 0)
		{
			clickBack(null);
		} else {
			A1_Utils.SendAnalyticsScreen("/NowShowing", globalApp, this);
			populateFilterList();
			populateSchedule();
		}
	}
	
	private void populateFilterList()
	{
		eventList = new ArrayList<Event>();
		eventList.add(new Event(this));
		for(Event aEvent : globalApp.movieList)
		{
			eventList.add(aEvent);
		}
		for(Event aEvent : globalApp.liveList)
		{
			eventList.add(aEvent);
		}
		// Sorting happens after all entries are added, so the extra Event's position depends on
		// its title like any other entry.
		Collections.sort(eventList, new Comparator<Event>() {
	        @Override
	        public int compare(Event x, Event y) {
	        return x.getTitle().compareTo(y.getTitle());
	            }
	        });		
	}
	
	private void populateSchedule()
	{
		// An index past the end, for example 7 in a list of 5, is reset to 0 and the label shows
		// the "all" wording instead of a title.
		if(globalApp.filterIndex < eventList.size())
		{
			filterText.setText(getResources().getString(R.string.eventFilter) + ": " +
					eventList.get(globalApp.filterIndex).getTitle());					
		} else {
			globalApp.filterIndex = 0;
			filterText.setText(getResources().getString(R.string.eventFilter) + ": "+
					"- - " + getResources().getString(R.string.all) + " - -");
		}
		
		// Each handler is called with a null view; none of them reads its View argument.
		switch (globalApp.scheduleFilter)
		{
		case Today:
				sortTodayClick(null);
			break;
		case SevenDays:
				sortSevenClick(null);
			break;
		case All:
				sortAllClick(null);
			break;
		}
	}	
	
	public void filterClick(View v)
	{
		filterOverlay.setVisibility(View.VISIBLE);
		NowShowingFilterAdapter nowShowingFilterAdapter = new NowShowingFilterAdapter(this, eventList, globalApp.filterIndex, globalApp);
		filterList.setAdapter(nowShowingFilterAdapter);
		filterList.smoothScrollToPosition(globalApp.filterIndex);
	}
	
	public void closeOverlay(View v)
	{
		filterOverlay.setVisibility(View.GONE);
	}
	
	public void chooseFilter(View v)
	{
		// The tapped view's tag must be an Integer position in eventList, because it is cast and
		// stored as the new filterIndex.
		globalApp.filterIndex = (Integer)v.getTag();
		filterOverlay.setVisibility(View.GONE);
		populateSchedule();
	}

	public void sortTodayClick(View v)
	{
		SetFilterBackgrounds(true, false, false);
		
		globalApp.scheduleFilter = EnumScheduleFilterType.Today;
		
		// subList(0, todayCount+1) keeps todayCount+1 dates; with 10 dates and todayCount 2 it
		// keeps indices 0 to 2. The size check keeps the end bound within the list, and shorter
		// schedules are used whole.
		if (globalApp.fullSchedule.size() > globalApp.todayCount)
		{
			dateFiltered = globalApp.fullSchedule.subList(0, globalApp.todayCount+1);
		} else {
			dateFiltered = globalApp.fullSchedule;
		}
		
		populateNowShowingList();
	}
	
	public void sortSevenClick(View v)
	{
		SetFilterBackgrounds(false, true, false);
		
		globalApp.scheduleFilter = EnumScheduleFilterType.SevenDays;
		
		// Same slicing as the today filter, using sevenCount+1 dates.
		if (globalApp.fullSchedule.size() > globalApp.sevenCount)
		{
			dateFiltered = globalApp.fullSchedule.subList(0, globalApp.sevenCount+1);
		} else {
			dateFiltered = globalApp.fullSchedule;
		}
		
		populateNowShowingList();
	}
	
	public void sortAllClick(View v)
	{
		SetFilterBackgrounds(false, false, true);
		
		globalApp.scheduleFilter = EnumScheduleFilterType.All;
		
		dateFiltered = globalApp.fullSchedule;
		
		populateNowShowingList();
	}
	
	private void populateNowShowingList()
	{
		eventFiltered = new ArrayList<ScheduleDate>();
		for (ScheduleDate scheduledDate : dateFiltered)
		{
			// A date is kept only when getFilteredEvents returns at least one entry for the
			// selected event's code.
			if (scheduledDate.getFilteredEvents(eventList.get(globalApp.filterIndex).getCode()).size() > 0)
			{
				eventFiltered.add(scheduledDate);		
			}
		}
		
		// The adapter receives the same event code used to filter the dates.
		NowShowingListAdapter nowShowingListAdapter = new NowShowingListAdapter(this, eventFiltered, eventList.get(globalApp.filterIndex).getCode(), globalApp);
		nowShowingList.setAdapter(nowShowingListAdapter);	
	}
	
	/**
	 * Each call passes exactly one true; that button gets the prifill background with seccolor
	 * text, and the others get the reverse pair.
	 */
	private void SetFilterBackgrounds(Boolean today, Boolean seven, Boolean all)
	{
		SetFilterBackground(today,buttonToday);
		SetFilterBackground(seven,buttonSeven);
		SetFilterBackground(all,buttonAll);
	}
	
	private void SetFilterBackground(Boolean selected, TextView button)
	{
		if(selected)
		{
			button.setTextColor(ContextCompat.getColor(this, R.color.seccolor));
			button.setBackgroundResource(R.drawable.buttonback_prifill);
		} else {
			button.setTextColor(ContextCompat.getColor(this, R.color.pricolor));
			button.setBackgroundResource(R.drawable.buttonback_secfill);
		}
	}
	
	//On Event Click
	public void ClickEvent(View v)
	{	
		//Get the chosen event
		EventDate chosenEvent = (EventDate)v.getTag();
		
		//If the event is not null open it
		if (chosenEvent != null)
		{
			// The intent carries no extras; the chosen date and event are left in globalApp fields
			// before EventDetails starts.
			globalApp.chosenDate = chosenEvent.getDate();
			globalApp.chosenEvent = chosenEvent.getPerfEvent();
			A1_Utils.SendAnalyticsEvent("load_event", "from_schedule_" + globalApp.chosenEvent.getCode(), globalApp, this);
	        Intent intent = new Intent(this, EventDetails.class);
	        startActivity(intent);
		}
	}
	
	public void clickRefresh(View v)
	{
	}
	
	//Go back a screen
	public void clickBack(View v)
	{
		// Routes through onBackPressed, so an open filter overlay is closed instead of the
		// activity.
		onBackPressed();
	}
}
