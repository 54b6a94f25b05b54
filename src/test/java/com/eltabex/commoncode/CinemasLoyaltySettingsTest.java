/*
 * Covers choosing a cinema, the loyalty card, the settings screen and the upgrade of a
 * first-version install, all through the real activities under Robolectric. Each test resets the
 * app and starts the service beforehand, then stops the service afterwards, so no state carries
 * from one test to the next. The helpers dialog(), pressText() and find() locate controls by the
 * text they show and click the nearest clickable ancestor, so the tests need few view ids.
 * riversideHome() seeds preferences to skip first-run setup, and enterCard() drives the loyalty
 * entry dialog. Assertions then read preferences, started intents and the texts on screen.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltabex.commoncode.pages.BookingList;
import com.eltabex.commoncode.pages.CinemasList;
import com.eltabex.commoncode.pages.LoyaltyCard;
import com.eltabex.commoncode.pages.MainPage;
import com.eltabex.commoncode.pages.Settings;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;

/** Cinemas, loyalty card, settings and the upgrade from the first version, through the real screens against the ticketing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CinemasLoyaltySettingsTest {

    /**
     * resetApp runs before startService, so each test begins with both the app state and the
     * service fresh.
     */
    @Before
    public void fresh() throws Exception {
        resetApp();
        startService();
    }

    /**
     * Stops the service after every test, matching the start in fresh().
     */
    @After
    public void stop() {
        stopService();
    }

    /** The latest dialog, once it shows. */
    static Dialog dialog() throws InterruptedException {
        // Polls until the latest dialog exists and is showing; a dialog from an earlier step that
        // is still showing satisfies the wait at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Presses the clickable view holding the visible text. */
    static void pressText(View root, String text) {
        // The assertion names the missing text, so a failure points at the label that was not
        // found.
        View view = find(root, text);
        assertNotNull("no " + text, view);
        while (!view.isClickable()) view = (View) view.getParent();
        // performClick returns true only when a click listener handled the click, so the assert
        // also checks that something reacted.
        assertTrue(view.performClick());
    }

    private static View find(View view, String text) {
        // Hidden subtrees are skipped entirely, so text on a view that is not visible is never
        // matched; the search is depth-first and returns the first match in child order.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }


    /** First run: the no-cinema message leads to the list; a site's dialog adds its phone, shows the map or
     *  website, and choosing it reloads the main page for it. */
    @Test
    public void chooseCinemaOnFirstRun() throws Exception {
        // A launch with no stored site first shows the no-cinema message, which leads to the list.
        Activity main = launch();
        Dialog message = dialog();
        assertTrue(shown(message).contains("Please choose your local cinema from the list."));
        pressText(message.getWindow().getDecorView(), "Select your cinema");
        CinemasList cinemas = next(main, CinemasList.class);
        ListView list = cinemas.findViewById(R.id.cinemasList);
        // Four cinemas are listed, and row 2 shows name, address lines, phone and website as
        // separate texts.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(List.of("Hilltop Picturehouse", "22 Hill Road", "Uptown UT2 2BB", "Tel: 01632960202", "www.hilltop-pictures.example"),
                texts(list.getAdapter().getView(2, null, list)));

        // Position 3 is Harbour Lights, which has no map coordinates, so its dialog offers no Map
        // option.
        list.performItemClick(null, 3, 0);
        assertEquals("Harbour Lights|Select|Save to Contacts|Website", shown(dialog()));   // Harbour has no map coordinates
        list.performItemClick(null, 2, 0);
        pressText(dialog().getWindow().getDecorView(), "Save to Contacts");
        // Save to Contacts starts an insert intent carrying the cinema's name and phone number.
        Intent contact = shadowOf(cinemas).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("Hilltop Picturehouse", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("01632960202", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        list.performItemClick(null, 2, 0);
        pressText(dialog().getWindow().getDecorView(), "Website");
        assertEquals("http://www.hilltop-pictures.example", shadowOf(cinemas).getNextStartedActivity().getDataString());

        // With GPS enabled and a last known location, Map gives directions from that point to the
        // cinema's coordinates and name.
        ShadowLocationManager gps = shadowOf(cinemas.getSystemService(LocationManager.class));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.1);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        list.performItemClick(null, 1, 0);
        pressText(dialog().getWindow().getDecorView(), "Map");
        assertEquals("https://maps.google.com/maps?f=d&saddr=51.5,-0.1&daddr=51.5072,-0.1276(Riverside Cinema)",
                shadowOf(cinemas).getNextStartedActivity().getDataString());
        // Once the provider is removed, Map falls back to a plain query on the cinema's
        // coordinates.
        gps.removeProvider(LocationManager.GPS_PROVIDER);
        list.performItemClick(null, 1, 0);
        pressText(dialog().getWindow().getDecorView(), "Map");
        assertEquals("https://maps.google.com?q=51.5072,-0.1276", shadowOf(cinemas).getNextStartedActivity().getDataString());

        list.performItemClick(null, 1, 0);
        // Select starts a new MainPage for the chosen site, whose nav bar shows the short name
        // once loading ends.
        pressText(dialog().getWindow().getDecorView(), "Select");
        MainPage home = next(cinemas, MainPage.class);
        waitFor(() -> gone(home, R.id.mainLoadingLayout));
        assertEquals("Riverside", text(home, R.id.mainNavBarText));
        List<String> menu = texts(home.getWindow().getDecorView());
        assertTrue(menu.toString(), menu.containsAll(List.of("Riverside Rewards", "Event Cinema", "www.riverside-cinema.example")));
    }

    /** The main page of a user who chose Riverside before, its downloads done. */
    static Activity riversideHome() throws Exception {
        // hasMigrated skips the upgrade path, and commit writes the values synchronously so the
        // launch that follows reads them.
        prefs().edit().putBoolean("hasMigrated", true).putString("currentSite", "01")
                .putString("currentSiteName", "Riverside Cinema").putString("currentSiteShortName", "Riverside").putString("currentSiteWeb", "www.riverside-cinema.example").commit();
        Activity main = launch();
        waitFor(() -> gone(main, R.id.mainLoadingLayout));
        return main;
    }

    /** Opens the card dialog, types the number and saves it. */
    static void enterCard(LoyaltyCard page, String number) throws Exception {
        // Tapping the barcode area opens the entry dialog; after Save, the wait covers the check
        // made against the service.
        page.findViewById(R.id.loyaltyBarcodeLayout).performClick();
        View entry = dialog().getWindow().getDecorView();
        ((EditText) entry.findViewById(R.id.cardLoyaltyEdit)).setText(number);
        pressText(entry, "Save");
        waitFor(() -> gone(page, R.id.loyaltyLoadingLayout));
    }

    /** A wrong length and an unknown number get their messages; a known one shows points, value and barcode; clearing removes it. */
    @Test
    public void loyaltyCard() throws Exception {
        Activity main = riversideHome();
        pressText(main.getWindow().getDecorView(), "Riverside Rewards");
        LoyaltyCard page = next(main, LoyaltyCard.class);
        assertEquals(List.of("Riverside Rewards", "Click here to add your Riverside Rewards"), texts(page.findViewById(R.id.loyaltyMainContent)));

        // "1234" fails the 8-digit length check before any lookup, while "11112222" has the right
        // length but the service does not recognise it.
        enterCard(page, "1234");
        assertEquals("Save Error|Riverside Rewards number must be 8 digits long.|Close", shown(dialog()));
        pressText(dialog().getWindow().getDecorView(), "Close");
        enterCard(page, "11112222");
        assertEquals("Validation Error|Card number 11112222 is not recognised.|Close", shown(dialog()));
        pressText(dialog().getWindow().getDecorView(), "Close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A recognised number shows the points balance and value, with the number itself as the
        // last text under the barcode image.
        enterCard(page, "12345678");
        List<String> card = texts(page.findViewById(R.id.loyaltyMainContent));
        assertEquals(List.of("Riverside Rewards", "Edit your Riverside Rewards", "Points balance", "120", "Points value", "£6.00"), card.subList(0, 6));
        assertEquals("12345678", card.get(card.size() - 1));
        ImageView barcode = page.findViewById(R.id.loyaltyBarcodeImage);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertNotNull(barcode.getDrawable());
        // The accepted number is stored under settingLoyalty.
        assertEquals("12345678", prefs().getString("settingLoyalty", ""));

        // Saving an empty entry removes the card: the stored value becomes the empty string, and
        // the "x" default proves the key still exists.
        enterCard(page, "");
        assertEquals(List.of("Riverside Rewards", "Click here to add your Riverside Rewards"), texts(page.findViewById(R.id.loyaltyMainContent)));
        assertEquals("", prefs().getString("settingLoyalty", "x"));
    }

    /** Stored details with their checks, loyalty, analytics opt-out, privacy, version, change cinema, and the three clears. */
    @Test
    public void settings() throws Exception {
        Activity main = riversideHome();
        pressText(main.getWindow().getDecorView(), "Settings");
        Settings page = next(main, Settings.class);
        View screen = page.getWindow().getDecorView();
        List<String> shown = texts(screen);
        assertTrue(shown.toString(), shown.containsAll(List.of("Riverside Cinema", "Riverside Rewards", "Add your Riverside Rewards", "Opt Out", "Version 1.0")));

        EditText name = page.findViewById(R.id.settingsNameEdit), email = page.findViewById(R.id.settingsEmailEdit),
                phone = page.findViewById(R.id.settingsPhoneEdit);
        // Fields are saved when focus leaves them. The name is kept, but the malformed email and
        // the short phone number are not saved.
        name.requestFocus();
        name.setText("Ann Lee");
        email.requestFocus();
        email.setText("ann@example");
        phone.requestFocus();
        phone.setText("01632 960");
        name.requestFocus();
        assertEquals("Ann Lee", prefs().getString("settingName", ""));
        assertEquals("", prefs().getString("settingEmail", ""));
        assertEquals("", prefs().getString("settingTelephone", ""));
        // An invalid field's glyph becomes clickable and explains the problem in a dialog.
        assertTrue(page.findViewById(R.id.settingsEmailGlyph).performClick());
        assertEquals("Email address|Please enter a valid email address.|Close", shown(dialog()));
        pressText(dialog().getWindow().getDecorView(), "Close");
        assertTrue(page.findViewById(R.id.settingsPhoneGlyph).performClick());
        assertTrue(shown(dialog()).contains("Telephone"));
        pressText(dialog().getWindow().getDecorView(), "Close");
        // After the corrected values lose focus they are saved, and the email glyph stops being
        // clickable.
        email.setText("ann@example.com");
        phone.setText("01632960");
        email.requestFocus();
        phone.requestFocus();
        name.requestFocus();
        assertEquals("ann@example.com", prefs().getString("settingEmail", ""));
        assertEquals("01632960", prefs().getString("settingTelephone", ""));
        assertFalse(page.findViewById(R.id.settingsEmailGlyph).isClickable());

        pressText(screen, "Add your Riverside Rewards");
        assertEquals(LoyaltyCard.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Opt Out sets the Google Analytics app opt-out and the noAnalytics preference, and the
        // button then reads Opt In.
        pressText(screen, "Opt Out");
        assertTrue(GoogleAnalytics.getInstance(page).getAppOptOut());
        assertTrue(prefs().getBoolean("noAnalytics", false));
        pressText(screen, "Opt In");
        assertFalse(GoogleAnalytics.getInstance(page).getAppOptOut());
        pressText(screen, "Privacy Policy");
        assertEquals("http://www.riverside-cinema.example/privacy", shadowOf(page).getNextStartedActivity().getDataString());

        // The loyalty number is set only in memory, so the check below shows that Clear Your
        // Details also clears the in-memory value.
        A1_Application.globalApplication(page).loyaltyNumber = "12345678";
        pressText(screen, "Clear Your Details");
        pressText(dialog().getWindow().getDecorView(), "Yes, delete");
        assertEquals("", name.getText().toString());
        assertTrue(texts(screen).contains("Add your Riverside Rewards"));
        assertEquals("", prefs().getString("settingEmail", "x"));
        // One stored booking is seeded so that Clear Your Bookings has something to empty, leaving
        // "[]".
        prefs().edit().putString("bookings", "[{\"Audit\":\"1\"}]").commit();
        pressText(screen, "Clear Your Bookings");
        pressText(dialog().getWindow().getDecorView(), "Yes, delete");
        assertEquals("[]", prefs().getString("bookings", ""));

        pressText(screen, "Click here to change");
        CinemasList cinemas = next(page, CinemasList.class);
        ((ListView) cinemas.findViewById(R.id.cinemasList)).performItemClick(null, 2, 0);
        pressText(dialog().getWindow().getDecorView(), "Select");
        MainPage home = next(cinemas, MainPage.class);
        waitFor(() -> gone(home, R.id.mainLoadingLayout));
        assertEquals("Hilltop", text(home, R.id.mainNavBarText));
        assertTrue(texts(home.getWindow().getDecorView()).contains("Hilltop Card"));

        pressText(home.getWindow().getDecorView(), "Settings");
        page = next(home, Settings.class);
        TextView cinema = page.findViewById(R.id.settingCinemaName);
        assertEquals("Hilltop Picturehouse", cinema.getText().toString());
        pressText(page.getWindow().getDecorView(), "Clear Cinema Cache");
        pressText(dialog().getWindow().getDecorView(), "Yes, delete");
        // Clearing the cache empties the shown cinema name, sets cacheDate to 0 and leaves
        // cinemaCache as an empty string.
        assertEquals("", cinema.getText().toString());
        assertEquals(0, prefs().getLong("cacheDate", -1));
        assertEquals("", prefs().getString("cinemaCache", "x"));
    }

    /** A first-version install's site, details, options and bookings appear in the new screens. */
    @Test
    public void upgradeFromFirstVersion() throws Exception {
        // Robolectric's application start already stored the new version's keys: begin from the first version's alone.
        prefs().edit().clear().putString("chosencinemacode", "02").putString("chosencinemaname", "Hilltop Picturehouse")
                .putString("chosencinemaweb", "www.hilltop-pictures.example").putString("settingname", "Ann Lee")
                .putString("settingemail", "ann@example.com").putString("settingtelephone", "01632960")
                .putString("settingloyalty", "12345678").putBoolean("googleOptOut", true).putBoolean("useloyalty", true)
                .putString("savedbookings", "[" + LEGACY_LATE + "," + LEGACY_EARLY + "]").commit();
        // On launch, the first-version keys are carried into the new ones, including the analytics
        // opt-out.
        Activity main = launch();
        waitFor(() -> gone(main, R.id.mainLoadingLayout));
        assertTrue(GoogleAnalytics.getInstance(main).getAppOptOut());
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(List.of("Hilltop Card", "www.hilltop-pictures.example")));

        pressText(main.getWindow().getDecorView(), "Settings");
        Settings settings = next(main, Settings.class);
        // Every first-version value shows on the new settings page, and Opt In confirms that the
        // stored opt-out was applied.
        assertTrue(texts(settings.getWindow().getDecorView()).containsAll(
                List.of("Ann Lee", "ann@example.com", "01632960", "12345678", "Hilltop Picturehouse", "Opt In")));

        pressText(main.getWindow().getDecorView(), "My Bookings");
        Activity bookings = next(main, BookingList.class);
        ListView list = bookings.findViewById(R.id.bookingsList);
        // The count of 3 covers the two bookings in rows 1 and 2; the earlier show comes first
        // even though it was stored second, so bookings are ordered by show time.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Orbit 3D", texts(list.getAdapter().getView(1, null, list)).get(0));
        assertEquals("The Long Night", texts(list.getAdapter().getView(2, null, list)).get(0));
    }

    /**
     * A first-version booking record, with the show time stored as a 14-digit string.
     */
    static final String LEGACY_EARLY = "{\"title\":\"Orbit 3D\",\"seats\":\"2 seats - C5, C6\",\"quantity\":\"2\",\"showDateTime\":\"20300105180000\","
            + "\"bookingDateTime\":\"01/01/2030 10:00\",\"bookingInfo\":\"Orbit 3D\",\"siteName\":\"Hilltop Picturehouse\",\"pointsEarned\":0,"
            + "\"barcode\":\"\",\"auditRef\":\"4711\",\"imgUrl\":\"\",\"runTime\":110}";
    /**
     * Differs from LEGACY_EARLY only in title, show date and audit reference, so the two bookings
     * stay distinct and this one falls later.
     */
    static final String LEGACY_LATE = LEGACY_EARLY.replace("Orbit 3D", "The Long Night").replace("20300105", "20300212").replace("4711", "4712");
}
