/*
 * Robolectric tests of the booking rules on EventDateTime and BookingDetailItem, driven by static
 * helpers that other test classes reuse. performance builds one performance whose reply adds the
 * given fee settings to TICKETS. choose adds tickets, sets the seat type and recomputes the totals
 * and fee. fill completes the details form and returns the result of validateDetails. All amounts
 * are in pence.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static com.eltabex.commoncode.BookingTest.answer;
import static com.eltabex.commoncode.BookingTest.press;
import static com.eltabex.commoncode.EnumBookingDetailItemType.*;
import static org.junit.Assert.*;

import com.eltabex.commoncode.objects.BookingDetailItem;
import com.eltabex.commoncode.objects.CardTypes;
import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.SeatType;
import com.eltabex.commoncode.objects.TicketType;
import com.eltabex.commoncode.pages.PerformanceDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the booking screens rest on: ticket totals and booking fee, ticket choice, the details form, the order's args. */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {
    /**
     * Three ticket types over two seat types: Standard, with ADULT at 950 and MEMBER at 700 under
     * scheme MEM, and Sofa, with SOFA2 at 2200 holding two seats.
     */
    static final String TICKETS = "'tickets':{'ticket':["
            + "{'ticketCode':'ADULT','name':'Adult','seatCode':'STD','seatDescription':'Standard','price':'950'},"
            + "{'ticketCode':'MEMBER','name':'Member','seatCode':'STD','seatDescription':'Standard','price':'700','schemeCodes':'MEM'},"
            + "{'ticketCode':'SOFA2','name':'Sofa for two','seatCode':'SOFA','seatDescription':'Sofa','seatQuantity':'2','price':'2200'}]}";

    static EventDateTime performance(A1_Application app, String info) throws Exception {
        Event event = new Event(new JSONObject("{'code':'E1','title':'Orbit','rating':'15'}"), app);
        app.chosenEvent = event;
        EventDateTime perf = new EventDateTime(new JSONObject("{'code':'P9','time':'20300101200000','hall':'Screen 1'}"), event, app);
        // info must be bare comma-joined fields with no braces, since it is spliced before TICKETS
        // inside one object.
        perf.populatePerformance(new JSONObject("{" + info + "," + TICKETS + "}"), app);
        return perf;
    }

    static TicketType ticket(EventDateTime perf, String code) {
        for (SeatType type : perf.getSeatTypes())
            for (TicketType t : type.getTicketTypes()) if (t.getCode().equals(code)) return t;
        // An unknown code fails the test with the code as its message.
        throw new AssertionError(code);
    }

    /** Chooses n of a ticket type (its seat type becomes the booking's), totals and works out the fee. */
    static EventDateTime choose(EventDateTime perf, String code, int n, boolean member) {
        for (int i = 0; i < n; i++) ticket(perf, code).addTicket();
        perf.SeatingType = ticket(perf, code).getSeatCode();
        perf.refreshTickets(A1_Application.globalApplication(context()));
        perf.calculateBookingFee(member);
        // Every choose checks the invariant TotalPrice = TicketsPrice + TotalBookingFee.
        assertEquals(perf.TicketsPrice + perf.TotalBookingFee, perf.TotalPrice);
        return perf;
    }

    static int fee(String info, boolean member) throws Exception {
        // Always three adults at 950, 2850 in all, from a fresh app, so only info and member
        // change the result.
        return choose(performance(freshApp(), info), "ADULT", 3, member).TotalBookingFee;
    }

    @Test
    public void ticketTotalsAndBookingFee() throws Exception {
        EventDateTime perf = performance(freshApp(), "'bookingFee':'75','bookingFeeCap':'300'");
        assertEquals("SOFA", perf.getSeatTypes().get(0).getCode());   // seat types in description order: Sofa, Standard
        choose(perf, "ADULT", 2, false);
        choose(perf, "MEMBER", 1, false);
        // 2 x 950 + 700 = 2600, and three seats x 75 = 225, under the 300 cap. The ticket list has
        // one entry per chosen type, so two.
        assertEquals(Arrays.asList(3, 3, 2600, 225), Arrays.asList(perf.TotalTickets, perf.TotalSeats, perf.TicketsPrice, perf.TotalBookingFee));
        assertEquals(2, perf.getCurrentTicketList().size());
        choose(perf, "ADULT", 2, false);
        assertEquals(300, perf.TotalBookingFee);                        // 5 seats x 75, capped
        // needsPopulating drops the earlier choice, so the sofa totals below start from nothing.
        perf.needsPopulating();
        choose(perf, "SOFA2", 1, false);                                // the fee is per seat: a sofa ticket holds two
        assertEquals(Arrays.asList(1, 2, 2200, 150), Arrays.asList(perf.TotalTickets, perf.TotalSeats, perf.TicketsPrice, perf.TotalBookingFee));

        assertEquals(427, fee("'bookingFee':'15','bookingFeeCap':'1000','bookingFeeAsPerc':'1'", false));   // 15% of 28.50, floored
        // The same 427 is over a 400 cap, so the cap applies.
        assertEquals(400, fee("'bookingFee':'15','bookingFeeCap':'400','bookingFeeAsPerc':'1'", false));
        // neverApplyBookingFee removes the fee outright. omitBookingFeeForLoyalty removes it only
        // when choose is told member, and a member without that flag pays the normal 225.
        assertEquals(0, fee("'bookingFee':'75','bookingFeeCap':'300','neverApplyBookingFee':'1'", false));
        assertEquals(0, fee("'bookingFee':'75','bookingFeeCap':'300','omitBookingFeeForLoyalty':'1'", true));
        assertEquals(225, fee("'bookingFee':'75','bookingFeeCap':'300','omitBookingFeeForLoyalty':'1'", false));
        assertEquals(225, fee("'bookingFee':'75','bookingFeeCap':'300'", true));
        assertEquals(225, fee("'bookingFee':'75'", false));   // no cap sent: no cap
    }

    @Test
    public void ticketRules() throws Exception {
        // PerformanceDetails gets a cache date, a loyalty scheme named Club allowing one member
        // ticket, and a limit of three tickets per booking.
        A1_Application app = freshApp();
        app.setCacheDate(context());
        app.loyaltyName = "Club";
        app.loyaltyTickets = 1;
        app.chosenPerformance = performance(app, "'maxTickets':'3','bookingFee':'75','bookingFeeCap':'300'");
        PerformanceDetails page = Robolectric.buildActivity(PerformanceDetails.class).setup().get();

        press(page, 1, 1, 1, 1);
        assertEquals("Validation Error|You must have a valid Club to choose this ticket.|Close", answer());
        // Without a valid card the member ticket is refused. A valid card whose loyaltyCode is not
        // the ticket's scheme MEM is refused too.
        app.loyaltyValid = true;
        app.loyaltyCode = "GOLD";                                       // a card of another scheme
        assertEquals("0", press(page, 1, 1, 1, 1).get(3));
        assertEquals("Validation Error|You must have a valid Club to choose this ticket.|Close", answer());
        app.loyaltyCode = "MEM";
        // A second member ticket would exceed loyaltyTickets 1, so one is kept and the limit
        // dialog shows.
        assertEquals("1", press(page, 1, 1, 1, 2).get(3));
        assertEquals("Club|You can only add 1 Club tickets to one booking.|Close", answer());
        press(page, 1, 1, -1, 1);
        assertEquals("1", press(page, 1, 1, 1, 1).get(3));              // taking one off frees the member place
        // While Standard tickets are held, a press in the other seat type brings the Mixed Seating
        // dialog.
        press(page, 0, 0, 1, 1);
        assertEquals("Mixed Seating|You cannot mix different seat types in one booking.|Close", answer());
        // With the one member ticket, a third adult would make four, over maxTickets 3, so only
        // two adults are kept.
        assertEquals("2", press(page, 1, 0, 1, 3).get(3));
        assertEquals("Ticket Limit|You are only able to book 3  tickets per booking.|Close", answer());
        assertEquals("3", BookingTest.summary(page).get(1));
        press(page, 1, 0, -1, 2);
        press(page, 1, 1, -1, 1);
        assertEquals("1", press(page, 0, 0, 1, 1).get(3));              // nothing chosen: any seat type again
        assertEquals("", answer());
    }

    static BookingDetailItem item(A1_Application app, EnumBookingDetailItemType type, String value, String value2) {
        BookingDetailItem item = new BookingDetailItem(type, app, "", context());
        // The boolean picks the first or second part of a two-part field, such as month then year.
        // loyaltyValid is passed in because the Loyalty field's check depends on it.
        item.setValue(value, false, app.loyaltyValid);
        item.setValue(value2, true, app.loyaltyValid);
        return item;
    }

    @Test
    public void detailFields() throws Exception {
        A1_Application app = freshApp();
        // Each row is type, first value, second value, expected validity. The rows fix these
        // ranges: a telephone is optional but invalid with a space, and a card number takes 12 to
        // 20 digits. A start date is optional, but if given needs a two-digit month from 01 to 12
        // and a two-digit year. Expiry is required, the issue number is at most two digits, and
        // the CVV is three or four.
        Object[][] cases = {
                {Name, "", "", false}, {Name, "Ann Lee", "", true},
                {Email, "ann@mail", "", false}, {Email, "ann@mail.example", "", true},
                {Telephone, "", "", true}, {Telephone, "01632 960", "", false}, {Telephone, "01632960", "", true},
                {Loyalty, "", "", true}, {Loyalty, "12345678", "", false},
                {CardNumber, "41111111111", "", false}, {CardNumber, "411111111111", "", true},
                {CardNumber, "41111111111111111111", "", true}, {CardNumber, "411111111111111111111", "", false},
                {StartDate, "", "", true}, {StartDate, "13", "24", false}, {StartDate, "00", "24", false},
                {StartDate, "1", "24", false}, {StartDate, "01", "2", false}, {StartDate, "01", "24", true},
                {ExpDate, "", "", false}, {ExpDate, "12", "30", true},
                {IssueNo, "", "", true}, {IssueNo, "12", "", true}, {IssueNo, "123", "", false},
                {CVV, "12", "", false}, {CVV, "123", "", true}, {CVV, "1234", "", true}, {CVV, "12345", "", false}};
        for (Object[] c : cases)
            assertEquals(Arrays.toString(c), c[3], item(app, (EnumBookingDetailItemType) c[0], (String) c[1], (String) c[2]).getIsValid());
        app.loyaltyValid = true;
        assertTrue(item(app, Loyalty, "12345678", "").getIsValid());
        BookingDetailItem phone = item(app, Telephone, "", "");
        // needTelephone turns the empty telephone, valid above, into an invalid one.
        phone.needTelephone();
        assertFalse(phone.getIsValid());
    }

    static List<EnumBookingDetailItemType> fields(EventDateTime perf, A1_Application app) {
        // createDetailsList rebuilds BookingDetailsList from the current app settings on every
        // call.
        perf.createDetailsList(app, context());
        List<EnumBookingDetailItemType> types = new ArrayList<>();
        for (BookingDetailItem item : perf.BookingDetailsList) types.add(item.getType());
        return types;
    }

    /** Fills the form's fields (name, email, card, expiry 12/30, CVV; the rest blank); returns the error of validateDetails. */
    static String fill(EventDateTime perf, A1_Application app, String card) {
        for (BookingDetailItem item : perf.BookingDetailsList) {
            EnumBookingDetailItemType t = item.getType();
            // Fields not named here get empty strings, so optional ones such as StartDate and
            // IssueNo pass blank.
            item.setValue(t == Name ? "Ann Lee" : t == Email ? "ann@mail.example" : t == CardNumber ? card : t == ExpDate ? "12" : t == CVV ? "123" : "",
                    false, app.loyaltyValid);
            item.setValue(t == ExpDate ? "30" : "", true, app.loyaltyValid);
        }
        return perf.validateDetails(true, app, context());
    }

    @Test
    public void detailsListValidationAndCardTypes() throws Exception {
        A1_Application app = freshApp();
        EventDateTime perf = performance(app, "'bookingFee':'75','bookingFeeCap':'300'");
        app.cardTypes = new CardTypes();
        app.loyalty = true;
        app.certCode = "uk";
        // The two settings sets differ in the Loyalty, StartDate and IssueNo fields they bring.
        assertEquals(Arrays.asList(Name, Email, Telephone, Loyalty, CardNumber, StartDate, ExpDate, CVV), fields(perf, app));
        app.loyalty = false;
        app.certCode = "nz";
        app.cardTypes.CardMaestro = true;
        assertEquals(Arrays.asList(Name, Email, Telephone, CardNumber, ExpDate, IssueNo, CVV), fields(perf, app));
        app.useRedirect = true;
        // With useRedirect the card fields are left out.
        assertEquals(Arrays.asList(Name, Email, Telephone), fields(perf, app));
        assertFalse(perf.BookingDetailsList.get(2).getIsValid());       // the payment page needs a telephone

        app.useRedirect = false;
        app.cardTypes.CardMaestro = false;
        app.loyalty = true;
        app.certCode = "uk";
        fields(perf, app);
        // Nothing is filled yet, so the first field in the list, Name, supplies the message.
        assertEquals("Please enter the name on the card.", perf.validateDetails(true, app, context()));   // the first wrong field
        app.cardTypes.VisaPrefix = new String[] {"4"};
        app.cardTypes.MCPrefix = new String[] {"51", "55"};
        app.cardTypes.AmexPrefix = new String[] {"34", "37"};
        app.cardTypes.MaestroPrefix = new String[] {"5018", "4903"};
        assertEquals("", fill(perf, app, "4111111111111111"));
        // Values are URL-encoded, a space as %20 and @ as %40; the expiry month and year are
        // joined as 1230.
        assertEquals("&name=Ann%20Lee&email=ann%40mail.example&cc=4111111111111111&ct=VISA&ex=1230&cvv=123", perf.getFullBookingRequest());
        // A successful validation stores the entered name in the preferences as settingName.
        assertEquals("Ann Lee", prefs().getString("settingName", ""));
        // With Amex and Maestro not enabled, 371449635398431 and 6011000000000004 get an empty ct,
        // and 4903000000000000 falls back to Visa's single prefix 4.
        String[][] cards = {{"5500000000000004", "MASTERCARD"}, {"371449635398431", ""}, {"4903000000000000", "VISA"}, {"6011000000000004", ""}};
        for (String[] card : cards) {
            fill(perf, app, card[0]);
            assertTrue(card[0], perf.getFullBookingRequest().contains("&ct=" + card[1] + "&"));
        }
        // Enabling Amex and Maestro lets their prefixes count.
        app.cardTypes.CardAmex = true;
        app.cardTypes.CardMaestro = true;
        fill(perf, app, "371449635398431");
        assertTrue(perf.getFullBookingRequest().contains("&ct=AMEX&"));
        fill(perf, app, "4903000000000000");
        assertTrue(perf.getFullBookingRequest().contains("&ct=MAESTRO&"));   // Maestro's prefixes are tried before Visa's

        // Adding a MEMBER ticket while loyaltyValid is false makes validateDetails report the
        // member ticket even though the card itself passes. Here the message names the scheme
        // "Loyalty Card", as no loyaltyName was set.
        choose(perf, "MEMBER", 1, false);                               // a member ticket without a valid card
        assertEquals("You must have a valid Loyalty Card to choose this ticket.", fill(perf, app, "4111111111111111"));
    }

    @Test
    public void orderArgs() throws Exception {
        A1_Application app = freshApp();
        EventDateTime perf = performance(app, "'bookingFee':'75','bookingFeeCap':'300','omitBookingFeeForLoyalty':'1'");
        // The reservation's handle is what getPostArgs sends as hdl.
        perf.parseReservation(new JSONObject("{'handle':'H7F3A2','planCode':'P1','seatMap':'0011','mySeats':'2,3'}"));
        app.cardTypes = new CardTypes();
        app.cardTypes.VisaPrefix = new String[] {"4"};
        app.certCode = "ie";
        perf.createDetailsList(app, context());
        fill(perf, app, "4111111111111111");
        choose(perf, "ADULT", 2, false);
        choose(perf, "MEMBER", 1, false);
        // pay 2825 is the tickets' 2600 plus the fee of 225. tix gives code, seat code and count
        // for each chosen type, joined by /. The first argument, 01, becomes s. With false the
        // string ends platform=2, and with true, below, platform=4.
        assertEquals("s=01&p=P9&hdl=H7F3A2&name=Ann%20Lee&email=ann%40mail.example&cc=4111111111111111&ct=VISA&ex=1230&cvv=123"
                + "&pay=2825&fee=225&tix=ADULT,STD,2/MEMBER,STD,1&nofee=1&platform=2", perf.getPostArgs("01", false));
        perf.needsPopulating();
        // Two sofa tickets cost 2 x 2200 = 4400, and four seats x 75 make a fee of 300, exactly
        // the cap, so pay is 4700.
        choose(perf, "SOFA2", 2, false);
        assertTrue(perf.getPostArgs("01", true).endsWith("&pay=4700&fee=300&tix=SOFA2,SOFA,4&nofee=1&platform=4"));
    }
}
