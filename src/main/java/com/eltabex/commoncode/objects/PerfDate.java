/*
 * Holds one dated group of performances for an event: the raw date, a display form built with
 * A1_Utils, and an EventDateTime for each object under performances/performance, each linked to
 * the parent event.
 */
package com.eltabex.commoncode.objects;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PerfDate {

    private String DateRaw;
    private String Date;
    private List<EventDateTime> Times;

    public PerfDate(Event aEvent,JSONObject jDate, A1_Application globalApp) {

        DateRaw = Parsers.getStringValue(jDate, "date", "");
        Date = A1_Utils.DateToStr(A1_Utils.StrToTimeDate(DateRaw), false,globalApp);

        Times = new ArrayList<EventDateTime>();

        // A missing performances node leaves Times empty rather than null.
        JSONArray jArrPerfs = Parsers.getNestedArray(jDate, "performances", "performance");

        if (jArrPerfs != null) {
            for (int i=0;i<jArrPerfs.length();i++) {

                JSONObject jPerf = jArrPerfs.optJSONObject(i);
                if (jPerf != null) {
                    EventDateTime aTime = new EventDateTime(jPerf, aEvent,globalApp);

                    Times.add(aTime);
                }
            }
        }

    }

    public String getDate() {
        return Date;
    }

    public String getDateRaw() {
        return DateRaw;
    }

    /**
     * Returns the live list, so changes made by callers show here.
     */
    public List<EventDateTime> getTimes() {
        return Times;
    }

}
