package com.eltabex.commoncode.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumEventListType;
import com.eltabex.commoncode.EnumScheduleFilterType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Event;
import com.eltabex.commoncode.objects.Parsers;

import java.util.Date;

/**
 * Main page of the app. On each resume it shows the menu from the global application's data. When
 * nothing is cached, a cinema has just been chosen, or the cache is older than half an hour, it
 * downloads the circuit info and then the schedule. The order is fixed because the schedule
 * request uses the site code that parsing the circuit sets.
 */
@SuppressLint("NewApi")
public class MainPage extends Activity {
	//The global application
	private A1_Application globalApp;
	//The message box to show the user
	AlertDialog messageBox = null;
	//A boolean recording if we need to get the cinemas again
	private Boolean NoCinemas = false;
	//Controls
	RelativeLayout loadingLayout;
	/**
	 * All of these are looked up in onResume and are null before it runs.
	 */
	TextView loadingTitle;
	ImageView loadingImage;
	Animation loadingAnimation;
	RelativeLayout loadingBookingButton;
	RelativeLayout loadingLoyaltyButton;
	TextView loadingLoyaltyText;
	ScrollView mainScroller;
	TextView nowShowingText;
	TextView todayButtonText;
	TextView featuredTitle;
	LinearLayout featuredLayout;
	RelativeLayout buttonEventCinema;
	RelativeLayout buttonCustomEvent;
	RelativeLayout buttonComingSoon;
	RelativeLayout buttonLoyalty;
	TextView buttonLoyaltyText;
	TextView websiteButton;
	
	/**
	 * requestWindowFeature has to come before setContentView, or Android throws. globalApp must be
	 * set before SetNavBar, which passes it on.
	 */
	@Override
	//The overridden onCreate function
	protected void onCreate(Bundle savedInstanceState) {
		//Call the parents onCreate
		super.onCreate(savedInstanceState);
		//Remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Show the main page
		setContentView(R.layout.activity_mainpage);
		//Get the global application
		globalApp = A1_Application.globalApplication(this);
		//Set the nav bar
		SetNavBar();
	}
	
	/**
	 * The views are looked up here rather than in onCreate, so every control field is null until
	 * the first onResume. Any helper that touches them must only run from this point on.
	 * PopulateMenu first shows whatever the global application already holds, then SetUpPage may
	 * start a refresh.
	 */
	@Override
	//The overridden onResume function
	public void onResume(){
		//Call the base resume function
		super.onResume();
		//Get the controls
		mainScroller = (ScrollView) findViewById(R.id.mainScrollView);
		loadingLayout = (RelativeLayout) findViewById(R.id.mainLoadingLayout);
		loadingTitle = (TextView) findViewById(R.id.mainLoadingTitle);
		loadingImage = (ImageView) findViewById(R.id.mainLoadingImage);
		loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		loadingBookingButton = (RelativeLayout) findViewById(R.id.mainLoadingBookingButton);
		loadingLoyaltyButton = (RelativeLayout) findViewById(R.id.mainLoadingLoyaltyButton);
		loadingLoyaltyText = (TextView) findViewById(R.id.mainLoadingLoyaltyButtonText);
		nowShowingText = (TextView) findViewById(R.id.mainNowShowingText);
		todayButtonText = (TextView) findViewById(R.id.mainButtonShowingTodayDate);
		featuredTitle = (TextView) findViewById(R.id.mainNowFeaturedEventsTitle);
		featuredLayout = (LinearLayout) findViewById(R.id.mainNowFeaturedEventsLayout);
		buttonEventCinema = (RelativeLayout) findViewById(R.id.mainButtonLive);
		buttonCustomEvent = (RelativeLayout) findViewById(R.id.mainButtonCustom);
		buttonComingSoon = (RelativeLayout) findViewById(R.id.mainButtonComingSoon);
		buttonLoyalty = (RelativeLayout) findViewById(R.id.mainButtonLoyalty);
		buttonLoyaltyText = (TextView) findViewById(R.id.mainButtonLoyaltyText);
		websiteButton = (TextView) findViewById(R.id.mainWebsiteButton);
		//Populate the menu
		PopulateMenu();
		//Get the global app
		globalApp = A1_Application.globalApplication(this);
		//Set up the page
		SetUpPage();
	}
	
	/**
	 * Ending the process makes back close the whole app rather than just this page. Every other
	 * activity and all in-memory state in the global application go with it.
	 */
	@Override
	//The overridden onBackPressed function
	public void onBackPressed(){
		//Kill us
		android.os.Process.killProcess(android.os.Process.myPid());
		//Call the parents onBackPressed
		super.onBackPressed();
	}
	
	//Set up the nav bar
	private void SetNavBar(){
		//Get the header text
		TextView navBarText = (TextView) findViewById(R.id.mainNavBarText);
		//Get the nav bar image
		ImageView navBarImage = (ImageView) findViewById(R.id.mainNavBarImage);
		//Write the text
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}
	
	//This sets up the main page, checks for existing cinemas etc.
	private void SetUpPage(){
		//Check if the cache date has been set sometime in the past, but we have no cinema chosen
		if(globalApp.getCacheDate().getTime() != 0 && globalApp.chosenCinema == null){
			//Check if the currentCinemaCode is empty, we need to choose another cinema
			if(globalApp.getCurrentSite().equals("")){
				//Bring up the no cinemas
				BringUpNoCinemas();
			}
			else{
				//Check if the app has data that is still cached
				Long halfHourAfterCache = globalApp.getCacheDate().getTime() + (30*60*1000);
				// The cache lasts 30*60*1000 = 1,800,000 ms. Data cached at T is reused up to and
				// including T + 1,800,000; after that it is downloaded again.
				if(new Date().getTime() > halfHourAfterCache){
					//More than half an hour has passed, lets get the data again
					CheckWebs();
				}
				else{
					//The data is still cached, so we will run with that until then
					//Ensure the globalApp.menuEvents are created
					globalApp.createMenuEvents();
					//Populate the menu
					PopulateMenu();
				}
			}
		}
		else{
			//Nothing has been cached yet, or a cinema has been chosen. We should go and get the data.
			CheckWebs();
		}
	}
	
	//Populate the main menu depending on what data we currently have
	private void PopulateMenu(){
		//Store the general font color
		int fontColor;
		//Choose the primary color if we use it for tints
		if(globalApp.getUSEPRIFORTINTS()){
			// fontColor holds a resource ID, not a colour value. It is resolved with
			// ContextCompat.getColor wherever it is applied.
			fontColor = R.color.pricolor;
		}
		else{
			fontColor = R.color.seccolor;
		}
		//Set the headers
		nowShowingText.setTextColor(ContextCompat.getColor(this, fontColor));
		//Set the current date
		todayButtonText.setText(A1_Utils.getCurrentDateForMain());
		//Show the featured events
		if(globalApp.menuEvents.size() > 0){
			// The featured section only appears with at least one menu event, and
			// populateFeaturedEvents rebuilds it from scratch each time.
			featuredTitle.setTextColor(ContextCompat.getColor(this, fontColor));
			featuredTitle.setVisibility(View.VISIBLE);
			featuredLayout.setVisibility(View.VISIBLE);
			populateFeaturedEvents();
		}
		else{
			featuredLayout.setVisibility(View.GONE);
			featuredTitle.setVisibility(View.GONE);
		}
		//Set the button visibility
		buttonEventCinema.setVisibility(A1_Utils.BoolToVisibility(globalApp.eventCinema && globalApp.liveList.size() > 0));
		// The custom event button is hidden whenever CUSTOMEVENT is the empty string.
		buttonCustomEvent.setVisibility(A1_Utils.BoolToVisibility(!globalApp.getCUSTOMEVENT().equals("")));
		buttonComingSoon.setVisibility(A1_Utils.BoolToVisibility(globalApp.comingSoonList.size() > 0));
		buttonLoyalty.setVisibility(A1_Utils.BoolToVisibility(globalApp.loyalty));
		// The loyalty name is only written when the button ended up visible.
		if(buttonLoyalty.getVisibility() == View.VISIBLE){buttonLoyaltyText.setText(globalApp.loyaltyName);}
		//Set the website text
		websiteButton.setText(globalApp.getCurrentWebsite());
	}
	
	//Populate the events showcase
	private void populateFeaturedEvents(){
		//Clear the layout
		featuredLayout.removeAllViews();
		//Loop through the featured events
		for(Event currentEvent: globalApp.menuEvents){
			//Get the layout
			View view = View.inflate(this, R.layout.cell_showcase, null);
			//Populate the layout
			currentEvent.PopulateForShowcase(view, globalApp);
			//Save the event in the view
			view.setTag(currentEvent);
			//Add the view to the linear layout
			featuredLayout.addView(view);
		}
	}
	
	//We need to check the general website
	private void CheckWebs(){
		//Scroll to the top of the page
		mainScroller.smoothScrollTo(0,0);
		//Here we need to download the various website files to update the app
		//Check if the device has active web
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
		//Check the web
		if(globalApp.webActive){
			//We have web, so lets check for updated files starting with the main JSON file
			GetCircuit();
		}
		else{
			//The device has no active web, so bring up the alert
			BringUpNoWebs();
		}	
	}
	
	//Get the cinema data
	private void GetCircuit(){
		//Show the loading
		ShowLoading(getResources().getString(R.string.bespokeLoadingCinemaData));
		//Create the arguments
		String Args = A1_Utils.GetDesArgs("c=" + globalApp.getCIRCUITCODE() + A1_Utils.GetNoCacheString() + "&v=3", globalApp.getDESKEY());
		//Create the request URL
		String reqUrl = globalApp.getREQUESTURL() + "f=circuitInfo&JSON=true&args=" + Args;
		//Create the download task
		MainPage.CircuitDownloadTask task = new MainPage.CircuitDownloadTask();
		//Download the file
		task.execute(reqUrl);
	}
	
	//We have downloaded the circuit data
	private void CircuitDownloaded(String json){
		//If we currently have a chosen cinema, we will want to store it
		if(globalApp.chosenCinema != null){
			//Store the current cinema
			globalApp.chooseCinema(this);
		}
		//Parse the cinemas, get the code of the current cinema
		Boolean result = Parsers.ParseCinemas(json, globalApp, this);
		//Check the result
		if(result){
			//Check if the cinema code is empty
			if(globalApp.getCurrentSite().equals("")){
				//Hide the loading
				HideLoading();
				//Bring up the app alert, then the no cinemas message
				BringUpAppAlert(true);
			}
			else{
				//Now we have a site code, get the schedule
				GetSchedule();
			}
		}
		else{
			//Bring up the no web message
			BringUpNoWebs();
		}
	}
	
	//Get the schedule data
	private void GetSchedule(){
		//Show the loading
		ShowLoading(getResources().getString(R.string.loadingScheduleData));
		//Create the arguments
		String Args = "s=" + globalApp.getCurrentSite();
		//Add the loyalty number if we have one
		if(!globalApp.loyaltyNumber.equals("")){
			// The loyalty number is added before the no-cache string and before DES wrapping, so
			// it is encrypted along with the site code. With no loyalty number the args hold only
			// the site code and the no-cache string.
			Args += "&loy=" + globalApp.loyaltyNumber;
		}
		//Add the cache stuff
		Args += A1_Utils.GetNoCacheString();
		//Get the DES args
		Args = A1_Utils.GetDesArgs(Args, globalApp.getDESKEY());
		//Create the request URL
		String reqUrl = globalApp.getREQUESTURL() + "f=schedule&JSON=true&args=" + Args;
		//Create the download task
		MainPage.ScheduleDownloadTask task = new MainPage.ScheduleDownloadTask();
		//Download the file
		task.execute(reqUrl);
	}
	
	//We have downloaded the schedule data
	private void ScheduleDownloaded(String json){
		//Parse the schedule
		Boolean result = Parsers.ParseSchedule(json, globalApp, this);
		//Check the result
		if(result){
			//We will store the cache date
			globalApp.setCacheDate(this);
			//Hide the loading
			HideLoading();
			//Set the nav bar
			SetNavBar();
			//Cinema=null
			globalApp.chosenCinema = null;
			//Create the menu events again
			globalApp.createMenuEvents();
			//Save the perams again
			globalApp.savePerams(this);
			//Populate the menu
			PopulateMenu();
			//Check for an app alert
			BringUpAppAlert(false);
		}
		else{
			//Bring up the no web message
			BringUpNoWebs();
		}
	}
	
	//This brings up an alert for the app
	private void BringUpAppAlert(Boolean thenCinemas){
		//Show the app alert if we have one
		if(!"".equals(globalApp.appAlert)){
			//Store whether we need to get the cinemas after we close
			NoCinemas = thenCinemas;
			//Hide the loading
			HideLoading();
			//Get the title
			String Title = getResources().getString(R.string.siteMessage).replace(":", "");
			//Bring up the alert
			messageBox = A1_Utils.GetMessageBox(Title, globalApp.appAlert, R.layout.dialog_closemessage, this);
			//Show the alert
			messageBox.show();
		}
		else{
			//If we needs to get the cinemas, lets do that now
			if(thenCinemas){
				//Bring up the no cinemas
				BringUpNoCinemas();
			}
			else{
				//Bring up the loyalty alert
				BringUpLoyaltyAlert();
			}
		}
	}
	
	//Bring up a loyalty alert if needed
	private void BringUpLoyaltyAlert(){
		//Check if we have a loyalty number that is not valid, if so bring up the error
		if(!globalApp.loyaltyNumber.equals("") && !globalApp.loyaltyValid && globalApp.loyalty){
			//Hide the loading
			HideLoading();
			//Get an alert
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			//Set the title
			alert.setTitle(getResources().getString(R.string.validationError));
			//Set the message
			alert.setMessage(globalApp.loyaltyError);
			//Get the dialog view
			View view = View.inflate(this, R.layout.dialog_loyaltyerror, null);
			//Get the buttons
			TextView loyaltyButton = (TextView) view.findViewById(R.id.loyaltyErrorText);
			//Set the buttons
			loyaltyButton.setText(globalApp.loyaltyName);
			//Set the view
			alert.setView(view);
			//Create the message box
			messageBox = alert.create(); 
			//Show the dialog
			messageBox.show();
		}
	}
	
	//Bring up the no cinemas error
	private void BringUpNoCinemas(){
		//Hide the loading
		HideLoading();
		//Bring up the no cinemas
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.noLocalCinema), getResources().getString(R.string.bespokeNoCinemas), R.layout.dialog_nocinemas, this);
		//Show the alert
		messageBox.show();
	}
	
	//Bring up the no web message
	private void BringUpNoWebs(){
		//Hide the loading
		HideLoading();
		//Restore the cache date
		globalApp.restoreCacheDate(this);
		//Write the no web message
		String NoWebsText = "";
		//If we have no stored data, write that. else write the last cached data
		if(globalApp.getCacheDate().getTime() == 0){
			// A cache date of 0 means nothing was ever stored. restoreCacheDate runs just before,
			// so this tests the stored value, not one changed by the failed download.
			NoWebsText = getResources().getString(R.string.noStoredData);
		}
		else{
			NoWebsText = getResources().getString(R.string.lastStoredData) + " " + globalApp.getCurrentSiteName() + " " + getResources().getString(R.string.onDate) + " " + A1_Utils.DateToStr(globalApp.getCacheDate(), true, globalApp);
		}
		//Bring up the no webs alert
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.errorGettingData), getResources().getString(R.string.thisAppReliesOn) + " " + NoWebsText, R.layout.dialog_close, this);
		//Show the alert
		messageBox.show();
	}
	
	//Close the app alert
	public void CloseMessage(View view){
		//Dismiss the message
		DismissMessage();
		//If we need to get the cinemas, lets do this
		if(NoCinemas){
			// NoCinemas is only true when BringUpAppAlert(true) showed the alert. Closing it then
			// leads to the cinema message instead of the loyalty check.
			BringUpNoCinemas();
		}
		else{
			//Call the loyalty alert
			BringUpLoyaltyAlert();
		}
	}
	
	//Get out
	public void CloseDialog(View view){
		//Dismiss the dialog
		DismissMessage();
		//If we failed to get the data, then restore the data
		RestoreDataFromCache();	
	}
	
	//Close the loyalty dialog
	public void CloseLoyalty(View view){
		//Dismiss the dialog
		DismissMessage();
	}
	
	//Restore the data from the cache
	private void RestoreDataFromCache(){
		//Lets check if we have cached data
		if(globalApp.getCacheDate().getTime() != 0){
			//Show the loading
			ShowLoading(getResources().getString(R.string.loadingCachedData));
			//Reset the current cinema
			globalApp.chosenCinema = null;
			//Read the cache
			SharedPreferences sharedPrefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
			//Get the cinemaCache
			String cinemasJson = sharedPrefs.getString("cinemaCache", "");
			// Each step needs the one before it: the cinema cache, its parse, the schedule cache,
			// then its parse. If either cache is empty or fails to parse, nothing further happens
			// here, no dialog is shown, and the loading overlay is left as it is.
			if(!cinemasJson.equals("")){
				//Parse the cinemas again
				Boolean parsedCorrectly = Parsers.ParseCinemas(cinemasJson, globalApp, this);
				if(parsedCorrectly){
					//Get the scheduleCache
					String scheduleJson = sharedPrefs.getString("scheduleCache", "");
					if(!scheduleJson.equals("")){
						//Parse the schedule again
						parsedCorrectly = Parsers.ParseSchedule(scheduleJson, globalApp, this);
						// Unlike ScheduleDownloaded, this path writes neither the cache date nor
						// the perams, so restored data keeps its old cache date.
						if(parsedCorrectly){
							//Hide the loading
							HideLoading();
							//Set the nav bar
							SetNavBar();
							//Create the menu events again
							globalApp.createMenuEvents();
							//Populate the menu
							PopulateMenu();
							//Check for an app alert
							BringUpAppAlert(false);
						}
					}
				}
			}
		}
	}
	
	//Dismiss the message box
	private void DismissMessage(){
		//Check the message box
		if(messageBox != null){
			//Dismiss it
			messageBox.dismiss();
		}
	}
	
	//The clickRefresh function
	public void clickRefresh(View view){
		//Check the web again
		CheckWebs();
	}
	
	//The back button does nothing on the main page
	public void clickBack(View view){
		//Nothing happens
	}
	
	//This go to the website
	public void clickWebsite(View view){
		//Send event
		A1_Utils.SendAnalyticsEvent("open_web", "from_main", globalApp, this);
		//Check the url
		String newURL = A1_Utils.CheckUrl(globalApp.getCurrentWebsite(), getResources().getString(R.string.bespokeWebsite), true);
		// An empty result from CheckUrl means there is no usable address, and no browser is
		// opened.
		if(!newURL.equals("")){
		//Create an intent
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newURL));
			//Load the intent
			startActivity(browserIntent);
		}
	}
	
	//This shows todays events
	public void clickToday(View view){
		//Set the type
		globalApp.scheduleFilter = EnumScheduleFilterType.Today;
		//Clear the index
		globalApp.filterIndex = 0;
		//Create the intent
		Intent intent = new Intent(this, NowShowing.class);
		// The filter and index travel through the global application, not the intent, so they must
		// be set before startActivity.
		startActivity(intent);
	}
	
	//This shows the next seven days of events
	public void clickSevenDays(View view){
		//Set the type
		globalApp.scheduleFilter = EnumScheduleFilterType.SevenDays;
		//Clear the index
		globalApp.filterIndex = 0;
		//Create the intent
		Intent intent = new Intent(this, NowShowing.class);
		startActivity(intent);
	}
	
	//This shows all events
	public void clickAll(View view){
		//Set the type
		globalApp.scheduleFilter = EnumScheduleFilterType.All;
		//Clear the index
		globalApp.filterIndex = 0;
		//Create the intent
		Intent intent = new Intent(this, NowShowing.class);
		startActivity(intent);
	}
	
	//This goes to the clicked featured item
	public void clickShowcase(View view){
		//Clear the date
		globalApp.chosenDate = "";
		//Get the event
		Event menuEvent = (Event) view.getTag();
		//Check the event
		if(menuEvent != null){
			//Clear the chosen date
			globalApp.chosenDate = "";
			//Set the chosen event
			globalApp.chosenEvent = menuEvent;
			//Load the event details page
			Intent intent = new Intent(this, EventDetails.class);
			// A view whose tag holds no event opens nothing. The chosen event is passed through
			// the global application.
			startActivity(intent);
		}
	}
	
	//This brings up the movies
	public void clickMovies(View view){
		//Set the filter
		globalApp.eventListFilter = EnumEventListType.Movies;
		//Load the movies list
		Intent intent = new Intent(this, EventList.class);
		startActivity(intent);
	}
	
	//This brings up the event cinema
	public void clickEventCinema(View view){
		//Set the filter
		globalApp.eventListFilter = EnumEventListType.EventCinema;
		//Load the event list
		Intent intent = new Intent(this, EventList.class);
		startActivity(intent);
	}
	
	//This brings up the custom page
	public void clickCustom(View view){
		//Set no date
		globalApp.chosenDate = "";
		//Set the customEvent as the chosen
		globalApp.chosenEvent = globalApp.customEvent;
		//Bring up the event details page
		Intent intent = new Intent(this, EventDetails.class);
		// The chosen event is the global application's customEvent and is passed the same way,
		// with no date selected.
		startActivity(intent);
	}
	
	//This brings up the coming soon
	public void clickComingSoon(View view){
		//Set the filter
		globalApp.eventListFilter = EnumEventListType.ComingSoon;
		//Load the event list
		Intent intent = new Intent(this, EventList.class);
		startActivity(intent);
	}
	
	//This brings up the Specials page
	public void clickSpecials(View view){
		//Load the specials list
		Intent intent = new Intent(this, SpecialsList.class);
		startActivity(intent);
	}
	
	//This brings up the Loyalty page
	public void clickLoyalty(View view){
		//Dismiss the message
		DismissMessage();
		//Load the loyalty page
		Intent intent = new Intent(this, LoyaltyCard.class);
		startActivity(intent);
	}
	
	//This brings up the booking page
	public void clickBooking(View view){
		//Load the booking page
		Intent intent = new Intent(this, BookingList.class);
		startActivity(intent);
	}
	
	//This brings up the cinemas page
	public void clickCinemas(View view){
		//Dismiss the message
		DismissMessage();
		//Load the cinema page
		Intent intent = new Intent(this, CinemasList.class);
		// Any open message is closed first so it does not stay over this page when the user
		// returns.
		startActivity(intent);
	}
	
	//This brings up the settings page
	public void clickSettings(View view){
		//Load the settings page
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}
	
	//Show a new loading
	private void ShowLoading(String text){
		//Set the loading text
		loadingTitle.setText(text);
		//Check if we are not already loading
		if(loadingLayout.getVisibility() == View.GONE){
			//Show booking button if we have 1
			loadingBookingButton.setVisibility(A1_Utils.BoolToVisibility(globalApp.BookingList.size() > 0));
			//Show loyalty button if we have loyalty with barcodes
			loadingLoyaltyButton.setVisibility(A1_Utils.BoolToVisibility(globalApp.loyalty && globalApp.useBarcodes));
			//Set the loyalty text
			if(loadingLoyaltyButton.getVisibility() == View.VISIBLE){loadingLoyaltyText.setText(globalApp.loyaltyName);}
			// Only reached when the overlay was hidden. A second call during the same load, as
			// circuit then schedule does, only swaps the title. The buttons and the spinning
			// animation are set up once.
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);
		}
	}
	
	//Hide the loading
	private void HideLoading(){
		// Stopping the animation before hiding keeps it from running on the hidden image. Calling
		// this when not loading does no harm.
		loadingImage.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
	}
	
	//The download task for the circuit
	private class CircuitDownloadTask extends AsyncTask<String, Void, String>{
		/**
		 * Runs off the UI thread. With several URLs only the last response is kept; GetCircuit
		 * passes exactly one.
		 */
		@Override
	    //This is the background process
	    protected String doInBackground(String... urls) {
	        String response = "";
	        //Get the JSON response from the url
	        for (String url : urls) {
	            response = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
	        }
	        return response;
	    }
		
	    @Override
	    //This is the pre execute event
	    protected void onPreExecute() {
	      super.onPreExecute();
	    }
	    
	    /**
	     * Runs on the UI thread. An empty string counts as a failed download and leads to the
	     * no-web message.
	     */
	    @Override
	    //This is the post execute event
	    protected void onPostExecute(String result){
	    	if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
	    	//Check the result
	    	if(result.equals("")){
	    		//Bring up the no webs error
	    		BringUpNoWebs();
	    	}
	    	else{
	    		//Show the new data
	    		CircuitDownloaded(result);
	    	}
	    	//Call the parents on post execute
	    	super.onPostExecute(result);
	    }
	}
	
	//The download task for the schedule
	private class ScheduleDownloadTask extends AsyncTask<String, Void, String>{
		/**
		 * Runs off the UI thread. With several URLs only the last response is kept; GetSchedule
		 * passes exactly one.
		 */
		@Override
	    //This is the background process
	    protected String doInBackground(String... urls) {
	        String response = "";
	        //Get the JSON response from the url
	        for (String url : urls) {
	            response = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
	        }
	        return response;
	    }
		
	    @Override
	    //This is the pre execute event
	    protected void onPreExecute() {
	      super.onPreExecute();
	    }
	    
	    /**
	     * Runs on the UI thread. An empty string counts as a failed download and leads to the
	     * no-web message.
	     */
	    @Override
	    //This is the post execute event
	    protected void onPostExecute(String result){
	    	if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
	    	//Check the result
	    	if(result.equals("")){
	    		//Bring up the no webs error
	    		BringUpNoWebs();
	    	}
	    	else{
	    		//Show the new data
	    		ScheduleDownloaded(result);
	    	}
	    	//Call the parents on post execute
	    	super.onPostExecute(result);
	    }
	}
}
