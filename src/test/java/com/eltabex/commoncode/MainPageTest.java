/*
 * Robolectric tests of the launcher activity MainPage. They cover four cases: starting with no
 * service and nothing stored, building the menu from a live reply for site 01, reporting a stored
 * loyalty card the service refuses, and falling back to the cached circuit reply when a refresh
 * fails. Every test begins from freshApp in setUp, and tearDown stops the service after each one.
 */
package com.eltabex.commoncode;

import static com.eltabex.commoncode.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.pages.LoyaltyCard;
import com.eltabex.commoncode.pages.MainPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start and offline: the launcher's MainPage against the ticketing stand-in (the first run's cinema choice is tested with the cinemas). */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    @Before
    public void setUp() throws Exception {
        freshApp();
    }

    @After
    public void tearDown() {
        stopService();
    }

    @Test
    public void startWithoutServiceSaysNothingIsStored() throws Exception {
        // No service is started, so the first load fails and the one dialog must carry both the
        // fetch error and the note that nothing is stored to fall back on.
        Activity activity = launch();
        assertTrue(activity instanceof MainPage);
        waitFor(() -> dialog() != null);
        String shown = shown(dialog());
        assertTrue(shown, shown.contains(activity.getString(R.string.errorGettingData)));
        assertTrue(shown, shown.contains(activity.getString(R.string.noStoredData)));
    }

    @Test
    public void menuIsBuiltFromTheServiceData() throws Exception {
        startService();
        Activity activity = launchWithSite("01");
        A1_Application app = A1_Application.globalApplication(activity);
        assertNull(dialog());
        assertEquals("Riverside", text(activity, R.id.mainNavBarText));
        LinearLayout featured = activity.findViewById(R.id.mainNowFeaturedEventsLayout);
        assertEquals(View.VISIBLE, featured.getVisibility());
        // There is one featured child view per menu event, each tagged with its Event; for site 01
        // the first is expected to be HO0001.
        assertEquals(app.menuEvents.size(), featured.getChildCount());
        assertEquals("HO0001", ((Event) featured.getChildAt(0).getTag()).getCode());
        for (int id : new int[]{R.id.mainButtonLive, R.id.mainButtonCustom, R.id.mainButtonComingSoon, R.id.mainButtonLoyalty})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals(app.loyaltyName, text(activity, R.id.mainButtonLoyaltyText));
        assertEquals("www.riverside-cinema.example", text(activity, R.id.mainWebsiteButton));
        assertEquals(0, app.todayCount);
    }

    @Test
    public void aRefusedStoredCardIsReportedAndClosedOnTheWayToTheCardPage() throws Exception {
        startService();
        chooseSite("01", "Riverside Cinema", "Riverside", "www.riverside-cinema.example");
        // The card number is written after the site is chosen and before freshApp, so the rebuilt
        // application reads it at start and sends it with the first request.
        prefs().edit().putString("settingLoyalty", "11112222").commit();
        freshApp();
        Activity activity = launch();
        waitFor(() -> dialog() != null);
        assertTrue(shown(dialog()).contains("Card number 11112222 is not recognised."));
        // press is given the name of the dialog's handler; following it must both dismiss the
        // dialog and start LoyaltyCard.
        press(dialog().getWindow().getDecorView(), "clickLoyalty");
        assertNull(dialog());
        assertEquals(LoyaltyCard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineRefreshRestoresTheStoredMenuAndItsAlert() throws Exception {
        startService();
        Activity activity = launchWithSite("01");
        // Stopping the service makes the later refresh fail, while the reply from this launch is
        // already held in cinemaCache.
        stopService();
        String circuit = prefs().getString("cinemaCache", "");
        assertTrue(circuit.contains("\"appAlert\":\"\""));
        // The cached circuit's empty appAlert is swapped for text, so the alert dialog below can
        // only come from replaying the cache.
        prefs().edit().putString("cinemaCache", circuit.replace("\"appAlert\":\"\"", "\"appAlert\":\"Closed on Monday\"")).commit();
        A1_Application app = A1_Application.globalApplication(activity);
        // Clearing the lists, the featured views and the Coming Soon button means the checks after
        // the refresh pass only if the cached reply rebuilt them.
        app.comingSoonList.clear();
        app.menuEvents.clear();
        ((LinearLayout) activity.findViewById(R.id.mainNowFeaturedEventsLayout)).removeAllViews();
        activity.findViewById(R.id.mainButtonComingSoon).setVisibility(View.GONE);

        // The refresh is pressed with the service down, so the page has to fall back to
        // cinemaCache.
        press(activity.getWindow().getDecorView(), "clickRefresh");
        waitFor(() -> dialog() != null);
        String shown = shown(dialog());
        assertTrue(shown, shown.contains(activity.getString(R.string.lastStoredData) + " Riverside Cinema"));
        // Closing the stored-data dialog is what brings up the alert dialog, so the two waits must
        // come in this order.
        press(dialog().getWindow().getDecorView(), "CloseDialog");

        waitFor(() -> dialog() != null);
        assertTrue(shown(dialog()).contains("Closed on Monday"));
        assertTrue(((LinearLayout) activity.findViewById(R.id.mainNowFeaturedEventsLayout)).getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainButtonComingSoon).getVisibility());
    }
}
