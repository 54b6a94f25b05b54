/*
 * Robolectric tests of the Booking object built from a priced performance. They cover the seat
 * line, the multi-line booking summary, the barcode texts, the poster URL, and the intents
 * ShareBooking and SaveBooking start. setUp stores site 02 as chosen and sets GBP, so amounts
 * print with £ and a decimal point. A LegacyOrder case checks the calendar and barcode texts for a
 * booking made from the older record.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;

import com.eltabex.commoncode.objects.Booking;
import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.LegacyOrder;
import com.eltabex.commoncode.objects.TicketType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** Rules of objects/Booking: what a booking keeps from a performance, and its share and calendar texts (also for a legacy order). */
@RunWith(RobolectricTestRunner.class)
public class BookingRecordTest {
    private A1_Application app;
    private Event event;

    @Before
    public void setUp() throws Exception {
        // The web address given here is the one the share text ends with.
        chooseSite("02", "Hilltop Picturehouse", "Hilltop", "www.hilltop-pictures.example");
        app = A1_Application.globalApplication(context());
        app.setCurrency("GBP");
        // runTime 112, in minutes, sets the calendar event's end: 112 x 60000 ms after the start.
        event = new Event(new JSONObject("{\"code\":\"HO0001\",\"title\":\"The Long Night\",\"runTime\":\"112\"}"), app);
    }

    /** A performance at 18:00 on 5 Jan 2030 in Screen A, with the given seats chosen of Adult (950) and Child (650), 75p a seat. */
    private EventDateTime performance(String seatLabels, int adults, int children) throws Exception {
        // time is in yyyyMMddHHmmss form; the summary prints it as 05/01/2030 18:00.
        EventDateTime perf = new EventDateTime(new JSONObject("{\"code\":\"21001\",\"time\":\"20300105180000\",\"hall\":\"Screen A\"}"), event, app);
        // Amounts are in pence: a fee of 75 per seat, capped at 300.
        perf.populatePerformance(new JSONObject("{\"bookingFee\":\"75\",\"bookingFeeCap\":\"300\",\"tickets\":{\"ticket\":["
                + "{\"ticketCode\":\"ADULT\",\"name\":\"Adult\",\"seatCode\":\"STD\",\"price\":\"950\"},"
                + "{\"ticketCode\":\"CHILD\",\"name\":\"Child\",\"seatCode\":\"STD\",\"price\":\"650\"}]}}"), app);
        List<TicketType> types = perf.getSeatTypes().get(0).getTicketTypes();
        for (int i = 0; i < adults; i++) types.get(0).addTicket();
        for (int i = 0; i < children; i++) types.get(1).addTicket();
        // SeatingType must name the seat code of the chosen tickets before refreshTickets totals
        // them.
        perf.SeatingType = "STD";
        perf.SeatLabels = seatLabels;
        // Totals come before the fee because the fee is worked out from the seat total; false
        // means no loyalty member.
        perf.refreshTickets(app);
        perf.calculateBookingFee(false);
        app.chosenPerformance = perf;
        return perf;
    }

    @Test
    public void bookingFromAPerformance() throws Exception {
        // Two adults at 950 and one child at 650 make 2550, printed £25.50. Three seats at 75 make
        // a fee of 225, under the 300 cap, so the total is 2775. The 25 passed here is what
        // appears as Points earned.
        Booking booking = new Booking("4711", "HIL3NZ", 25, event, performance("C5, C6, C7", 2, 1), app, context());
        assertEquals("3 seats - C5, C6, C7", booking.getSeats());
        assertEquals("The Long Night\nHilltop Picturehouse\n05/01/2030 18:00\nScreen A\n\nYour seats: C5, C6, C7\n\n"
                + "Adult x 2\nChild x 1\nTotal tickets: 3\nTotal seats: 3\nTicket cost: £25.50\nBooking fee: £2.25\nTotal cost: £27.75"
                + "\n\nPoints earned 25\n\n- - - - -", booking.getBookingInfo());
        assertEquals("https://localhost:8443/images/posters/HO0001.jpg", booking.getImgUrl());
        // The reference 4711 is left-padded with zeros to twelve digits after the fixed prefix.
        assertEquals("9O0000004711", booking.getBarcodeString());
        assertEquals("Hilltop Picturehouse - Screen A\n3 seats - C5, C6, C7", booking.getBarcodeInfo());

        // One unallocated seat, no points figure: singular seat text, unallocated line, no points line.
        Booking single = new Booking("4712", "HIL3O0", -1, event, performance("", 1, 0), app, context());
        assertEquals("1 seat - Unallocated seating", single.getSeats());
        assertTrue(single.getBookingInfo(), single.getBookingInfo().contains("Screen A\n\nUnallocated seating\n\nAdult x 1\nTotal tickets: 1\n"));
        assertFalse(single.getBookingInfo().contains("Points earned"));
    }

    @Test
    public void shareAndCalendarTexts() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Booking booking = new Booking("4711", "HIL3NZ", -1, event, performance("C5, C6", 2, 0), app, context());
        booking.ShareBooking(app, activity);
        // The share goes out wrapped in another intent, so the text is read from its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I've booked tickets for The Long Night @ Hilltop Picturehouse www.hilltop-pictures.example", share.getStringExtra(Intent.EXTRA_TEXT));

        booking.SaveBooking(app, activity);
        // SaveBooking starts nothing while no activity answers ACTION_INSERT on the calendar
        // events URI; registering calendarApp below makes one answer.
        assertNull("no calendar app, nothing started", shadowOf(activity).getNextStartedActivity());
        ResolveInfo calendarApp = new ResolveInfo();
        calendarApp.activityInfo = new ActivityInfo();
        calendarApp.activityInfo.packageName = "calendar.app";
        calendarApp.activityInfo.name = "calendar.app.Edit";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendarApp);
        // With useAltRef set, the description ends with HIL3NZ, the constructor's second
        // reference.
        app.useAltRef = true;
        booking.SaveBooking(app, activity);
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals("Hilltop Picturehouse", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("Screen A - 2 seats - C5, C6 - HIL3NZ", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
        Calendar begin = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so only the minute set
        // below counts in the comparison.
        begin.clear();
        begin.set(2030, Calendar.JANUARY, 5, 18, 0);
        assertEquals(begin.getTimeInMillis(), insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The end time is the start plus runTime: 112 x 60000 = 6,720,000 ms.
        assertEquals(begin.getTimeInMillis() + 112 * 60000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));

        // A legacy order has no hall: the description starts with the seats; its one reference stands for both.
        LegacyOrder order = new LegacyOrder();
        order.setAuditRef("123456789012");
        order.setSeats("1 seat - A4");
        order.setShowDateTime("20300105180000");
        // Built from the order alone, with no app, event or performance behind it.
        Booking legacy = new Booking(order);
        legacy.SaveBooking(app, activity);
        assertEquals("1 seat - A4 - 123456789012", shadowOf(activity).getNextStartedActivity().getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("a reference of 12 digits or more is not padded", "9O123456789012", legacy.getBarcodeString());
    }
}
