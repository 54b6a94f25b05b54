/*
 * Static helpers shared by the Robolectric tests. They start and stop the TicketingStub service,
 * rebuild A1_Application from the current test's preferences, launch the launcher activity, and
 * pump the main looper while background downloads finish. Screen helpers read visible texts, find
 * a view by its android:onClick handler name, and inspect the latest dialog. stub and controller
 * are static, so they persist across tests in one JVM; launch sets controller, and launchWithSite
 * pauses and resumes it.
 */
package com.eltabex.commoncode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import ticketing.TicketingStub;

/** Shared steps of the tests: the stand-in service, the launcher start, waiting for downloads, reading the screen. */
public class AppTestSupport {
    /**
     * Started at most once per JVM; stopService nulls it so a later startService starts a new one.
     */
    public static TicketingStub stub;
    public static ActivityController<? extends Activity> controller;

    public static void startService() throws Exception {
        if (stub == null) stub = TicketingStub.start();
    }

    public static void stopService() {
        if (stub != null) stub.stop();
        stub = null;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the file name must be the one the app reads for these writes to
        // reach it.
        return context().getSharedPreferences("Prefs", 0);
    }

    /** Starts the manifest's MAIN/LAUNCHER activity as a launcher does, through its lifecycle. */
    public static Activity launch() throws Exception {
        // setPackage limits resolution to this app's manifest. If no MAIN/LAUNCHER activity is
        // declared, info is null and the next line throws.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(context(), info.activityInfo.name);
        controller = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent);
        // setup drives the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        return controller.setup().get();
    }

    /** Runs the main looper until the condition holds (downloads run on real threads), failing after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before the deadline, so it passes even if it turns true at the
        // last moment. Each turn runs the main thread's pending callbacks, then sleeps 20 ms to
        // let the worker threads progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** The text of a TextView on the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The day offset days from today, as the service writes it (yyyyMMdd). */
    public static String rawDay(int offset) {
        // Calendar.add carries across month and year ends; Locale.US keeps the digits ASCII
        // whatever the default locale is.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(cal.getTime());
    }

    public static boolean gone(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() != View.VISIBLE;
    }

    /** The next activity the given one started, built and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent, so successive calls see successive starts. A
        // null intent, or one for another class, fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        // Robolectric records started intents without running them, so the activity is built here
        // from the intent it received.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts the user sees on the view tree. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden view hides its whole subtree, so the walk stops there. Texts come out
        // depth-first, children in order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Drops the app singleton an earlier test left (Robolectric keeps statics); the next use builds it from this test's preferences. */
    public static void resetApp() throws Exception {
        java.lang.reflect.Field instance = A1_Application.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null target is allowed because instance is a static field.
        instance.set(null, null);
    }

    /** A new A1_Application from this test's preferences, as after an earlier run: settings already migrated. */
    public static A1_Application freshApp() throws Exception {
        prefs().edit().putBoolean("hasMigrated", true).commit();
        resetApp();
        return A1_Application.globalApplication(context());
    }

    /** A call to the stand-in with the app's own client (as a second device would make it): the reply's eltaBex node. */
    public static org.json.JSONObject call(String function, String args) throws Exception {
        A1_Application app = A1_Application.globalApplication(context());
        // The no-cache suffix is appended before GetDesArgs encodes the args with the app's key,
        // giving the same request form the app itself sends. The timeout is
        // A1_Strings.THIRTYSECSINMILLIS.
        String url = app.getREQUESTURL() + "f=" + function + "&JSON=true&args=" + A1_Utils.GetDesArgs(args + A1_Utils.GetNoCacheString(), app.getDESKEY());
        // The reply must hold that top-level object, else getJSONObject throws JSONException.
        return new org.json.JSONObject(A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS)).getJSONObject("eltaBex");
    }

    /** Chooses a site as CinemasList's chooseCinema stores it (first run done); the next launch builds A1_Application anew from it. */
    public static void chooseSite(String code, String name, String shortName, String website) throws Exception {
        // These are the keys chooseCinema writes, as AppSettingsRulesTest checks for currentSite
        // and currentSiteShortName. freshApp then reads them into a new instance.
        prefs().edit().putBoolean("hasMigrated", true).putString("currentSite", code).putString("currentSiteName", name)
                .putString("currentSiteShortName", shortName).putString("currentSiteWeb", website).commit();
        freshApp();
    }

    /** First run: launches, chooses the site as CinemasList hands it back, and waits for the reloaded menu. */
    public static Activity launchWithSite(String site) throws Exception {
        freshApp();
        Activity activity = launch();
        // With no site stored, the first launch ends in a dialog; the wait returns as soon as one
        // is showing.
        waitFor(() -> dialog() != null);
        dialog().dismiss();
        A1_Application app = A1_Application.globalApplication(activity);
        // If no cinema has the given code, chosenCinema stays as it was and the wait below times
        // out after 20 s.
        for (com.eltabex.commoncode.objects.Cinema cinema : app.cinemaList)
            if (cinema.getCode().equals(site)) app.chosenCinema = cinema;
        // Pausing and resuming replays a return to the launcher. The wait below relies on that
        // return applying chosenCinema and reloading.
        controller.pause().resume();
        // The reload counts as finished when the loading layout is gone, the site is stored and
        // the cache date is non-zero.
        waitFor(() -> gone(activity, R.id.mainLoadingLayout) && app.getCurrentSite().equals(site) && app.getCacheDate().getTime() != 0);
        return activity;
    }

    /** Presses the view whose android:onClick names the handler, as the user taps it. */
    public static void press(View root, String handler) throws Exception {
        // Only a visible view whose click listener came from android:onClick with this method name
        // matches. A listener set in code is never found.
        View view = findHandler(root, handler);
        if (view == null) throw new AssertionError("no view calls " + handler);
        view.performClick();
        // Idling runs what the click posted to the main thread before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findHandler(View view, String handler) throws Exception {
        // mListenerInfo, mOnClickListener and mMethodName are private framework fields read by
        // reflection. getDeclaredField throws NoSuchFieldException if the Android version in use
        // lacks one of them.
        java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
        info.setAccessible(true);
        Object listeners = info.get(view);
        if (listeners != null) {
            java.lang.reflect.Field click = listeners.getClass().getDeclaredField("mOnClickListener");
            click.setAccessible(true);
            Object listener = click.get(listeners);
            if (listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")) {
                java.lang.reflect.Field name = listener.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                // A matching but hidden view is passed over, and the search goes on into its
                // children.
                if (handler.equals(name.get(listener)) && view.getVisibility() == View.VISIBLE) return view;
            }
        }
        // Depth-first, first match wins: of two matching visible views, the one earlier in the
        // tree is pressed.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHandler(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) return found;
            }
        return null;
    }

    /** The dialog on screen now, or null. */
    public static android.app.Dialog dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, hence the isShowing check.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A dialog's texts as the user reads them, joined by "|". */
    public static String shown(android.app.Dialog dialog) {
        return String.join("|", texts(dialog.getWindow().getDecorView()));
    }
}
