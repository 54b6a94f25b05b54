/*
 * Pairs a performance's time and availability, copied from an EventDateTime when constructed, with
 * its event and a caller-supplied date string. Special sorts these objects by that date.
 */
package com.eltabex.commoncode.objects;

import com.eltabex.commoncode.A1_Application;

public class SpecialTime {
	private Event PerfEvent;
	private String Time;
	private Boolean Available;
	private String Date;

	public SpecialTime(EventDateTime performance, String date, Event aEvent, A1_Application globalApp) {
		this.PerfEvent = aEvent;
		this.Time = performance.getTime();
		this.Available = performance.getAvailable();
		this.Date = date;
	}

	public Event getPerfEvent() {
		return this.PerfEvent;
	}

	public String getTime() {
		return this.Time;
	}

	public String getDate() {
		return this.Date;
	}

	public Boolean getAvailable() {
		return this.Available;
	}
}
