/*
 * Feeds hand-built JSON into Parsers and Event, then checks the application state they fill:
 * schedule days and counts, event filters, special showings, full-event details and the chosen
 * day. The last test builds EventDetails on such state and checks the message each performance
 * gives when it can't be booked. Before each test currentSite is set to 01 in the preferences, and
 * then freshApp supplies a new application. json wraps every body under the eltaBex key that the
 * parsers and Event read. org.json's tokenizer accepts the single-quoted, unquoted-key literals
 * used here.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDate;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.Parsers;
import com.eltabex.commoncode.objects.ScheduleDate;
import com.eltabex.commoncode.objects.Special;
import com.eltabex.commoncode.objects.SpecialTime;
import com.eltabex.commoncode.pages.EventDetails;
import com.eltabex.commoncode.pages.PerformanceDetails;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Rules under browsing: schedule days and filters, special showings, the full event, why a performance can't be booked. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingRulesTest {
    /**
     * Replaced before each test, so no parsed state carries over between tests.
     */
    private A1_Application app;

    @Before
    public void setUp() throws Exception {
        // Written before freshApp is called, so the application is created with site 01 set.
        prefs().edit().putString("currentSite", "01").commit();
        app = freshApp();
    }

    @Test
    public void scheduleGroupsByDayInOrderCutsTodayAndSevenDaysAndFiltersByEvent() throws Exception {
        // Days sit at offsets 7 and 0 for Bravo, and 6, -1 and 0 for Alpha. Both events share day
        // 0.
        assertTrue(Parsers.ParseSchedule(json("{events:{event:["
                + "{code:'B',title:'Bravo',dates:{date:[" + date(7, "b7") + "," + date(0, "b0") + "]}},"
                + "{code:'A',title:'Alpha',dates:{date:[" + date(6, "a6") + "," + date(-1, "a-1") + "," + date(0, "a0") + "]}}]}}").toString(), app, context()));
        List<String> days = new ArrayList<>();
        for (ScheduleDate day : app.fullSchedule) days.add(day.getDateStr());
        // Days from both events are merged into one sorted list with no duplicates.
        assertEquals(Arrays.asList(rawDay(-1), rawDay(0), rawDay(6), rawDay(7)), days);
        // With offsets -1, 0, 6 and 7, only offset 0 counts as today, and only 0 and 6 enter the
        // seven-day count.
        assertEquals(1, app.todayCount);
        assertEquals(2, app.sevenCount);
        ScheduleDate today = app.fullSchedule.get(1);
        // Events on a day come out in title order, though Bravo is listed first, and an empty
        // filter keeps them all.
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(today.getFilteredEvents("")));
        assertEquals(Arrays.asList("Bravo"), titles(today.getFilteredEvents("B")));
        // Day 6 holds only Alpha, so filtering by B leaves it empty.
        assertEquals(0, app.fullSchedule.get(2).getFilteredEvents("B").size());
    }

    @Test
    public void specialShowingsGetTheirLabelTheirOwnRowAndTheirSpecial() throws Exception {
        // Values are URL-encoded: %2C splits KIDS from TODDLER and + becomes a space. The special
        // whose filter is 01 is left out for site 01.
        assertTrue(Parsers.ParseCinemas(json("{mcprefix:'5',visaprefix:'4',sites:{site:{code:'01',specials:{special:["
                + "{'@attributes':{name:'Kids'},performanceType:'KIDS%2CTODDLER',priceCardDescription:'Kids+Club'},"
                + "{'@attributes':{name:'Seniors'},priceCardCode:'SEN',priceCardDescription:'Seniors',linkedPerformanceLimit:'1'},"
                + "{'@attributes':{name:'Other site'},performanceType:'HID',filter:'01'},"
                + "{'@attributes':{name:'Subs'},linksubtitled:'1',priceCardDescription:'Subtitled'}]}}}}").toString(), app, context()));
        assertTrue(Parsers.ParseSchedule(json("{events:{event:{code:'A',title:'Alpha',dates:{date:["
                + "{'@attributes':{date:'" + rawDay(2) + "'},performances:{performance:[{code:'p1',time:'" + rawDay(2) + "100000',performanceType:'KIDS'},"
                + "{code:'p2',time:'" + rawDay(2) + "110000',priceCard:'SEN'},{code:'p3',time:'" + rawDay(2) + "120000'},"
                + "{code:'p4',time:'" + rawDay(2) + "130000',subtitled:'1',performanceType:'KIDS'}]}},"
                + "{'@attributes':{date:'" + rawDay(1) + "'},performances:{performance:[{code:'p5',time:'" + rawDay(1) + "100000',performanceType:'TODDLER'},"
                + "{code:'p6',time:'" + rawDay(1) + "110000',priceCard:'SEN'},{code:'p7',time:'" + rawDay(1) + "120000',performanceType:'HID'}]}}]}}}}").toString(), app, context()));
        List<String> names = new ArrayList<>();
        for (Special special : app.specialsList) names.add(special.getName());
        // The filtered-out special is missing, and the remaining ones keep their input order.
        assertEquals(Arrays.asList("Kids", "Seniors", "Subs"), names);

        EventDate day2 = app.fullSchedule.get(1).getEvents().get(0), day1 = app.fullSchedule.get(0).getEvents().get(0);
        // Each performance that matches a special moves to the special rows; only p3 stays a
        // normal time.
        assertEquals(Arrays.asList("p3"), codes(day2.getTimes()));
        assertEquals(Arrays.asList("p1", "p2", "p4"), codes(day2.getSpecialTimes()));
        // p4 carries both KIDS and subtitled but is labelled Subtitled, and it is listed only
        // under Subs.
        assertEquals(Arrays.asList("Kids Club", "Seniors", "Subtitled"), Arrays.asList(day2.getSpecialTimes().get(0).getSpecialName(),
                day2.getSpecialTimes().get(1).getSpecialName(), day2.getSpecialTimes().get(2).getSpecialName()));
        // p7's type matches only the special that was left out, so it stays normal. p6 is not a
        // normal time either.
        assertEquals(Arrays.asList("p7"), codes(day1.getTimes()));

        // A special's performances are sorted by time across days. TODDLER links p5 to Kids.
        assertEquals(Arrays.asList(rawDay(1) + "100000", rawDay(2) + "100000"), times(app.specialsList.get(0).getPerformances()));
        // With linkedPerformanceLimit 1, Seniors keeps only its earliest showing.
        assertEquals(Arrays.asList(rawDay(1) + "110000"), times(app.specialsList.get(1).getPerformances()));
        assertEquals(Arrays.asList(rawDay(2) + "130000"), times(app.specialsList.get(2).getPerformances()));
        // The date of a special showing is the day part of its time.
        assertEquals(rawDay(1), app.specialsList.get(0).getPerformances().get(0).getDate());
    }

    @Test
    public void fullEventReadsItsDetailsAndDatesOnceAndFindsTheChosenDay() throws Exception {
        // The cast is split on both ; and , and printed one name per line.
        JSONObject info = json("{cast:'Ann Lee; Bob Ray,Cleo Dunn',genre:'Drama',producer:'',dates:{date:["
                + "{date:'20300101',performances:{performance:[{code:'1',time:'20300101100000'},{code:'2',time:'20300101200000',soldOut:'1'}]}},"
                + "{date:'20300102',performances:{performance:{code:'3',time:'20300102100000'}}}]}}").getJSONObject("eltaBex");
        Event event = new Event(json("{code:'E1',title:'Echo',rating:'15'}").getJSONObject("eltaBex"), app);
        event.parseFullEvent(info, app);
        // A second parse leaves two dates, so parsing again adds no duplicate performances.
        event.parseFullEvent(info, app);
        assertTrue(event.Populated);
        assertEquals("Ann Lee\nBob Ray\nCleo Dunn", event.Cast);
        assertEquals("", event.Producer);
        assertEquals(2, event.getDates().size());
        assertEquals(2, event.getDates().get(0).getTimes().size());
        // soldOut marks a performance unavailable.
        assertFalse(event.getDates().get(0).getTimes().get(1).getAvailable());

        app.chosenDate = "20300102";
        event.makeFilteredDate(app);
        assertEquals("20300102", event.getFilteredDate().getDateRaw());
        app.chosenDate = "20300105";
        event.makeFilteredDate(app);
        // No date matches the chosen day, so the filtered date is null and chosenDate is reset to
        // empty.
        assertNull(event.getFilteredDate());
        assertEquals("", app.chosenDate);

        Event soon = new Event(json("{code:'S1',title:'Soon'}").getJSONObject("eltaBex"), app);
        // A coming-soon event takes the details but not the dates.
        soon.makeComingSoon();
        soon.parseFullEvent(info, app);
        assertEquals("Drama", soon.Genre);
        assertEquals(0, soon.getDates().size());
    }

    @Test
    public void aPerformanceThatCannotBeBookedSaysWhy() throws Exception {
        // Times are relative to now: one performance starts in 5 minutes, the others in 2 hours.
        Calendar soon = Calendar.getInstance(), later = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 5);
        later.add(Calendar.HOUR, 2);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Event event = new Event(json("{code:'E1',title:'Echo',rating:'15'}").getJSONObject("eltaBex"), app);
        event.parseFullEvent(json("{dates:{date:{date:'20300101',performances:{performance:["
                + "{code:'sold',time:'" + time.format(later.getTime()) + "',soldOut:'1'},"
                + "{code:'close',time:'" + time.format(soon.getTime()) + "'},"
                + "{code:'open',time:'" + time.format(later.getTime()) + "'}]}}}}").getJSONObject("eltaBex"), app);
        // EventDetails reads these application fields, so they are set before the activity is
        // built.
        app.setCacheDate(context());
        app.chosenEvent = event;
        app.chosenDate = "";
        // With 10 minutes as the cut-off, the performance 5 minutes away is already closed.
        app.minutesBeforeStart = 10;
        app.bookingEnabled = true;
        EventDetails details = Robolectric.buildActivity(EventDetails.class).setup().get();
        ExpandableListView perfs = details.findViewById(R.id.eventPerformancesList);
        // The downloadholder image is shown as the poster.
        assertEquals(R.drawable.downloadholder, shadowOf(((android.widget.ImageView) details.findViewById(R.id.eventPosterImage)).getDrawable()).getCreatedFromResId());

        pressPerformance(perfs, 0);
        assertEquals("Sorry, but this show is sold out.", message());
        pressPerformance(perfs, 1);
        assertEquals("Online booking closes 10 minutes before the show starts.", message());
        // Neither refusal starts a page.
        assertNull(shadowOf(details).getNextStartedActivity());
        pressPerformance(perfs, 2);
        assertEquals(PerformanceDetails.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        app.bookingEnabled = false;
        app.siteAlert = "Call us to book.";
        // With booking switched off, even the open performance gives a message, and the site alert
        // text is part of it.
        pressPerformance(perfs, 2);
        assertEquals("Site message:", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Online booking is not available for this cinema at the moment. Site message: Call us to book.", message());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    private static void pressPerformance(ExpandableListView perfs, int index) {
        // A fresh child view of day group 0 is built and clicked, so the group does not have to be
        // expanded.
        perfs.getExpandableListAdapter().getChildView(0, index, false, null, perfs).findViewById(R.id.perfHolderView).performClick();
    }

    private static String message() {
        // Reads the newest alert dialog, so it must follow the click that showed it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static JSONObject json(String inner) throws Exception {
        return new JSONObject("{eltaBex:" + inner + "}");
    }

    /** One schedule date with one performance at noon. */
    private static String date(int offset, String code) {
        // The date attribute is the raw day, and the time is that day followed by 120000.
        return "{'@attributes':{date:'" + rawDay(offset) + "'},performances:{performance:{code:'" + code + "',time:'" + rawDay(offset) + "120000'}}}";
    }

    private static List<String> titles(List<EventDate> events) {
        List<String> out = new ArrayList<>();
        for (EventDate event : events) out.add(event.getPerfEvent().getTitle());
        return out;
    }

    private static List<String> codes(List<EventDateTime> perfs) {
        List<String> out = new ArrayList<>();
        for (EventDateTime perf : perfs) out.add(perf.getCode());
        return out;
    }

    private static List<String> times(List<SpecialTime> showings) {
        List<String> out = new ArrayList<>();
        for (SpecialTime showing : showings) out.add(showing.getTime());
        return out;
    }
}
