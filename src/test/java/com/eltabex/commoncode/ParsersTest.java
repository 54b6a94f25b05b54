/*
 * Unit tests of the static Parsers helpers against JSON text. They cover single values with their
 * defaults, the circuit reply that sets up the current site and caches itself, and the schedule
 * reply that fills the application's event lists. Each test rebuilds the application with
 * freshApp, and the parsers write their results into its fields, which createMenuEvents then
 * reads.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.rawDay;
import static org.junit.Assert.*;

import android.content.Context;

import com.eltabex.commoncode.objects.Parsers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply rules the main page rests on: values, the circuit, the schedule's event classes, menu events. */
@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    private Context context;
    private A1_Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        context = AppTestSupport.context();
        app = A1_Application.globalApplication(context);
    }

    /**
     * Builds one schedule event as JSON, with one dates entry per day offset and one performance
     * per entry. The performance code is the event code plus the offset, and its time is that day
     * at 23:59:00; for example event("M2", "Film", "", 10) gives performance code M210. flags is
     * raw JSON placed before dates and must end with a comma.
     */
    private static String event(String code, String cls, String flags, int... days) {
        StringBuilder dates = new StringBuilder();
        for (int d : days)
            dates.append(dates.length() > 0 ? "," : "").append("{\"@attributes\":{\"date\":\"").append(rawDay(d))
                    .append("\"},\"performances\":{\"performance\":{\"code\":\"").append(code).append(d)
                    .append("\",\"time\":\"").append(rawDay(d)).append("235900\"}}}");
        return "{\"code\":\"" + code + "\",\"title\":\"" + code + "\",\"eventClassName\":\"" + cls + "\"," + flags
                + "\"dates\":{\"date\":[" + dates + "]}}";
    }

    @Test
    public void valuesAreCleanedAndDefaulted() throws Exception {
        JSONObject obj = new JSONObject("{\"s\":\"A &amp; B<br/><br/><b>C</b>\",\"e\":\"\",\"t\":\"true\",\"one\":1,"
                + "\"f\":\"12.5\",\"single\":{\"site\":{\"code\":\"X\"}},\"many\":{\"site\":[{\"code\":\"X\"},{\"code\":\"Y\"}]}}");
        // Entities are decoded, tags dropped and the double line break becomes one newline; an
        // empty string falls back to the default as if the key were absent.
        assertEquals("A & B\nC", Parsers.getStringValue(obj, "s", "d"));
        assertEquals("d", Parsers.getStringValue(obj, "e", "d"));
        // The string "true" gives false, the number 1 gives true, a missing key gives false
        // despite the default true, and an empty string keeps the default.
        assertFalse(Parsers.getBoolValue(obj, "t", true));
        assertTrue(Parsers.getBoolValue(obj, "one", false));
        assertFalse(Parsers.getBoolValue(obj, "missing", true));
        assertTrue(Parsers.getBoolValue(obj, "e", true));
        // "12.5" is not read as a whole number, so the default 7 comes back.
        assertEquals(7, Parsers.getIntValue(obj, "f", 7));
        // A lone object under the inner key is wrapped into a one-element array, a list stays a
        // list, and a missing outer key gives null rather than an empty array.
        assertEquals(1, Parsers.getNestedArray(obj, "single", "site").length());
        assertEquals(2, Parsers.getNestedArray(obj, "many", "site").length());
        assertNull(Parsers.getNestedArray(obj, "none", "site"));
    }

    @Test
    public void circuitAppliesTheCurrentSiteOnlyAndCachesGoodReplies() throws Exception {
        // currentSite is stored before the application is rebuilt, so ParseCinemas applies site
        // B's settings and ignores site A's, such as its useRedirect.
        context.getSharedPreferences("Prefs", 0).edit().putString("currentSite", "B").commit();
        AppTestSupport.freshApp();
        // freshApp makes a new application, so the field is fetched again to read the one the
        // parser fills.
        app = A1_Application.globalApplication(context);
        String circuit = "{\"eltaBex\":{\"loyalty\":\"1\",\"amexAllowed\":\"1\",\"amexprefix\":\"34%2C37\",\"termsCopy\":\"T\","
                + "\"sites\":{\"site\":[{\"code\":\"A\",\"useRedirect\":\"1\",\"loyaltyName\":\"A Club\"},"
                + "{\"code\":\"B\",\"currencyCode\":\"GBP\",\"loyaltyName\":\"B Club\",\"termsOverride\":\"B terms\",\"countryCode\":\"UK\","
                + "\"specials\":{\"special\":[{\"@attributes\":{\"name\":\"S1\"},\"filter\":\"\"},{\"@attributes\":{\"name\":\"S2\"},\"filter\":\"A,B\"}]}}]}}}";
        assertTrue(Parsers.ParseCinemas(circuit, app, context));
        assertEquals(2, app.cinemaList.size());
        assertEquals("B Club", app.loyaltyName);
        assertFalse(app.useRedirect);
        assertEquals("B terms", app.termsCopy);
        // countryCode UK is kept lower-cased as the certificate code, and currency GBP maps to the
        // pound sign.
        assertEquals("uk", app.certCode);
        assertEquals("£", app.getUnitCurrency());
        // Of the two specials, only one is expected to be kept for site B.
        assertEquals(1, app.specialsList.size());
        assertEquals("Visa, Mastercard, Amex.", app.cardTypes.CardError);
        // A reply that parses is cached verbatim; the two failing replies below return false and
        // leave that cache untouched.
        assertEquals(circuit, context.getSharedPreferences("Prefs", 0).getString("cinemaCache", ""));

        assertFalse(Parsers.ParseCinemas("{\"other\":{}}", app, context));
        assertFalse(Parsers.ParseCinemas("", app, context));
        assertEquals(circuit, context.getSharedPreferences("Prefs", 0).getString("cinemaCache", ""));
    }

    @Test
    public void scheduleSortsEventsIntoTheirClassesAndKeepsTheCustomEventApart() throws Exception {
        // With eventCinema on, events whose class is in movieIds go to movieList and the others,
        // here L1 of class Opera, go to liveList.
        app.eventCinema = true;
        app.movieIds = "Film";
        app.highlightEventCode = "M1";
        String schedule = "{\"eltaBex\":{\"events\":{\"event\":["
                + event("M1", "Film", "\"bannerExists\":\"1\",", 3, 0) + ","
                + event("M2", "Film", "\"bannerExists\":\"1\",\"showCase\":\"1\",", 10) + ","
                + event("L1", "Opera", "\"bannerExists\":\"1\",\"showCase\":\"1\",", 3) + ","
                + event(app.getCUSTOMEVENT(), "Film", "", 1) + "]},"
                + "\"comingSoon\":{\"event\":{\"code\":\"C1\",\"title\":\"Soon\"}},"
                + "\"customer\":{\"points\":\"40\",\"value\":\"12.75\"}}}";
        assertTrue(Parsers.ParseSchedule(schedule, app, context));
        // The custom event shares class Film but is held apart in customEvent, which leaves only
        // M1 and M2 in movieList.
        assertEquals(app.getCUSTOMEVENT(), app.customEvent.getCode());
        assertEquals(2, app.movieList.size());
        assertEquals(1, app.liveList.size());
        assertEquals(1, app.comingSoonList.size());
        assertTrue(app.loyaltyValid);
        // The customer value 12.75 is held as the whole number 12.
        assertEquals(12, app.loyaltyValue);

        app.createMenuEvents();
        // The three events with bannerExists become menu events, and M1 leads though it lacks
        // showCase, as it matches highlightEventCode.
        assertEquals(3, app.menuEvents.size());
        assertEquals("M1", app.menuEvents.get(0).getCode());
    }
}
