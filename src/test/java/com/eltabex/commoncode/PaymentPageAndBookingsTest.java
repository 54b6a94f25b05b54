/*
 * End-to-end Robolectric tests of booking at site 02 through the real screens. One path goes from
 * the main page through event, performance, tickets and booking details to the confirmation, then
 * to the service's payment page in RedirectPayment. The other covers the stored bookings list and
 * its detail screen. The payment page is driven in two halves: submitPaymentForm plays the browser
 * over HTTP to get the redirect target, and handToWebView passes that URL to the activity's
 * WebViewClient as a navigation would. Bookings live as a JSON array under the bookings
 * preference, which both tests read back to check what was stored or removed.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.TicketType;
import com.eltabex.commoncode.pages.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Paying on the service's payment page and my bookings, through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPageAndBookingsTest {
    @Before
    public void setUp() throws Exception {
        // Every test here runs against the service with site 02 chosen, and tearDown stops it
        // again.
        startService();
        chooseSite("02", "Hilltop Picturehouse", "Hilltop", "www.hilltop-pictures.example");
    }

    @After
    public void tearDown() {
        stopService();
    }

    /** A refused card shows the page's reason; back, Next again, a good card: the booking is stored and listed. */
    @Test
    public void paymentPageRefusesThenBooks() throws Exception {
        BookingConfirmation confirm = toConfirmation();
        RedirectPayment payment = openPaymentPage(confirm);
        String page = shadowOf((WebView) payment.findViewById(R.id.redirectWebView)).getLastLoadedUrl();
        // The page URL carries the site and the hold handle, total 880 and fee 80 for one Adult,
        // and the stored name, email and telephone URL-encoded.
        assertTrue(page, page.matches("https://localhost:8443/pay\\?s=02&hdl=\\w+&tot=880&fee=80&name=Ann%20Lee&email=ann%40x.ie&telephone=0871234567"));
        String step = page + "&step=2";   // an ordinary link inside the payment page: the client loads it, the WebView does not again
        handToWebView(payment, step);
        // A true return with the step URL as the last load shows that the client loaded this inner
        // link itself.
        assertEquals(step, shadowOf((WebView) payment.findViewById(R.id.redirectWebView)).getLastLoadedUrl());

        // The card ending in 2 is refused by the page; its reason appears in a Payment Error
        // dialog and nothing is written to bookings.
        handToWebView(payment, submitPaymentForm(page, "4111 1111 1111 1112"));
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(texts(refused.getWindow().getDecorView()).containsAll(List.of("Payment Error",
                "There was an error while processing your payment. Card number is not valid")));
        assertEquals("", prefs().getString("bookings", ""));
        ((View) refused.findViewById(R.id.backButtonGlyph).getParent()).performClick();
        // Back from the error dialog finishes RedirectPayment, so a new one has to be opened from
        // the same confirmation to try again.
        assertTrue(payment.isFinishing());

        payment = openPaymentPage(confirm);
        page = shadowOf((WebView) payment.findViewById(R.id.redirectWebView)).getLastLoadedUrl();
        // The card ending in 1 is accepted, and the redirect leads RedirectPayment to start
        // BookingList.
        handToWebView(payment, submitPaymentForm(page, "4111 1111 1111 1111"));
        RedirectPayment paid = payment;
        waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null);
        BookingList list = next(payment, BookingList.class);
        String altRef = A1_Application.globalApplication(list).BookingList.get(0).getAltRef();
        // The reference is read from the first stored booking; it is expected to start with HIL
        // and to appear in the success dialog, in the list row and in the stored JSON.
        assertTrue(altRef, altRef.startsWith("HIL"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your booking was a success.\n\nBooking reference: " + altRef + ".\n"));
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(List.of("Late Laughs", "Screen C", "1 seat - Unallocated seating", altRef)));
        assertTrue(prefs().getString("bookings", ""), prefs().getString("bookings", "").contains("\"AltRef\":\"" + altRef + "\""));
    }

    /** The stored booking in the list, its QR code and details, share, save to calendar, delete with confirmation. */
    @Test
    public void myBookingsShowShareSaveDelete() throws Exception {
        // One booking is stored before freshApp so that the rebuilt application loads it.
        // ShowDateTime 20300105180000 is expected in the list as 05/01/2030 18:00.
        prefs().edit().putString("bookings", "[{\"Audit\":\"4711\",\"AltRef\":\"HIL3NZ\",\"ImgUrl\":\"\",\"Seats\":\"2 seats - C5, C6\","
                + "\"Title\":\"The Long Night\",\"BookingInfo\":\"The Long Night\\nAdult x 2\",\"SiteName\":\"Hilltop Picturehouse\","
                + "\"HallName\":\"Screen A\",\"PointsEarned\":-1,\"ShowDateTime\":\"20300105180000\",\"BookingDateTime\":\"01/01/2030 10:00\",\"RunningTime\":112}]").commit();
        freshApp();
        Activity main = launch();
        waitFor(() -> gone(main, R.id.mainLoadingLayout));
        ((View) main.findViewById(R.id.mainButtonBookingsGlyph).getParent()).performClick();
        ActivityController<BookingList> listController = Robolectric.buildActivity(BookingList.class, shadowOf(main).getNextStartedActivity()).setup();
        BookingList list = listController.get();
        assertTrue(texts(list.getWindow().getDecorView()).containsAll(List.of(
                "Select a booking to see its details and QR code.", "The Long Night", "05/01/2030 18:00", "Screen A", "2 seats - C5, C6", "HIL3NZ")));
        ListView rows = list.findViewById(R.id.bookingsList);
        // Position 1 is clicked because the list has a header row at 0, which the count check at
        // the end also allows for.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);

        BookingsDetail detail = next(list, BookingsDetail.class);
        // The view named for the audit shows the AltRef, while the QR code below encodes a prefix,
        // zeros and the Audit 4711.
        assertEquals("HIL3NZ", text(detail, R.id.bookingsDetailbookingAudit));
        assertEquals("QR Code", text(detail, R.id.bookingsDetailBarcodeButton));
        assertEquals("9O0000004711", decodeQR((ImageView) detail.findViewById(R.id.bookingsDetailBarcodeImage)));
        assertEquals("Hilltop Picturehouse - Screen A\n2 seats - C5, C6", text(detail, R.id.bookingsDetailBarcodeInfo));
        detail.findViewById(R.id.bookingsDetailDetailsButton).performClick();
        // Pressing Details hides the barcode layout and shows the booking info text instead.
        assertTrue(gone(detail, R.id.bookingsDetailBarcodeLayout));
        assertEquals("The Long Night\nAdult x 2", text(detail, R.id.bookingsDetailBookingDetails));

        ((View) detail.findViewById(R.id.bookingsDetailShareButtonGlyph).getParent()).performClick();
        // The share button starts a chooser, so the ACTION_SEND intent is found in its
        // EXTRA_INTENT.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Intent insert = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
        ResolveInfo calendarApp = new ResolveInfo();
        calendarApp.activityInfo = new ActivityInfo();
        calendarApp.activityInfo.packageName = "calendar.app";
        calendarApp.activityInfo.name = "calendar.app.Edit";
        // Robolectric's package manager knows no calendar app, so one is registered for the insert
        // intent before Save is pressed.
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(insert, calendarApp);
        ((View) detail.findViewById(R.id.bookingsDetailSaveButtonGlyph).getParent()).performClick();
        assertEquals("The Long Night", shadowOf(detail).getNextStartedActivity().getStringExtra(CalendarContract.Events.TITLE));

        ((View) detail.findViewById(R.id.bookingsDetailRemoveButtonGlyph).getParent()).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Are you sure you want to remove booking HIL3NZ?"));
        ((View) confirm.findViewById(R.id.deleteButtonGlyph).getParent()).performClick();
        // Deleting after the confirmation finishes the detail screen and leaves an empty JSON
        // array stored.
        assertTrue(detail.isFinishing());
        assertEquals("[]", prefs().getString("bookings", ""));
        // Pausing and resuming the list makes it reload from the stored bookings, which leaves
        // only header rows.
        listController.pause().resume();
        assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
    }

    /** Site 02: main page, Movies, HO0004, tomorrow's 22:00 unallocated showing (any hour), one Adult, the stored details, Next. */
    private BookingConfirmation toConfirmation() throws Exception {
        // The payment URL carries these details later, so they must match the pattern in
        // paymentPageRefusesThenBooks.
        prefs().edit().putString("settingName", "Ann Lee").putString("settingEmail", "ann@x.ie").putString("settingTelephone", "0871234567").commit();
        Activity main = launch();
        waitFor(() -> gone(main, R.id.mainLoadingLayout));
        ((View) main.findViewById(R.id.mainButtonMoviesGlyph).getParent()).performClick();
        EventList events = next(main, EventList.class);
        ListView list = events.findViewById(R.id.eventsList);
        // Every row is checked and non-Event rows are skipped; HO0004 is clicked when found.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Event && ((Event) list.getAdapter().getItem(i)).getCode().equals("HO0004"))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        EventDetails details = next(events, EventDetails.class);
        waitFor(() -> gone(details, R.id.eventLoadingLayout));
        // Performance 23010 is picked by its code; then the Adult plus button adds one ticket
        // before the summary button moves on.
        child(details.findViewById(R.id.eventPerformancesList), R.id.perfHolderView, p -> ((EventDateTime) p).getCode().equals("23010")).performClick();
        PerformanceDetails tickets = next(details, PerformanceDetails.class);
        waitFor(() -> gone(tickets, R.id.performanceLoadingLayout));
        child(tickets.findViewById(R.id.performanceTicketList), R.id.ticketItemPlusButton, t -> ((TicketType) t).getCode().equals("ADULT")).performClick();
        tickets.findViewById(R.id.performanceSummeryButton).performClick();
        waitFor(() -> shadowOf(tickets).peekNextStartedActivity() != null);
        BookingDetails yours = next(tickets, BookingDetails.class);
        // At site 02 the card entry block is expected to stay hidden.
        assertTrue(gone(yours, R.id.bookingItemCardHolder));
        ((ViewGroup) yours.findViewById(R.id.bookingDetailsButtonsBox)).getChildAt(1).performClick();
        waitFor(() -> shadowOf(yours).peekNextStartedActivity() != null);
        return next(yours, BookingConfirmation.class);
    }

    /** Next on the confirmation opens RedirectPayment, which checks the hold and tells its WebView to load the page. */
    private static RedirectPayment openPaymentPage(BookingConfirmation confirm) throws Exception {
        confirm.findViewById(R.id.confirmationNextButton).performClick();
        RedirectPayment payment = next(confirm, RedirectPayment.class);
        // The page load is awaited, not assumed after the click, because the activity first checks
        // the hold.
        waitFor(() -> shadowOf((WebView) payment.findViewById(R.id.redirectWebView)).getLastLoadedUrl() != null);
        return payment;
    }

    /**
     * Finds the first child of the expandable list whose data passes which, and returns its view
     * with the given id. That view is built anew through getChildView without a convert view. The
     * test fails when no child matches.
     */
    private static View child(ExpandableListView list, int id, Predicate<Object> which) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++)
            for (int c = 0; c < adapter.getChildrenCount(g); c++)
                if (which.test(adapter.getChild(g, c)))
                    return adapter.getChildView(g, c, false, null, list).findViewById(id);
        throw new AssertionError("no such row");
    }

    /** The browser's part: fetch the page, send its form with the card, return the URL it redirects to. */
    private static String submitPaymentForm(String pageUrl, String card) throws Exception {
        URL page = new URL(pageUrl);
        String html;
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only a GET form is matched; its action may be relative and is resolved against the page
        // URL below.
        Matcher action = Pattern.compile("<form method=\"get\" action=\"([^\"]+)\"").matcher(html);
        assertTrue(html, action.find());
        // Spaces in the card become %20 and a fixed expiry is sent; hidden fields are copied with
        // their values exactly as they appear in the HTML.
        StringBuilder query = new StringBuilder("card=" + card.replace(" ", "%20") + "&exp=12/30");
        Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) query.append('&').append(hidden.group(1)).append('=').append(hidden.group(2));
        HttpURLConnection submit = (HttpURLConnection) new URL(page, action.group(1) + "?" + query).openConnection();
        // Redirects are not followed, so the Location of the 302, the URL the WebView would be
        // sent to, can be returned.
        submit.setInstanceFollowRedirects(false);
        assertEquals(302, submit.getResponseCode());
        return submit.getHeaderField("Location");
    }

    /** The WebView's part: the navigation to the redirect target goes to the activity's WebViewClient. */
    private static void handToWebView(RedirectPayment payment, String url) {
        WebView web = payment.findViewById(R.id.redirectWebView);
        // true means the activity's client handled the URL itself instead of leaving it to the
        // WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    private static String decodeQR(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bitmap's ARGB pixels become a luminance source, which is binarized and decoded as a
        // QR code; decoding throws when no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
