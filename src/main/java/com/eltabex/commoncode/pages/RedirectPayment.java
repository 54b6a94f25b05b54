/*
 * Checks a booking handle with the server, loads a payment page in a WebView, catches the page's
 * success or failure redirect, posts the order and then opens BookingList. Control runs onResume,
 * SetUpPage, CheckHandle, HandleDownloadTask, PerformCheckStatus, NavigateToPayment, a
 * WebViewClient, PostOrder, PostOrderTask, PerformPostOrder. Three Boolean flags shared by these
 * steps decide whether back presses are honoured, whether onPause releases the booking, and
 * whether the payment page is loaded again on resume. The views are bound in onResume, so the
 * loading and error helpers rely on onResume having run first.
 */
package com.eltabex.commoncode.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Parsers;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectPayment extends Activity {
	private A1_Application FGlobalApp;

	private AlertDialog FMessageBox=null;

	LinearLayout pnlLoadingLayout;
	WebView webPaymentWeb;

	TextView lblLoadingTitle;

	ImageView imgLoadingImage;
	Animation aniLoadingAnimation;

	/**
	 * URL substrings whose load errors are ignored. They are filled from the comma-separated
	 * "ignoreList" in the checkStatus reply, so "cdn,stats" gives two entries, and any failing URL
	 * containing either one shows no error.
	 */
	private String[] FUrlIgnores=new String[0];

	/**
	 * Set to true once the payment page starts loading, which makes onBackPressed do nothing. Only
	 * clickBack clears it.
	 */
	private Boolean FDontNavigate=false;
	/**
	 * When true, onPause skips releaseBooking. It is set on any back navigation and just before
	 * opening BookingList after a posted order.
	 */
	private Boolean FDidNavigate=false;
	/**
	 * Set after a valid checkStatus reply and never cleared in this class, so a later onResume
	 * does not reload the payment page.
	 */
	private Boolean FHasLoadedPayment=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_redirectpayment);

		FGlobalApp=A1_Application.globalApplication(this);

		SetNavBar();
	}

	//When we resume this activity we reenable our views and set up the text
	@Override
	public void onResume(){
		super.onResume();
		//Restore the global application variable
		FGlobalApp= A1_Application.globalApplication(this);

		// Views are looked up on every resume rather than in onCreate. ShowLoading, HideLoading
		// and the web clients all use these fields.
		pnlLoadingLayout=findViewById(R.id.redirectLoadingLayout);
		lblLoadingTitle=findViewById(R.id.redirectLoadingTitle);

		imgLoadingImage=findViewById(R.id.redirectLoadingImage);
		aniLoadingAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);

		android.webkit.CookieManager.getInstance().setAcceptCookie(true);

		webPaymentWeb=(WebView)findViewById(R.id.redirectWebView);
		android.webkit.CookieManager.getInstance().setAcceptCookie(true);

		SetUpPage();
	}

	@Override
	public void onPause(){
		// Runs on any pause, including the app going to the background, unless a deliberate
		// navigation set FDidNavigate first.
		if(!FDidNavigate) {
			FGlobalApp.releaseBooking();
		}

		super.onPause();
	}
	//Suppress the default back press
	@Override
	public void onBackPressed(){
		// While the payment page is up, the hardware back press is swallowed. clickBack clears
		// FDontNavigate before calling this method, so that path still leaves.
		if(!FDontNavigate){
			FGlobalApp.doNotDestroyOnLeave=false;
			FDidNavigate=true;
			super.onBackPressed();
		}
	}

	private void SetNavBar(){
		TextView navBarText=(TextView)findViewById(R.id.redirectListNavBarText);
		ImageView navBarImage=(ImageView)findViewById(R.id.redirectListNavBarImage);

		A1_Utils.SetNavBar(navBarImage, navBarText, FGlobalApp,this);
	}

	//Set up the page
	private void SetUpPage(){
		// A zero cache time, no chosen performance or an empty booking handle each leave through
		// clickBack. Nothing else runs in this method after that.
		if(FGlobalApp.getCacheDate().getTime()==0){
			clickBack(null);
		}else{
			if(FGlobalApp.chosenPerformance==null){
				clickBack(null);
			}else{
				if(FGlobalApp.chosenPerformance.getBookingHandle().equals("")){
					clickBack(null);
				}else{
					if(FGlobalApp.allowLeaveOnPayment)FGlobalApp.doNotDestroyOnLeave=true;
					// The ignore list is reset and the handle checked only before the payment page
					// has first loaded.
					if(!FHasLoadedPayment) {
						FUrlIgnores = new String[0];
						CheckHandle();
					}
				}
			}
		}
	}

	//Download data from server
	private class HandleDownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String returnString="";

			// Each URL overwrites the result, so only the last response is kept. Callers pass
			// exactly one URL. An empty string is treated as failure in onPostExecute.
			for (String url : urls) {
				returnString = A1_Utils.getJsonFromUrl(url,A1_Strings.THIRTYSECSINMILLIS);
			}

			return returnString;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("")){
				CheckStatusError();
			}else{
				PerformCheckStatus(result);
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Same download as HandleDownloadTask, but its result goes to the order-posting handlers
	 * instead of the status check.
	 */
	private class PostOrderTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			String returnString="";

			for (String url : urls) {
				returnString = A1_Utils.getJsonFromUrl(url,A1_Strings.THIRTYSECSINMILLIS);
			}

			return returnString;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if(result.equals("")){
				PostOrderError();
			}else{
				PerformPostOrder(result);
			}
			super.onPostExecute(result);
		}

	}


	//check the status of our booking to make sure it is valid before we try to process the order
	private void CheckHandle(){
		// The loading panel hides the WebView until a page finishes or an error dialog appears.
		ShowLoading(getResources().getString(R.string.loadingSecurePayment));

		FGlobalApp.webActive=A1_Utils.isNetworkAvailable(getApplicationContext());

		if(FGlobalApp.webActive){
			// Site and booking handle plus a no-cache suffix are encrypted with GetDesArgs under
			// the app's key before being added to the checkStatus request.
			String checkStatusArgs="s="+ FGlobalApp.getCurrentSite()+
					"&hdl="+ FGlobalApp.chosenPerformance.getBookingHandle()+
					A1_Utils.GetNoCacheString();
			String checkStatusRequest="f=checkStatus&JSON=true&args="+ A1_Utils.GetDesArgs(checkStatusArgs, FGlobalApp.getDESKEY());

			String url= FGlobalApp.getREQUESTURL()+checkStatusRequest;

			HandleDownloadTask downloadTask= new HandleDownloadTask();
			downloadTask.execute(url);
		}else{
			CheckStatusError();
		}
	}
	/**
	 * The reply must hold an object under "eltaBex" with a non-empty "handle". getJSONObject
	 * throws if the key is absent, which ends in CheckStatusError through the catch.
	 */
	private void PerformCheckStatus(String result){
		if(result.equals("")){
			CheckStatusError();
		}else{
			String pNameSpace="eltaBex";
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(result);
				JSONObject jSONRoot = responseJson.getJSONObject(pNameSpace);

				if(jSONRoot!=null){
					if("".equals(Parsers.getStringValue(jSONRoot,"handle","")))
					{
						CheckStatusError();
					}else{
						//load our ignore list parameters
						String ignoreString=Parsers.getStringValue(jSONRoot,"ignoreList","");

						if(ignoreString!=null && !ignoreString.equals(""))FUrlIgnores=ignoreString.split(",");
						FHasLoadedPayment=true;
						NavigateToPayment();
					}
				}else{
					CheckStatusError();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				CheckStatusError();
			}
		}
	}

	//navigate to our payment page
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void NavigateToPayment(){
		// From here on, back presses are ignored until clickBack or a finished order.
		FDontNavigate=true;
		String url= FGlobalApp.getREDIRECTURL()+ FGlobalApp.chosenPerformance.getRedirectArgs(FGlobalApp);

		webPaymentWeb.getSettings().setJavaScriptEnabled(true);
		webPaymentWeb.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
		webPaymentWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webPaymentWeb.getSettings().setLoadWithOverviewMode(true);
		webPaymentWeb.getSettings().setSupportZoom(true);
		webPaymentWeb.getSettings().setBuiltInZoomControls(true);

		// API 23 and later get the request-based error callback and third-party cookies for the
		// payment view. Older versions use the URL-string callback.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webPaymentWeb, true);
			webPaymentWeb.setWebViewClient(new RedirectClient());
		}else{
			webPaymentWeb.setWebViewClient(new RedirectClientLegacy());
		}
		webPaymentWeb.loadUrl(url);
	}
	//hunt for specific errors and return properly
	@SuppressLint("NewApi")
	private class RedirectClient extends WebViewClient{

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error){

			// An error dialog appears only if the failing URL matches no ignore entry and the
			// WebView is showing. Errors while the loading panel covers it are dropped.
			Boolean thrownError=true;

			for (String aUrl : FUrlIgnores) {
				if (request.getUrl().toString().contains(aUrl)) {
					thrownError = false;
					break;
				}
			}
			if(thrownError && webPaymentWeb.getVisibility()==View.VISIBLE) {
				CheckStatusError();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Any finished page load removes the loading panel, including the first payment page.
			if(pnlLoadingLayout.getVisibility()==View.VISIBLE){
				HideLoading();
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Uri requestUri= Uri.parse(url);
			String error="";
			boolean result=false;
			//if the payment succeeded we get the auth code and payment ref back
			if (url.contains("mobilesuccess.php")){
				result=true;
				String authCode, payRef;
				authCode=requestUri.getQueryParameter("a");
				payRef=requestUri.getQueryParameter("r");
				if(authCode!=null){
					if(payRef!=null){
						if(!payRef.equals("") && !authCode.equals("")){
							ShowLoading(getResources().getString(R.string.processingOrder));
							FGlobalApp.doNotDestroyOnLeave=false;
							PostOrder(authCode,payRef);
						}else{
							ErrorWithBack(getResources().getString(R.string.paymentError),getResources().getString(R.string.errorGettingPaymentRef));
						}
					}else{
						ErrorWithBack(getResources().getString(R.string.paymentError),getResources().getString(R.string.errorGettingPaymentRef));
					}
				}else{
					ErrorWithBack(getResources().getString(R.string.paymentError),getResources().getString(R.string.errorGettingAuthCode));
				}
			}else if (url.contains("mobilefail.php")){
				//We had a problem!
				result=true;
				// The provider's "e" parameter, when present and non-empty, is appended after a
				// space to the generic message.
				error=getResources().getString(R.string.errorWhileProcessing);
				//The error from the payprovider
				String queryError=requestUri.getQueryParameter("e");
				if(queryError!=null){
					if(!queryError.equals("")){
						error=error+" "+queryError;
					}
				}

				ErrorWithBack(getResources().getString(R.string.paymentError),error);
			}

			// Every other URL is loaded in the same view. The method always returns true, so
			// navigation never leaves this WebView.
			if (!result) {
				view.loadUrl(url);
			}
			return true;
		}
	}

	//We don't have the error request on API older than 23 so do it a different way
	private class RedirectClientLegacy extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){

			Boolean thrownError=true;

			for (String aUrl : FUrlIgnores) {
				if (failingUrl.contains(aUrl)) {
					thrownError = false;
					break;
				}
			}
			if(thrownError && webPaymentWeb.getVisibility()==View.VISIBLE) {
				CheckStatusError();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(pnlLoadingLayout.getVisibility()==View.VISIBLE){
				HideLoading();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			Uri requestUri= Uri.parse(url);
			String error="";

			boolean result=false;
			//if the payment succeeded we get the auth code and payment ref back
			if (url.contains("mobilesuccess.php")){
				result=true;
				String authCode, payRef;
				authCode=requestUri.getQueryParameter("a");
				payRef=requestUri.getQueryParameter("r");
				if(authCode!=null){
					if(payRef!=null){
						if(!payRef.equals("") && !authCode.equals("")){
							ShowLoading(getResources().getString(R.string.processingOrder));
							FGlobalApp.doNotDestroyOnLeave=false;
							PostOrder(authCode,payRef);
						}else{
							ErrorWithBack(getResources().getString(R.string.paymentError),getResources().getString(R.string.errorGettingPaymentRef));
						}
					}else{
						ErrorWithBack(getResources().getString(R.string.paymentError),getResources().getString(R.string.errorGettingPaymentRef));
					}
				}else{
					ErrorWithBack(getResources().getString(R.string.paymentError),getResources().getString(R.string.errorGettingAuthCode));
				}
			}else if (url.contains("mobilefail.php")){
				//We had a problem!
				result=true;
				error=getResources().getString(R.string.errorWhileProcessing);
				//The error from the payprovider
				String queryError=requestUri.getQueryParameter("e");
				if(queryError!=null){
					if(!queryError.equals("")){
						error=error+" "+queryError;
					}
				}

				ErrorWithBack(getResources().getString(R.string.paymentError),error);
			}

			if (!result) {
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * ShowLoading is called again here, so the processing text stays up even if this method is
	 * entered another way.
	 */
	private void PostOrder(String authCode,String payRef){
		//We need to post our order to the server now!

		ShowLoading(getResources().getString(R.string.processingOrder));

		FGlobalApp.webActive=A1_Utils.isNetworkAvailable(getApplicationContext());

		if(FGlobalApp.webActive){

			// Post arguments come from the chosen performance with site, auth code, payment
			// reference and the build flag. They are encrypted like the checkStatus arguments.
			String postFullRequestString= FGlobalApp.chosenPerformance.getPostArgsWithoutCard(FGlobalApp.getCurrentSite(),
					authCode,payRef, FGlobalApp.getAMAZONBUILD())+ A1_Utils.GetNoCacheString();
			String postRequestString="f=postOrder&JSON=true&args="+ A1_Utils.GetDesArgs(postFullRequestString, FGlobalApp.getDESKEY());

			String postUrl= FGlobalApp.getREQUESTURL()+postRequestString;

			PostOrderTask postOrderTask= new PostOrderTask();
			postOrderTask.execute(postUrl);
		}else{
			PostOrderError();
		}
	}

	/**
	 * The order counts as posted only when "eltaBex" holds a non-empty "audit". A missing "altRef"
	 * becomes "" and a missing "pointsEarned" becomes -1.
	 */
	private void PerformPostOrder(String result){
		if(result.equals("")){
			PostOrderError();
		}else{
			String pNameSpace="eltaBex";
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(result);
				JSONObject jSONRoot = responseJson.getJSONObject(pNameSpace);
				if(jSONRoot!=null){

					String audit=Parsers.getStringValue(jSONRoot,"audit","");
					if(audit.equals("")){
						PostOrderError();
					}else{
						String altRef=Parsers.getStringValue(jSONRoot,"altRef","");
						int pointsEarned=Parsers.getIntValue(jSONRoot,"pointsEarned",-1);

						FGlobalApp.saveNewBooking(audit,altRef,pointsEarned,RedirectPayment.this);

						//Hide the loading panel
						HideLoading();
						A1_Utils.SendAnalyticsEvent("booking_complete",audit,FGlobalApp,RedirectPayment.this);

						// Set before leaving so the onPause that follows does not release the
						// booking that was just saved.
						FDidNavigate=true;
						Intent nextPage = new Intent(RedirectPayment.this,BookingList.class);
						startActivity(nextPage);
					}
				}else{
					PostOrderError();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				PostOrderError();
			}
		}
	}

	/**
	 * Used both for a failed status check and for unignored WebView load errors.
	 */
	private void CheckStatusError(){
		HideLoading();
		ErrorWithBack(getResources().getString(R.string.cannotLoadPaymentPage),getResources().getString(R.string.weWereUnableToLoadPayment));
	}

	private void PostOrderError(){
		HideLoading();
		ErrorWithBack(getResources().getString(R.string.processingFailed),getResources().getString(R.string.weWereUnableToProcess));
	}
	/**
	 * The dialog cannot be dismissed by tapping outside it, so the user must act through the
	 * dialog_back layout.
	 */
	private void ErrorWithBack(String head,String body){
		if(isFinishing()||isDestroyed())return;//the page has closed: no window to show it on
		FMessageBox= A1_Utils.GetMessageBox(head,body, R.layout.dialog_back,this,false);

		FMessageBox.setCanceledOnTouchOutside(false);
		FMessageBox.show();
	}

	public void clickRefresh(View view){

	}

	/**
	 * Clears FDontNavigate so onBackPressed goes through, and sets FDidNavigate so the following
	 * onPause keeps the booking.
	 */
	public void clickBack(View view){
		FDontNavigate=false;
		FDidNavigate=true;

		onBackPressed();
	}

	/**
	 * Hides the WebView while the panel is shown, which also suppresses load-error dialogs from
	 * the clients.
	 */
	private void ShowLoading(String loadingText){
		webPaymentWeb.setVisibility(View.GONE);
		lblLoadingTitle.setText(loadingText);
		pnlLoadingLayout.setVisibility(View.VISIBLE);
		imgLoadingImage.startAnimation(aniLoadingAnimation);
	}
	private void HideLoading(){
		imgLoadingImage.clearAnimation();
		pnlLoadingLayout.setVisibility(View.GONE);
		webPaymentWeb.setVisibility(View.VISIBLE);
	}

}
