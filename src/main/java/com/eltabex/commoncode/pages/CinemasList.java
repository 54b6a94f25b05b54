/*
 * Lets the user browse cinemas from globalApp.cinemaList and act on one of them: pick it, add its
 * phone number to contacts, get directions, or open its website. On each resume SetUpPage does one
 * of three things. With no data it returns to MainPage; in single-site mode it fills a panel for
 * the current site; otherwise it lists every cinema under a header. A tapped row is held in
 * chosenCinema and offered in a dialog that shows only the buttons for which the cinema has data.
 * The task handlers read chosenCinema and launch the matching intent. Each then ends by dismissing
 * any open dialog, chooseTask doing so through onBackPressed.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.CMP_GPSTracker;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.CinemaListAdapter;
import com.eltabex.commoncode.objects.Cinema;

public class CinemasList extends Activity{

    private A1_Application globalApp;
    ListView cinemasList;
    ScrollView singleSiteScroller;
    AlertDialog messageBox = null;


    /**
     * Created only in mapTask, and only when the device lists a GPS provider.
     */
    CMP_GPSTracker gps;

    /**
     * The cinema that the open dialog or the single-site panel acts on. SetUpPage sets it in
     * single-site mode and a list tap sets it otherwise; it reaches globalApp only when chooseTask
     * runs.
     */
    private Cinema chosenCinema = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cinemaslist);
        globalApp = A1_Application.globalApplication(this);
        SetNavBar();
    }


    @Override
    public void onResume() {
        super.onResume();
        cinemasList = (ListView) findViewById(R.id.cinemasList);
        singleSiteScroller = (ScrollView) findViewById(R.id.cinemasSingleSiteScroller);
        globalApp = A1_Application.globalApplication(this);
        SetUpPage();
    }


    @Override
    public void onBackPressed(){
        // The dialog is dismissed first so that none stays showing on this activity as MainPage
        // comes forward. chooseTask also leaves through this path.
        DismissMessage();
        Intent myIntent = new Intent(this, MainPage.class);
        // CLEAR_TOP finishes any activities stacked above an existing MainPage, so back never adds
        // a second copy on top.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);

    }

    private void SetNavBar(){
        TextView navBarText = (TextView) findViewById(R.id.cinemaNavBarText);
        ImageView navBarImage = (ImageView) findViewById(R.id.cinemaNavBarImage);
        A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
    }

    private void SetUpPage() {
        // The screen leaves only when both conditions hold: the cache date's time is 0 and no
        // cinemas are loaded. Having either a cache date or a non-empty list is enough to stay.
        if ((globalApp.getCacheDate().getTime() == 0) && (globalApp.cinemaList.size() < 1)){
            clickBack(null);
        }else{
            // A screen view is reported only when a current site code is set.
            if (!globalApp.getCurrentSite().equals("")){
                A1_Utils.SendAnalyticsScreen("/CinemasList", globalApp, this);
            }

			/*
             * Many screens, only 1 cinema
			 */
            if (globalApp.getSINGLESITE()){
                // The loop does not stop at a match, so if several cinemas share the site code,
                // the last matching one is kept.
                for (Cinema cinema : globalApp.cinemaList){
                    if (cinema.getCode().equals(globalApp.getCurrentSite())){
                        chosenCinema = cinema;
                    }
                }
                if (chosenCinema == null){
                    clickBack (null);
                }else{
                    cinemasList.setVisibility(View.GONE);
                    singleSiteScroller.setVisibility(View.VISIBLE);
                    populateSingleSite();
                }
                // Many Screens many cinemas
            }else {
                cinemasList.setVisibility(View.VISIBLE);
                singleSiteScroller.setVisibility(View.GONE);
                populateCinemasList();
            }
        }
    }

    private void populateCinemasList() {
        // onResume calls this repeatedly, so the header is inflated and added only the first time.
        if (cinemasList.getHeaderViewsCount() < 1 ){
            View header = View.inflate(this, R.layout.header_cinemas, null);
            // Passing false makes the header non-selectable, so a tap on it never opens the
            // dialog.
            cinemasList.addHeaderView(header, null, false);
        }
        CinemaListAdapter cinemaListAdapter = new CinemaListAdapter(this, globalApp.cinemaList, globalApp);
        cinemasList.setAdapter(cinemaListAdapter);
        cinemasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The header takes position 0, so a tap at position 2 maps to cinema index 1. The
                // size check guards against positions past the end of the list.
                int offSetPosition = position;
                if (position > 0){
                    offSetPosition = position - 1;
                }
                if (offSetPosition < globalApp.cinemaList.size()){
                    // The pick is held locally so that the dialog's buttons can act on it; only
                    // chooseTask turns it into the app-wide choice.
                    chosenCinema = globalApp.cinemaList.get(offSetPosition);
                    if (chosenCinema != null){
                        BringUpCinemasChoice();
                    }
                }
            }
        });
    }

    /**
     * Needs chosenCinema to be non-null, which SetUpPage checks before calling this. Each action
     * button is hidden when its data is empty, and the map button needs both latitude and
     * longitude.
     */
    private void populateSingleSite() {
        ((TextView) findViewById(R.id.singleCinemaName)).setText(chosenCinema.getName());
        ((TextView) findViewById(R.id.singleCinemaAddress1)).setText(chosenCinema.getAddress1());
        ((TextView) findViewById(R.id.singleCinemaAddress2)).setText(chosenCinema.getAddress2());
        ((TextView) findViewById(R.id.singleCinemaPhone)).setText(getResources().getString(R.string.bespokePhonePrefix) + " " + chosenCinema.getTelephone());
        ((TextView) findViewById(R.id.singleCinemaWebsite)).setText(chosenCinema.getWebsite());
        if (chosenCinema.getTelephone().equals("")){
            ((RelativeLayout )findViewById(R.id.singleCinemaPhoneButton)).setVisibility(View.GONE);
        }
        if (chosenCinema.getWebsite().equals("")){
            ((RelativeLayout )findViewById(R.id.singleCinemaWebButton)).setVisibility(View.GONE);
        }
        if (chosenCinema.getGeolat().equals("") || chosenCinema.getGeolon().equals("")){
            ((RelativeLayout )findViewById(R.id.singleCinemaMapButton)).setVisibility(View.GONE);
        }
    }

    /*
     * Show dialogue with a choice about a cinema
     */
    private void BringUpCinemasChoice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(chosenCinema.getName());
        View buttonStack = View.inflate(this, R.layout.dialog_chosencinema, null);
        // These are the same hiding rules as the single-site panel, applied to the dialog's own
        // button stack.
        if (chosenCinema.getGeolat().equals("") || chosenCinema.getGeolon().equals("")){
            ((RelativeLayout )buttonStack.findViewById(R.id.chooseCinemaMapButton)).setVisibility(View.GONE);
        }
        if (chosenCinema.getTelephone().equals("")){
            ((RelativeLayout )buttonStack.findViewById(R.id.chooseCinemaPhoneButton)).setVisibility(View.GONE);
        }
        if (chosenCinema.getWebsite().equals("")){
            ((RelativeLayout )buttonStack.findViewById(R.id.chooseCinemaWebButton)).setVisibility(View.GONE);
        }
        builder.setView(buttonStack);
        // The dialog is kept in messageBox so that every task handler can dismiss it.
        messageBox = builder.create();
        messageBox.show();
    }

    /*
     * Click Events
     */
    public void chooseTask (View v){
        /*
         *Make this the chosen cinema then get back to previous page
         */
        if (chosenCinema != null){
            // The pick becomes app-wide only here. clickBack then returns to MainPage, and the
            // dialog is dismissed on the way.
            globalApp.chosenCinema = chosenCinema;
            clickBack(v);
        }
    }

    public void telephoneTask (View v){
		/*
		 * Add the cinema's phone number to user's contacts
		 */
        if (chosenCinema != null){
            if (!chosenCinema.getTelephone().equals("")){
                A1_Utils.SendAnalyticsEvent("cinema_list", "phone_event", globalApp, this);
                // Spaces and parentheses are stripped before the number is handed to contacts: "
                // (01234) 567 890" becomes "(01234) 567 890" after trim, "(01234)567890" after
                // removing spaces, and "01234567890" after removing the parentheses.
                String cleanPhoneNumber = chosenCinema.getTelephone().trim().replace(" ", "").replace("(", "").replace(")", "");
                // ACTION_INSERT with the contacts content type opens a new-contact form filled in
                // with the name and number; nothing is saved until the user confirms in that form.
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.NAME, chosenCinema.getName());
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, cleanPhoneNumber);
                startActivity(intent);
            }
        }
        // The dialog is dismissed whether or not a contact form was opened.
        DismissMessage();
    }

    public void mapTask (View v){
        /*
         * Map route to cinema
         */
        if (chosenCinema != null){
            if (!chosenCinema.getGeolat().equals("") && !chosenCinema.getGeolon().equals("")){
                //google analytics
                A1_Utils.SendAnalyticsEvent("cinema_list", "map_event", globalApp, this);
                /*
                 * Get longitude and latitude to pass to map function
                 */
                double longitude  =  A1_Utils.StrToDouble(chosenCinema.getGeolon(), 0.0);
                double latitude  =  A1_Utils.StrToDouble(chosenCinema.getGeolat(), 0.0);
                // The check below only asks whether a GPS provider exists, not whether it is
                // switched on. Whether a location can actually be had is left to
                // CMP_GPSTracker.canGetLocation.
                LocationManager mgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                boolean isGPSEnabled = false;
                /*
                 * Check we are on a device that can get gps information first
                 */
                if (mgr.getAllProviders().contains(LocationManager.GPS_PROVIDER)){
                    isGPSEnabled = true;
                }
                /*
                 * If we're able to do gps
                 */
                if (isGPSEnabled){
                    // A new tracker is created on every map tap.
                    gps = new CMP_GPSTracker(this);
                    // check if GPS enabled
                    if(gps.canGetLocation()){
                        double userLat = gps.getLatitude();
                        double userLon = gps.getLongitude();
                        String latStr = Double.toString(userLat);
                        String lonStr = Double.toString(userLon);
                        // The directions request runs from the user's current position to the
                        // cinema, with the cinema name in parentheses as the destination label. %s
                        // formats each double as Double.toString would, for example 51.5.
                        Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                                String.format("https://maps.google.com/maps?f=d&saddr=%s,%s&daddr=%s,%s(%s)", latStr, lonStr, latitude, longitude, chosenCinema.getName())));
                        startActivity(geoIntent);

                    }else{
                        // With no location available, the tracker's settings alert is shown and no
                        // map opens, though the dialog is still dismissed below.
                        gps.showSettingsAlert();
                    }
                }else{
                    /*
                     * Do the non-gps way on devices that can't use gps
                     */
                    Intent geoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(
                            String.format("https://maps.google.com?q=%s,%s", latitude, longitude)));
                    // A device without a GPS provider gets a plain map query at the cinema's
                    // coordinates, with no starting point.
                    startActivity(geoIntent);
                }
            }
        }
        DismissMessage();
    }

    public void webTask (View v){
		/*
		 * open the cinema's website
		 */
        if (chosenCinema != null){
            if (!chosenCinema.getWebsite().equals("")){
                A1_Utils.SendAnalyticsEvent("open_web", "from_cinemas", globalApp, this);
                String storedWebSite = globalApp.getCurrentWebsite();
                /*
                 * Check that server returned site has a valid format,
                 * if not, set it to the customer's website stored on phone
                 */
                String theSite = A1_Utils.CheckUrl(chosenCinema.getWebsite(), storedWebSite, true);
                Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(theSite));
                startActivity(webIntent);
            }
        }
        // The dialog is dismissed even when the website is empty and nothing was opened.
        DismissMessage();
    }

    public void clickRefresh(View v){

    }

    /**
     * The handlers call this with null because the View argument is not used.
     */
    public void clickBack(View v){
        onBackPressed();
    }

    private void DismissMessage() {
        if (messageBox != null){
            messageBox.dismiss();
        }
    }


}
