/*
 * Drives the browsing screens under Robolectric. Each test launches the main page for site 01,
 * clicks a button, follows the started activity with next(), and then reads views built straight
 * from the adapters instead of scrolling. Day headers are compared as dd/MM/yyyy strings computed
 * from the device clock, so "tomorrow" always means the day after the run. The private helpers at
 * the end flatten day headers, event rows and time grids into string lists, which keeps the
 * assertions short. Seats held by the first test are released in its finally block, so the other
 * tests see those seats free.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltabex.commoncode.pages.EventDetails;
import com.eltabex.commoncode.pages.EventList;
import com.eltabex.commoncode.pages.NowShowing;
import com.eltabex.commoncode.pages.PerformanceDetails;
import com.eltabex.commoncode.pages.SpecialsList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** What's on, event lists, event details and specials, from the main page's buttons against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Runs before every test rather than once, because
     * eventDetailsShowInfoAndPerformancesAndLeadOn stops the service partway through and any test
     * that follows needs it running again.
     */
    @Before
    public void service() throws Exception {
        startService();
    }

    @AfterClass
    public static void stop() {
        stopService();
    }

    /** Today, 7 days and All cut the days; times show with special and sold-out looks; the filter narrows to one event; a time opens that event on that day. */
    @Test
    public void whatsOnShowsTheDaysFiltersByEventAndOpensTheEventOnItsDay() throws Exception {
        // sell out Late Laughs tomorrow 21:30 (40 unreserved seats) by holding them all
        String handle = call("reserveSeats", "s=01&p=15010&st=GA&q=40&c=SHOWTIME&v=3").getString("handle");
        // The finally releases the held seats by their handle even when an assertion fails, so
        // Late Laughs tomorrow is not left sold out for the tests that follow.
        try {
            Activity main = launchWithSite("01");
            // Today is the filter in force on arrival: its label shows the secondary colour and
            // every day header equals day(0).
            press(main, R.id.mainButtpnShowingTodayGlyph);
            NowShowing showing = next(main, NowShowing.class);
            ExpandableListView list = showing.findViewById(R.id.nowShowingList);
            assertEquals(color(R.color.seccolor), ((TextView) showing.findViewById(R.id.filterButtonToday)).getCurrentTextColor());
            for (String date : dates(list)) assertEquals(day(0), date);
            // Seven days ends at day(6), that is today plus six, while All reaches day(9), the
            // last day the listings hold.
            showing.findViewById(R.id.filterButtonSeven).performClick();
            assertEquals(day(6), last(dates(list)));
            showing.findViewById(R.id.filterButtonAll).performClick();
            assertEquals(day(9), last(dates(list)));

            // Tomorrow's group is found by its header text rather than assumed to sit at index 1,
            // so the test does not depend on group order.
            int tomorrow = dates(list).indexOf(day(1));
            View kites = row(list, tomorrow, "Paper Kites");
            // Each time cell contributes its texts in order, so a special cell adds its time
            // followed by the special's name, as in "10:30" then "Kids Club".
            assertEquals(Arrays.asList("13:00", "16:15"), cells(kites, R.id.dateEventTimes));
            assertEquals(Arrays.asList("10:30", "Kids Club"), cells(kites, R.id.dateEventSpecialTimes));
            View laughs = row(list, tomorrow, "Late Laughs");
            // Cell 0 is 21:30, the performance whose 40 seats were just held, so it alone carries
            // the sold-out colour while cell 1 keeps the normal colour.
            TextView soldOut = cell(laughs, R.id.dateEventTimes, 0).findViewById(R.id.timeLabel);
            TextView free = cell(laughs, R.id.dateEventTimes, 1).findViewById(R.id.timeLabel);
            assertEquals("21:30", soldOut.getText().toString());
            assertEquals(color(R.color.textonsold), soldOut.getCurrentTextColor());
            assertEquals(color(R.color.seccolor), free.getCurrentTextColor());

            showing.findViewById(R.id.nowShowingEventFilter).performClick();
            assertFalse(gone(showing, R.id.filterOverlay));
            ListView filters = showing.findViewById(R.id.filterOverlayList);
            // Row 0, "- - All - -", clears the filter; the event titles follow in the order the
            // adapter builds them.
            assertEquals(Arrays.asList("- - All - -", "Late Laughs", "Opera Live: La Traviata", "(3D) Orbit 3D", "Paper Kites", "The Long Night"),
                    filterTitles(filters));
            // The click goes to the filterback view inside row 1, which is Late Laughs; the
            // overlay then hides and the button label gains the "Filter: " prefix.
            filters.getAdapter().getView(1, null, filters).findViewById(R.id.filterback).performClick();
            assertTrue(gone(showing, R.id.filterOverlay));
            assertEquals("Filter: Late Laughs", text(showing, R.id.nowShowingEventFilter));
            ExpandableListAdapter days = list.getExpandableListAdapter();
            // With the filter applied, every remaining day group holds exactly one child, the Late
            // Laughs row.
            for (int g = 0; g < days.getGroupCount(); g++) assertEquals(1, days.getChildrenCount(g));

            // The index is looked up again because filtering rebuilt the groups, so the earlier
            // value may point at a different day.
            tomorrow = dates(list).indexOf(day(1));
            cell(row(list, tomorrow, "Late Laughs"), R.id.dateEventTimes, 0).findViewById(R.id.timeBack).performClick();
            // loaded() waits until the loading layout is gone, because the details arrive from the
            // service asynchronously.
            EventDetails details = loaded(next(showing, EventDetails.class));
            assertEquals("Late Laughs", text(details, R.id.eventTitle));
            ExpandableListView perfs = details.findViewById(R.id.eventPerformancesList);
            // Opening from a time narrows the details to that one day, and the visible list-all
            // button offers a way to widen them.
            assertEquals(Arrays.asList(day(1)), dates(perfs));
            assertFalse(gone(details, R.id.eventListAllButton));
            perfs.getExpandableListAdapter().getChildView(0, 0, false, null, perfs).findViewById(R.id.perfHolderView).performClick();
            // Tapping a sold-out performance shows an alert instead of starting an activity, so no
            // next activity is queued.
            assertEquals("Sorry, but this show is sold out.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(details).getNextStartedActivity());
            // List-all hides itself and brings back the event's other days, so more than one
            // header appears.
            details.findViewById(R.id.eventListAllButton).performClick();
            assertTrue(gone(details, R.id.eventListAllButton));
            assertTrue(dates(perfs).size() > 1);
        } finally {
            // The release names the same site and the handle returned by reserveSeats.
            call("release", "s=01&hdl=" + handle);
        }
    }

    /** Movies, Event cinema and Coming soon list their events with rating, run time or release date; an item opens the event. */
    @Test
    public void eventListsShowTheirEventsAndOpenOne() throws Exception {
        Activity main = launchWithSite("01");
        press(main, R.id.mainButtonMoviesGlyph);
        EventList movieList = next(main, EventList.class);
        ListView movies = movieList.findViewById(R.id.eventsList);
        // Row 0 is the list's title header, and events start at row 1; the count of 5 includes
        // that header.
        assertEquals(Arrays.asList("Movies"), texts(movies.getAdapter().getView(0, null, movies)));
        assertEquals(Arrays.asList("The Long Night", "Running time: 112mins"), texts(movies.getAdapter().getView(1, null, movies)));
        assertEquals(R.drawable.cert_uk_15, rating(movies.getAdapter().getView(1, null, movies), R.id.eventrating));
        assertEquals(5, movies.getAdapter().getCount());
        // a day chosen earlier in What's on does not narrow the event opened from the list
        A1_Application.globalApplication(main).chosenDate = rawDay(1);
        // Position 1 and id 1 stand for a tap on the first event row below the header.
        movies.performItemClick(movies.getAdapter().getView(1, null, movies), 1, 1);
        EventDetails movie = loaded(next(movieList, EventDetails.class));
        assertEquals("The Long Night", text(movie, R.id.eventTitle));
        assertTrue(gone(movie, R.id.eventListAllButton));

        // These buttons are clicked on their own ids, while the glyph ids go through press(),
        // which clicks the glyph's parent.
        main.findViewById(R.id.mainButtonLive).performClick();
        ListView live = next(main, EventList.class).findViewById(R.id.eventsList);
        assertEquals(Arrays.asList("Event Cinema"), texts(live.getAdapter().getView(0, null, live)));
        assertEquals(Arrays.asList("Opera Live: La Traviata", "Running time: 190mins"), texts(live.getAdapter().getView(1, null, live)));
        assertEquals(R.drawable.cert_uk_live, rating(live.getAdapter().getView(1, null, live), R.id.eventrating));

        main.findViewById(R.id.mainButtonComingSoon).performClick();
        EventList soonList = next(main, EventList.class);
        ListView soon = soonList.findViewById(R.id.eventsList);
        // Coming soon rows show a release date of day(30) in place of a running time.
        assertEquals(Arrays.asList("Next Summer", "Release date: " + day(30)), texts(soon.getAdapter().getView(1, null, soon)));
        assertEquals(R.drawable.cert_uk_tbc, rating(soon.getAdapter().getView(1, null, soon), R.id.eventrating));
        soon.performItemClick(soon.getAdapter().getView(1, null, soon), 1, 1);
        EventDetails details = loaded(next(soonList, EventDetails.class));
        // Coming soon details open on the info panel, with the performances button not clickable
        // and the running-time row hidden.
        assertEquals("Coming Soon", text(details, R.id.detailsTitleBarType));
        assertEquals("Next Summer", text(details, R.id.eventTitle));
        assertFalse(gone(details, R.id.eventInfoScroller));
        assertFalse(details.findViewById(R.id.eventPerformancesButton).isClickable());
        assertEquals(day(30), text(details, R.id.eventReleaseDateText));
        assertTrue(gone(details, R.id.eventRunningTimeHolder));
    }

    /** The custom event and a movie's details, performances, trailer, rating info, share; a performance opens the tickets; without the service, its message with Back. */
    @Test
    public void eventDetailsShowInfoAndPerformancesAndLeadOn() throws Exception {
        Activity main = launchWithSite("01");
        main.findViewById(R.id.mainButtonCustom).performClick();
        EventDetails custom = loaded(next(main, EventDetails.class));
        assertEquals("Special Event", text(custom, R.id.detailsTitleBarType));
        assertEquals("Silver Screen Club", text(custom, R.id.eventTitle));
        // The custom event's performances fall on days 1, 4 and 8 from today.
        assertEquals(Arrays.asList(day(1), day(4), day(8)), dates(custom.findViewById(R.id.eventPerformancesList)));
        // Info swaps the performance list out; metadata rows with no value for this event are
        // hidden rather than left empty.
        custom.findViewById(R.id.eventInfoButton).performClick();
        assertTrue(gone(custom, R.id.eventPerformancesList));
        assertEquals("Classic", text(custom, R.id.eventGenreText));
        for (int holder : new int[] {R.id.eventCastHolder, R.id.eventDirectorHolder, R.id.eventProducerHolder,
                R.id.eventWriterHolder, R.id.eventDistributorHolder, R.id.eventRatingAdviceHolder, R.id.eventYouTubeBox})
            assertTrue(gone(custom, holder));

        press(main, R.id.mainButtonMoviesGlyph);
        EventList movies = next(main, EventList.class);
        ListView list = movies.findViewById(R.id.eventsList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EventDetails details = loaded(next(movies, EventDetails.class));
        assertEquals("The Long Night", text(details, R.id.eventTitle));
        // Multi-valued fields are joined by newlines, one name per line.
        assertEquals("Ann Lee\nBob Ray\nCleo Dunn", text(details, R.id.eventCastText));
        assertEquals("Tom Bale\nRui Costa", text(details, R.id.eventProducerText));
        assertEquals("112 mins", text(details, R.id.eventRunningTimeText));
        assertTrue(text(details, R.id.eventRatingBoxBody).startsWith("15"));
        details.findViewById(R.id.eventYouTubeBox).performClick();
        // Each getNextStartedActivity call takes the next queued intent, so every assertion reads
        // the intent started by the click just before it.
        assertEquals("http://m.youtube.com/watch?v=xLongNight01", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.eventRatingMoreInfo).performClick();
        assertEquals("http://bbfc.co.uk/what-classification/15", shadowOf(details).getNextStartedActivity().getDataString());
        ((View) details.findViewById(R.id.eventShareButtonGlyph).getParent()).performClick();
        // The share click starts a chooser, and the actual send intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The Long Night is showing at"));

        ExpandableListView perfs = details.findViewById(R.id.eventPerformancesList);
        int tomorrow = dates(perfs).indexOf(day(1));
        // Child 0 of tomorrow's group is the first performance that day, shown as its time and
        // screen.
        View perf = perfs.getExpandableListAdapter().getChildView(tomorrow, 0, false, null, perfs);
        assertEquals(Arrays.asList("17:45", "Screen 1"), texts(perf));
        perf.findViewById(R.id.perfHolderView).performClick();
        Intent tickets = shadowOf(details).getNextStartedActivity();
        assertEquals(PerformanceDetails.class.getName(), tickets.getComponent().getClassName());
        // The performance tap stores chosenPerformance on the application before
        // PerformanceDetails starts, so that screen can read it.
        assertEquals("11010", A1_Application.globalApplication(context()).chosenPerformance.getCode());

        // With the service stopped, opening the second movie fails; waitFor is needed because the
        // error dialog appears only after the asynchronous load fails.
        stopService();
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        EventDetails offline = next(movies, EventDetails.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error Getting Data", shadowOf(message).getTitle().toString());
        assertEquals("You need an internet connection to book this event.", shadowOf(message).getMessage().toString());
        ((View) message.findViewById(R.id.backButtonGlyph).getParent()).performClick();
        // Back on the error dialog finishes the details activity instead of leaving an empty page.
        assertTrue(offline.isFinishing());
    }

    /** Each special with its text, more-info link and linked showings; a showing opens its event on its day. */
    @Test
    public void specialsListShowsEachSpecialWithItsShowings() throws Exception {
        Activity main = launchWithSite("01");
        press(main, R.id.mainButtonSpecialsGlyph);
        SpecialsList specials = next(main, SpecialsList.class);
        ExpandableListView list = specials.findViewById(R.id.specialsList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View head = adapter.getGroupView(0, true, null, list);
        // The group view holds the special's name, its description and the label of its more-info
        // link.
        assertEquals(Arrays.asList("Kids Club", "Films for the family every morning, with low prices for children and adults.", "About Kids Club"), texts(head));
        head.findViewById(R.id.specialUrl).performClick();
        assertEquals("http://www.riverside-cinema.example/kids-club", shadowOf(specials).getNextStartedActivity().getDataString());
        // Kids Club links five showings, each shown as a child row.
        assertEquals(5, adapter.getChildrenCount(0));
        View showing = adapter.getChildView(0, 0, false, null, list);
        // A showing row reads its time, the event title and the day, with the event's rating drawn
        // alongside.
        assertEquals(Arrays.asList("10:30", "Paper Kites", day(1)), texts(showing));
        assertEquals(R.drawable.cert_uk_pg, rating(showing, R.id.specialtimecert));

        // Tapping a showing opens its event narrowed to that showing's day, day(1).
        showing.findViewById(R.id.specialmainlayout).performClick();
        EventDetails details = loaded(next(specials, EventDetails.class));
        assertEquals("Paper Kites", text(details, R.id.eventTitle));
        ExpandableListView perfs = details.findViewById(R.id.eventPerformancesList);
        assertEquals(Arrays.asList(day(1)), dates(perfs));
        View kids = perfs.getExpandableListAdapter().getChildView(0, 0, false, null, perfs);
        assertEquals(Arrays.asList("10:30", "Screen 2", "Kids Club"), texts(kids));
        // The special button on a performance opens a dialog titled with the special's name.
        kids.findViewById(R.id.perfSpecialButton).performClick();
        assertEquals("Kids Club", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /**
     * Glyph views are not the click targets; their parent layout holds the listener, so the click
     * goes to the parent.
     */
    private static void press(Activity activity, int glyph) {
        ((View) activity.findViewById(glyph).getParent()).performClick();
    }

    /**
     * Returns the same activity once its loading layout is gone, so callers can chain it after
     * next().
     */
    private static EventDetails loaded(EventDetails details) throws InterruptedException {
        waitFor(() -> gone(details, R.id.eventLoadingLayout));
        return details;
    }

    /**
     * Calendar.add carries across month and year ends, so day(1) on the last day of a month gives
     * the first of the next one.
     */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime());
    }

    /**
     * Resolves the resource to an ARGB int, the same form that getCurrentTextColor returns.
     */
    private static int color(int res) {
        return ContextCompat.getColor(context(), res);
    }

    /**
     * Robolectric's drawable shadow records the resource id the drawable came from, which lets the
     * test compare it with R.drawable constants.
     */
    private static int rating(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Assumes a non-empty list, because get(-1) throws on an empty one.
     */
    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /** The day headers of an expandable list. */
    private static List<String> dates(ExpandableListView list) {
        // Each group view is built fresh with a null convertView, and its datetitle text is read.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new java.util.ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            out.add(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.datetitle)).getText().toString());
        return out;
    }

    /** The event row of a day in NowShowing. */
    private static View row(ExpandableListView list, int group, String title) {
        // Searches the day's children in order and returns the first whose title matches exactly;
        // if none matches, it fails with the title and group index.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int c = 0; c < adapter.getChildrenCount(group); c++) {
            View row = adapter.getChildView(group, c, false, null, list);
            if (((TextView) row.findViewById(R.id.dateEventTitle)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError(title + " not on " + group);
    }

    /**
     * Builds the view for one grid position afresh from the grid's adapter.
     */
    private static View cell(View row, int grid, int index) {
        GridView times = row.findViewById(grid);
        return times.getAdapter().getView(index, null, times);
    }

    private static List<String> cells(View row, int grid) {
        GridView times = row.findViewById(grid);
        List<String> out = new java.util.ArrayList<>();
        // A grid that is not visible counts as having no times and yields an empty list, even if
        // its adapter still holds items.
        if (times.getVisibility() == View.VISIBLE)
            for (int i = 0; i < times.getAdapter().getCount(); i++) out.addAll(texts(cell(row, grid, i)));
        return out;
    }

    /**
     * Flattens every filter row's texts, in row order, into a single list.
     */
    private static List<String> filterTitles(ListView filters) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < filters.getAdapter().getCount(); i++) out.addAll(texts(filters.getAdapter().getView(i, null, filters)));
        return out;
    }
}
