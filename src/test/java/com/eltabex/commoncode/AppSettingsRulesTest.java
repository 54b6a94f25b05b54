/*
 * Robolectric tests of A1_Application's settings rules. Each builds the singleton from
 * SharedPreferences written just before and cleared through resetApp, so nothing carries over from
 * an earlier test. CIRCUIT is a two-site list in the single-quoted JSON form that org.json
 * accepts. Assertions check both the in-memory fields and what was written back to the "Prefs"
 * preferences.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;

import com.eltabex.commoncode.objects.Parsers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Locale;

/** Rules under cinemas, loyalty, settings and the upgrade: chooseCinema and the reload, parseLoyalty, clearCaches, setCurrency, the migration. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsRulesTest {

    /**
     * Site 01 is bookable and has a currency; site 02 has booking off and a siteAlert, so choosing
     * it shows those fields change.
     */
    static final String CIRCUIT = "{'eltaBex':{'termsCopy':'Group terms','mcprefix':'5','visaprefix':'4','sites':{'site':["
            + "{'code':'01','name':'Riverside Cinema','shortName':'Riverside','webSite':'www.riverside.example','bookingEnabled':'1','currencyCode':'GBP'},"
            + "{'code':'02','name':'Hilltop Picturehouse','shortName':'Hilltop','webSite':'www.hilltop.example','bookingEnabled':'0','siteAlert':'Closed'}]}}}";

    /** The app as built at start, from the stored preferences of a user who chose site 01. */
    static A1_Application riversideApp() throws Exception {
        // hasMigrated true skips the legacy-bookings migration, which
        // migrationMergesLegacyBookingsOnce tests on its own. commit writes synchronously, so the
        // values are stored before the app is rebuilt.
        prefs().edit().putBoolean("hasMigrated", true).putString("currentSite", "01").commit();
        resetApp();
        return A1_Application.globalApplication(context());
    }

    @Test
    public void chooseCinemaStoresTheSite() throws Exception {
        A1_Application app = riversideApp();
        assertTrue(Parsers.ParseCinemas(CIRCUIT, app, context()));
        // Index 1 is the Hilltop entry, as the assertion below shows. chooseCinema copies it into
        // the current-site fields and into the preferences.
        app.chosenCinema = app.cinemaList.get(1);
        app.chooseCinema(context());
        // bookingEnabled '0' reads as false, and siteAlert carries over as given.
        assertEquals("02 Hilltop Picturehouse Hilltop www.hilltop.example false Closed", app.getCurrentSite() + " " + app.getCurrentSiteName()
                + " " + app.getCurrentSiteShortName() + " " + app.getCurrentWebsite() + " " + app.bookingEnabled + " " + app.siteAlert);
        assertEquals("02", prefs().getString("currentSite", ""));
        assertEquals("Hilltop", prefs().getString("currentSiteShortName", ""));
    }

    @Test
    public void parseLoyaltyKeepsOldValuesOnErrorAndMissingValue() throws Exception {
        A1_Application app = riversideApp();
        // value '12.75' is stored as 12, keeping only the whole units. An empty resultText marks
        // the card valid and stamps loyaltyUpdated with the current time.
        app.parseLoyalty(new JSONObject("{'resultText':'','points':'120','value':'12.75','barcodeNumber':'555','schemeCode':'MEM'}"));
        assertEquals("true 120 12 555 MEM", app.loyaltyValid + " " + app.loyaltyBalance + " " + app.loyaltyValue + " " + app.loyaltyBarcodeNumber + " " + app.loyaltyCode);
        assertTrue(System.currentTimeMillis() - app.loyaltyUpdated.getTime() < 60000);
        // A non-empty resultText marks the card invalid and keeps the message. The points and
        // value from the earlier reply stay, even though this reply sends points 9.
        app.parseLoyalty(new JSONObject("{'resultText':'Card number 1 is not recognised.','points':'9'}"));
        assertEquals("false Card number 1 is not recognised. 120 12", app.loyaltyValid + " " + app.loyaltyError + " " + app.loyaltyBalance + " " + app.loyaltyValue);
        // An empty resultText clears the error and makes the card valid again. The new points 130
        // are taken, while the missing value leaves the old 12.
        app.parseLoyalty(new JSONObject("{'resultText':'','points':'130'}"));
        assertEquals("true  130 12", app.loyaltyValid + " " + app.loyaltyError + " " + app.loyaltyBalance + " " + app.loyaltyValue);
    }

    @Test
    public void clearCachesForgetsTheSiteOnlyWhenMultiSite() throws Exception {
        A1_Application app = riversideApp();
        // With more than one site, clearCaches forgets the chosen site as well as the cinema list
        // and cache date, both in memory and in the preferences.
        Parsers.ParseCinemas(CIRCUIT, app, context());
        app.setCacheDate(context());
        app.clearCaches(context());
        assertEquals("", app.getCurrentSite());
        assertEquals(0, app.getCacheDate().getTime());
        assertTrue(app.cinemaList.isEmpty());
        assertEquals("", prefs().getString("cinemaCache", "x"));
        assertEquals(0, prefs().getLong("cacheDate", -1));

        app = riversideApp();
        // SINGLESITE is set through reflection. With it true, the chosen site 01 survives
        // clearCaches while the cache date still drops to 0.
        Field single = A1_Application.class.getDeclaredField("SINGLESITE");
        single.setAccessible(true);
        single.set(app, true);
        app.clearCaches(context());
        assertEquals("01", app.getCurrentSite());
        assertEquals(0, app.getCacheDate().getTime());
    }

    @Test
    public void setCurrencyBySymbolCodeWithTheLocalesSeparator() throws Exception {
        A1_Application app = riversideApp();
        // Locale.setDefault is global to the JVM, so the original is put back in finally for the
        // tests that follow.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            app.setCurrency("EUR");
            // The German locale gives a comma as decimal delimiter and a colon as time separator;
            // the symbol comes from the currency code, not from the locale.
            assertEquals("€ , :", app.getUnitCurrency() + " " + app.getUnitCurrencyDelim() + " " + app.getUnitTimeSeperator());
            Locale.setDefault(Locale.UK);
            app.setCurrency("GBP");
            assertEquals("£ .", app.getUnitCurrency() + " " + app.getUnitCurrencyDelim());
            // An empty code leaves the previous symbol, £, in place.
            app.setCurrency("");
            assertEquals("£", app.getUnitCurrency());
            app.setCurrency("USD");
            assertEquals("$", app.getUnitCurrency());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void migrationMergesLegacyBookingsOnce() throws Exception {
        // Builds a stored booking from LEGACY_EARLY with a different title and day and capitalised
        // key names, then clears the preferences so the migration runs. Together with the two
        // saved legacy bookings the app ends with three. Rebuilding the app without clearing the
        // preferences still gives three, so the merge does not run twice.
        String stored = "[" + CinemasLoyaltySettingsTest.LEGACY_EARLY.replace("Orbit 3D", "Kept").replace("20300105", "20300110")
                .replace("title", "Title").replace("showDateTime", "ShowDateTime") + "]";
        prefs().edit().clear().putString("bookings", stored).putString("savedbookings",
                "[" + CinemasLoyaltySettingsTest.LEGACY_LATE + "," + CinemasLoyaltySettingsTest.LEGACY_EARLY + "]").commit();
        resetApp();
        A1_Application app = A1_Application.globalApplication(context());
        assertEquals(3, app.BookingList.size());
        resetApp();
        assertEquals(3, A1_Application.globalApplication(context()).BookingList.size());
    }
}
