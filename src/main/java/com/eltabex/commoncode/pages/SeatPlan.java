/*
 * Shows the chosen performance's seat plan and lets the user move the seats already held under the
 * booking handle, releasing that booking when the page is left any way other than Back or Next.
 * onResume binds the views and calls SetUpPage, which backs out unless a cache date, a performance
 * and a booking handle exist; on the first visit the plan is fetched by DownloadSeatPlanTask and
 * flows through PlanDownloaded, SetUpSeats and CreatePlan. Tapping an available seat runs
 * ChairClick's block and lone-seat checks, then ChangeSeats posts a swap whose reply goes through
 * SwapSeatsTask and SwapDownloaded back into SetUpSeats. The parsing and drawing steps share
 * seatsHolder, MasterSeats and chosenSeats, plus static fields on SeatPlanSeat that each render
 * resets before use.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Parsers;
import com.eltabex.commoncode.objects.SeatPlanSeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeatPlan extends Activity {
	// Declare our app global variable...
	private A1_Application globalApp;
	
	// Error messaging...
	AlertDialog messageBox = null;
	
	FrameLayout mainSeatPlan;
	/**
	 * Seats in plan order, rebuilt on every SetUpSeats; ChairClick treats a clicked view's tag as
	 * an index into this list, and the neighbour checks rely on adjacent indexes being adjacent
	 * entries in the plan.
	 */
	private List<SeatPlanSeat> MasterSeats;
	LinearLayout loadingLayout;
	ImageView loadingImage;
	Animation loadingAnimation;
	TextView loadingTitle;
	LinearLayout buttonsBox;
	RelativeLayout mainContent;
	TextView YourSeats;
	LinearLayout helpLayout;
	ImageView zoomOutButton;
	ImageView zoomInButton;

	/**
	 * Set true by the first completed CreatePlan; after that, onResume only refreshes the seat
	 * label and does not download again.
	 */
	private Boolean Populated = false;
	private Boolean HasLinkedSeats = false;
	private Boolean screenTop = false;
	/**
	 * Raw plan text from the first download, kept so a successful swap can rebuild the seats
	 * without fetching the plan again.
	 */
	private String seatsHolder = "";
	private String chosenSeats = ""; // The list of seats being changed to.
	/**
	 * Set just before a deliberate exit (Back or Next) so onPause keeps the booking; cleared on
	 * every resume.
	 */
	private Boolean didNavigate = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_seatplan);
    	globalApp = A1_Application.globalApplication(this);
    	// Set the navigation bar
    	SetNavBar();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		globalApp = A1_Application.globalApplication(this);
		didNavigate = false;
		
		// Set the loading message
		loadingLayout = (LinearLayout)findViewById(R.id.seatPlanLoadingLayout);
		loadingImage = (ImageView)findViewById(R.id.seatPlanLoadingImage);
		loadingTitle = (TextView)findViewById(R.id.seatPlanLoadingTitle);
		loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		buttonsBox = (LinearLayout)findViewById(R.id.seatPlanButtonsBox);
		mainContent = (RelativeLayout)findViewById(R.id.seatPlanMainContent);
		YourSeats = (TextView)findViewById(R.id.seatPlanYourSeats);
		helpLayout = (LinearLayout)findViewById(R.id.seatPlanHelpLayout);
		zoomOutButton = (ImageView)findViewById(R.id.seatPlanZoomOutButton);
		zoomInButton = (ImageView)findViewById(R.id.seatPlanZoomInButton);
		mainSeatPlan = (FrameLayout)findViewById(R.id.seatPlanSeatPlan);
		
		SetUpPage();
	
	}

	@Override
	public void onPause() {
		// Release the booking if we're not navigating
	    if (didNavigate == false) {globalApp.releaseBooking();}	
	    super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// clickBack also ends up here, so SetUpPage's early exits and CancelTickets leave with
		// didNavigate set and onPause does not release the booking a second time.
		didNavigate = true;
		super.onBackPressed();
	}

	private void SetNavBar() {
		TextView navBarText = (TextView)findViewById(R.id.seatPlanNavBarText);
        ImageView navBarImage = (ImageView)findViewById(R.id.seatPlanNavBarImage);
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}
	
	private void SetUpPage() {
		// Check that we have a current cache date...
		if (globalApp.getCacheDate().getTime() == 0) {
			clickBack(null);
			return;
		}
		
		// Go back if there is no chosen performance...
		if (globalApp.chosenPerformance == null) {
			clickBack(null);
			return;
		}

		if (globalApp.chosenPerformance.getBookingHandle().equals("")) {
			clickBack(null);
			return;
		}	
		
		A1_Utils.SetUpTopBar(R.id.seatPlanTitleBarType,
				 			 R.id.seatPlanTitleBarGlyph,
				 			 globalApp.chosenEvent.getType(),
				 			 this);
		
		// Blank our seat label
		YourSeats.setText(" ");

		// Check to see if we have populated our seat plan, if so dont download
		// But display our current seats
		if (Populated == true) {
			// The plan views are still attached from the earlier render, so only the label needs
			// refreshing.
			YourSeats.setText(getResources().getString(R.string.yourSeats) + ": " + globalApp.chosenPerformance.SeatLabels);
		} else {
			// Populate our seat plan
			DownloadSeatPlan();
		}
	}
	
	private void DownloadSeatPlan() {
		// Network availability is checked before every request and the result is stored on
		// globalApp.
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext()); 
		if (globalApp.webActive == true) {
			// First show the loading bit...
			ShowLoading(getResources().getString(R.string.loadingSeatPlan));
			// The arguments go through A1_Utils.GetDesArgs with the app key before being appended
			// to the request URL.
			String args = "s=" + globalApp.getCurrentSite()
					    + "&pln=" + globalApp.chosenPerformance.getSeatPlanCode()
					    + A1_Utils.GetNoCacheString();
			String urlString = globalApp.getREQUESTURL() + "f=seatPlanLayout&JSON=true&args=" + A1_Utils.GetDesArgs(args, globalApp.getDESKEY());
			DownloadSeatPlanTask webTask = new DownloadSeatPlanTask();
			webTask.execute(new String[]{urlString});
		} else {
			BringUpNoWebs();
		}
	}
	
	/**
	 * Success means an "eltaBex" object whose resultText is empty; an empty body, any resultText
	 * or a JSON error all show the no-connection dialog.
	 */
	private void PlanDownloaded(String jsonString) {
		// Parse the json and if it works populate list... resultText
		if (jsonString.equals("")) {
			BringUpNoWebs();
		} else {
			JSONObject json;
			try {
				json = new JSONObject(jsonString).getJSONObject("eltaBex");
				if (json != null) {
					String resultText = Parsers.getStringValue(json, "resultText", "");
					if ("".equals(resultText)) {
						screenTop = Parsers.getBoolValue(json, "screenPositionTop", false);
						seatsHolder = Parsers.getStringValue(json, "plan", "");
						// Set the size of the seats accordingly (we will shrink later if nec.)
						SeatPlanSeat.setMasterSeatSize(30, globalApp);
						// Work out if we need zoomin buttons
						HideShowZoomButtons();
						// Create the plan
						SetUpSeats(true);
					} else {
						BringUpNoWebs();
					}
				} else {
					BringUpNoWebs();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				BringUpNoWebs();
			}
				
		}
	}
	
	/**
	 * Rebuilds MasterSeats from seatsHolder; firstRender decides whether CreatePlan may shrink the
	 * seats to fit the screen.
	 */
	private void SetUpSeats(boolean firstRender) {
		// Set up our seats
		SeatPlanSeat.maxCols = 1;
		SeatPlanSeat.maxRows = 1;
		HasLinkedSeats = false; // We set it to false by default, and flip it if it exists...
		MasterSeats = new ArrayList<SeatPlanSeat>();
		
		// Entries are separated by "~"; an empty seatsHolder still gives one empty entry, so one
		// seat is built from an empty string.
		String[] splitPlan = seatsHolder.split("~");
		// Set before any seat is built, so it is in place while the seats are constructed and
		// drawn.
		SeatPlanSeat.splitMap = globalApp.chosenPerformance.getSeatMap();
		
		int lastCol = 0;
		for (int i = 0; i < splitPlan.length; i++) {
			
			SeatPlanSeat aSeat = new SeatPlanSeat(splitPlan[i], i);
			// Note our maximums
			if (aSeat.getCollID() > SeatPlanSeat.maxCols) {SeatPlanSeat.maxCols = aSeat.getCollID();}
			if (aSeat.getRowID() > SeatPlanSeat.maxRows) {SeatPlanSeat.maxRows = aSeat.getRowID();}
			
			// A seat whose column is exactly one past the previous seat's is marked as not a left
			// edge. For example columns 3 then 4 clear the flag on the second seat, while 4 then 6
			// (a gap) or a new row restarting at 1 leave it as constructed; lastCol starts at 0,
			// so a first seat in column 1 is cleared too.
			if (aSeat.getCollID() - lastCol == 1) {aSeat.setIsLeftEdge(false);}

			MasterSeats.add(aSeat);
			lastCol = aSeat.getCollID();
			// If even 1 has linked seats we show them...
			if (aSeat.getIsRightLinked() == true) {HasLinkedSeats = true;}
		}
		
		// Now we have created have our array, set up the seat plan window
		CreatePlan(firstRender);
	}
	
	/**
	 * Redraws every view from MasterSeats at the current masterSeatSize, recomputing seat labels
	 * and the "your seats" text.
	 */
	private void CreatePlan(boolean firstRender) {
		// check that dimensions of plan are not bigger than our view, if so
		// Shrink it...
		if (firstRender == true) {
			// Steps the size down by 10 while the plan is within 10 pixels of the screen width and
			// the size is above 20. Starting from 30 this runs at most once: 30 becomes 20 and the
			// loop stops because 20 is not above 20.
			while (SeatPlanSeat.getSeatPlanWidth() >= (getResources().getDisplayMetrics().widthPixels - 10) && SeatPlanSeat.masterSeatSize > 20) {
				SeatPlanSeat.setMasterSeatSize(SeatPlanSeat.masterSeatSize - 10, globalApp);
			}
			// Work out if we need zoomin buttons
			HideShowZoomButtons();
		}
		// reset our seat labels
		globalApp.chosenPerformance.SeatLabels = "";
		// reset our column names
		SeatPlanSeat.ColNames = new ArrayList<String>();
		SeatPlanSeat.RowName = "";
		
		// We have all our seat data, create the plan
		// First delete and old plan...
		mainSeatPlan.removeAllViews();
		
		// Create a fontface for the eltabex font
		Typeface eltaBexFont = Typeface.createFromAsset(getAssets(), "fonts/eltabex.ttf");

		// And a font for the row labels
		Typeface labelFont = Typeface.createFromAsset(getAssets(), "fonts/reg.ttf");
		
		// Set our overall plan dimensions
		ViewGroup.LayoutParams mainLayoutParams = mainSeatPlan.getLayoutParams();
		// The layout params object is changed in place; the addView calls that follow request a
		// new layout.
		mainLayoutParams.width = SeatPlanSeat.getSeatPlanWidth();
		mainLayoutParams.height = SeatPlanSeat.getSeatPlanHeight();
		
		// Now lets create each button...
		List<Integer> rowList = new ArrayList<Integer>();
		
		for (SeatPlanSeat seat : MasterSeats) {
			// Each row heading is added only for the first seat met with that row ID.
			if (rowList.indexOf(seat.getRowID()) < 0) {
				mainSeatPlan.addView(seat.createRowHead(this, labelFont));
				rowList.add(seat.getRowID());
			}
			
			TextView workingView = seat.createSeatButton(eltaBexFont, this, globalApp);
			// Only available seats get the highlighted background and a click listener; other
			// seats stay unclickable.
			if (seat.getIsAvailable() == true) {
				workingView.setBackgroundResource(R.drawable.buttonback_onsec);
				workingView.setClickable(true);
				workingView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ChairClick(v);
					}
				});				
			}
			mainSeatPlan.addView(workingView);
		}
		
		// Create the screen label....
		mainSeatPlan.addView(SeatPlanSeat.createScreenLabel(this, labelFont, screenTop));
		// Check our seat labels...
		globalApp.chosenPerformance.SeatLabels = SeatPlanSeat.GetSeatLabels(this);
		YourSeats.setText(getResources().getString(R.string.yourSeats) + ": " + globalApp.chosenPerformance.SeatLabels);
		
		Populated = true;
		HideLoading();
	}
	
	/**
	 * Tries the block of TotalSeats seats starting at the clicked seat. If taking it would leave a
	 * single free seat on the left, the block is moved one seat left instead, and likewise on the
	 * right. With TotalSeats 2, a click on seat 5 whose neighbour 4 is free and a left edge gives
	 * HasLeftSinglton true, so AreSeatsGood(4) selects seats 4 and 5.
	 */
	private void ChairClick(View v) {
		int aSeatIndex = (Integer)v.getTag();
		
		// Check that there are seats on this and if so process them...
		if (AreSeatsGood(aSeatIndex) == true) {
			
			if (HasLeftSinglton(aSeatIndex) == true) {
				if (AreSeatsGood(aSeatIndex - 1) == true) {
					// ChangeSeats sends whatever the last AreSeatsGood call stored in chosenSeats,
					// so the shifted check must come right before it.
					ChangeSeats();
				} else {
					// Bring up message to say we would leave a single on the left
					BadSeatsMessage(getResources().getString(R.string.notEnoughSeats));
				}
			}
			else if (HasRightSinglton(aSeatIndex) == true) {
				if (AreSeatsGood(aSeatIndex + 1) == true) {
					ChangeSeats();
				} else {
					// Bring up message to say we would leave a single on the right
					BadSeatsMessage(getResources().getString(R.string.notEnoughSeats));
				}
				
				
			} else {
				// Change seats...
				ChangeSeats();
			}
			
		} else {
			// Bring up the not-enough-seats message
			BadSeatsMessage(getResources().getString(R.string.notEnoughSeats));
		}
	}
	
	private void ChangeSeats() {
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext()); 
		if (globalApp.webActive == true) {
			// First show the loading bit...
			ShowLoading(getResources().getString(R.string.loadingSeatPlan));
			// Build the args...
			String args = "s=" + globalApp.getCurrentSite()
					    + "&p=" + globalApp.chosenPerformance.getCode()
					    + "&st=" + globalApp.chosenPerformance.SeatingType
					    + "&hdl=" + globalApp.chosenPerformance.getBookingHandle()
					    + "&seats=" + chosenSeats
					    + "&c=" + globalApp.getCIRCUITCODE()					    
					    + "&v=3"
					    + A1_Utils.GetNoCacheString();
			String urlString = globalApp.getREQUESTURL() + "f=swapSeats&JSON=true&args=" + A1_Utils.GetDesArgs(args, globalApp.getDESKEY());
			SwapSeatsTask webTask = new SwapSeatsTask();
			webTask.execute(new String[]{urlString});
		} else {
			BringUpNoWebs();
		}
	}

	/**
	 * On success the new seats are stored on the performance and the seat map refreshed before
	 * SetUpSeats(false) redraws at the current zoom. A server resultText is shown as the dialog
	 * body while the loading overlay stays until the dialog is closed.
	 */
	private void SwapDownloaded(String jsonString) {
		if (jsonString.equals("")) {
			BringUpNoWebs();
		} else {
			JSONObject json;
			try {
				json = new JSONObject(jsonString).getJSONObject("eltaBex");
				if (json != null) {
					String resultText = Parsers.getStringValue(json, "resultText", "");
					if (resultText.equals("")) {
						globalApp.chosenPerformance.setNewSeats(json, chosenSeats);
						SeatPlanSeat.splitMap = globalApp.chosenPerformance.getSeatMap();
						SetUpSeats(false);
					} else {
						BadSeatsMessage(resultText);
					}
				} else {
					BringUpNoWebs();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				BringUpNoWebs();
			}
		}
	}
	
	
	/**
	 * Walks TotalSeats entries from aSeatIndex and fails if it runs past the list end, meets an
	 * unavailable seat, or meets a left edge after the first seat. It writes the comma-separated
	 * seat IDs to chosenSeats even on failure. For example TotalSeats 3 from index 10 gives
	 * "id10,id11,id12". A TotalSeats of 0 returns true with an empty list.
	 */
	private Boolean AreSeatsGood(int aSeatIndex) {
		Boolean seatsGood = true;
		String newSeats = "";
		for (int s = aSeatIndex; s < (aSeatIndex + globalApp.chosenPerformance.TotalSeats); s++) {
			if (s >= MasterSeats.size()) {
				seatsGood = false;
				break;
			}
			SeatPlanSeat checkSeat = MasterSeats.get(s);
			// Concatonate the seats we are going to switch to...
			if (s != (aSeatIndex + globalApp.chosenPerformance.TotalSeats - 1)) {
				newSeats += checkSeat.getSeatIDStr() + ",";
			} else {
				newSeats += checkSeat.getSeatIDStr();
			}
			
			// A left edge after the first seat means the block would cross a gap or run onto
			// another row.
			if (checkSeat.getIsAvailable() == false || (checkSeat.getIsLeftEdge() == true && s != aSeatIndex)) {
				seatsGood = false; 
				break;
			}
		}
		// Set the chosen seats
		chosenSeats = newSeats;
		return seatsGood;
	}
	
	/**
	 * True when the clicked seat is not a left edge and the seat just left of it is available and
	 * would be cut off. That happens when that seat is itself a left edge, sits at index 0, or has
	 * an unavailable seat beyond it.
	 */
	private Boolean HasLeftSinglton(int seatIndex) {
		// Just exit if the seat is on the left side...
		Boolean isSingle = false; // If no others we are okay and set false
		if (MasterSeats.get(seatIndex).getIsLeftEdge() == false) {
			if ((seatIndex - 1) > -1) {
				isSingle = MasterSeats.get(seatIndex - 1).getIsAvailable(); // If the one next to us is available we check further
				if (isSingle == true) {
					// If this one is on the left we are okay...
					if (MasterSeats.get(seatIndex - 1).getIsLeftEdge() == false) {
						if ((seatIndex - 2) > -1) {
							// See if the seat on the left of that is not available
							isSingle = !MasterSeats.get(seatIndex - 2).getIsAvailable();
						}
					} 
				}
			}
		}
		return isSingle;
	}
	
	private void BadSeatsMessage(String body) {
		String message = getResources().getString(R.string.notAvailable);
		ShowMessage(message, body);
	}
	
	/**
	 * Looks at the seat just past the block at seatIndex + totalSeats. If it is free and in the
	 * same run, the result stays true when the next seat is unavailable, is a left edge, or lies
	 * past the end of the list. With totalSeats 2 and a click on 3, seats 5 and 6 are checked.
	 */
	private Boolean HasRightSinglton(int seatIndex) {
		Boolean isSingle = false;
		
		// Get the seats per book
		int totalSeats = globalApp.chosenPerformance.TotalSeats;

		// See if there is a seat on the right, and put it as default result if so...
		if ((seatIndex + totalSeats) < MasterSeats.size()) {
			isSingle = MasterSeats.get(seatIndex + totalSeats).getIsAvailable() && !MasterSeats.get(seatIndex + totalSeats).getIsLeftEdge();
		} 
		
		// If we have something to the right and its a chair, look further right
		if (isSingle == true) {
			if ((seatIndex + totalSeats + 1) < MasterSeats.size()) {
				// If there is something to the right but its not available, we're okay...
				isSingle = (MasterSeats.get(seatIndex + totalSeats + 1).getIsAvailable() == false ||
						    MasterSeats.get(seatIndex + totalSeats + 1).getIsLeftEdge() == true);
			} 
		}
			
		return isSingle;
	}
	
	/**
	 * Zoom out shows only above 20 and zoom in only below 70; with steps of 10 from 30 the size
	 * stays within 20 to 70.
	 */
	private void HideShowZoomButtons() {
		zoomOutButton.setVisibility(A1_Utils.BoolToVisibility(SeatPlanSeat.masterSeatSize > 20));
		zoomInButton.setVisibility(A1_Utils.BoolToVisibility(SeatPlanSeat.masterSeatSize < 70));
	}
	
	/**
	 * Public with a single View parameter so it can be bound as a click handler; the sofa key row
	 * shows only if some seat is right-linked.
	 */
	public void ClickHelp(View v) {
		helpLayout.setVisibility(View.VISIBLE);
		((TableRow)findViewById(R.id.seatPlanSofaSeat)).setVisibility(A1_Utils.BoolToVisibility(HasLinkedSeats));
	}
	
	public void CloseHelp(View v) {
		helpLayout.setVisibility(View.GONE);
	}

	/**
	 * CreatePlan(false) skips the fit-to-screen shrink, so the chosen size holds even if the plan
	 * gets wider than the display.
	 */
	public void ClickZoomIn(View v) {
		ShowLoading(getResources().getString(R.string.loadingSeatPlan));
		// Our Master seat collection exists already, so just change the size and generate the plan again...
		SeatPlanSeat.setMasterSeatSize(SeatPlanSeat.masterSeatSize + 10, globalApp);
		// Work out if we need zoomin buttons
		HideShowZoomButtons();
		// Create the plan
		CreatePlan(false);
	}
	
	public void ClickZoomOut(View v) {
		ShowLoading(getResources().getString(R.string.loadingSeatPlan));
		// Our Master seat collection exists already, so just change the size and generate the plan again...
		SeatPlanSeat.setMasterSeatSize(SeatPlanSeat.masterSeatSize - 10, globalApp);
		// Work out if we need zoomin buttons
		HideShowZoomButtons();
		// Create the plan
		CreatePlan(false);
	}
	
	public void NextClick(View v) {
		// Keeps the booking alive for BookingDetails when onPause runs.
		didNavigate = true;
		Intent intent = new Intent(this, BookingDetails.class);
		startActivity(intent);
	}
	
	public void CancelClick(View v) {
		String heading = getResources().getString(R.string.cancelTickets);
		String text = getResources().getString(R.string.wouldYouLikeToCancel);
		messageBox = A1_Utils.GetMessageBox(heading, text, R.layout.dialog_canceltickets, this);
		messageBox.show();
	}
	
	public void CancelTickets(View v) {
		DismissMessage();
		// The booking is released here explicitly, because clickBack sets didNavigate and onPause
		// will then skip the release.
		globalApp.releaseBooking();
		clickBack(v);
	}
	
	private void ShowMessage(String heading, String text) {
		messageBox = A1_Utils.GetMessageBox(heading, text, R.layout.dialog_close, this);
		messageBox.show();
	}
	
	public void CloseDialog(View v) {
		DismissMessage();
	}
	
	/**
	 * Closing any dialog also removes a loading overlay still on screen, such as one left by a
	 * rejected swap.
	 */
	private void DismissMessage() {
		if (messageBox != null) {	
			messageBox.dismiss();
		}
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			HideLoading();
		}
	}
	
	private void BringUpNoWebs() {
		HideLoading();
		// Display message and pop back to list page...
		String heading = getResources().getString(R.string.errorGettingData);
		String text = getResources().getString(R.string.youRequireInternetEvent);
		messageBox = A1_Utils.GetMessageBox(heading, text, R.layout.dialog_back, this);
		messageBox.show();
	}
	
	public void clickRefresh(View v) {
		
	}
	
	public void clickBack(View v) {
		onBackPressed();
	}

	private void ShowLoading(String loadingText) {
		// Acts only when the overlay is hidden, so a repeated call keeps the first text and does
		// not restart the animation.
		if (loadingLayout.getVisibility() == View.GONE) {
			buttonsBox.setVisibility(View.GONE);
			mainContent.setVisibility(View.GONE);
			loadingTitle.setText(loadingText);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);		    	
		} 
	}
	
	private void HideLoading() {
		loadingImage.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		buttonsBox.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Fetches on a background thread with a thirty-second limit; only one URL is ever passed, and
	 * with several only the last response would be kept.
	 */
	private class DownloadSeatPlanTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) { 
        	String json = "";
            for (String url : urls) {
            	json = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        	if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
        	// Runs on the UI thread; the empty check here means PlanDownloaded normally receives a
        	// non-empty body.
        	if (result.equals("")) {
        		BringUpNoWebs();
        	} else {
        		PlanDownloaded(result);
        	}
            super.onPostExecute(result);
        }
    }
	
	/**
	 * Same fetch as DownloadSeatPlanTask, but the reply goes to SwapDownloaded.
	 */
	private class SwapSeatsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) { 
        	String json = "";
            for (String url : urls) {
            	json = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
            }
            return json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
        	if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
        	if (result.equals("")) {
        		BringUpNoWebs();
        	} else {
        		SwapDownloaded(result);
        	}
            super.onPostExecute(result);
        }
    }
}
