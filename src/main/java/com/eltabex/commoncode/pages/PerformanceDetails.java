/*
 * Shows one chosen performance of the chosen event, lets the user pick ticket quantities, check a
 * loyalty card number and reserve seats. onResume binds the views and calls SetUpPage, which
 * either leaves the page or fills the header and then downloads the performance details or shows
 * the tickets directly. Three AsyncTasks fetch JSON off the main thread and pass it back on the
 * main thread to PerformanceDownloaded, loyaltyDownloaded or PerformReserve. Ticket state lives on
 * globalApp.chosenPerformance and every change goes through UpdateTickets, which recomputes totals
 * and redraws the list and summary box.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.TicketListAdapter;
import com.eltabex.commoncode.objects.Parsers;
import com.eltabex.commoncode.objects.Special;
import com.eltabex.commoncode.objects.TicketType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceDetails extends Activity {
	
	/**
	 * Shared application state holding the chosen event, chosen performance, loyalty details and
	 * request settings; fetched again in onResume.
	 */
	private A1_Application globalApp;
	/**
	 * Holds only the most recently created dialog; each new dialog overwrites it, so
	 * DismissMessage closes just the latest one.
	 */
	AlertDialog messageBox = null;
	Animation loadingAnimation;
	ImageView loadingImage;
	LinearLayout loadingLayout, unavailableBox;
	RelativeLayout pricingBox;
	TextView loadingTitle, ticketMessage, summeryButton, summeryPrice, summeryBookingFee, summeryTicketCount;
	ExpandableListView ticketsList;
	/**
	 * Bound only when clickMemberButton inflates the loyalty dialog, so SaveBarcode needs that
	 * dialog to have been shown first.
	 */
	private EditText loyaltyEntry;
	
	/**
	 * Trimmed number taken by SaveBarcode, kept so loyaltyDownloaded can store it once the server
	 * confirms it.
	 */
	private String loyaltyToCheck = "";
	/**
	 * Scheme tickets added on this page, compared with globalApp.loyaltyTickets in PlusClick;
	 * reset when PopulateTickets builds a new adapter and lowered in MinusClick.
	 */
	private int schemeTickets = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_performancedetails);
		globalApp = A1_Application.globalApplication(this);
		// Runs after globalApp is set because the nav bar setup reads it.
		SetNavBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Views are looked up and SetUpPage runs in onResume, so returning to this page (for
		// example from SeatPlan or BookingDetails) releases the earlier booking and rebuilds the
		// ticket list.
		globalApp = A1_Application.globalApplication(this);
		loadingLayout = (LinearLayout) findViewById(R.id.performanceLoadingLayout);
		loadingImage = (ImageView) findViewById(R.id.performanceLoadingImage);
		loadingTitle = (TextView) findViewById(R.id.performanceLoadingTitle);
		//Set up the loading animation
		loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		ticketsList = (ExpandableListView) findViewById(R.id.performanceTicketList);
		unavailableBox = (LinearLayout) findViewById(R.id.performanceUnavailableBlock);
		ticketMessage = (TextView) findViewById(R.id.performanceTicketMessage);
		pricingBox = (RelativeLayout) findViewById(R.id.performancePricingBox);
		summeryButton = (TextView) findViewById(R.id.performanceSummeryButton);
		summeryPrice = (TextView) findViewById(R.id.performanceSummeryPrice);
		summeryBookingFee = (TextView) findViewById(R.id.performanceSummeryBookingFee);
		summeryTicketCount = (TextView) findViewById(R.id.performanceSummeryTicketCount);
		SetUpPage();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void SetNavBar() {
		TextView navBarText = (TextView) findViewById(R.id.performanceNavBarText);
		ImageView navBarImage = (ImageView) findViewById(R.id.performanceNavBarImage);
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}

	private void SetUpPage() {
		// A cache date of time 0 is treated as having no loaded data, so the page backs out.
		if (globalApp.getCacheDate().getTime() == 0) {
			clickBack(null);
		} else {
			// make sure a performance has been chosen
			if (globalApp.chosenPerformance == null) {
				clickBack(null);
			} else {
				//release previous booking
				globalApp.releaseBooking();
				
				A1_Utils.SetUpTopBar(R.id.performanceTitleBarType,
						R.id.performanceTitleBarGlyph,
						globalApp.chosenEvent.getType(), this);

				SetFirstInfo();
				
				// Chooses between a network fetch, with tickets shown only once the response
				// arrives, and showing the tickets at once.
				if (globalApp.chosenPerformance.needsPopulating()) {
					//Download the details for this event
					DownloadPerformance();
				}
				else{
					PopulateTickets();
				}
			}
		}
	}
	
	/**
	 * Fills the header from event and performance data already held, and runs before any download
	 * so the header shows while loading.
	 */
	private void SetFirstInfo(){
		//Top box
		ImageView posterImage = (ImageView) findViewById(R.id.performancePosterImage);
		if(globalApp.chosenEvent.getPosterExists()){
			// Poster URL is the image base URL plus the event code plus ".jpg"; ImageLoader loads
			// it into the view in the background.
			String eventImg = globalApp.getEVENTIMAGEURL() + globalApp.chosenEvent.getCode() + ".jpg";
			ImageLoader.getInstance().displayImage(eventImg, posterImage);
		}
		else{
			posterImage.setImageResource(R.drawable.downloadholder);
		}

		// Drawable name is built from certCode and the lower-cased rating, e.g. certCode X and
		// rating "PG" give "cert_X_pg"; getIdentifier returns 0 when no drawable has that name.
		String ratingImgName = "cert_" + globalApp.certCode + "_" + globalApp.chosenEvent.getRating().toLowerCase(Locale.getDefault());
		int ratingImgRes = getResources().getIdentifier(ratingImgName, "drawable", getPackageName());
		((ImageView)findViewById(R.id.performanceRating)).setImageResource(ratingImgRes);
		((TextView)findViewById(R.id.performanceTitle)).setText(globalApp.chosenEvent.getTitle());
		
		
		((TextView)findViewById(R.id.performanceHall)).setText(globalApp.chosenPerformance.getHall());
		((TextView)findViewById(R.id.performanceTime)).setText(A1_Utils.DateToTimeStr(A1_Utils.PerformanceStrToTimeDate(globalApp.chosenPerformance.getTime())));
		((TextView)findViewById(R.id.performanceDate)).setText(A1_Utils.DateToStr(A1_Utils.PerformanceStrToTimeDate(globalApp.chosenPerformance.getTime()), false, globalApp));

		((ImageView)findViewById(R.id.peformanceAcc)).setVisibility(A1_Utils.BoolToVisibility(globalApp.chosenPerformance.getIsAccessible()));
		
		// Called here with the data known so far and again after a download, since
		// populatePerformance may change these attributes.
		RenderAttributes();
	}

	
	private void DownloadPerformance(){
		// check to make sure there are network connections available
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
		if (globalApp.webActive) {
			ShowLoading(getResources().getString(R.string.loadingPerformance));
			// Arguments carry the site, the performance code and a no-cache string, and are passed
			// through GetDesArgs with the key before being added to the request URL.
			String args = "s=" + globalApp.getCurrentSite() + "&p=" + globalApp.chosenPerformance.getCode() + A1_Utils.GetNoCacheString();
			String urlPath = globalApp.getREQUESTURL() + "f=performanceInfo&JSON=true&args=" + A1_Utils.GetDesArgs(args, globalApp.getDESKEY());
			PerformanceDownloadTask performanceDownloadTask = new PerformanceDownloadTask();
			performanceDownloadTask.execute(new String[] { urlPath });
		} else {// No netowrks so bring up message
			BringUpNoWebs();
		}
	}
	
	/**
	 * Parses the "eltaBex" object from the response; a missing object throws JSONException and
	 * ends in the no-data dialog.
	 */
	private void PerformanceDownloaded(String json){
		if (json.equals("")) {
			BringUpNoWebs();
		} else {
			try {
				JSONObject jsonDoc = new JSONObject(json).getJSONObject("eltaBex");
				if (jsonDoc != null) {
					// Populating must come before RenderAttributes and PopulateTickets because
					// both read the fields it fills.
					globalApp.chosenPerformance.populatePerformance(jsonDoc, globalApp);
					HideLoading();
					RenderAttributes();
					PopulateTickets();
				}
				else{
					BringUpNoWebs();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BringUpNoWebs();
			}
		}
	}
	
	/**
	 * Sets the special, 3D, loyalty and ticket-message areas from chosenPerformance and the
	 * loyalty state; rerun after every loyalty change so the bar text follows loyaltyValid.
	 */
	private void RenderAttributes(){
		//Specials
		((RelativeLayout) findViewById(R.id.performanceSpecialBar)).setVisibility(A1_Utils.BoolToVisibility(!globalApp.chosenPerformance.getSpecialName().equals("")));
		if(!globalApp.chosenPerformance.getSpecialName().equals("")){
			((TextView) findViewById(R.id.performanceSpecialText)).setText(globalApp.chosenPerformance.getSpecialName());
		}
		//3D
		((RelativeLayout) findViewById(R.id.performanceThreeDeeBar)).setVisibility(A1_Utils.BoolToVisibility(globalApp.chosenPerformance.getIs3D()));
		//Loyalty card
		RelativeLayout loyaltyButton = (RelativeLayout) findViewById(R.id.performanceLoyaltyBar);
		// The loyalty bar appears only when members skip the booking fee or scheme tickets exist;
		// its text reads "<name> valid" when the card is valid, otherwise "add your <name>".
		if (globalApp.chosenPerformance.getOmitBookingFeeForMembers() || globalApp.chosenPerformance.getHasSchemeTickets()){
			loyaltyButton.setVisibility(View.VISIBLE);
			String title = globalApp.loyaltyName + " " + getResources().getString(R.string.valid);
			if(!globalApp.loyaltyValid){
				title = getResources().getString(R.string.addYour) + " " + globalApp.loyaltyName;
			}
			((TextView) findViewById(R.id.performanceLoyaltyText)).setText(title);
		}
		else{
			loyaltyButton.setVisibility(View.GONE);
		}
		//Ticket message
		if(globalApp.chosenPerformance.getTicketMessage().equals("")){
			ticketMessage.setVisibility(View.GONE);
		}
		else{
			ticketMessage.setVisibility(View.VISIBLE);
			ticketMessage.setText(globalApp.chosenPerformance.getTicketMessage());
		}
	}
	
	/**
	 * Acts only while no valid card is held; once loyaltyValid is true a tap does nothing. The
	 * title and glyph say add when no number is stored and edit when a stored number is not valid,
	 * and the entry field starts with the stored number.
	 */
	public void clickMemberButton (View v){
			String title;
			int glyph;
			if(!globalApp.loyaltyValid){
				if(globalApp.loyaltyNumber.equals("")){
					title = getResources().getString(R.string.addYour) + " " + globalApp.loyaltyName;
					glyph = R.drawable.cardadd_pri;
				}
				else{
					title = getResources().getString(R.string.editYour) + " " + globalApp.loyaltyName;
					glyph = R.drawable.editcard_pri;
				}
				
				View messageView = View.inflate(this, R.layout.dialog_loyalty, null);
				((ImageView) messageView.findViewById(R.id.cardButtonGlyph)).setImageResource(glyph);
				loyaltyEntry = (EditText) messageView.findViewById(R.id.cardLoyaltyEdit);
				loyaltyEntry.setText(globalApp.loyaltyNumber);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
				builder.setTitle(title);
				builder.setView(messageView);
				messageBox = builder.create();
				messageBox.show();
			}
	}
	
	private void InvalidNumberMessage(){
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.saveError), 
				globalApp.loyaltyName + " " + getResources().getString(R.string.numberInvalid).replace("#LOYALTYLENGTH#", Integer.toString(globalApp.loyaltyLength)), 
				R.layout.dialog_close, this);
		messageBox.show();
	}

	/**
	 * Accepts either an empty entry, which clears the card, or exactly loyaltyLength digits; with
	 * loyaltyLength 10, "12345" shows the invalid message while "1234567890" goes on to the server
	 * check. The entry dialog is dismissed on every path.
	 */
	public void SaveBarcode(View v) {
		loyaltyToCheck = loyaltyEntry.getText().toString().trim();
		if (!loyaltyToCheck.equals("")
				&& (!(loyaltyToCheck.length() == globalApp.loyaltyLength && A1_Utils.IsOnlyNumeric(loyaltyToCheck)))){
			DismissMessage();
			InvalidNumberMessage();
		}
		else{
			DismissMessage();
			if (loyaltyToCheck.equals("")){
				clearLoyalty();
			}
			else{
				checkLoyalty();
			}
		}
	}
	
	/**
	 * Drops the stored card through globalApp, then redraws the attributes and reprices the
	 * tickets because the booking fee depends on loyaltyValid.
	 */
	private void clearLoyalty(){
		globalApp.clearLoyalty(this);
		HideLoading();
		RenderAttributes();
		UpdateTickets();
	}
	
	/**
	 * Loading is shown before the network check, so the no-network path relies on BringUpNoWebs to
	 * hide it again.
	 */
	private void checkLoyalty(){
		// show the loading icon
		ShowLoading(getResources().getString(R.string.checkingCardNumber));

		// Check to see if there is a web connection
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
		if (globalApp.webActive) {
			getCardValidation();
		} else {// No netowrks so bring up message
			BringUpNoWebs();
		}
	}
	
	private void getCardValidation(){
		String args = "s=" + globalApp.getCurrentSite() + "&loy=" + loyaltyToCheck + A1_Utils.GetNoCacheString();
		String urlPath = globalApp.getREQUESTURL() + "f=getLoyaltyInfo&JSON=true&args=" + A1_Utils.GetDesArgs(args, globalApp.getDESKEY());
		CheckLoyaltyTask checkLoyaltyTask = new CheckLoyaltyTask();
		checkLoyaltyTask.execute(new String[] { urlPath });
	}
	
	/**
	 * Needs a "customer" object in the response; parseLoyalty sets loyaltyValid and loyaltyError,
	 * and a missing customer object is treated as a validation failure.
	 */
	private void loyaltyDownloaded(String json){
		if(json.equals("")){
			BringUpNoWebs();
		}
		else{
			try {
				JSONObject jsonDoc = new JSONObject(json).getJSONObject("eltaBex");
				if(jsonDoc != null){
					JSONObject customerNode = jsonDoc.optJSONObject("customer");
					if(customerNode != null){
						globalApp.parseLoyalty(customerNode);
						if(globalApp.loyaltyValid){
							//store the number on the device
							globalApp.loyaltyNumber = loyaltyToCheck;
							globalApp.saveLoyalty(this);
							HideLoading();
							RenderAttributes();
							UpdateTickets();
						}
						else{
							loyaltyError(getResources().getString(R.string.validationError), globalApp.loyaltyError);
						}
					}
					else{// Error message has come through
						validationError();
					}
				}
				else{
					validationError();
				}
			} catch(JSONException e) {
				e.printStackTrace();
				validationError();
			}
		}
	}
	
	private void validationError(){
		// Body is the unable-to-validate text plus the site short name, with #LOYALTYCARD#
		// replaced by the loyalty name.
		String body = getResources().getString(R.string.unableToValidate) + " " + globalApp.getCurrentSiteShortName();
		body = body.replace("#LOYALTYCARD#", globalApp.loyaltyName);
		loyaltyError(getResources().getString(R.string.validationError), body);
	}
	
	private void loyaltyError(String head, String body){
		HideLoading();
		messageBox = A1_Utils.GetMessageBox(head, body, R.layout.dialog_close, this);
		messageBox.show();
	}

	/**
	 * Central recompute after any ticket or loyalty change: totals are refreshed, and when the
	 * total drops to 0 SeatingType is cleared so any seat type can be picked again.
	 */
	private void UpdateTickets(){
		globalApp.chosenPerformance.refreshTickets(globalApp);
		if(globalApp.chosenPerformance.TotalTickets == 0){
			globalApp.chosenPerformance.SeatingType = "";
		}
		// The booking fee is recalculated with the current card state, then the rows are redrawn
		// in place with invalidateViews instead of a new adapter.
		globalApp.chosenPerformance.calculateBookingFee(globalApp.loyaltyValid);
		ticketsList.invalidateViews();
		SetSummeryBox();
	}
	
	private void PopulateTickets(){
		// With at least one seat type a new adapter is built over chosenPerformance's seat types
		// and the scheme count restarts at 0; with none the unavailable block replaces the list.
		if (globalApp.chosenPerformance.getSeatTypes().size() > 0){//Seat types have come back so show on screen
			schemeTickets = 0;
			unavailableBox.setVisibility(View.GONE);
			ticketsList.setVisibility(View.VISIBLE);
			TicketListAdapter ticketListAdapter = new TicketListAdapter(this, globalApp.chosenPerformance.getSeatTypes(), globalApp);
			ticketsList.setAdapter(ticketListAdapter);
		} else {//No seats on sale so let the user know kind of
			unavailableBox.setVisibility(View.VISIBLE);
			ticketsList.setVisibility(View.GONE);
		}
		// Runs in both branches so the summary box matches the current totals even when nothing is
		// on sale.
		UpdateTickets();
	}
	
	//Update the summery box at the bottom of the page
	private void SetSummeryBox(){
		// The summary button is styled and clickable only when at least one ticket is chosen;
		// BookNow also checks the count.
		if(globalApp.chosenPerformance.TotalTickets > 0){
			//show summery box and poplute it
			summeryButton.setBackgroundResource(R.drawable.buttonback_prifill);
			summeryButton.setTextColor(ContextCompat.getColor(this, R.color.seccolor));
			summeryButton.setClickable(true);
		}
		else{
			//Just show button is disabled
			summeryButton.setBackgroundColor(ContextCompat.getColor(this, R.color.soldoutcolor));
			summeryButton.setTextColor(ContextCompat.getColor(this, R.color.textonsold));
			summeryButton.setClickable(false);
		}
		// Shows the ticket price, the booking fee and the ticket count from chosenPerformance,
		// formatted through priceToCurrency.
		summeryPrice.setText(A1_Utils.priceToCurrency(globalApp.chosenPerformance.TicketsPrice, globalApp));
		summeryBookingFee.setText(getResources().getString(R.string.bookingFee) + " " + A1_Utils.priceToCurrency(globalApp.chosenPerformance.TotalBookingFee, globalApp));
		summeryTicketCount.setText(Integer.toString(globalApp.chosenPerformance.TotalTickets));
	}
	
	public void ThreeDeeClick(View v){
		TicketError(getResources().getString(R.string.threeDeeFeature), globalApp.threeDeeMessage);
	}

	public void SpecialInfo(View v){
		// A special index of -1 or less means no special applies; otherwise it indexes
		// globalApp.specialsList.
		if(globalApp.chosenPerformance.getSpecialIndex() > -1){
			Special aSpecial = globalApp.specialsList.get(globalApp.chosenPerformance.getSpecialIndex());
			if(aSpecial != null)
				TicketError(aSpecial.getName(), aSpecial.getDescription());
		}
	}
	
	/**
	 * Checks run in order: total below the maximum, seat type matching the one already chosen or
	 * none chosen yet, then for scheme tickets the per-card limit and card match. The view's tag
	 * must hold a TicketType. With a maximum of 10 and 10 chosen, the limit message shows whatever
	 * is tapped.
	 */
	public void PlusClick(View v){
		if(globalApp.chosenPerformance.TotalTickets < globalApp.chosenPerformance.getMaxTickets()){
			TicketType ticketType = (TicketType) v.getTag();
			// The first ticket added fixes SeatingType, so a later tap on a ticket with another
			// seat code gives the mixed-seating message.
			if(ticketType.getSeatCode().equals(globalApp.chosenPerformance.SeatingType) || globalApp.chosenPerformance.SeatingType.equals("")){
				if(ticketType.getSchemeCodes().length > 0){//scheme ticket
					// With loyaltyTickets 2 and schemeTickets already 2, the message has #MAX#
					// replaced by 2 and no ticket is added.
					if(schemeTickets < globalApp.loyaltyTickets){//scheme limit has not been reached
						if(checkForSchemeTickets(ticketType.getSchemeCodes())){//Scheme ticket can be added so do it
							globalApp.chosenPerformance.SeatingType = ticketType.getSeatCode();
							ticketType.addTicket();
							schemeTickets++;
							UpdateTickets();
						}
						else{//Member ticket doesn't match members card
							TicketError(getResources().getString(R.string.validationError), 
									getResources().getString(R.string.youMustHaveAValid).replace("#LOYALTYCARD#", globalApp.loyaltyName));
						}
					}
					else{//max schemes reached
						String body = getResources().getString(R.string.youCanOnlyAddOne);
						body = body.replace("#LOYALTYCARD#", globalApp.loyaltyName);
						body = body.replace("#MAX#", Integer.toString(globalApp.loyaltyTickets));
						TicketError(globalApp.loyaltyName, body);
					}
				}
				else{//Just add tickets
					// Plain tickets need no card; adding one still sets SeatingType so later picks
					// must match it.
					globalApp.chosenPerformance.SeatingType = ticketType.getSeatCode();
					ticketType.addTicket();
					UpdateTickets();
				}
			}
			else{//can't mix seating types
				TicketError(getResources().getString(R.string.mixedSeating), getResources().getString(R.string.youCannotMixDifferent));
			}
		}
		else{//Ticket limit
			// Message wraps the maximum ticket count between the start and end texts.
			TicketError(getResources().getString(R.string.ticketLimit),
					getResources().getString(R.string.youAreOnlyAbleStart) + " " + Integer.toString(globalApp.chosenPerformance.getMaxTickets()) + "  " +
							getResources().getString(R.string.youAreOnlyAbleEnd));
		}
	}
	
	/**
	 * Returns false without a valid card, and true only when the card's loyaltyCode is one of the
	 * ticket's scheme codes.
	 */
	private Boolean checkForSchemeTickets(String[] codes){
		if(!globalApp.loyaltyValid){
			return false;
		}
		for (String aCode : codes){
			if(aCode.equals(globalApp.loyaltyCode)){
				return true;
			}
		}
		return false;
	}
	
	public void MinusClick(View v){
		TicketType ticketType = (TicketType) v.getTag();
		// The scheme count is lowered only when the ticket type had tickets chosen, so a minus tap
		// at zero cannot push it below 0; minusTicket is called either way.
		if(ticketType.getSchemeCodes().length > 0){
			if(ticketType.getChosenTickets() > 0){
				schemeTickets--;
			}
		}
		ticketType.minusTicket();
		UpdateTickets();
	}
	
	private void TicketError(String head, String body){
		messageBox = A1_Utils.GetMessageBox(head, body, R.layout.dialog_close, this);
		messageBox.show();
	}
	
	
	//Ticket footer buttons
	public void TermsClick(View v){
		// With a terms URL set the dialog uses the moreterms layout; GoToTerms opens that URL.
		String body = globalApp.chosenPerformance.getTermsBody(globalApp, this);
		if (globalApp.termsUrl.equals("")) {
			messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.ticketInfo), body, R.layout.dialog_close, this);
		} else {
			messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.ticketInfo), body, R.layout.dialog_moreterms, this);
		}
		messageBox.show();
	}
	
	public void BookNow(View v){
		// Reservation starts only when at least one ticket is chosen.
		if(globalApp.chosenPerformance.TotalTickets > 0){
			ReserveTickets();
		}
		else{
			TicketError(getResources().getString(R.string.zeroTickets), getResources().getString(R.string.youHaveNotSelected));
		}
	}
	
	private void ReserveTickets(){
		// check to make sure there are network connections available
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
		if (globalApp.webActive) {
			ShowLoading(getResources().getString(R.string.reservingSeats));
			// Arguments carry the site, the performance code, the chosen SeatingType, TotalSeats
			// as the quantity, the circuit code, v=3 and a no-cache string.
			String args = "s=" + globalApp.getCurrentSite() + "&p=" + globalApp.chosenPerformance.getCode() + "&st=" + globalApp.chosenPerformance.SeatingType + "&q=" + 
					Integer.toString(globalApp.chosenPerformance.TotalSeats) + "&c=" + globalApp.getCIRCUITCODE() + "&v=3" + A1_Utils.GetNoCacheString();
			String urlPath = globalApp.getREQUESTURL() + "f=reserveSeats&JSON=true&args=" + A1_Utils.GetDesArgs(args, globalApp.getDESKEY());
			MakeReservationTask makeReservationTask = new MakeReservationTask();
			makeReservationTask.execute(new String[] { urlPath });
		} else {// No netowrks so bring up message
			ReservationError();
		}
	}
	
	/**
	 * A non-empty resultText in the response means the server refused the reservation and its text
	 * is shown; otherwise the reservation is parsed and the next step opens.
	 */
	private void PerformReserve(String json){
		if (json.equals("")) {
			ReservationError();
		} else {
			try {
				JSONObject jsonDoc = new JSONObject(json).getJSONObject("eltaBex");
				if (jsonDoc != null) {// First check if the is result text returned
					String result = Parsers.getStringValue(jsonDoc,"resultText", "");
					if (result.equals("")) {
						// No result text
						globalApp.chosenPerformance.parseReservation(jsonDoc);
						HideLoading();
						NextBookingStep();
					} else {//Result text returned so show it
						HideLoading();
						TicketError(getResources().getString(R.string.reservationError), result);
					}					
				} else {//Error with JSON so let the user know
					ReservationError();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				//Error with JSON so let the user know
				ReservationError();
			}
		}
	}
	
	private void NextBookingStep(){
		// getReserved decides whether the user picks seats on SeatPlan or goes straight to
		// BookingDetails.
		if(globalApp.chosenPerformance.getReserved()){//The user has to choose their seat
			Intent intent = new Intent(PerformanceDetails.this, SeatPlan.class);
			startActivity(intent);
		}
		else{//show user summery page
			Intent intent = new Intent(PerformanceDetails.this, BookingDetails.class);
			startActivity(intent);
		}
	}
	
	private void ReservationError(){
		HideLoading();
		TicketError(getResources().getString(R.string.reservationError), getResources().getString(R.string.unableToReserveSeats));
	}
	

	// called when user clicks on go to terms button
	public void GoToTerms(View v) {
		DismissMessage();
			if (!globalApp.termsUrl.equals("")) {
				// CheckUrl returns an empty string when no usable URL results, and then no browser
				// is opened.
				String url = A1_Utils.CheckUrl(globalApp.termsUrl, globalApp.getCurrentWebsite(), false);
				if (!url.equals("")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}
			}
	}
	
	public void clickRefresh(View v){
		
	}

	
	public void clickBack(View v){
		onBackPressed();
	}

	// called when user clicks on close dialog
	public void CloseDialog(View v) {
		DismissMessage();
	}

	private void DismissMessage() {
		// Null until the first dialog is created.
		if (messageBox != null) {
			messageBox.dismiss();
		}
	}
	
	private void BringUpNoWebs() {
		HideLoading();
		// Uses the dialog_back layout, unlike the dialog_close layout used by the other messages.
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.errorGettingData), getResources().getString(R.string.youRequireInternetEvent), R.layout.dialog_back, this);
		messageBox.show();
	}

	private void ShowLoading(String loadingText) {
		// Guarded so a second call while loading neither restarts the animation nor changes the
		// text; HideLoading always shows the pricing box and list again.
		if (loadingLayout.getVisibility() == View.GONE) {
			//Show loading icon
			pricingBox.setVisibility(View.GONE);
			ticketsList.setVisibility(View.GONE);
			loadingTitle.setText(loadingText);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);
		}
	}

	private void HideLoading() {
		//Hide loading icon
		loadingImage.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		pricingBox.setVisibility(View.VISIBLE);
		ticketsList.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * Fetches each URL with a thirty-second timeout and keeps the last result; only one URL is
	 * ever passed, and an empty string marks a failed fetch.
	 */
	private class CheckLoyaltyTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			String json = "";
			for (String url : urls) {
				json = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
			}
			return json;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs on the main thread and does nothing once the activity is finishing or destroyed, so
		 * no dialog is shown on a closed page.
		 */
		protected void onPostExecute(String json) {// Check for errors
			if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
			if (json.equals("")) {
				BringUpNoWebs();
			} else {
				loyaltyDownloaded(json);
			}
			super.onPostExecute(json);
		}
	}
	
	/**
	 * Same fetch as the loyalty task; an empty result shows the reservation error directly,
	 * otherwise PerformReserve handles the response.
	 */
	private class MakeReservationTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			String json = "";
			for (String url : urls) {
				json = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
			}
			return json;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String json) {// Check for errors
			if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
			if (json.equals("")) {
				HideLoading();
				TicketError(getResources().getString(R.string.reservationError), getResources().getString(R.string.unableToReserveSeats));
			} else {
				PerformReserve(json);
			}
			super.onPostExecute(json);
		}
	}
	
	/**
	 * Same fetch for the performance details; an empty result shows the no-data dialog, otherwise
	 * PerformanceDownloaded fills the page.
	 */
	private class PerformanceDownloadTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			String json = "";
			for (String url : urls) {
				json = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
			}
			return json;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String json) {// Check for errors
			if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
			if (json.equals("")) {
				BringUpNoWebs();
			} else {
				PerformanceDownloaded(json);
			}
			super.onPostExecute(json);
		}
	}
}
