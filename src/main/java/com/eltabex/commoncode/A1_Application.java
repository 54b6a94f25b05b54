/*
 * Holds app-wide state for cinema listings and bookings in one lazily created instance: fixed
 * settings read from string resources, user settings and caches kept in the "Prefs" shared
 * preferences, and in-memory lists of cinemas, events, specials, schedule dates and bookings. The
 * constructor sets up the image loader, reads resources, migrates old preference keys once, then
 * restores settings, loyalty data and bookings before applying the analytics opt-out. Callers
 * refill lists through the add methods after the matching clear method, then call sortEvents,
 * createMenuEvents and createTodaySevenSchedules to derive ordered views. Each save method writes
 * its keys with a blocking commit, and the restore methods read them back with defaults.
 */
package com.eltabex.commoncode;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.commoncode.objects.Booking;
import com.eltabex.commoncode.objects.CardTypes;
import com.eltabex.commoncode.objects.Cinema;
import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.LegacyOrder;
import com.eltabex.commoncode.objects.Parsers;
import com.eltabex.commoncode.objects.ScheduleDate;
import com.eltabex.commoncode.objects.Special;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

//This is a singleton class that is kept in memory for the life of the app
public class A1_Application {

    //Settings read from string resources
    private String CIRCUITCODE;
    /**
     * Only true when the resource string equals exactly "true"; any other text gives false. In
     * this class it decides whether clearCaches keeps the in-memory site fields.
     */
    private Boolean SINGLESITE;
    private String CUSTOMEVENT;
    private String UNITDATEFORMAT;
    private String UNITDATETIMEFORMAT;
    private String EVENTIMAGEURL;
    private String EVENTBANNERURL;
    private String SPECIALIMAGEURL;
    /**
     * Built in the constructor by joining the CON_REQUESTPRE resource to the request path
     * resource; REDIRECTURL shares the same prefix.
     */
    private String REQUESTURL;
    private String REDIRECTURL;
    private String DESKEY;

    //Saved settings
    private String currentSite = "";
    private String currentSiteName = "";
    private String currentSiteShortName = "";
    private String currentWebsite = "";

    private String unitCurrency = "";
    private String unitCurrencyDelim = "";
    private String unitTimeSeperator = "";

    /**
     * Set the same way as SINGLESITE, by comparing the resource string with "true"; neither field
     * is read elsewhere in this class.
     */
    private Boolean USEPRIFORTINTS = false;
    private Boolean AMAZONBUILD = false;

    //Public variables
    public EnumScheduleFilterType scheduleFilter = EnumScheduleFilterType.Today;
    public EnumEventListType eventListFilter = EnumEventListType.Movies;
    public Boolean webActive = false;

    public String threeDeeMessage = "";
    public String termsUrl = "";
    public String privacyUrl = "";
    public String termsCopy = "";
    public Boolean requireTele = false;
    public double minutesBeforeStart = 0;
    public Boolean loyalty = false;
    public int loyaltyTickets = 1;
    public int loyaltyLength = 14;
    public String loyaltyName = "";
    /**
     * Stays -1 until restoreLoyalty finds a saved balance or parseLoyalty reads one; clearLoyalty
     * sets it to 0 rather than back to -1.
     */
    public int loyaltyBalance = -1;
    public int loyaltyValue = -1;
    public Date loyaltyUpdated = null;
    public String loyaltyNumber = "";
    public String loyaltyBarcodeNumber = "";
    public String loyaltyCode = "";
    public Boolean loyaltyValid = false;
    public String loyaltyError = "";
    /**
     * Set by saveNewBooking whenever a booking carries points, so callers can refresh the loyalty
     * balance later.
     */
    public Boolean loyaltyNeedsUpdating = false;
    public Boolean giftCards = false;

    public String movieIds = "";
    public CardTypes cardTypes = null;
    public String certCode = "";
    public String[] accessibleHalls = new String[0];
    public Boolean useBarcodes = false;
    public Boolean preferQR = false;
    /**
     * Persisted under the key "showEventCinema", not "eventCinema".
     */
    public Boolean eventCinema = false;
    public Boolean bookingEnabled = true;
    public Boolean useAltRef = false;
    public Boolean sortShowcase = false;
    public Boolean useRedirect = false;
    /**
     * When true, releaseBooking leaves the chosen performance's handle alone.
     */
    public Boolean doNotDestroyOnLeave = false;
    public Boolean allowLeaveOnPayment = false;
    public String siteAlert = "";
    /**
     * Compared with each event's code in addEvent; the matching banner event becomes
     * highlightEvent instead of joining showcaseList.
     */
    public String highlightEventCode = "";
    public String appAlert = "";

    public int filterIndex = 0;
    public int seatPlanMaxCols = 0;
    public int seatPlanMaxRows = 0;
    public char[] seatPlanSplitMap = new char[1];
    public Boolean seatPlanLastRightLinked = false;

    //Private variables
    private Boolean noAnalytics = false;
    /**
     * Starts at the epoch so a fresh instance reads as having no cached data until
     * restoreCacheDate or setCacheDate runs.
     */
    private Date cacheDate = new Date(0);

    public List<Cinema> cinemaList = new ArrayList<>();
    public List<Event> liveList = new ArrayList<>();
    public List<Event> movieList = new ArrayList<>();
    public List<Event> showcaseList = new ArrayList<>();
    public List<Event> comingSoonList = new ArrayList<>();
    public List<Event> menuEvents = new ArrayList<>();
    public List<Special> specialsList = new ArrayList<>();
    public List<ScheduleDate> fullSchedule = new ArrayList<>();
    /**
     * Kept in ascending show date order by sortBookingList and stored as Gson JSON under
     * "bookings".
     */
    public List<Booking> BookingList = new ArrayList<>();

    /**
     * Both stay -1 until createTodaySevenSchedules finds at least one schedule date in range;
     * clearSchedules puts them back to -1.
     */
    public int todayCount = -1;
    public int sevenCount = -1;
    public int subtitledSpecial = -1;

    public Map<String, Integer> specialPerformanceTypes = new HashMap<>();
    public Map<String, Integer> specialPriceCards = new HashMap<>();
    public Map<String, Integer> specialFeatureTypes = new HashMap<>();

    public Event customEvent = null;
    public Event chosenEvent = null;
    public Event highlightEvent = null;

    public String chosenDate = "";
    public EventDateTime chosenPerformance = null;
    public Cinema chosenCinema = null;
    public String releaseHandle = "";
    public Booking newBooking = null;
    public Booking chosenBooking = null;

    /**
     * Copied from the display metrics of the context that first builds the instance.
     */
    public float screenDensityMultiplier = 1;


    //__________________________________________CONSTRUCTOR / DESTRUCTOR_________________________________________________________


    //Singleton design pattern using an activity context
    private static A1_Application instance;
    /**
     * Synchronized so that two threads calling at once cannot build two instances. Only the
     * context passed on the first call is used; later contexts are ignored, so resources and
     * density come from that first context.
     */
    public static synchronized A1_Application globalApplication(Context context) {
        if (instance == null) {
            instance = new A1_Application(context);
        }
        return instance;
    }

    //Constructor that creates caches or restores from disk
    private A1_Application(Context context) {

        // Runs before anything else so the image loader's singleton is configured before any list
        // code could request images.
        InitImageLoader (context);
        screenDensityMultiplier = context.getResources().getDisplayMetrics().density;

        CIRCUITCODE = context.getResources().getString(R.string.CON_CIRCUITCODE);
        SINGLESITE = context.getResources().getString(R.string.CON_SINGLESITE).equals("true");
        CUSTOMEVENT = context.getResources().getString(R.string.CON_CUSTOMEVENT);
        UNITDATEFORMAT = context.getResources().getString(R.string.CON_UNITDATEFORMAT);
        UNITDATETIMEFORMAT = context.getResources().getString(R.string.CON_UNITDATETIMEFORMAT);
        EVENTIMAGEURL = context.getResources().getString(R.string.CON_EVENTIMAGEURL);
        EVENTBANNERURL = context.getResources().getString(R.string.CON_EVENTBANNERURL);
        SPECIALIMAGEURL = context.getResources().getString(R.string.CON_SPECIALIMAGEURL);
        REQUESTURL = context.getResources().getString(R.string.CON_REQUESTPRE) + context.getResources().getString(R.string.CON_REQUESTURL);
        REDIRECTURL = context.getResources().getString(R.string.CON_REQUESTPRE) + context.getResources().getString(R.string.CON_REDIRECTURL);
        DESKEY = context.getResources().getString(R.string.CON_DESKEY);
        USEPRIFORTINTS = context.getResources().getString(R.string.CON_USEPRIFORTINTS).equals("true");
        AMAZONBUILD = context.getResources().getString(R.string.CON_AMAZONBUILD).equals("true");

        cinemaList = new ArrayList<>();
        liveList = new ArrayList<>();
        movieList = new ArrayList<>();
        showcaseList = new ArrayList<>();
        comingSoonList = new ArrayList<>();
        menuEvents = new ArrayList<>();
        specialsList = new ArrayList<>();
        fullSchedule = new ArrayList<>();

        // At this point highlightEvent is null and showcaseList is empty, so menuEvents starts as
        // an empty list until it is rebuilt after events load.
        createMenuEvents();

        SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Migration must run before restorePerams and restoreBookingList, because it rewrites the
        // old keys into the names those methods read; reversing the order would load defaults on
        // the first run after an upgrade.
        migrateFromV1(globalPrefs, context);
        restorePerams(globalPrefs, context);
        restoreLoyalty(globalPrefs);
        BookingList = restoreBookingList(globalPrefs);

        // Runs after restorePerams so the restored noAnalytics flag is the one passed to the
        // analytics library.
        initiliseAnalytics(context);
    }

    //Migrate settings from v1 (shared preferences)
    private void migrateFromV1(SharedPreferences globalPrefs, Context context) {
        // The flag is written at the end of the same commit as the new keys, so the migration body
        // runs once per install; an install with no "hasMigrated" key is treated as not yet
        // migrated.
        Boolean hasMigrated = globalPrefs.getBoolean("hasMigrated", false);
        if (!hasMigrated) {

            //Now sort out bookings
            String oldBookingsRaw = globalPrefs.getString("savedbookings", "");
            if (!oldBookingsRaw.equals("")) {
                // Starts from any bookings already saved under the new "bookings" key, so legacy
                // orders are appended to them rather than replacing them.
                List<Booking> newBookings = restoreBookingList(globalPrefs);
                Gson gson = new Gson();
                Type type = new TypeToken<List<LegacyOrder>>(){}.getType();
                List<LegacyOrder> oldBookings = gson.fromJson(oldBookingsRaw, type);

                for (LegacyOrder order : oldBookings) {
                    newBookings.add(new Booking(order));
                }
                // Orders the merged list by show date and time, earliest first, matching the order
                // sortBookingList keeps later.
                Collections.sort(newBookings, new Comparator<Booking>() {
                    @Override
                    public int compare(Booking x, Booking y) {
                        return x.getShowDateTime().compareTo(y.getShowDateTime());
                    }
                });
                SharedPreferences.Editor e = globalPrefs.edit();
                e.putString("bookings", gson.toJson(newBookings));
                e.commit();
            }

            //Next grab defaults
            String settingLoyalty = globalPrefs.getString("settingloyalty", "");
            String settingName = globalPrefs.getString("settingname", "");
            String settingTelephone = globalPrefs.getString("settingtelephone", "");
            String settingEmail = globalPrefs.getString("settingemail", "");

            //Current site details
            String currentSite = globalPrefs.getString("chosencinemacode", context.getResources().getString(R.string.CON_SITECODE));
            String currentSiteName = globalPrefs.getString("chosencinemaname", "");
            String currentSiteShortName = globalPrefs.getString("chosencinemaname", "");
            String currentWebsite = globalPrefs.getString("chosencinemaweb", context.getResources().getString(R.string.bespokeWebsite));

            //Analytics opt out
            Boolean noAnalytics = globalPrefs.getBoolean("googleOptOut", false);

            //Loyalty settings
            Boolean loyalty = globalPrefs.getBoolean("useloyalty", false);

            //App settings - some will just take defaults
            Boolean useBarcodes = globalPrefs.getBoolean("usebarcodes", false);
            Boolean preferQR = globalPrefs.getBoolean("preferQR", false);
            Boolean eventCinema = globalPrefs.getBoolean("eventcinema", false);

            SharedPreferences.Editor e = globalPrefs.edit();

            e.putString("settingLoyalty", settingLoyalty);
            e.putString("settingName", settingName);
            e.putString("settingTelephone", settingTelephone);
            e.putString("settingEmail", settingEmail);

            e.putString("currentSite", currentSite);
            e.putString("currentSiteName", currentSiteName);
            e.putString("currentSiteShortName", currentSiteShortName);
            e.putString("currentSiteWeb", currentWebsite);

            // Currency and separators are not read from old keys; they are reset to "$", "." and
            // ":" and later replaced by setCurrency.
            e.putString("unitCurrency", "$");
            e.putString("unitCurrencyDelim", ".");
            e.putString("unitTimeSeperator", ":");

            e.putBoolean("noAnalytics", noAnalytics);

            e.putBoolean("loyalty", loyalty);
            e.putString("loyaltyName", "Loyalty Card");

            e.putBoolean("useAltRef", false);
            // Migrated installs get sortShowcase true, while a fresh install without the key gets
            // false from restorePerams.
            e.putBoolean("sortShowcase", true);
            e.putBoolean("useRedirect", false);

            e.putBoolean("useBarcodes", useBarcodes);
            e.putBoolean("preferQR", preferQR);
            e.putBoolean("showEventCinema", eventCinema);

            e.putBoolean("hasMigrated", true);
            e.commit();
        }
    }

    //Used to restore app information (saved settings)
    private void restorePerams(SharedPreferences globalPrefs, Context context) {

        // Each value falls back to a resource or fixed default when its key is missing, so a fresh
        // install shows the configured site and "$" currency.
        currentSite = globalPrefs.getString("currentSite", context.getResources().getString(R.string.CON_SITECODE));
        currentSiteName = globalPrefs.getString("currentSiteName", context.getResources().getString(R.string.CON_SITENAME));
        currentSiteShortName = globalPrefs.getString("currentSiteShortName", context.getResources().getString(R.string.CON_SITENAME));
        currentWebsite = globalPrefs.getString("currentSiteWeb", context.getResources().getString(R.string.bespokeWebsite));
        unitCurrency = globalPrefs.getString("unitCurrency", "$");
        unitCurrencyDelim = globalPrefs.getString("unitCurrencyDelim", ".");
        unitTimeSeperator = globalPrefs.getString("unitTimeSeperator", ":");

        // Read here but not written by savePerams; setAnalyticsOptOut is the method that persists
        // this key.
        noAnalytics = globalPrefs.getBoolean("noAnalytics", false);

        loyalty = globalPrefs.getBoolean("loyalty", false);
        loyaltyTickets = globalPrefs.getInt("loyaltyTickets", 1);
        loyaltyLength = globalPrefs.getInt("loyaltyLength", 14);
        loyaltyName = globalPrefs.getString("loyaltyName", "Loyalty Card");

        useAltRef = globalPrefs.getBoolean("useAltRef", false);
        sortShowcase = globalPrefs.getBoolean("sortShowcase", false);
        useRedirect = globalPrefs.getBoolean("useRedirect", false);

        useBarcodes = globalPrefs.getBoolean("useBarcodes", false);
        preferQR = globalPrefs.getBoolean("preferQR", false);
        eventCinema = globalPrefs.getBoolean("showEventCinema", false);
        // Read from "allowLeavePayment", the same key savePerams writes for allowLeaveOnPayment.
        allowLeaveOnPayment = globalPrefs.getBoolean("allowLeavePayment", false);
    }

    //Saves the current settings to shared preferences
    public void savePerams(Context context) {

        // Writes the same keys restorePerams reads, apart from noAnalytics, which
        // setAnalyticsOptOut saves. commit blocks until the values reach disk.
        SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = globalPrefs.edit();

        e.putString("currentSite", currentSite);
        e.putString("currentSiteName", currentSiteName);
        e.putString("currentSiteShortName", currentSiteShortName);
        e.putString("currentSiteWeb", currentWebsite);
        e.putString("unitCurrency", unitCurrency);
        e.putString("unitCurrencyDelim", unitCurrencyDelim);
        e.putString("unitTimeSeperator", unitTimeSeperator);

        e.putBoolean("loyalty", loyalty);
        e.putInt("loyaltyTickets", loyaltyTickets);
        e.putInt("loyaltyLength", loyaltyLength);
        e.putString("loyaltyName", loyaltyName);

        e.putBoolean("useBarcodes", useBarcodes);
        e.putBoolean("preferQR", preferQR);

        e.putBoolean("useAltRef", useAltRef);
        e.putBoolean("sortShowcase", sortShowcase);
        e.putBoolean("useRedirect", useRedirect);

        e.putBoolean("showEventCinema", eventCinema);
        e.putBoolean("allowLeavePayment", allowLeaveOnPayment);
        e.commit();
    }

    //__________________________________________OBJECT INITIALISATION / CACHING_________________________________________________________

    public void addCinema (Cinema cinema) {
        cinemaList.add(cinema);
    }

    public void addSpecial (Special special) {
        specialsList.add(special);
    }

    /**
     * Besides cinemas, resets specials and the three special lookup maps, since these are filled
     * from the same cinema data.
     */
    public void clearCinemas() {
        cinemaList = new ArrayList<>();
        specialsList = new ArrayList<>();
        subtitledSpecial = -1;
        specialPerformanceTypes = new HashMap<>();
        specialPriceCards = new HashMap<>();
        specialFeatureTypes = new HashMap<>();
    }

    public void addEvent (Event aEvent) {
        // Routes by type: Movie and ComingSoon get their own lists and every other type goes to
        // liveList.
        if (aEvent.getType() == EnumEventType.Movie) {
            movieList.add(aEvent);
        } else if (aEvent.getType() == EnumEventType.ComingSoon) {
            comingSoonList.add(aEvent);
        } else {
            liveList.add(aEvent);
        }
        // Only events with a banner can be highlighted or shown in the showcase; the highlighted
        // event is kept out of showcaseList so it is not offered twice in menuEvents.
        if (aEvent.getBannerExists()) {
            if (aEvent.getCode().equals(highlightEventCode)) {
                highlightEvent = aEvent;
            } else if (aEvent.getShowCase()) {
                showcaseList.add(aEvent);
            }
        }
    }

    public void clearEvents()  {
        // customEvent and highlightEvent are cleared too, so stale picks do not outlive the events
        // they came from.
        customEvent = null;
        highlightEvent = null;
        movieList = new ArrayList<>();
        liveList = new ArrayList<>();
        showcaseList = new ArrayList<>();
        comingSoonList = new ArrayList<>();
    }

    /**
     * Sorts in place in descending getHighlight order. With sortShowcase set, ties are broken with
     * showcase events first, because Boolean orders false before true and the comparison is
     * reversed.
     */
    public void sortEvents() {

        if (sortShowcase) {
            Comparator<Event> sortMethod = new Comparator<Event>() {
                @Override
                public int compare(Event x, Event y) {
                    // For example, with equal highlight values, an event whose getShowCase is true
                    // sorts ahead of one whose value is false.
                    return x.getHighlight() == y.getHighlight() ? y.getShowCase().compareTo(x.getShowCase()) : y.getHighlight().compareTo(x.getHighlight());
                }};
            Collections.sort(movieList, sortMethod);
            Collections.sort(liveList, sortMethod);
            Collections.sort(comingSoonList, sortMethod);
        } else {
            Comparator<Event> sortMethod = new Comparator<Event>() {
                @Override
                public int compare(Event x, Event y) {
                    return y.getHighlight().compareTo(x.getHighlight());
                }};
            Collections.sort(movieList, sortMethod);
            Collections.sort(liveList, sortMethod);
            Collections.sort(comingSoonList, sortMethod);
        }
    }


    public void clearSchedules() {
        fullSchedule = new ArrayList<>();
        todayCount = -1;
        sevenCount = -1;
    }

    public void addSchedule (ScheduleDate scheduleDate) {
        fullSchedule.add(scheduleDate);
    }

    /**
     * Scans every date and records the last index whose date is before now, and the last before
     * six days from now. If fullSchedule is in ascending order, these are the final indices of the
     * today and seven-day ranges; for dates at midnight starting today, todayCount becomes 0 and
     * sevenCount 6.
     */
    public void createTodaySevenSchedules() {
        Calendar todayCal = Calendar.getInstance(Locale.getDefault());
        Calendar sevenCal = Calendar.getInstance(Locale.getDefault());
        sevenCal.add(Calendar.DATE, 6);
        for (int i = 0; i < fullSchedule.size(); i++) {
            ScheduleDate scheduleDate = fullSchedule.get(i);
            if (scheduleDate.getDate().before(todayCal.getTime())) todayCount = i;
            if (scheduleDate.getDate().before(sevenCal.getTime())) sevenCount = i;
        }
    }

    /**
     * Builds at most three menu entries: the highlight event if set, then showcase events filling
     * the remaining slots.
     */
    public void createMenuEvents() {
        menuEvents = new ArrayList<>();
        int menuSize = 3;
        if (highlightEvent != null) {
            menuEvents.add(highlightEvent);
            menuSize = 2;
        }
        if (showcaseList.size() > 0) {
            // If the showcase list fits the free slots, all entries are added in list order; with
            // 2 free slots and 2 showcase events, both go in.
            if (showcaseList.size() < menuSize + 1) {
                for (Event aEvent : showcaseList) {
                    menuEvents.add(aEvent);
                }
            } else {
                //Pick distinct random showcase events
                List<Integer> chosen = new ArrayList<>();
                // The retry loop always ends because this branch needs more showcase events than
                // slots; with 5 events and 3 slots, three distinct indices are drawn from 0 to 4.
                for (int i = 0; i < menuSize; i++) {
                    Random randomGen = new Random();
                    Integer randomIndex = randomGen.nextInt(showcaseList.size());
                    while (chosen.contains(randomIndex)) {
                        randomIndex = randomGen.nextInt(showcaseList.size());
                    }
                    chosen.add(randomIndex);
                    menuEvents.add(showcaseList.get(randomIndex));
                }
            }
        }
    }

    /**
     * chosenCinema must be set before this call. The site details are copied and saved at once so
     * the choice survives a restart.
     */
    public void chooseCinema(Context context) {
        currentSite = chosenCinema.getCode();
        currentSiteName = chosenCinema.getName();
        currentSiteShortName = chosenCinema.getShortName();
        currentWebsite = chosenCinema.getWebsite();
        bookingEnabled = chosenCinema.getBookingEnabled();
        siteAlert = chosenCinema.getSiteAlert();
        savePerams(context);
    }

    public void cacheCinemas(String json, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        // The raw JSON is stored so it can be parsed again later without a network call.
        // clearCaches empties it.
        e.putString("cinemaCache", json);
        e.commit();
    }

    public void cacheSchedule(String json, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("scheduleCache", json);
        e.commit();
    }

    /**
     * Stores the time in milliseconds as well as keeping it in memory; restoreCacheDate reads the
     * same "cacheDate" key.
     */
    public void setCacheDate(Context context) {
        SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Date now = new Date();
        cacheDate = now;
        SharedPreferences.Editor e = globalPrefs.edit();
        e.putLong("cacheDate", now.getTime());
        e.commit();
    }

    public void restoreCacheDate(Context context) {

        SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // A missing key gives 0, so the restored date is the epoch, the same value as when no data
        // has been cached.
        long restoredDate = globalPrefs.getLong("cacheDate", 0);
        cacheDate = new Date(restoredDate);
    }

    public void clearCaches(Context context) {
        //IDs in preferences
        SharedPreferences prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        // The site keys are reset to the resource defaults, so the next restorePerams after this
        // clear loads the configured site.
        e.putLong("cacheDate", 0);
        e.putString("scheduleCache", "");
        e.putString("cinemaCache", "");
        e.putString("currentSite", "");
        e.putString("currentSite", context.getResources().getString(R.string.CON_SITECODE));
        e.putString("currentSiteName", context.getResources().getString(R.string.CON_SITENAME));
        e.putString("currentSiteShortName", context.getResources().getString(R.string.CON_SITENAME));
        e.putString("currentSiteWeb", context.getResources().getString(R.string.bespokeWebsite));
        e.putString("loyaltyName", "Loyalty Card");
        e.putBoolean("loyalty", false);
        e.commit();

        // vars
        if (!SINGLESITE) {
            currentSite = "";
            currentSiteName = "";
            currentWebsite = "";
        }
        // Changes the existing Date in place, so any reference already taken through getCacheDate
        // also reads as the epoch.
        cacheDate.setTime(0);
        cinemaList = new ArrayList<>();
        liveList = new ArrayList<>();
        movieList = new ArrayList<>();
        showcaseList = new ArrayList<>();
        comingSoonList = new ArrayList<>();
        specialsList = new ArrayList<>();
        fullSchedule = new ArrayList<>();
        //Images

        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
    }


    //__________________________________________CURRENCY_________________________________________________________

    public void setCurrency(String code) {
        // An empty code changes nothing. Any code other than EUR or GBP, NZD included, gives "$".
        if (!code.equals("")) {
            switch (code) {
                case "EUR":
                    unitCurrency = "€";
                    break;
                case "GBP":
                    unitCurrency = "£";
                    break;
                case "NZD":
                    unitCurrency = "$";
                    break;
                default:
                    unitCurrency = "$";
                    break;
            }
            // Uses the decimal separator of the device's default locale, for example "," in
            // locales that write one comma fifty.
            unitCurrencyDelim = String.valueOf(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator());
            // The pattern holds no SimpleDateFormat letters, so formatting outputs the colon
            // itself whatever the date.
            SimpleDateFormat sdf = new SimpleDateFormat(":", Locale.getDefault());
            unitTimeSeperator = sdf.format(new Date());
        }
    }

    //__________________________________________ANALYTICS_________________________________________________________

    public void setAnalyticsOptOut(Boolean value, Context context) {
        // Applies the opt-out to the analytics library at once and persists it, so
        // initiliseAnalytics applies the same value on the next start.
        noAnalytics = value;
        GoogleAnalytics.getInstance(context).setAppOptOut(value);

        SharedPreferences Prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = Prefs.edit();
        e.putBoolean("noAnalytics", value);
        e.commit();
    }

    private void initiliseAnalytics(Context context) {
        GoogleAnalytics.getInstance(context).setAppOptOut(noAnalytics);
    }


    //__________________________________________BOOKING_________________________________________________________

    public void releaseBooking() {
        // Skipped when doNotDestroyOnLeave is set or no performance is chosen; otherwise the
        // performance releases its handle through this instance.
        if (!doNotDestroyOnLeave && chosenPerformance != null) {
            chosenPerformance.releaseHandle(this);
        }
    }

    /**
     * chosenEvent and chosenPerformance must be set. The booking is built from them before
     * clearAfterBooking runs, so it captures the performance details before they are cleared.
     */
    public void saveNewBooking(String audit, String altRef, int points, Context context) {
        newBooking = new Booking(audit, altRef,  points, chosenEvent, chosenPerformance, this, context);
        BookingList.add(newBooking);
        sortBookingList();
        saveBookingList(context);
        chosenPerformance.clearAfterBooking();
        // A points value of -1 means the booking carries no points, so no loyalty refresh is
        // flagged.
        if (points > -1) loyaltyNeedsUpdating = true;
    }

    private void sortBookingList() {
        Collections.sort(BookingList, new Comparator<Booking>() {
            @Override
            public int compare(Booking x, Booking y) {
                return x.getShowDateTime().compareTo(y.getShowDateTime());
            }});
    }

    public void clearBookingList(Context context) {
        BookingList = new ArrayList<>();
        saveBookingList(context);
    }

    /**
     * Works on chosenBooking; if it is not in the list, the list is still re-sorted and saved
     * unchanged.
     */
    public void removeChosenBooking(Context context) {
        if (BookingList.contains(chosenBooking)) BookingList.remove(chosenBooking);
        sortBookingList();
        saveBookingList(context);
    }

    /**
     * Overwrites the whole "bookings" value with the current list as JSON; restoreBookingList
     * reads it back.
     */
    private void saveBookingList(Context context) {
        SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor e = globalPrefs.edit();
        e.putString("bookings", gson.toJson(BookingList));
        e.commit();
    }

    private List<Booking> restoreBookingList(SharedPreferences prefs) {
        String storedData = prefs.getString("bookings", "");
        // No saved value gives a new empty list, so BookingList starts usable on a fresh install.
        if (storedData.equals("")) {
            return new ArrayList<>();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<Booking>>(){}.getType();
            return gson.fromJson(storedData, type);
        }
    }

    //__________________________________________IMAGES / TRACKER_________________________________________________________

    //Image Loader
    public void InitImageLoader(Context context) {
        // Configures the global image loader with memory and disc caching by default and an
        // age-limited disc cache in the app's cache directory.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new LimitedAgeDiscCache(cacheDir, 7L))
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    Tracker tracker = null;
    /**
     * Creates the tracker from the XML config on first use and returns the same one until
     * killTracker drops it.
     */
    synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            tracker = analytics.newTracker(R.xml.analytics_tracker);
        }
        return tracker;
    }

    public void killTracker() {
        // Drops the tracker only when analytics is opted out; a later getTracker call would build
        // a new one.
        if (noAnalytics && tracker != null) tracker = null;
    }


    //__________________________________________LOYALTY_________________________________________________________

    public void restoreLoyalty(SharedPreferences sharedPrefs) {

        loyaltyNumber = sharedPrefs.getString("settingLoyalty", "");
        loyaltyBalance = sharedPrefs.getInt("loyaltyBalance", -1);
        loyaltyValue = sharedPrefs.getInt("loyaltyValue", -1);
        // Without a saved time, loyaltyUpdated is the epoch rather than null, which saveLoyalty
        // relies on when calling getTime.
        loyaltyUpdated = new Date(sharedPrefs.getLong("loyaltyUpdated", 0));
        loyaltyCode = sharedPrefs.getString("loyaltyCode", "");
        loyaltyBarcodeNumber = sharedPrefs.getString("loyaltyBarcode", "");
    }

    /**
     * Writes the same keys restoreLoyalty reads; the loyalty number goes under "settingLoyalty",
     * shared with the migrated setting.
     */
    public void saveLoyalty(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        //Store values
        SharedPreferences.Editor e = sharedPrefs.edit();
        e.putInt("loyaltyBalance", loyaltyBalance);
        e.putInt("loyaltyValue", loyaltyValue);
        e.putLong("loyaltyUpdated", loyaltyUpdated.getTime());
        e.putString("settingLoyalty", loyaltyNumber);
        e.putString("loyaltyCode", loyaltyCode);
        e.putString("loyaltyBarcode", loyaltyBarcodeNumber);

        e.commit();
    }

    public void parseLoyalty(JSONObject customer) {

        // An empty result text is treated as success. Any other text is kept as the error and
        // leaves the saved loyalty values untouched.
        loyaltyError = Parsers.getStringValue(customer, "resultText", "");
        loyaltyValid = "".equals(loyaltyError);

        if (loyaltyValid) {
            loyaltyBalance = Parsers.getIntValue(customer, "points", -1);
            // The value is stored only when the field is present and not negative, and truncated
            // to an int, so 12.75 becomes 12.
            Double value = Parsers.getDoubleValue(customer, "value", -1);
            if (value > -1) loyaltyValue = value.intValue();
            loyaltyBarcodeNumber = Parsers.getStringValue(customer, "barcodeNumber", "");
            loyaltyCode = Parsers.getStringValue(customer, "schemeCode", "");
            loyaltyUpdated = new Date();
        }
    }

    /**
     * Balance becomes 0 and value -1 before saving; the barcode number and update time are left as
     * they were and saved again.
     */
    public void clearLoyalty(Context context) {
        loyaltyError = "";
        loyaltyValid = false;
        loyaltyBalance = 0;
        loyaltyValue = -1;
        loyaltyNumber = "";
        loyaltyCode = "";
        saveLoyalty(context);
    }


    //__________________________________________GETTERS_________________________________________________________


    public String getCIRCUITCODE() {
        // These resource-based values are set only in the constructor and never change afterwards.
        return CIRCUITCODE;
    }
    public Boolean getSINGLESITE() {
        return SINGLESITE;
    }
    public String getCUSTOMEVENT() {
        return CUSTOMEVENT;
    }
    public String getUNITDATEFORMAT() {
        return UNITDATEFORMAT;
    }
    public String getUNITDATETIMEFORMAT() {
        return UNITDATETIMEFORMAT;
    }
    public String getEVENTIMAGEURL() {
        return EVENTIMAGEURL;
    }
    public String getEVENTBANNERURL() {
        return EVENTBANNERURL;
    }
    public String getSPECIALIMAGEURL() {
        return SPECIALIMAGEURL;
    }
    public String getREQUESTURL() {
        return REQUESTURL;
    }
    public String getREDIRECTURL() {
        return REDIRECTURL;
    }
    public String getDESKEY () {
        return DESKEY;
    }
    /**
     * Reflects whatever restorePerams, chooseCinema or clearCaches last set, which may differ from
     * what is saved until savePerams runs.
     */
    public String getCurrentSite() {
        return currentSite;
    }
    public String getCurrentSiteName() {
        return currentSiteName;
    }
    public String getCurrentSiteShortName() {
        return currentSiteShortName;
    }
    public String getCurrentWebsite() {
        return currentWebsite;
    }
    public String getUnitCurrency() {
        return unitCurrency;
    }
    public String getUnitCurrencyDelim() {
        return unitCurrencyDelim;
    }
    public String getUnitTimeSeperator() {
        return unitTimeSeperator;
    }
    public Boolean getUSEPRIFORTINTS() {
        return USEPRIFORTINTS;
    }
    public Boolean getAMAZONBUILD() { return AMAZONBUILD; }
    /**
     * Returns the live Date object rather than a copy, so clearCaches resetting it in place is
     * visible to holders.
     */
    public Date getCacheDate() { return cacheDate; }
    public Boolean getNoAnalytics() { return noAnalytics; }
}
