/*
 * Shows the seats held for the chosen performance and lets the user either confirm the order or
 * cancel it: the poster, rating, hall, time, ticket types, totals and entered booking details. All
 * booking state is read from the shared A1_Application object, chiefly chosenEvent and
 * chosenPerformance. onResume binds the widgets and then checks that state before filling the
 * page. NextClick either opens RedirectPayment or posts the order through PostOrderTask, whose
 * reply PerformPostOrder parses before saving the booking and opening BookingList. The didNavigate
 * flag decides whether onPause releases the held booking.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.eltabex.commoncode.EnumBookingDetailItemType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.BookingDetailItem;
import com.eltabex.commoncode.objects.Parsers;
import com.eltabex.commoncode.objects.Special;
import com.eltabex.commoncode.objects.TicketType;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page state is rebuilt on every resume rather than saved, so whatever the global app holds at
 * that moment is what gets shown.
 */
public class BookingConfirmation extends Activity {

	// Global app
	private A1_Application globalApp;
	/**
	 * Holds only the most recently shown dialog, so DismissMessage can close it; each Show call
	 * replaces the reference without dismissing an earlier dialog.
	 */
	AlertDialog messageBox = null;

	// Did navigate
	private Boolean didNavigate = false;

	// Loading widgets
	LinearLayout loadingLayout;
	/**
	 * These widgets are bound in onResume rather than onCreate, so ShowLoading and HideLoading
	 * depend on onResume having run first.
	 */
	ImageView loadingImage;
	TextView loadingTitle;
	Animation loadingAnimation;
	LinearLayout buttonsBox;
	ScrollView mainContent;
	LinearLayout ticketList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // A window feature has to be requested before setContentView, or the framework throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.activity_bookingconfirmation);
		 
		 // Grab global app
		 globalApp = A1_Application.globalApplication(BookingConfirmation.this);
		 
		 // Set navbar
		 SetNavBar();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Grab global app
		globalApp = A1_Application.globalApplication(BookingConfirmation.this);
		
		// Set up widgets
		didNavigate = false;
		// didNavigate is reset just above, so returning to this page (for example from
		// RedirectPayment) makes a later unplanned pause release the hold again.
		loadingLayout = (LinearLayout)findViewById(R.id.confirmationLoadingLayout);
		loadingImage = (ImageView)findViewById(R.id.confirmationLoadingImage);
		loadingTitle = (TextView)findViewById(R.id.confirmationLoadingTitle);
		// The rotate animation is reloaded on each resume and started only by ShowLoading.
		loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		buttonsBox = (LinearLayout)findViewById(R.id.confirmationButtonsBox);
		ticketList = (LinearLayout)findViewById(R.id.confirmationTicketList);
		mainContent =(ScrollView)findViewById(R.id.confirmationMainContent);
		
		// Finish setting up page
		SetUpPage();
	}
	
	@Override
	public void onPause() {
		
		// Did navigate back
		if (!didNavigate) {
			// The hold is released only when the page is left without didNavigate being set, such
			// as when another app comes to the front. Back, redirect, an order in flight and a
			// successful order all set the flag first.
			globalApp.releaseBooking();
		}
		
		super.onPause();
	}

	/**
	 * Every route back goes through here, including clickBack and SetUpPage's early exits. Setting
	 * the flag means onPause keeps the hold; CancelTickets releases it explicitly before coming
	 * here.
	 */
	public void onBackPressed() {
		
		// Set did navigate
		didNavigate = true;
		
		super.onBackPressed();
	}
	
	// Setup presets
	private void SetNavBar() {
		
		// Find layouts
		TextView navBarText = (TextView)findViewById(R.id.confirmationNavBarText);
		// Both navbar widgets are handed to the shared helper together with the global app, which
		// fills them for this page.
		ImageView navBarImage = (ImageView)findViewById(R.id.confirmationNavBarImage);

		// Set navbar for page
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}
	
	// Setup page
	private void SetUpPage() {
		
		// Cache date is still the default value
		if (globalApp.getCacheDate().getTime() == 0) {
			
			// Go back
			clickBack(null);
		}
		else if (globalApp.chosenPerformance == null) {
			
			// No chosen performance
			clickBack(null);
		}
		else if (globalApp.chosenPerformance.getBookingHandle().equals("")) {
			
			// No booking handle
			clickBack(null);
		}
		else {
			
			// Setup page dressing
			A1_Utils.SetUpTopBar(R.id.confirmationTitleBarType, R.id.confirmationTitleBarGlyph, globalApp.chosenEvent.getType(), this);
			
			// Set first info
			SetFirstInfo();
			
			// Setup the main section
			SetUpMainInfo();
		}
	}
	
	// Set the first section's info
	private void SetFirstInfo() {
		
		// Grab widgets
		ImageView posterImage = (ImageView)findViewById(R.id.confirmationPosterImage);
		
		// Poster code
		if (globalApp.chosenEvent.getPosterExists()) {
			
			// Poster image
			String eventImg = globalApp.getEVENTIMAGEURL() + globalApp.chosenEvent.getCode() + ".jpg";
			// The URL is the event image base, then the event code, then ".jpg"; for example, code
			// "ABC" gives base + "ABC.jpg". The image is loaded into the view asynchronously by
			// ImageLoader.
			ImageLoader.getInstance().displayImage(eventImg, posterImage);
		}
		else {
			
			// Set as holder
			posterImage.setImageResource(R.drawable.downloadholder);
		}
		
		// Find certificate resource ID
		String ratingImgName = "cert_" + globalApp.certCode + "_" + globalApp.chosenEvent.getRating().toLowerCase(Locale.getDefault());
		// The drawable name is built as "cert_" + certCode + "_" + the lower-cased rating; for
		// example, "uk" and "PG" give "cert_uk_pg". getIdentifier returns 0 when no drawable has
		// that name.
		int ratingImgRes = getResources().getIdentifier(ratingImgName, "drawable", getPackageName());
		
		 // Set rating image
		((ImageView)findViewById(R.id.confirmationRating)).setImageResource(ratingImgRes);
		
		// Title
		((TextView)findViewById(R.id.confirmationTitle)).setText(globalApp.chosenEvent.getTitle());
		
		// Hall
		((TextView)findViewById(R.id.confirmationHall)).setText(globalApp.chosenPerformance.getHall());
		
		// Time
		((TextView)findViewById(R.id.confirmationTime)).setText(A1_Utils.DateToTimeStr(A1_Utils.PerformanceStrToTimeDate(globalApp.chosenPerformance.getTime())));
		
		// Date
		((TextView)findViewById(R.id.confirmationDate)).setText(A1_Utils.DateToStr(A1_Utils.PerformanceStrToTimeDate(globalApp.chosenPerformance.getTime()), false, globalApp));
		
		// Wheelchair access
		((ImageView)findViewById(R.id.confirmationAcc)).setVisibility(A1_Utils.BoolToVisibility(globalApp.chosenPerformance.getIsAccessible()));
		
		// Set button's correct text
		TextView confirmButton = (TextView)findViewById(R.id.confirmationNextButton);
		// The button label follows the same useRedirect test that NextClick uses, so the text
		// matches the action taken.
		if (globalApp.useRedirect) {
			confirmButton.setText(getResources().getString(R.string.securePayment));
		}
		else {
			confirmButton.setText(getResources().getString(R.string.placeOrder));
		}
		
		// Render all attributes for the event
		RenderAttributes();
	}
	
	// Render common event attributes (special, 3D)
	private void RenderAttributes() {
		
		// Check for a special offer
		((RelativeLayout)findViewById(R.id.confirmationSpecialBar)).setVisibility(A1_Utils.BoolToVisibility(!globalApp.chosenPerformance.getSpecialName().equals("")));
		// An empty special name hides the bar; the label text is only set when there is a name to
		// show.
		if (!globalApp.chosenPerformance.getSpecialName().equals("")) {
			
			// Set special label's text
			((TextView)findViewById(R.id.confirmationSpecialText)).setText(globalApp.chosenPerformance.getSpecialName());
		}
		
		// Three deeee
		((RelativeLayout)findViewById(R.id.confirmationThreeDeeBar)).setVisibility(A1_Utils.BoolToVisibility(globalApp.chosenPerformance.getIs3D()));
	}
	
	// Set up the main info stuff
	private void SetUpMainInfo() {
		
		// Clear current list
		ticketList.removeAllViews();
		
		// Create cells for our basket ticket types
		for(TicketType ticketType : globalApp.chosenPerformance.getCurrentTicketList()) {
			// The list is cleared first, so repeated resumes do not pile up duplicate cells. Each
			// ticket type becomes one inflated cell.
			ticketList.addView(getTicketTypeView(ticketType));
		}
		
		// Total tickets and seats
		String ticketInfo = Integer.toString(globalApp.chosenPerformance.TotalTickets) + " ";
		// The plural is chosen only when the count is above 1, so a count of 0 reads as singular.
		// For example, 2 tickets and 4 seats give "2 tickets (4 seats)".
		ticketInfo += globalApp.chosenPerformance.TotalTickets > 1 ? getResources().getString(R.string.tickets) : getResources().getString(R.string.ticket);
		ticketInfo += " (" + Integer.toString(globalApp.chosenPerformance.TotalSeats) + " ";
		ticketInfo += globalApp.chosenPerformance.TotalSeats > 1 ? getResources().getString(R.string.seats) : getResources().getString(R.string.seat);
		ticketInfo += ")";
		((TextView)findViewById(R.id.confirmationSummeryTickets)).setText(ticketInfo);
		
		// Set the actual seat numbers
		((TextView)findViewById(R.id.confirmationSummerySeats)).setText(getResources().getString(R.string.yourSeats) + ": " + globalApp.chosenPerformance.SeatLabels);
		
		// Show ticket's price
		((TextView)findViewById(R.id.confirmationSummeryCost)).setText(getResources().getString(R.string.ticketCost) + " " + A1_Utils.priceToCurrency(globalApp.chosenPerformance.TicketsPrice, globalApp));
		
		// Booking fee
		((TextView)findViewById(R.id.confirmationSummeryBookingFee)).setText(getResources().getString(R.string.bookingFee) + " " + A1_Utils.priceToCurrency(globalApp.chosenPerformance.TotalBookingFee, globalApp));
		
		// Total
		((TextView)findViewById(R.id.confirmationSummeryTotal)).setText(getResources().getString(R.string.totalCost) + " " + A1_Utils.priceToCurrency(globalApp.chosenPerformance.TotalPrice, globalApp));
		
		// Create all booking items
		for(BookingDetailItem item : globalApp.chosenPerformance.BookingDetailsList) {
			
			// Each known detail type fills its own holder, header and value trio. Types without a
			// case here are skipped, and their holders stay as the layout defines them.
			switch(item.getType()) {
				
				case Name:
					populateDetailItem(item, R.id.confirmationNameHolder, R.id.confirmationNameHead, R.id.confirmationNameValue);
					break;
											
				case Email:
					populateDetailItem(item, R.id.confirmationEmailHolder, R.id.confirmationEmailHead, R.id.confirmationEmailValue);
					break;
					
				case Telephone:
					populateDetailItem(item, R.id.confirmationPhoneHolder, R.id.confirmationPhoneHead, R.id.confirmationPhoneValue);
					break;
					
				case Loyalty:
					populateDetailItem(item, R.id.confirmationLoyaltyHolder, R.id.confirmationLoyaltyHead, R.id.confirmationLoyaltyValue);
					break;
					
				case CardNumber:
					populateDetailItem(item, R.id.confirmationCardHolder, R.id.confirmationCardHead, R.id.confirmationCardValue);
					break;
					
				case StartDate:
					populateDetailItem(item, R.id.confirmationStartHolder, R.id.confirmationStartHead, R.id.confirmationStartValue);
					break;
					
				case ExpDate:
					populateDetailItem(item, R.id.confirmationExpiryHolder, R.id.confirmationExpiryHead, R.id.confirmationExpiryValue);
					break;
					
				case IssueNo:
					populateDetailItem(item, R.id.confirmationIssueHolder, R.id.confirmationIssueHead, R.id.confirmationIssueValue);
					break;
					
				case CVV:
					populateDetailItem(item, R.id.confirmationCVVHolder, R.id.confirmationCVVHead, R.id.confirmationCVVValue);
					break;
			}
		}
	}
	
	/**
	 * getQty is seats per ticket and getChosenTickets is how many of that type were picked. For
	 * example, 2 chosen with qty 2 at price 500 shows a price of priceToCurrency(1000), notes of
	 * "2 seats @ " + priceToCurrency(500), and "4 seats".
	 */
	private View getTicketTypeView(TicketType aTicketType) {
		
		// Create cell
		View ticketView = View.inflate(this, R.layout.cell_confirmationticket, null);
		((TextView)ticketView.findViewById(R.id.confirmationTicketName)).setText(aTicketType.getName());
		((TextView)ticketView.findViewById(R.id.confirmationTicketQty)).setText("x " + Integer.toString(aTicketType.getChosenTickets()));
		((TextView)ticketView.findViewById(R.id.confirmationTicketPrice)).setText(A1_Utils.priceToCurrency(aTicketType.getChosenTickets() * aTicketType.getPrice(), globalApp));
		
		// Seat string
		String seatStr;
		// This plural describes the seats in a single ticket of this type; it is used only for the
		// notes line.
		if (aTicketType.getQty() > 1) {
			seatStr = getResources().getString(R.string.seats);
		}
		else {
			seatStr = getResources().getString(R.string.seat);
		}
		
		// Set up label
		((TextView)ticketView.findViewById(R.id.confirmationTicketNotes)).setText(Integer.toString(aTicketType.getQty()) + " " + seatStr + " @ " +
				A1_Utils.priceToCurrency(aTicketType.getPrice(), globalApp));
		
		// Seat string
		if ((aTicketType.getChosenTickets() * aTicketType.getQty()) > 1) {
			// This plural is recomputed for the total seats across all chosen tickets of this
			// type, which can differ from the per-ticket count above.
			seatStr = getResources().getString(R.string.seats);
		}
		else {
			seatStr = getResources().getString(R.string.seat);
		}
		
		// Quantity of seats
		((TextView)ticketView.findViewById(R.id.confirmationTicketSeats)).setText(Integer.toString(aTicketType.getChosenTickets() * aTicketType.getQty())
				+ " " + seatStr);
		
		return ticketView;
	}
	
	/**
	 * The holder is made visible whatever the value is. A date joins value and value2 with "/"
	 * only when both are non-empty; for example, "03" and "27" give "03/27", while a half-filled
	 * date falls through to the notApplicible text, as does any empty plain value.
	 */
	private void populateDetailItem(BookingDetailItem item, int holder, int header, int caption) {
		
		((RelativeLayout)findViewById(holder)).setVisibility(View.VISIBLE);
		((TextView)findViewById(header)).setText(item.getCaption());
		
		String value = "";
		
		if (item.getType() == EnumBookingDetailItemType.ExpDate || item.getType() == EnumBookingDetailItemType.StartDate) {
			if (!item.getValue().equals("") && !item.getValue2().equals("")) {
				value = item.getValue() + "/" + item.getValue2();
			}
		} else {
			value = item.getValue(); 
		}
		
		if (value.equals("")) {
			value = getResources().getString(R.string.notApplicible);
		}
		
		((TextView)findViewById(caption)).setText(value);
	}
	
	// Three deeee click
	public void ThreeDeeClick(View v) {
		
		// Bring up a message dialog relevant to the message
		ShowMessage(getResources().getString(R.string.threeDeeFeature), globalApp.threeDeeMessage);
	}
	
	// Special information click
	public void SpecialInfo(View v) {
		
		// Do we have a special
		if (globalApp.chosenPerformance.getSpecialIndex() > -1) {
			
			// Grab special
			Special aSpecial = globalApp.specialsList.get(globalApp.chosenPerformance.getSpecialIndex());
			
			// Check we got the special
			if (aSpecial != null) {
				
				// Bring up a message dialog relevant to the special
				ShowMessage(aSpecial.getName(), aSpecial.getDescription());
			}
		}
	}
	
	// Next click
	public void NextClick(View v) {
		
		// Check for redirect
		if (globalApp.useRedirect) {
			
			// Set did navigate
			didNavigate = true;
			
			// In redirect mode - go to the redirect page
			Intent intent = new Intent(BookingConfirmation.this, RedirectPayment.class);
			// Only the redirect path starts another activity here; the hold is kept because
			// didNavigate was set just above.
			startActivity(intent);
		}
		else {
			
			// Handle ticket purchasing
			PostOrder();
		}
	}
	
	// Post order
	private void PostOrder() {
		
		// Show loading
		ShowLoading(getResources().getString(R.string.processingOrder));
		
		// Check web connection status
		globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
		
		// Do we have web connection?
		if (globalApp.webActive) {
			
			// Create the endpoint and arguments
			String args = globalApp.chosenPerformance.getPostArgs(globalApp.getCurrentSite(), globalApp.getAMAZONBUILD()) + A1_Utils.GetNoCacheString();
			// The post arguments from the performance, with a no-cache string appended, are passed
			// through GetDesArgs with the app's DES key before being added to the postOrder query.
			String urlPath = globalApp.getREQUESTURL() + "f=postOrder&JSON=true&args=" + A1_Utils.GetDesArgs(args, globalApp.getDESKEY());
			
			// Keep the hold while the order is processed
			didNavigate = true;
			
			// Execute the task to get our data
			PostOrderTask task = new PostOrderTask();
			// doInBackground runs off the UI thread; the reply comes back on the UI thread in
			// onPostExecute. didNavigate stays true while the request is in flight, so pausing
			// keeps the hold.
			task.execute(new String[] { urlPath });
		}
		else {
			// With no connection the loading panel is hidden and a dialog is shown. didNavigate
			// has not been changed here, so the hold is still released on an unplanned pause.
			BringUpNoWebs();
		}
	}
	
	// Handle booking's processing
	private void PerformPostOrder(String json) {
		
		// Do we have any data
		if (json.equals("")) {
			
			// Error posting order
			BookingPostError();
		}
		else {
			
			// Try parsing JSON for data
			try {
				
				// Create Json Object
				JSONObject jsonData = new JSONObject(json);
				// getJSONObject throws JSONException when the "eltaBex" key is absent, and the
				// catch below treats that as a failed post.
				JSONObject jsonDoc = jsonData.getJSONObject("eltaBex");
				
				// Did we find object
				if (jsonDoc != null) {
					
					// Extract the audit ID - if it doesn't exist then booking failed
					String audit = Parsers.getStringValue(jsonDoc, "audit","");
					// A reply without an audit value counts as a failed booking, even when the
					// JSON itself parsed.
					if (audit.equals("")) {
						
						// Booking failed
						BookingPostError();
					}
					else {
						
						// Extract alternative reference and points earned
						String altRef = Parsers.getStringValue(jsonDoc, "altRef","");
						// pointsEarned defaults to -1 when absent. This value and altRef (default
						// "") go to saveNewBooking along with the audit.
						int points = Parsers.getIntValue(jsonDoc, "pointsEarned",-1);
						
						// Save the booking
						globalApp.saveNewBooking(audit, altRef, points, this);
						
						// Hide alert
						HideLoading();
						
						// Send analytics event
						A1_Utils.SendAnalyticsEvent("booking_complete", audit, globalApp, this);
						
						// Go to booking list page
						didNavigate = true;
						// The flag was set just before this, so the onPause that follows does not
						// release the booking that was just saved.
						Intent intent = new Intent(BookingConfirmation.this, BookingList.class);
						startActivity(intent);
					}
				}
				else {
					
					// Couldn't find document
					BookingPostError();
				}
			} catch (JSONException e) {
				
				// Failed to parse JSON
				e.printStackTrace();
				// Malformed JSON is handled the same way as an empty or audit-less reply.
				BookingPostError();
			}
		}
	}
	
	// Cancel click
	public void CancelClick(View v) {
		
		// Bring up message dialog confirming intended action
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.cancelTickets), getResources().getString(R.string.wouldYouLikeToCancel),
				R.layout.dialog_canceltickets, this);
		// The dialog is kept in messageBox so that CancelTickets or CloseDialog can dismiss it.
		messageBox.show();
	}
	
	// Cancel tickets click
	public void CancelTickets(View v) {
		
		// The confirm dialog is closed before the hold is released and the page backs out.
		DismissMessage();
		// Release booking
		globalApp.releaseBooking();
		
		// Go back
		clickBack(v);
	}
	
	// Close dialog
	public void CloseDialog(View v) {
		
		// Close dialog
		DismissMessage();
	}
	
	// Dealing with error posting JSON
	private void BookingPostError() {
		
		// The page has closed: no window to show it on
		if (isFinishing() || isDestroyed()) return;
		
		// The order did not go through: leaving releases the hold again
		didNavigate = false;
		
		// Hide alert
		HideLoading();
		
		// Bring up error message
		ShowMessage(getResources().getString(R.string.processingFailed), getResources().getString(R.string.weWereUnableToProcess));
	}
	
	// Refresh click
	public void clickRefresh(View v) { }
	
	// Back click
	public void clickBack(View v) {
		
		// Go back
		onBackPressed();
	}
	
	// Show message box
	private void ShowMessage(String head, String body) {
		
		// Bring up message dialog
		messageBox = A1_Utils.GetMessageBox(head, body, R.layout.dialog_close, this);
		// ShowMessage replaces messageBox with a dialog built from the close-button layout.
		messageBox.show();
	}
	
	// Hide message box
	private void DismissMessage() {
		
		// Do we have a messagebox
		if (messageBox != null) {
			
			// Dismiss current messagebox
			messageBox.dismiss();
		}
	}
	
	// Bring up no webs error (couldn't connect to internet)
	private void BringUpNoWebs() {
		
		// Hide loading
		HideLoading();
		
		// Create message box for error
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.errorGettingData), getResources().getString(R.string.youRequireInternetEvent),
				R.layout.dialog_back, this);
		// The no-connection dialog uses the dialog_back layout, not the close layout used by
		// ShowMessage.
		messageBox.show();
	}
	
	/**
	 * PostOrderTask is an inner class, so its callbacks act on this activity's widgets and fields.
	 * BookingPostError checks whether the page is finishing or destroyed before touching the
	 * window.
	 */
	private class PostOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String json = "";
			// Every given URL is fetched, but only the last result is returned; PostOrder always
			// passes exactly one.
			for (String url : urls) {
				// An empty string here is read by onPostExecute as a failed fetch.
				json = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
			}
			return json;
		}

		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		/**
		 * An empty result goes straight to BookingPostError; anything else is parsed by
		 * PerformPostOrder.
		 */
		@Override
		protected void onPostExecute(String result) {
			
			// Try to fetch data
			if (result.equals("")) {
				
				// Couldn't fetch data
				BookingPostError();
			}
			else {
				
				// Perform the callback
				PerformPostOrder(result);
			}

			super.onPostExecute(result);
		}
	}
	
	/**
	 * ShowLoading acts only when the loading panel is GONE, so a second call while loading neither
	 * changes the text nor restarts the animation. It hides the buttons and content while the
	 * panel is up.
	 */
	private void ShowLoading(String loadingText) {
		
		if (loadingLayout.getVisibility() == View.GONE) {
			buttonsBox.setVisibility(View.GONE);
			mainContent.setVisibility(View.GONE);
			loadingTitle.setText(loadingText);
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);
		}
	}
	
	/**
	 * HideLoading is unconditional and undoes ShowLoading; calling it when nothing is loading just
	 * leaves the content visible.
	 */
	private void HideLoading() {
		
		loadingImage.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		buttonsBox.setVisibility(View.VISIBLE);
		mainContent.setVisibility(View.VISIBLE);
	}
}
