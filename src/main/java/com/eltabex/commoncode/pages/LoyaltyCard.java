/*
 * Shows and edits one loyalty card whose data lives on the shared application object. Its number,
 * name, balance, value, error text and validity flags are the state that every method here reads
 * and writes. onResume binds the views and draws the card. The add/edit dialog collects a number,
 * and SaveBarcode checks its length and digits. It then either clears the card or starts a
 * background request whose reply goes through CheckLoyaltyTask into loyaltyDownloaded, which saves
 * a valid number and redraws, or shows an error dialog.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyCard extends Activity {
	
	/**
	 * Shared application state; fetched again in onResume as well as in onCreate.
	 */
	private A1_Application globalApp;
	
	private ScrollView mainContent;
	Animation loadingAnimation;
	ImageView loadingImage;
	LinearLayout loadingLayout;
	private TextView mainTitle;
	/**
	 * The dialog on screen, if any. Each new dialog overwrites this reference and DismissMessage
	 * closes whichever one it holds.
	 */
	private AlertDialog messageBox = null;
	private ImageView buttonGlyph;
	private TextView buttonText;
	/**
	 * Bound only when loyaltyOverlayOpen inflates the dialog; SaveBarcode reads the entered number
	 * from it.
	 */
	private EditText loyaltyEntry;
	
		
	private TextView loyaltyError;
	private RelativeLayout pointsHolder;
	private TextView pointsValue;
	private RelativeLayout valueHolder;
	private TextView valueValue;
	private RelativeLayout updatedHolder;
	private TextView updatedValue;
	private TextView cardNumber;
	private ImageView barcodeImage;
	
	/**
	 * The number being validated, kept in a field so loyaltyDownloaded saves exactly the number
	 * that was sent once the reply arrives.
	 */
	private String loyaltyToCheck = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loyaltycard);
		globalApp = A1_Application.globalApplication(this);
		// The nav bar is set once, while the page views are bound again on every resume.
		SetNavBar();		
	}

	@Override
    public void onResume() {
        super.onResume();
        
        globalApp = A1_Application.globalApplication(this);
        
        // All views are looked up before SetUpPage runs, because PopulateLoyaltyCard and the
        // loading helpers use these fields directly.
        loadingLayout = (LinearLayout) findViewById(R.id.loyaltyLoadingLayout);
		loadingImage = (ImageView) findViewById(R.id.loyaltyLoadingImage);
		loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		mainContent = (ScrollView) findViewById(R.id.loyaltyMainContent);
		
		mainTitle = (TextView) findViewById(R.id.loyaltyHeader);
		buttonText = (TextView) findViewById(R.id.loyaltyButtonText);
		buttonGlyph = (ImageView) findViewById(R.id.loyaltyButtonGlyph);
        
		loyaltyError = (TextView) findViewById(R.id.loyaltyBalanceError);
		pointsHolder = (RelativeLayout) findViewById(R.id.loyaltyBalance);
		pointsValue = (TextView) findViewById(R.id.loyaltyBalanceValue);
		valueHolder = (RelativeLayout) findViewById(R.id.loyaltyValue);
		valueValue = (TextView) findViewById(R.id.loyaltyValueValue);
		updatedHolder = (RelativeLayout) findViewById(R.id.loyaltyUpdated);
		updatedValue = (TextView) findViewById(R.id.loyaltyUpdatedValue);
		cardNumber = (TextView) findViewById(R.id.loyaltyNumberText);
		barcodeImage = (ImageView) findViewById(R.id.loyaltyBarcodeImage);
        
        SetUpPage();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed(); 
	}
	
	private void SetNavBar(){
		TextView navBarText = (TextView) findViewById(R.id.loyaltyListNavBarText);
		ImageView navBarImage = (ImageView) findViewById(R.id.loyaltyListNavBarImage);
		A1_Utils.SetNavBar(navBarImage,navBarText,globalApp,this);
	}
	
	private void SetUpPage(){
		A1_Utils.SendAnalyticsScreen("/LoyaltyCard", globalApp, this);
		mainTitle.setText(globalApp.loyaltyName);
		PopulateLoyaltyCard();
	}
	
	private void PopulateLoyaltyCard(){
		// An empty number means no card is stored: the button invites adding one, and every detail
		// row, the number and the barcode are hidden.
		if (globalApp.loyaltyNumber.equals("")){
			buttonText.setText(getResources().getString(R.string.clickHereToAdd) + " " + globalApp.loyaltyName);
			buttonGlyph.setImageResource(R.drawable.cardadd_pri);
			
			loyaltyError.setVisibility(View.GONE);
			pointsHolder.setVisibility(View.GONE);
			valueHolder.setVisibility(View.GONE);
			updatedHolder.setVisibility(View.GONE);
			cardNumber.setVisibility(View.GONE);
			barcodeImage.setVisibility(View.GONE);
			
		}else{
			cardNumber.setText(globalApp.loyaltyNumber);
			buttonText.setText(getResources().getString(R.string.editYour) + " " + globalApp.loyaltyName);
			
			// A balance or value of -1 or below counts as unknown and its row is hidden; a balance
			// of 0 still shows "0".
			if (globalApp.loyaltyBalance>-1){
				pointsHolder.setVisibility(View.VISIBLE);
				pointsValue.setText(Integer.toString(globalApp.loyaltyBalance));
			}else{
				pointsHolder.setVisibility(View.GONE);
			}
			if (globalApp.loyaltyValue>-1){
				valueHolder.setVisibility(View.VISIBLE);
				valueValue.setText(A1_Utils.priceToCurrency(globalApp.loyaltyValue,globalApp));
			}else{
				valueHolder.setVisibility(View.GONE);
			}
			updatedHolder.setVisibility(View.VISIBLE);
			updatedValue.setText(A1_Utils.DateToStr(globalApp.loyaltyUpdated, true, globalApp));
			cardNumber.setVisibility(View.VISIBLE);
			cardNumber.setText(globalApp.loyaltyNumber);
			
			// This branch only ever makes the barcode visible; only the no-card branch hides it.
			if (globalApp.useBarcodes){
				barcodeImage.setVisibility(View.VISIBLE);
				createBarcode();
			}
		}
		
		// The error row shows whenever the stored error text is non-empty, in either branch,
		// overriding the GONE set above.
		loyaltyError.setVisibility(A1_Utils.BoolToVisibility(!globalApp.loyaltyError.equals("")));
		if (loyaltyError.getVisibility()==View.VISIBLE){
			loyaltyError.setText(globalApp.loyaltyError);
		}
		
		// Re-validates the stored number once when flagged. Clearing the flag first stops the
		// redraw that follows a valid reply from starting another request.
		if ((globalApp.loyaltyNeedsUpdating)&&(globalApp.loyaltyValid)){
			globalApp.loyaltyNeedsUpdating = false;
			loyaltyToCheck = globalApp.loyaltyNumber;
			getCardValidation();
		}
	}
	
	private void createBarcode(){
		// With an empty barcode number nothing is drawn and the image keeps whatever it held.
		if (!globalApp.loyaltyBarcodeNumber.equals("")){
			int desiredWidth;
			if (globalApp.preferQR){
				// QR codes are drawn 200 density units wide and the image width is forced to
				// match, so a multiplier of 2.0 gives 400 px. Linear barcodes instead span the
				// screen less 40 units: 1080 - 80 = 1000 px on a 1080 px screen at that density.
				desiredWidth = Math.round(200 * globalApp.screenDensityMultiplier);
				barcodeImage.getLayoutParams().width=desiredWidth;
				barcodeImage.requestLayout();
			}else{
				desiredWidth = getResources().getDisplayMetrics().widthPixels - Math.round(40 * globalApp.screenDensityMultiplier);
			}			
			// The barcode number is wrapped in a fixed prefix and suffix before encoding.
			A1_Utils.CreateBarcodeForImage("9L" + globalApp.loyaltyBarcodeNumber + "0000", barcodeImage, globalApp.preferQR, desiredWidth);
		}
	}
	
	/**
	 * Click handler from the layout. The title and glyph depend on whether a number is stored, and
	 * the entry field starts with the current number.
	 */
	public void loyaltyOverlayOpen(View v){
		String title;
		int glyph;
		if (globalApp.loyaltyNumber.equals("")){
			title = getResources().getString(R.string.addYour) + " " + globalApp.loyaltyName;
			glyph = R.drawable.cardadd_pri;
		}else{
			title = getResources().getString(R.string.editYour) + " " + globalApp.loyaltyName;
			glyph = R.drawable.editcard_pri;
		}
				
		View messageView = View.inflate(this, R.layout.dialog_loyalty, null);
		ImageView glyphImage = (ImageView) messageView.findViewById(R.id.cardButtonGlyph);	
		glyphImage.setImageResource(glyph);
		
		loyaltyEntry = (EditText) messageView.findViewById(R.id.cardLoyaltyEdit);
		loyaltyEntry.setText(globalApp.loyaltyNumber);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
		builder.setTitle(title);
		builder.setView(messageView);
		   
		messageBox = builder.create();
		messageBox.show();
	}
	
	/**
	 * The "#LOYALTYLENGTH#" placeholder is replaced with the required length, so the message
	 * states how many digits are expected.
	 */
	private void InvalidNumberMessage(){
		messageBox = A1_Utils.GetMessageBox(
				getResources().getString(R.string.saveError),
				globalApp.loyaltyName + " " + getResources().getString(R.string.numberInvalid)
						.replace("#LOYALTYLENGTH#", Integer.toString(globalApp.loyaltyLength))	,R.layout.dialog_close,this);
		messageBox.show();
	}
	
	public void SaveBarcode(View v){
		// Accepts an empty entry, which clears the card, or exactly loyaltyLength characters that
		// are all digits. With a length of 10, "0123456789" passes, while "12345" or "12345abcde"
		// closes the dialog and shows the invalid-number message.
		loyaltyToCheck = loyaltyEntry.getText().toString().trim();
		if ((loyaltyToCheck.equals(""))||( (loyaltyToCheck.length()==globalApp.loyaltyLength) && (A1_Utils.IsOnlyNumeric(loyaltyToCheck)==true)) ){
			DismissMessage();
			if (loyaltyToCheck.equals("")){
				clearLoyalty();
			}else{
				checkLoyalty();
			}			
		}else{
			DismissMessage();
			InvalidNumberMessage();
		}
	}
	
	private void clearLoyalty(){
		globalApp.clearLoyalty(this);
		HideLoading();
		PopulateLoyaltyCard();
	}
	
	private void checkLoyalty(){
		// The spinner starts before the network check, so the offline path must hide it again,
		// which BringUpNoWebs does.
		ShowLoading();
		globalApp.webActive = A1_Utils.isNetworkAvailable( getApplicationContext());
    	if (globalApp.webActive){
    		getCardValidation();
    	}else{
    		BringUpNoWebs();
    	}
	}
	
	private void getCardValidation(){			
		 // Site, number and a no-cache string are joined, passed through GetDesArgs with the app
		 // key, and appended as the args parameter.
		 String args = "s=" + globalApp.getCurrentSite() + "&loy=" + loyaltyToCheck + A1_Utils.GetNoCacheString();
		 String urlPath = globalApp.getREQUESTURL() + "f=getLoyaltyInfo&JSON=true&args=" +  A1_Utils.GetDesArgs(args,globalApp.getDESKEY());
		
		 CheckLoyaltyTask task = new CheckLoyaltyTask();
		 task.execute(new String[]{urlPath});
	}
	
	/**
	 * Expects a top-level "eltaBex" object holding an optional "customer" object. parseLoyalty
	 * fills the app fields, and only when they mark the card valid is the number stored and saved.
	 * An invalid card shows the server's error text. A missing "customer" node or bad JSON falls
	 * back to the generic validation message; a missing "eltaBex" node makes getJSONObject throw,
	 * so that case also ends in the catch.
	 */
	private void loyaltyDownloaded(String result){
		if (result.equals("")){
			BringUpNoWebs();
		}else{
			try{
				JSONObject jsonDoc = new JSONObject(result);
				jsonDoc = jsonDoc.getJSONObject("eltaBex");
				if (jsonDoc!=null){
					JSONObject customerNode = jsonDoc.optJSONObject("customer");
					if (customerNode!=null){
						globalApp.parseLoyalty(customerNode);
		                if (globalApp.loyaltyValid){
		                	globalApp.loyaltyNumber = loyaltyToCheck;
		    				globalApp.saveLoyalty(this);
		    				HideLoading();
		    				PopulateLoyaltyCard();    				
		                }else{		                	
		                	loyaltyError(getResources().getString(R.string.validationError),globalApp.loyaltyError);
		                }
					}else{
						validationError();
					}
				}else{
					validationError();
				}
			}catch(JSONException e){
				e.printStackTrace();
				validationError();
			}
		}
	}
	
	/**
	 * The unableToValidate text carries a "#LOYALTYCARD#" placeholder, swapped for the card name
	 * after the site short name is appended.
	 */
	private void validationError(){
		String body = getResources().getString(R.string.unableToValidate) + " " + globalApp.getCurrentSiteShortName();
		body = body.replace("#LOYALTYCARD#", globalApp.loyaltyName);
		loyaltyError(getResources().getString(R.string.validationError),body);
	}
	
	/**
	 * Every error path goes through here or BringUpNoWebs, and both hide the spinner before
	 * showing their dialog.
	 */
	private void loyaltyError(String head, String body){
		HideLoading();
		messageBox = A1_Utils.GetMessageBox(head,body,R.layout.dialog_close,this);
		messageBox.show();
	}
	
	
	private void BringUpNoWebs(){
		HideLoading();
		messageBox = A1_Utils.GetMessageBox(
				getResources().getString(R.string.errorGettingData),
				getResources().getString(R.string.youRequireAnInternet),R.layout.dialog_close,this);
		messageBox.show();
	}
	
	/**
	 * Close-button handler for dialogs built from dialog_close. It redraws the card so any error
	 * text stored by parseLoyalty appears on the page.
	 */
	public void CloseDialog(View v){
		DismissMessage();
		PopulateLoyaltyCard();
	}
	
	/**
	 * The null check covers the case where no dialog has been shown yet.
	 */
	private void DismissMessage(){
		if (messageBox != null) {
			messageBox.dismiss();
		}
	}
	
	public void clickRefresh(View v){
		
	}
	
	public void clickBack(View v){
		onBackPressed();
	}
	
	private void ShowLoading(){
		// Checking for GONE first keeps repeated calls from restarting the animation.
		if (loadingLayout.getVisibility()==View.GONE){
			mainContent.setVisibility(View.GONE); 
			loadingLayout.setVisibility(View.VISIBLE);
			loadingImage.startAnimation(loadingAnimation);
		}
	}
	
	/**
	 * Can run when the spinner is already hidden; it just resets both layouts.
	 */
	private void HideLoading(){
		loadingImage.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
		mainContent.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fetches the URL off the main thread with a thirty-second limit; an empty string stands for
	 * no response.
	 */
	private class CheckLoyaltyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... uri) {
			String jsonResults = "";
			// Only the last URL's result is kept; getCardValidation always passes a single URL.
			for (String url : uri) {
				jsonResults = A1_Utils.getJsonFromUrl(url,A1_Strings.THIRTYSECSINMILLIS);
			   }
			return jsonResults;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
	    }

		@Override
		protected void onPostExecute(String result) {			
			if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
			// An empty reply goes straight to the no-internet message, so loyaltyDownloaded only
			// sees non-empty text from this path.
			if (result.equals("")){
				BringUpNoWebs();
			}else{
				loyaltyDownloaded(result);
			}
			super.onPostExecute(result);
		}
	}
}
