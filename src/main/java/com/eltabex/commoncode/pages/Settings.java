/*
 * Shows and edits the user's name, email and telephone, which are held in the private "Prefs"
 * SharedPreferences, alongside loyalty status, current site, analytics opt-out state and app
 * version read from the shared application object. onCreate sets the layout and nav bar, and each
 * onResume looks up the views and preferences again before SetUpPage fills them in and attaches
 * focus listeners. When a field loses focus it is validated, committed to preferences if it
 * passes, and the keyboard is hidden. The clear buttons record a cache type and show a confirm
 * dialog. ConfirmDelete then acts on that type, rebuilds the page and dismisses the dialog.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;

public class Settings extends Activity {
	
	private A1_Application globalApp;
	private AlertDialog messageBox = null;
	private SharedPreferences globalPrefs = null;
	
	private EditText settingName;
	private EditText settingEmail;
	private EditText settingTelephone;
	private TextView settingLoyalty;
	private RelativeLayout loyaltyHolder;
	private TextView loyaltyLabel;
	private ImageView emailButton;
	private ImageView telephoneButton;
	private ImageView loyaltyButton;
	private TextView optOutButton;
	private LinearLayout siteInfoBox; 
	private TextView siteAddrName;
	private TextView versionNumber;
	
	private enum EnumCacheType {
		UserDetails, CinemaData, Bookings
	}
	
	// Cache chosen for clearing, acted on when the confirm dialog is accepted
	private EnumCacheType cacheType = null;

	/**
	 * Runs once per instance; the views and preferences the rest of the class uses are bound in
	 * onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		globalApp = A1_Application.globalApplication(this);
		SetNavBar();
	}
	
	/**
	 * Every method that touches globalPrefs or the view fields relies on this having run first,
	 * because both are assigned only here.
	 */
	public void onResume () {
		super.onResume();
		globalApp = A1_Application.globalApplication(this);
		globalPrefs = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		
		settingName = (EditText) findViewById(R.id.settingsNameEdit);
		settingEmail = (EditText) findViewById(R.id.settingsEmailEdit);
		settingTelephone = (EditText) findViewById(R.id.settingsPhoneEdit);
		settingLoyalty = (TextView) findViewById(R.id.settingsLoyaltyNumber);
		loyaltyHolder = (RelativeLayout) findViewById(R.id.settingsLoyaltyHolder);
		loyaltyLabel = (TextView) findViewById(R.id.settingsLoyaltyLabel);
		emailButton = (ImageView) findViewById(R.id.settingsEmailGlyph);
		telephoneButton = (ImageView) findViewById(R.id.settingsPhoneGlyph);
		loyaltyButton = (ImageView) findViewById(R.id.settingsLoyaltyGlyph);
		siteInfoBox = (LinearLayout) findViewById(R.id.settingsSiteInfoBox);
		siteAddrName = (TextView) findViewById(R.id.settingCinemaName);
		optOutButton = (TextView) findViewById(R.id.settingOptOutButton);
		versionNumber = (TextView) findViewById(R.id.versionNumber);
		
		A1_Utils.SendAnalyticsScreen ("/Settings", globalApp, this);
		SetUpPage();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void SetNavBar () {
		TextView navBarText = (TextView) findViewById(R.id.settingsListNavBarText);
		ImageView navBarImage = (ImageView) findViewById(R.id.settingsListNavBarImage);
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}
	
	private void SetUpPage() {
		
		// A missing key yields the empty string, so a first run shows blank fields.
		settingName.setText(globalPrefs.getString("settingName",""));
		settingName.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				// Values are saved only when the field loses focus, not on each keystroke.
				if (!hasFocus) {
					settingNameFinish();	
				}
			}
		});
		
		settingEmail.setText(globalPrefs.getString("settingEmail",""));
		settingEmail.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					settingAddressFinish();	
				}
			}
		});
		// Called here only to set the glyph for the stored value; the returned result is ignored.
		ValidateEmail();
		
		settingTelephone.setText(globalPrefs.getString("settingTelephone",""));
		settingTelephone.setOnFocusChangeListener(new OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					settingTelephoneFinish();	
				}
			}
		});
		ValidateTelephone();
		
		if (globalApp.loyalty) {
			loyaltyHolder.setVisibility(View.VISIBLE);
			loyaltyLabel.setText(globalApp.loyaltyName);
			String title;
			// Picks the label: with loyaltyName "Club", an empty number shows the addYour text
			// plus " Club", a non-empty but invalid number shows the editYour text plus " Club",
			// and a valid number shows the number itself.
			if (globalApp.loyaltyNumber.equals("")) {
				title = getResources().getString(R.string.addYour) + " " + globalApp.loyaltyName; 
			}
			else if (!globalApp.loyaltyValid) {
				title = getResources().getString(R.string.editYour) + " " + globalApp.loyaltyName; 
			}
			else {
				title = globalApp.loyaltyNumber;
			}
			settingLoyalty.setText(title);
			ValidateLoyalty();
		} else {
			loyaltyHolder.setVisibility(View.GONE);
		}
		
		// The site box is shown only for multi-site apps, matching the name lookup just below.
		siteInfoBox.setVisibility(A1_Utils.BoolToVisibility(!globalApp.getSINGLESITE()));
		
		if (!globalApp.getSINGLESITE()) {
			siteAddrName.setText(globalApp.getCurrentSiteName());
		}
		
		StyleOptOutButton();
		
		versionNumber.setText(getResources().getString(R.string.appVersion) + " " + A1_Utils.GetAppVersion(this));
	}
	
	/**
	 * The name is stored without validation; commit writes synchronously before the keyboard
	 * closes.
	 */
	public void settingNameFinish () {
		Editor editor = globalPrefs.edit();
		editor.putString("settingName", settingName.getText().toString());
		editor.commit();
		closeKeyboard();
	}
	
	/**
	 * An invalid address is not saved, so the last committed value stays in preferences while the
	 * glyph shows the error state.
	 */
	public void settingAddressFinish () {
		if (ValidateEmail()) {
			Editor editor = globalPrefs.edit();
			editor.putString("settingEmail", settingEmail.getText().toString());
			editor.commit();
		}
		closeKeyboard();
	}
	
	public void settingTelephoneFinish () {
		if (ValidateTelephone()) {
			Editor editor = globalPrefs.edit();
			editor.putString("settingTelephone", settingTelephone.getText().toString());
			editor.commit();
		}
		closeKeyboard();
	}
	
	private void closeKeyboard () {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token from settingName serves every field, since all share the same window.
		mgr.hideSoftInputFromWindow(settingName.getWindowToken(),0);
	}
	
	private Boolean ValidateEmail() {
		// The empty string counts as valid, so clearing the field saves "" instead of keeping the
		// old address.
		Boolean returnVal = A1_Utils.IsValidEmail(settingEmail.getText().toString()) || settingEmail.getText().toString().equals("");
		if (returnVal) {
			emailButton.setImageResource(R.drawable.tick_pri);
			// The glyph is clickable only in the error state; in the valid state it is a plain
			// tick on the secondary colour.
			emailButton.setClickable(false);
			emailButton.setBackgroundColor(ContextCompat.getColor(this, R.color.seccolor));
		} else {
			emailButton.setImageResource(R.drawable.info_sold);
			emailButton.setClickable(true);
			emailButton.setBackgroundResource(R.drawable.buttonback_onsec);
		}
		return returnVal;
	}
	
	private Boolean ValidateTelephone() {
		// A number passes only if IsOnlyNumeric accepts it or the field is empty.
		Boolean returnVal = A1_Utils.IsOnlyNumeric(settingTelephone.getText().toString()) || settingTelephone.getText().toString().equals("");
		if (returnVal) {
			telephoneButton.setImageResource(R.drawable.tick_pri);
			telephoneButton.setClickable(false);
			telephoneButton.setBackgroundColor(ContextCompat.getColor(this, R.color.seccolor));
		} else {
			telephoneButton.setImageResource(R.drawable.info_sold);
			telephoneButton.setClickable(true);
			telephoneButton.setBackgroundResource(R.drawable.buttonback_onsec);
		}
		return returnVal;
	}
	
	private void ValidateLoyalty() {
		// An empty loyalty number gets the tick as well, matching the "add" title chosen in
		// SetUpPage.
		if (globalApp.loyaltyValid || globalApp.loyaltyNumber.equals("")) {
			loyaltyButton.setImageResource(R.drawable.tick_pri);
			loyaltyButton.setClickable(false);
			loyaltyButton.setBackgroundColor(ContextCompat.getColor(this, R.color.seccolor));
		} else {
			loyaltyButton.setImageResource(R.drawable.info_sold);
			loyaltyButton.setClickable(true);
			loyaltyButton.setBackgroundResource(R.drawable.buttonback_onsec);
		}
	}
	
	public void emailError (View v) {
		closeKeyboard();
		// The dialog is kept in messageBox so DismissMessage can close it; each new dialog
		// replaces the reference.
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.emailAddress), getResources().getString(R.string.emailAddressIncorrect), R.layout.dialog_close, this);
		messageBox.show();
	}
	
	public void telephoneError (View v) {
		closeKeyboard();
		messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.telephone), getResources().getString(R.string.telephoneNumberMust), R.layout.dialog_close, this);
		messageBox.show();
	}
	
	public void loyaltyError (View v) {
		closeKeyboard();
		// Title and text come from the application object, not from string resources.
		messageBox = A1_Utils.GetMessageBox(globalApp.loyaltyName, globalApp.loyaltyError, R.layout.dialog_close, this);
		messageBox.show();
	}

	public void LoyaltyAddClick(View v) {
		Intent intent = new Intent(this, LoyaltyCard.class);
		startActivity(intent);		
	}

	public void changeCinema(View v) {
		Intent intent = new Intent(this, CinemasList.class);
		startActivity(intent);		
	}
	
	private void StyleOptOutButton() {
		if (globalApp.getNoAnalytics()) {
			optOutButton.setText(getResources().getString(R.string.optIn));
			optOutButton.setTextColor(ContextCompat.getColor(this, R.color.seccolor));
			optOutButton.setBackgroundResource(R.drawable.buttonback_prifill);
		} else {
			optOutButton.setText(getResources().getString(R.string.optOut));
			optOutButton.setTextColor(ContextCompat.getColor(this, R.color.textonsold));
			optOutButton.setBackgroundResource(R.drawable.buttonback_soldfill);
		}
	}

	public void privacyClick(View v) {
		// Nothing opens when no privacy URL is set or when CheckUrl returns an empty string.
		if (!globalApp.privacyUrl.equals("")) {
			String aUrl = A1_Utils.CheckUrl (globalApp.privacyUrl, globalApp.getCurrentWebsite(), true);
			if (!aUrl.equals("")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
				startActivity(browserIntent);
			}
		}
	}

	public void optOutClick(View v) {
		// Flips the current opt-out state, then restyles the button so its label offers the
		// opposite action.
		globalApp.setAnalyticsOptOut(!globalApp.getNoAnalytics(), this);
		StyleOptOutButton();
	}

	public void clickRefresh(View v) {
		
	}
	
	public void clickBack(View v) {
		onBackPressed();
	}
	
	public void clickClearUser(View v) {
		bringUpClearMessage(EnumCacheType.UserDetails, getResources().getString(R.string.clearUserContact));
	}
	
	public void clickClearCinema(View v) {
		bringUpClearMessage(EnumCacheType.CinemaData, getResources().getString(R.string.clearCinemaCache));
	}
	
	public void clickClearBookings(View v) {
		bringUpClearMessage(EnumCacheType.Bookings, getResources().getString(R.string.clearUserBooking));
	}
	
	private void bringUpClearMessage(EnumCacheType cacheType, String title) {
		// Stored on the field because the dialog's confirm button reaches ConfirmDelete with no
		// other context.
		this.cacheType = cacheType;
		messageBox = A1_Utils.GetMessageBox(title, getResources().getString(R.string.clickBelowToClear), R.layout.dialog_confirmdelete, this);
		messageBox.show();
	}

	public void ConfirmDelete(View v) {
		// Needs cacheType set by bringUpClearMessage first; a switch on a null enum throws
		// NullPointerException.
		switch (cacheType) {
		case UserDetails:
			clearUserData();
			break;
		case CinemaData:
			clearCinemaData();
			break;
		case Bookings:
			clearBookingsData();
			break;
		default:
			break;

		}
	}

	private void clearUserData() {
		Editor editor = globalPrefs.edit();
		editor.putString("settingName", "");
		editor.putString("settingEmail", "");
		editor.putString("settingTelephone", "");
		// This key is cleared even though the page never reads it.
		editor.putString("settingLoyalty", "");
		editor.commit();
		globalApp.clearLoyalty(this);
		// Redraws every field from the now-empty preferences and cleared loyalty state before the
		// dialog closes.
		SetUpPage();
		DismissMessage();
	}
	
	private void clearCinemaData() {
		// After the caches are cleared, SetUpPage reloads the site name and other app-derived
		// values.
		globalApp.clearCaches(this);
		SetUpPage();
		DismissMessage();
	}
	
	private void clearBookingsData() {
		globalApp.clearBookingList(this);
		SetUpPage();
		DismissMessage();
	}
	
	public void eltaBexClick(View v) {
		// The analytics event is sent before the browser opens.
		A1_Utils.SendAnalyticsEvent("open_web", "to_eltabex", globalApp, this);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ticketing-vendor.example"));
		startActivity(browserIntent);
	}
	
	public void CloseDialog(View v) {
		DismissMessage();
	}
	
	private void DismissMessage() {
		// Guards against closing when no dialog has been created yet.
		if (messageBox != null){
			messageBox.dismiss();
		}
	}
}
