/*
 * Turns one date node of an event's JSON into its performances, split into plain times and special
 * times by whether the performance has a special name. Each special performance is also wrapped as
 * a SpecialTime and added to the app-wide specials list, so building this object changes shared
 * state on A1_Application.
 */
package com.eltabex.commoncode.objects;

import com.eltabex.commoncode.A1_Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDate {
	private Event PerfEvent;
	private String Date;
	private List<EventDateTime> Times;
	private List<EventDateTime> SpecialTimes;
	
	public EventDate(Event aEvent, JSONObject date, A1_Application globalApp){
		PerfEvent = aEvent;
		Date = Parsers.getStringAttribute(date, "date", "");
		Times = new ArrayList<EventDateTime>();
		SpecialTimes = new ArrayList<EventDateTime>();
		JSONArray performances = Parsers.getNestedArray(date, "performances", "performance");
		if (performances != null){
			for (int i = 0; i < performances.length(); i++){
				JSONObject performance = performances.optJSONObject(i);
				if (performance != null){
					EventDateTime oPerf = new EventDateTime(performance, PerfEvent, globalApp);
					// An empty special name marks a regular performance.
					if (oPerf.getSpecialName().equals("")){
						Times.add(oPerf);
					}
					else {
						SpecialTimes.add(oPerf);
						SpecialTime oSpecial = new SpecialTime(oPerf, Date, PerfEvent, globalApp);
						// getSpecialIndex must be a valid position in globalApp.specialsList, or
						// get throws IndexOutOfBoundsException. The same performance then sits
						// both in SpecialTimes and, wrapped, in the global list.
						globalApp.specialsList.get(oPerf.getSpecialIndex()).addPerformance(oSpecial);
					}
				}
			}
		}
	}

	/*** G E T T E R S ***/
	
	public Event getPerfEvent() {
		return PerfEvent;
	}

	public String getDate() {
		return Date;
	}

	public List<EventDateTime> getTimes() {
		return Times;
	}

	public List<EventDateTime> getSpecialTimes() {
		return SpecialTimes;
	}

}
