/*
 * Drives the booking flow through the real activities under Robolectric, against the service that
 * startService runs for each test. Static helpers walk from the main page to an event's details,
 * pick a performance, change ticket counts, answer dialogs, fill the payment form and tap seats.
 * Any step that calls the service waits with waitFor until that screen's loading layout is gone.
 * Tests chain the helpers in the order the screens appear, taking each page from the intent the
 * previous page started. They share the application's chosenPerformance, whose booking handle
 * names the held seats, and some tests call the service directly to check holds or to reserve
 * seats as another customer.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.pages.*;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tickets, seats, your details and card payment through the real screens against the stand-in (site 01). */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    // Performances of tomorrow (day offset 01), bookable at any hour: showing + "01" + time index.
    static final String LONG_NIGHT = "11010", KIDS_CLUB = "13010", ORBIT_3D = "14010", LATE_LAUGHS_UNRESERVED = "15010";

    /**
     * Every helper that waits for a loading layout to go depends on this service answering, so it
     * must be running before any page is opened.
     */
    @Before public void up() throws Exception { startService(); }
    @After public void down() { stopService(); }

    /**
     * Tests read chosenPerformance, BookingList and the booking handle through this object while
     * the activities change them.
     */
    static A1_Application app() { return A1_Application.globalApplication(context()); }

    /** Main page (site 01) -> Movies -> the event's details, loaded. */
    static Activity eventDetails(String event) throws Exception {
        // Site 01 selects the data set whose performance codes are the constants above.
        Activity main = launchWithSite("01");
        ((View) main.findViewById(R.id.mainButtonMoviesGlyph).getParent()).performClick();
        // The EventList that the Movies click started; eventDetails works only if that click
        // started it.
        Activity list = next(main, EventList.class);
        ListView events = list.findViewById(R.id.eventsList);
        // Rows that are not Event objects are skipped. Every row whose code matches is clicked,
        // with position i passed as both position and id.
        for (int i = 0; i < events.getCount(); i++)
            if (events.getItemAtPosition(i) instanceof Event && ((Event) events.getItemAtPosition(i)).getCode().equals(event))
                events.performItemClick(null, i, i);
        Activity details = next(list, EventDetails.class);
        // Waiting here means the performance list is filled before tickets() walks its adapter.
        waitFor(() -> gone(details, R.id.eventLoadingLayout));
        return details;
    }

    /** Taps the performance in the details' performance list and waits for its tickets. */
    static PerformanceDetails tickets(Activity details, String perf) throws Exception {
        // Performance codes are compared across all groups, so the caller does not need to know
        // which day group holds the performance.
        ExpandableListView list = details.findViewById(R.id.eventPerformancesList);
        // getChildView builds a fresh row with no convertView, and clicking its perfHolderView
        // runs the adapter's listener without the group being expanded or laid out.
        ExpandableListAdapter a = list.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++)
            for (int c = 0; c < a.getChildrenCount(g); c++)
                if (((EventDateTime) a.getChild(g, c)).getCode().equals(perf))
                    a.getChildView(g, c, false, null, list).findViewById(R.id.perfHolderView).performClick();
        PerformanceDetails page = next(details, PerformanceDetails.class);
        waitFor(() -> gone(page, R.id.performanceLoadingLayout));
        return page;
    }

    /** The ticket row (name, price, count) after pressing its + (1) or - (-1) button n times. */
    static List<String> press(Activity page, int group, int child, int delta, int times) {
        // Only the sign of delta matters: positive presses +, anything else presses -. With times
        // 0 the row is just read.
        ExpandableListView list = page.findViewById(R.id.performanceTicketList);
        // The row is rebuilt for every press, so each click goes to a view bound to the adapter's
        // current count.
        for (int i = 0; i < times; i++)
            list.getExpandableListAdapter().getChildView(group, child, false, null, list)
                    .findViewById(delta > 0 ? R.id.ticketItemPlusButton : R.id.ticketItemMinusButton).performClick();
        // The row reads name, price, minus, count, plus. For example, two + presses on Adult give
        // Adult, £9.50, -, 2, +.
        return texts(list.getExpandableListAdapter().getChildView(group, child, false, null, list));
    }

    static List<String> summary(Activity page) {
        // The box reads button label, ticket count, the word tickets, the ticket total and the
        // booking fee line.
        return texts(page.findViewById(R.id.performancePricingBox));
    }

    /** The texts of the message on screen, then presses its close or cancel control as the user does. */
    static String answer() {
        // Only the newest dialog is read, so the call must come right after the action that shows
        // the message.
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string stands for "no message", so a test can assert that nothing was shown.
        if (d == null || !d.isShowing()) return "";
        // The texts come back joined with "|", for example Title|Message|Close, as the asserts
        // expect.
        String seen = shown(d);
        View close = d.findViewById(R.id.closeButtonGlyph);
        // The click goes to the glyph's parent, not the glyph. Dialogs without this glyph are left
        // open.
        if (close != null) ((View) close.getParent()).performClick();
        return seen;
    }

    static void bookNow(Activity page) throws Exception {
        // performClick runs the listener even when the button is not clickable, which is how the
        // "No Tickets" message is reached with zero tickets.
        page.findViewById(R.id.performanceSummeryButton).performClick();
        waitFor(() -> gone(page, R.id.performanceLoadingLayout));
    }

    /** Enters a number in the loyalty card dialog and presses Save. */
    static void loyaltyCard(String number) {
        // The loyalty dialog must be the newest one, so it has to be opened just before this call.
        Dialog d = ShadowDialog.getLatestDialog();
        EditText edit = d.findViewById(R.id.cardLoyaltyEdit);
        // The Save button is found as the second child of the edit field's grandparent.
        edit.setText(number);
        ((ViewGroup) edit.getParent().getParent()).getChildAt(1).performClick();
    }

    /** Types into a field of the form; the form takes a value when its field loses the focus. */
    static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // Focus is taken before typing, so typing into the next field moves focus away and the
        // form reads this value. The last field needs the Done action instead.
        e.requestFocus();
        e.setText(text);
    }

    /** The card fields: a test card, expiry 12/yy and CVV, closed with the keyboard's Done. */
    static void card(Activity form, String yy) {
        // yy is the two-digit expiry year; the tests pass 30 for a card the service accepts and 20
        // for an expired one.
        type(form, R.id.bookingItemCardEdit, "4111111111111111");
        type(form, R.id.bookingItemExpiryEdit, "12");
        type(form, R.id.bookingItemExpiryEdit2, yy);
        type(form, R.id.bookingItemCVVEdit, "123");
        ((EditText) form.findViewById(R.id.bookingItemCVVEdit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The form's Next, once it shows again, then the answer of the stand-in. */
    static void formNext(Activity form) throws Exception {
        // Index 1 of the buttons box is Next. button() first asserts that the box is showing.
        button(form, R.id.bookingDetailsButtonsBox, 1);
        waitFor(() -> gone(form, R.id.bookingDetailsLoadingLayout));
    }

    static String started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call
        // reports only a later start. null means nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void button(Activity a, int box, int index) {
        // A hidden box fails here, so a click is never sent to buttons the user cannot see.
        assertFalse(gone(a, box));
        ((ViewGroup) a.findViewById(box)).getChildAt(index).performClick();
    }

    static boolean held(String handle) {
        try {
            // The service names a handle in its checkStatus reply only while that hold exists, so
            // an empty handle means the seats are no longer held.
            return !call("checkStatus", "s=01&hdl=" + handle).optString("handle").isEmpty();
        } catch (Exception e) {
            // The checked exception is wrapped so that held can be called without a throws clause.
            throw new AssertionError(e);
        }
    }

    static View seat(Activity plan, int entry) {
        FrameLayout seats = plan.findViewById(R.id.seatPlanSeatPlan);
        for (int i = 0; i < seats.getChildCount(); i++)
            if (Integer.valueOf(entry).equals(seats.getChildAt(i).getTag())) return seats.getChildAt(i);
        throw new AssertionError("no seat " + entry);
    }

    /** Taps a seat of the plan and waits for the stand-in's answer, if any. */
    static void tap(Activity plan, int entry) throws Exception {
        seat(plan, entry).performClick();
        // If the tap needs no reply, the layout is already gone and the wait ends at once.
        waitFor(() -> gone(plan, R.id.seatPlanLoadingLayout));
    }

    @Test
    public void ticketsPage() throws Exception {
        // LONG_NIGHT is shown with a Sofa group and a Standard group. Adult is child 0 of
        // Standard, and Member is child 2, which becomes usable once a member card is accepted.
        PerformanceDetails page = tickets(eventDetails("HO0001"), LONG_NIGHT);
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("The Long Night", "Screen 1", "17:45",
                "Children under 12 must be with an adult.", "Add your Riverside Rewards")));
        ExpandableListView list = page.findViewById(R.id.performanceTicketList);
        assertEquals("[Sofa][Standard]", "" + texts(list.getExpandableListAdapter().getGroupView(0, true, null, list))
                + texts(list.getExpandableListAdapter().getGroupView(1, true, null, list)));
        // With no tickets the button is not clickable, yet bookNow still runs its listener and
        // gets the refusal message.
        assertFalse(page.findViewById(R.id.performanceSummeryButton).isClickable());
        bookNow(page);
        assertEquals("No Tickets|You have not selected any tickets.|Close", answer());

        // Adult sits in group 1 as child 0.
        assertEquals(Arrays.asList("Adult", "£9.50", "-", "2", "+"), press(page, 1, 0, 1, 2));
        // Two tickets at £9.50 give £19.00, and a fee of £0.75 per ticket gives £1.50.
        assertEquals(Arrays.asList("Book Now", "2", "tickets", "£19.00", "Booking fee: £1.50"), summary(page));
        press(page, 1, 0, -1, 1);
        // After one minus press: 1 × £9.50, fee 1 × £0.75.
        assertEquals(Arrays.asList("Book Now", "1", "tickets", "£9.50", "Booking fee: £0.75"), summary(page));

        // A member card: the service's refusal, then a valid card, which waives the fee and allows member tickets.
        page.findViewById(R.id.performanceLoyaltyBar).performClick();
        // The service rejects this number, and the rejection text comes back in a Validation Error
        // dialog.
        loyaltyCard("11112222");
        waitFor(() -> gone(page, R.id.performanceLoadingLayout));
        assertEquals("Validation Error|Card number 11112222 is not recognised.|Close", answer());
        page.findViewById(R.id.performanceLoyaltyBar).performClick();
        loyaltyCard("12345678");
        waitFor(() -> gone(page, R.id.performanceLoadingLayout));
        // The accepted card changes the loyalty bar's text.
        assertEquals("Riverside Rewards valid", text(page, R.id.performanceLoyaltyText));
        assertEquals(Arrays.asList("Member", "£7.00", "-", "1", "+"), press(page, 1, 2, 1, 1));
        // One Adult at £9.50 plus one Member at £7.00 makes £16.50, and the fee is now £0.00.
        assertEquals(Arrays.asList("Book Now", "2", "tickets", "£16.50", "Booking fee: £0.00"), summary(page));

        page.findViewById(R.id.performanceInfoBar).performClick();
        // Index 1 is the terms body, which both the per-seat fee and the ticket limit are checked
        // against.
        List<String> terms = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(terms.toString(), terms.get(1).startsWith("A booking fee of £0.75 per seat applies.") && terms.get(1).endsWith("maximum of 8 tickets per booking."));
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.termsButtonGlyph).getParent()).performClick();
        // The terms control starts a view intent carrying the address as its data string.
        assertEquals("http://www.riverside-cinema.example/terms", shadowOf(page).getNextStartedActivity().getDataString());

        // Five seats together: the stand-in refuses and its text is shown; the page stays.
        press(page, 1, 0, 1, 3);
        // Three more Adults make 4 Adults and 1 Member, 5 tickets, and the service has no 5 seats
        // together for this showing.
        bookNow(page);
        assertEquals("Reservation Error|Sorry, there are not 5 seats together left for this showing.|Close", answer());
        // The refusal leaves the page where it is: no seat plan or form is started.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void seatPlan() throws Exception {
        // KIDS_CLUB has allocated seats, so Book Now leads to the seat plan.
        PerformanceDetails page = tickets(eventDetails("HO0002"), KIDS_CLUB);
        page.findViewById(R.id.performanceSpecialBar).performClick();
        assertEquals("Kids Club|Films for the family every morning, with low prices for children and adults.|Close", answer());
        press(page, 0, 0, 1, 2);
        bookNow(page);
        // The plan is built from the started intent through an ActivityController so the test can
        // pause and resume it later.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(SeatPlan.class.getName(), intent.getComponent().getClassName());
        ActivityController<SeatPlan> control = Robolectric.buildActivity(SeatPlan.class, intent).setup();
        SeatPlan plan = control.get();
        // Waiting here lets the service's first seat offer arrive.
        waitFor(() -> gone(plan, R.id.seatPlanLoadingLayout));
        // Plan P2: sofas E1-E8 (entries 0-7), rows D, C, B of 5+5 seats (8-37), row A two wheelchair spaces (38, 39) then 8 seats.
        assertEquals("Your seats: Row D seats 1,2", text(plan, R.id.seatPlanYourSeats));
        assertEquals("@", ((TextView) seat(plan, 38)).getText().toString());
        assertEquals("<>", ((TextView) seat(plan, 0)).getText().toString() + ((TextView) seat(plan, 1)).getText());
        // Wheelchair spaces and sofas in the Standard booking cannot be tapped; the Standard seats
        // can.
        assertFalse(seat(plan, 38).isClickable() || seat(plan, 0).isClickable());
        assertTrue(seat(plan, 8).isClickable() && seat(plan, 20).isClickable());

        // Entry 32 is B5, the last seat of the left block, so two seats starting there would cross
        // the aisle.
        tap(plan, 32);   // B5 and the aisle
        assertEquals("Not Available|There are not enough free seats there for your booking.|Close", answer());
        // Entry 20 is C3. C3 and C4 would leave C5 single, so the pair shifts to C4 and C5.
        tap(plan, 20);   // C3, C4 would leave C5 alone: moved right
        assertEquals("Your seats: Row C seats 4,5", text(plan, R.id.seatPlanYourSeats));
        // Entry 29 is B2. B2 and B3 would leave B1 single, so the pair shifts to B1 and B2.
        tap(plan, 29);   // B2, B3 would leave B1 alone: moved left
        assertEquals("Your seats: Row B seats 1,2", text(plan, R.id.seatPlanYourSeats));
        // Kept to check the hold on the service after the page is paused.
        String handle = app().chosenPerformance.getBookingHandle();
        // A second booking made straight on the service, as another customer, for two Standard
        // seats.
        JSONObject other = call("reserveSeats", "s=01&p=" + KIDS_CLUB + "&st=STD&q=2&c=SHOWTIME&v=3");
        assertEquals("8,9", other.getString("mySeats"));   // D1, D2 were freed
        // Position 28 of the seat map is B1, one of this test's held seats; 1 marks it taken.
        assertEquals('1', other.getString("seatMap").charAt(28));
        // The other customer moves to entries 19 and 20, C2 and C3. The plan only learns of this
        // from its next reply.
        call("swapSeats", "s=01&p=" + KIDS_CLUB + "&hdl=" + other.getString("handle") + "&st=STD&seats=19,20&c=SHOWTIME&v=3");   // they move to C2, C3
        // Entry 10 is D3. The answer brings the updated map into the plan.
        tap(plan, 10);   // a move in row D: the reply shows C1 free and C2, C3 taken
        // Entry 16 is D9. D9 and D10 end row D, and C1 lies at the start of another row, so no
        // single seat is left.
        tap(plan, 16);   // D9, D10 end row D: C1 opens the next row, so it is not left alone
        assertEquals("Your seats: Row D seats 9,10", text(plan, R.id.seatPlanYourSeats));

        // Zoom is checked through the plan's layout width: it grows on zoom-in and returns exactly
        // to the start value on zoom-out.
        int width = plan.findViewById(R.id.seatPlanSeatPlan).getLayoutParams().width;
        plan.findViewById(R.id.seatPlanZoomInButton).performClick();
        assertTrue(plan.findViewById(R.id.seatPlanSeatPlan).getLayoutParams().width > width);
        assertFalse(gone(plan, R.id.seatPlanZoomOutButton));
        plan.findViewById(R.id.seatPlanZoomOutButton).performClick();
        assertEquals(width, plan.findViewById(R.id.seatPlanSeatPlan).getLayoutParams().width);

        plan.findViewById(R.id.seatPlanHelpButton).performClick();
        // The help overlay includes the sofa seat key.
        assertFalse(gone(plan, R.id.seatPlanHelpLayout) || gone(plan, R.id.seatPlanSofaSeat));
        ((View) plan.findViewById(R.id.seatPlanCloseButtonGlyph).getParent()).performClick();
        assertTrue(gone(plan, R.id.seatPlanHelpLayout));

        button(plan, R.id.seatPlanButtonsBox, 1);   // Next
        assertEquals(BookingDetails.class.getName(), started(plan));
        // A pause and resume after Next counts as going to the details page and back, so the hold
        // stays.
        control.pause().resume();                   // gone to the details and back: the seats stay held
        assertTrue(held(handle));
        // A pause with no Next first gives up the seats: the handle is cleared at once, and the
        // service hold ends later, hence waitFor.
        control.pause();                            // left otherwise (e.g. home): the seats go back
        assertEquals("", app().chosenPerformance.getBookingHandle());
        waitFor(() -> !held(handle));
    }

    @Test
    public void yourDetails() throws Exception {
        // Saved name and email fill the form. The email given here is incomplete, so the form's
        // checks reject it.
        prefs().edit().putString("settingName", "Ann Lee").putString("settingEmail", "ann@").commit();
        PerformanceDetails page = tickets(eventDetails("HO0004"), LATE_LAUGHS_UNRESERVED);
        press(page, 0, 0, 1, 2);
        bookNow(page);
        // Unallocated seating goes from Book Now straight to the form.
        BookingDetails form = next(page, BookingDetails.class);   // unallocated seating: no seat plan
        assertEquals("Ann Lee", text(form, R.id.bookingItemNameEdit));
        assertEquals("ann@", text(form, R.id.bookingItemEmailEdit));
        // Only the class bits are compared, so variation flags on the email field do not matter.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) form.findViewById(R.id.bookingItemEmailEdit)).getInputType() & InputType.TYPE_MASK_CLASS);
        assertTrue(gone(form, R.id.bookingItemIssueHolder));
        for (int holder : new int[] {R.id.bookingItemPhoneHolder, R.id.bookingItemLoyaltyHolder, R.id.bookingItemCardHolder,
                R.id.bookingItemStartHolder, R.id.bookingItemExpiryHolder, R.id.bookingItemCVVHolder})
            assertFalse(gone(form, holder));

        // Every value typed here fails its check. Done on the CVV field makes the form read that
        // last field.
        type(form, R.id.bookingItemPhoneEdit, "01632 960101");
        type(form, R.id.bookingItemCardEdit, "41111111111");
        type(form, R.id.bookingItemStartEdit, "13");
        type(form, R.id.bookingItemExpiryEdit, "12");
        type(form, R.id.bookingItemCVVEdit, "12");
        ((EditText) form.findViewById(R.id.bookingItemCVVEdit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The two arrays pair by index: each validity marker, when clicked, shows the error at the
        // same index.
        int[] valid = {R.id.bookingItemEmailValid, R.id.bookingItemPhoneValid, R.id.bookingItemCardValid,
                R.id.bookingItemStartValid, R.id.bookingItemExpiryValid, R.id.bookingItemCVVValid};
        String[] errors = {"Please enter a valid email address.", "Telephone number must contain digits only.", "Card number is incorrect.",
                "Start date is incorrect.", "Expiry date is incorrect.", "Please enter the CVV code."};
        for (int i = 0; i < valid.length; i++) {
            form.findViewById(valid[i]).performClick();
            assertEquals("Incorrect Information|" + errors[i] + "|Close", answer());
        }
        // Next reports only the first failing check, the email.
        formNext(form);
        assertEquals("Processing Error|Please enter a valid email address.|Close", answer());
        form.findViewById(R.id.bookingItemCVVInfo).performClick();
        assertTrue(answer().startsWith("CVV code|"));

        type(form, R.id.bookingItemEmailEdit, "ann@mail.example");
        type(form, R.id.bookingItemPhoneEdit, "01632960101");
        // Clearing the start date makes it acceptable, since it was not filled in before.
        type(form, R.id.bookingItemStartEdit, "");
        card(form, "30");
        form.findViewById(R.id.bookingItemLoyaltyButton).performClick();
        loyaltyCard("12345678");
        // The card check runs on the service, and the form shows its own loading layout meanwhile.
        waitFor(() -> gone(form, R.id.bookingDetailsLoadingLayout));
        assertEquals("12345678", text(form, R.id.bookingItemLoyaltyNumber));
        // Once a card is accepted, the loyalty button can no longer be clicked.
        assertFalse(form.findViewById(R.id.bookingItemLoyaltyButton).isClickable());

        // With the save tick left as it was, a successful Next writes the email and telephone to
        // the preferences.
        formNext(form);                                   // checkStatus, then the confirmation
        assertEquals(BookingConfirmation.class.getName(), started(form));
        assertEquals("ann@mail.example", prefs().getString("settingEmail", ""));   // saved details
        assertEquals("01632960101", prefs().getString("settingTelephone", ""));

        // The click switches saving off, so the new email below must not reach the preferences.
        form.findViewById(R.id.bookingDetailsSaveTick).performClick();   // details not to be saved
        type(form, R.id.bookingItemEmailEdit, "bo@mail.example");
        card(form, "30");
        String handle = app().chosenPerformance.getBookingHandle();
        // Releasing the hold on the service makes the form's status check fail on Next.
        call("release", "s=01&hdl=" + handle);   // the hold ends (as when it times out)
        formNext(form);
        assertEquals("ann@mail.example", prefs().getString("settingEmail", ""));
        assertEquals("Processing Error|Unable to check your tickets. Please try again.|Close", answer());
        // After the failed check, no confirmation page is started.
        assertNull(started(form));

        button(form, R.id.bookingDetailsButtonsBox, 0);   // Cancel, then "Cancel Tickets": the hold is let go and the page closes
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's texts are title, question, action button and Close.
        assertEquals("[Cancel Tickets, Would you like to cancel these tickets?, Cancel Tickets, Close]", texts(d.getWindow().getDecorView()).toString());
        ((View) d.findViewById(R.id.cardButtonGlyph).getParent()).performClick();
        assertTrue(form.isFinishing());
        // Cancel Tickets clears the handle and finishes the form.
        assertEquals("", app().chosenPerformance.getBookingHandle());
    }

    @Test
    public void confirmation() throws Exception {
        // A saved loyalty number is checked when the tickets page loads, so Member tickets are
        // available with no dialog.
        prefs().edit().putString("settingLoyalty", "12345678").putString("settingName", "Ann Lee").putString("settingEmail", "ann@mail.example").commit();
        PerformanceDetails page = tickets(eventDetails("HO0004"), LATE_LAUGHS_UNRESERVED);
        press(page, 0, 0, 1, 1);
        // Member is group 0, child 2 here, at £5.50.
        assertEquals(Arrays.asList("Member", "£5.50", "-", "1", "+"), press(page, 0, 2, 1, 1));   // the saved card is valid
        bookNow(page);
        BookingDetails form = next(page, BookingDetails.class);
        // The form checks only the format; the refusal for the old year comes later, from Place
        // Order.
        card(form, "20");   // expired: the form takes it, the card service will not
        formNext(form);
        BookingConfirmation confirm = next(form, BookingConfirmation.class);
        // The confirmation's date must match the text that the tickets page shows.
        assertEquals(Arrays.asList("Late Laughs", "Studio", "21:30", text(page, R.id.performanceDate)),
                texts(confirm.findViewById(R.id.confirmationMainInfo)));
        assertEquals(Arrays.asList("x 1", "Adult", "£8.00", "1 seat @ £8.00", "1 seat", "x 1", "Member", "£5.50", "1 seat @ £5.50", "1 seat"),
                texts(confirm.findViewById(R.id.confirmationTicketList)));
        // £8.00 + £5.50 = £13.50, plus a £1.35 fee makes £14.85. The seat line stays empty for
        // unallocated seating.
        assertEquals(Arrays.asList("2 tickets (2 seats)", "Your seats: ", "Ticket cost: £13.50", "Booking fee: £1.35", "Total cost: £14.85"),
                Arrays.asList(text(confirm, R.id.confirmationSummeryTickets), text(confirm, R.id.confirmationSummerySeats),
                        text(confirm, R.id.confirmationSummeryCost), text(confirm, R.id.confirmationSummeryBookingFee), text(confirm, R.id.confirmationSummeryTotal)));
        // The start date was never entered, so it reads N/A. The expiry shows as 12/20.
        assertEquals(Arrays.asList("12345678", "N/A", "12/20"),
                Arrays.asList(text(confirm, R.id.confirmationLoyaltyValue), text(confirm, R.id.confirmationStartValue), text(confirm, R.id.confirmationExpiryValue)));

        confirm.findViewById(R.id.confirmationNextButton).performClick();   // Place Order: refused
        waitFor(() -> gone(confirm, R.id.confirmationLoadingLayout));
        assertEquals("Processing Failed|We were unable to process your order.|Close", answer());
        assertNull(started(confirm));
        // A refused order leaves nothing stored, either in memory or in the preferences.
        assertTrue(app().BookingList.isEmpty());
        assertEquals("", prefs().getString("bookings", ""));
    }

    @Test
    public void booksEndToEnd() throws Exception {
        // ORBIT_3D has allocated seats, so the seat plan comes before the form, and its 3D bar
        // shows the glasses notice.
        PerformanceDetails page = tickets(eventDetails("HO0003"), ORBIT_3D);
        page.findViewById(R.id.performanceThreeDeeBar).performClick();
        assertEquals("3D Feature|3D glasses are handed out at the screen door and collected after the film.|Close", answer());
        press(page, 1, 0, 1, 2);
        bookNow(page);
        SeatPlan plan = next(page, SeatPlan.class);
        waitFor(() -> gone(plan, R.id.seatPlanLoadingLayout));
        // The seats the plan offered are kept to check later that the service has sold them.
        String[] seats = app().chosenPerformance.getMySeats();
        button(plan, R.id.seatPlanButtonsBox, 1);
        BookingDetails form = next(plan, BookingDetails.class);
        type(form, R.id.bookingItemNameEdit, "Ann Lee");
        type(form, R.id.bookingItemEmailEdit, "ann@mail.example");
        card(form, "30");
        formNext(form);
        // A controller is used for the confirmation so it can be paused while Place Order runs.
        ActivityController<BookingConfirmation> confirmControl = Robolectric.buildActivity(BookingConfirmation.class, shadowOf(form).getNextStartedActivity()).setup();
        BookingConfirmation confirm = confirmControl.get();
        assertFalse(gone(confirm, R.id.confirmationThreeDeeBar));
        assertEquals("Your seats: Row D seats 1,2", text(confirm, R.id.confirmationSummerySeats));
        // Total for 2 Standard tickets with the booking fee included.
        assertEquals("Total cost: £20.50", text(confirm, R.id.confirmationSummeryTotal));
        confirm.findViewById(R.id.confirmationNextButton).performClick();
        // Pausing while the order is processed must not give up the seats, unlike the seat plan's
        // plain pause.
        confirmControl.pause();   // switched away while the order is processed: the seats stay held
        assertNotEquals("", app().chosenPerformance.getBookingHandle());
        waitFor(() -> gone(confirm, R.id.confirmationLoadingLayout));

        next(confirm, BookingList.class);
        // The booking just completed is at index 0, and its audit value is the reference shown to
        // the user.
        String audit = app().BookingList.get(0).getAudit();
        String done = answer();
        assertTrue(done, done.startsWith("Booking Complete|") && done.contains("Booking reference: " + audit + "."));
        // The booking is saved in the preferences under bookings.
        assertTrue(prefs().getString("bookings", "").contains(audit));
        // The stand-in has sold the seats: another customer's two seats are found elsewhere.
        JSONObject other = call("reserveSeats", "s=01&p=" + ORBIT_3D + "&st=STD&q=2&c=SHOWTIME&v=3");
        assertTrue(Collections.disjoint(Arrays.asList(seats), Arrays.asList(other.getString("mySeats").split(","))));
        for (String id : seats) assertEquals('1', other.getString("seatMap").charAt(Integer.parseInt(id)));
    }

}
