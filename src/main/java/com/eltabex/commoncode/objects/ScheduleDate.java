/*
 * Collects the EventDate entries that share one date string, as grouped by Parsers.ParseSchedule,
 * and keeps both that string and its parsed Date.
 */
package com.eltabex.commoncode.objects;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ScheduleDate {
	
	private Date Date;
	private List<EventDate> Events;
	private String DateStr;

	public ScheduleDate(String date, A1_Application globalApp) {
		DateStr = date;
		Date = A1_Utils.StrToTimeDate(date);
		Events = new ArrayList<EventDate>();
	}


	public void addEvent(EventDate anEvent) {
		Events.add(anEvent);
	}
	
	/**
	 * Orders entries by their event's title; call it after the last addEvent, since adding does
	 * not re-sort.
	 */
	public void sortEvents() {
		if (Events.size()>0) {
			Collections.sort(Events,new Comparator<EventDate>() {
				@Override
	            public int compare(EventDate x, EventDate y) {
					return x.getPerfEvent().getTitle().compareTo(y.getPerfEvent().getTitle());
	            }
			});
		}
	}
	
	
	public List<EventDate> getFilteredEvents(String filterCode) {
		List<EventDate> returnSchedule;

		// An empty code returns the internal list itself, so a caller changing it changes this
		// schedule; otherwise a new list holds the entries whose event code matches exactly.
		if (filterCode.equals(""))
			returnSchedule = Events;
		else {
			returnSchedule = new ArrayList<EventDate>();
			for (EventDate anEvent : Events) {
				if (anEvent.getPerfEvent().getCode().equals(filterCode))
						returnSchedule.add(anEvent);
			}
		}

		return returnSchedule;
	}


	public String getDateStr() {
		return DateStr;
	}


	public Date getDate() {
		return Date;
	}


	public List<EventDate> getEvents() {
		return Events;
	}

}
