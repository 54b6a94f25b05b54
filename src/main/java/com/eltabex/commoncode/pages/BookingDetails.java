/*
 * An Android activity that collects the customer and payment details for the performance held in
 * the shared application object, then asks the server to confirm the booking before it opens the
 * confirmation page. onResume binds the views and calls SetUpPage, which leaves at once unless
 * there is a cache date, a chosen performance and a booking handle; otherwise PopulateList shows
 * one row per BookingDetailItem. Field edits are written back to their item when focus is lost,
 * and the tick or info button is refreshed. Loyalty numbers are checked locally and then by a
 * background request, and Next validates all items before a checkStatus request. The didNavigate
 * flag decides whether onPause releases the booking.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view fields below are looked up again in every onResume, so ShowLoading, HideLoading and
 * setSaveButton must not run before the first onResume.
 */
public class BookingDetails extends Activity {
	ImageView loadingImage;
	TextView loadingTitle;
	LinearLayout loadingLayout;
	Animation loadingAnimation;
	LinearLayout buttonsBox;
	ScrollView mainDetailsList;
	ImageView saveDetailsButton;

    /**
     * Holds only the most recently shown dialog; every Show replaces the reference, so
     * DismissMessage closes only the latest one.
     */
    AlertDialog messageBox = null;

    /**
     * Set by LoyaltyAddClick from the inflated dialog; SaveBarcode reads it, so the dialog must
     * have been opened first.
     */
    private EditText loyaltyEntry;
    /**
     * Kept across the background check so loyaltyDownloaded and addLoyalty can store the same
     * trimmed number once the reply arrives.
     */
    private String loyaltyToCheck;
    /**
     * Starts true and is flipped by SaveButtonClick; NextClick passes it to validateDetails.
     */
    private Boolean saveDetails = true;
    /**
     * True when the page is being left by back, cancel or the move to confirmation; onPause
     * releases the booking only while it is false.
     */
    private Boolean didNavigate = false;

    private A1_Application globalApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android refuses the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookingdetails);

        this.globalApp = A1_Application.globalApplication(this);

        // The nav bar is set only once per creation, while the rest of the page is rebuilt on each
        // resume.
        SetNavBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        this.globalApp = A1_Application.globalApplication(this);

        // Reset on every visit so that a pause caused by anything other than this page's own
        // navigation releases the booking again.
        didNavigate = false;

        loadingLayout = (LinearLayout)findViewById(R.id.bookingDetailsLoadingLayout);
        loadingImage = (ImageView)findViewById(R.id.bookingDetailsLoadingImage);
        loadingTitle = (TextView)findViewById(R.id.bookingDetailsLoadingTitle);
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        buttonsBox = (LinearLayout)findViewById(R.id.bookingDetailsButtonsBox);
        mainDetailsList = (ScrollView)findViewById(R.id.mainDetailsList);
        saveDetailsButton = (ImageView)findViewById(R.id.bookingDetailsSaveTick);

        // SetUpPage needs the views bound just above, because PopulateList ends with setSaveButton
        // and the loyalty path uses the loading views.
        SetUpPage();
    }

    @Override
    public void onPause() {

        // Leaving the page by the home button or another app releases the held booking, while
        // back, cancel and confirmation set didNavigate first and skip this.
        if (!didNavigate) {
            this.globalApp.releaseBooking();
        }

        super.onPause();
    }

    @Override
    public void onBackPressed() {
        didNavigate = true;

        super.onBackPressed();
    }

    private void SetNavBar() {

        TextView navBarText = (TextView)findViewById(R.id.bookingDetailsNavBarText);
        ImageView navBarImage = (ImageView)findViewById(R.id.bookingDetailsNavBarImage);

    	A1_Utils.SetNavBar( navBarImage, navBarText, this.globalApp, this);
    }


    private void SetUpPage() {

        // Each failed check leaves through clickBack, which goes to onBackPressed and sets
        // didNavigate, so the pause that follows does not call releaseBooking.
        if (this.globalApp.getCacheDate().getTime() == 0) {
            // cache date is at its minimum, nothing to book against
            clickBack(null);
        } else if (this.globalApp.chosenPerformance == null) {
            clickBack(null);
        } else if (this.globalApp.chosenPerformance.getBookingHandle().equals("")) {
            // A performance without a booking handle cannot be checked by CheckBookingStatus, so
            // the page is not shown for it.
            clickBack(null);
        } else {
            // set up title bar
            A1_Utils.SetUpTopBar(R.id.bookingDetailsTitleBarType, R.id.bookingDetailsTitleBarGlyph, this.globalApp.chosenEvent.getType(), this);

            // set up the details list
            this.globalApp.chosenPerformance.createDetailsList(this.globalApp, this);

            // now populate the list
            PopulateList();
        }
    }

    /**
     * Rows are made visible only for item types present in BookingDetailsList; an id of -1 tells
     * PopulateDetailItem that the optional view (second edit, info button or card types) does not
     * exist for that row.
     */
    private void PopulateList() {
        for (BookingDetailItem item : this.globalApp.chosenPerformance.BookingDetailsList) {
            switch (item.getType()) {
                case Name:
                    // customer's name
                    PopulateDetailItem(item, R.id.bookingItemNameHolder, R.id.bookingItemNameCaption, R.id.bookingItemNameEdit, -1, -1, R.id.bookingItemNameValid, -1);
                    break;
                case Email:
                    // customer's Email
                    PopulateDetailItem(item, R.id.bookingItemEmailHolder, R.id.bookingItemEmailCaption, R.id.bookingItemEmailEdit, -1, R.id.bookingItemEmailInfo, R.id.bookingItemEmailValid, -1);
                    break;
                case Telephone:
                    // customer's telephone
                    PopulateDetailItem(item, R.id.bookingItemPhoneHolder, R.id.bookingItemPhoneCaption, R.id.bookingItemPhoneEdit, -1, R.id.bookingItemPhoneInfo, R.id.bookingItemPhoneValid, -1);
                    break;
                case Loyalty:
                    // loyalty card
                    PopulateLoyalty(item);
                    break;
                case CardNumber:
                    // credit card number
                    PopulateDetailItem(item, R.id.bookingItemCardHolder, R.id.bookingItemCardCaption, R.id.bookingItemCardEdit, -1, -1, R.id.bookingItemCardValid, R.id.bookingItemCardTypes);
                    break;
                case StartDate:
                    // credit card start date
                    PopulateDetailItem(item, R.id.bookingItemStartHolder, R.id.bookingItemStartCaption, R.id.bookingItemStartEdit, R.id.bookingItemStartEdit2, R.id.bookingItemStartInfo, R.id.bookingItemStartValid, -1);
                    break;
                case ExpDate:
                    // credit card expiry date
                    PopulateDetailItem(item, R.id.bookingItemExpiryHolder, R.id.bookingItemExpiryCaption, R.id.bookingItemExpiryEdit, R.id.bookingItemExpiryEdit2, -1, R.id.bookingItemExpiryValid, -1);
                    break;
                case IssueNo:
                    // credit card issue number
                    PopulateDetailItem(item, R.id.bookingItemIssueHolder, R.id.bookingItemIssueCaption, R.id.bookingItemIssueEdit, -1, R.id.bookingItemIssueInfo, R.id.bookingItemIssueValid, -1);
                    break;
                case CVV:
                    // credit card security number
                    PopulateDetailItem(item, R.id.bookingItemCVVHolder, R.id.bookingItemCVVCaption, R.id.bookingItemCVVEdit, -1, R.id.bookingItemCVVInfo, R.id.bookingItemCVVValid, -1);
                    break;
                default:
                    break;
            }
        }

        // Done after the loop so the save tick always matches saveDetails, which survives resumes
        // while the activity lives.
        setSaveButton();
    }

    /**
     * Unlike the other rows the loyalty row has no edit field; its value is changed only through
     * the dialog opened from the loyalty button.
     */
    private void PopulateLoyalty(final BookingDetailItem item) {

        LinearLayout holder = (LinearLayout)findViewById(R.id.bookingItemLoyaltyHolder);
        holder.setVisibility(View.VISIBLE);

        TextView captionText;

        captionText = (TextView)findViewById(R.id.bookingItemLoyaltyCaption);
        captionText.setText(item.getCaption());

        ImageView validButton = (ImageView)findViewById(R.id.bookingItemLoyaltyValid);
        validButton.setTag(item);
        SetValidButton(item);

        SetLoyaltyButton();
    }

    /**
     * Three states: no stored number gives an "add your" prompt that can be clicked, a stored but
     * invalid number gives an "edit your" prompt that can be clicked, and a valid number is shown
     * as text with the button no longer clickable.
     */
    private void SetLoyaltyButton() {
        String buttonText;
        Boolean clicker;

        if (this.globalApp.loyaltyNumber.equals("")) {
            clicker = true;
            buttonText = getResources().getString(R.string.addYour) + " " + this.globalApp.loyaltyName;
        } else {
            if (this.globalApp.loyaltyValid == false) {
                clicker = true;
                buttonText = getResources().getString(R.string.editYour) + " " + this.globalApp.loyaltyName;
            } else {
                clicker = false;
                buttonText = this.globalApp.loyaltyNumber;
            }
        }

        RelativeLayout holder = (RelativeLayout)findViewById(R.id.bookingItemLoyaltyButton);
        holder.setClickable(clicker);

        TextView mainText = (TextView)findViewById(R.id.bookingItemLoyaltyNumber);
        mainText.setText(buttonText);
    }

    /**
     * Chooses the title and glyph by whether a number is already stored, prefills the entry with
     * it and keeps the EditText in loyaltyEntry for SaveBarcode.
     */
    public void LoyaltyAddClick(View v) {

        String mainText;
        int glyphID;
        View theView;

        if (this.globalApp.loyaltyNumber.equals("")) {
            mainText = getResources().getString(R.string.addYour) + " " + this.globalApp.loyaltyName;
            glyphID = R.drawable.cardadd_pri;
        } else {
            mainText = getResources().getString(R.string.editYour) + " " + this.globalApp.loyaltyName;
            glyphID = R.drawable.editcard_pri;
        }

        theView = View.inflate(this, R.layout.dialog_loyalty, null);
        ((ImageView)theView.findViewById(R.id.cardButtonGlyph)).setImageResource(glyphID);

        this.loyaltyEntry = (EditText)theView.findViewById(R.id.cardLoyaltyEdit);
        loyaltyEntry.setText(globalApp.loyaltyNumber);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mainText);
        builder.setView(theView);
        messageBox = builder.create();
        messageBox.show();
    }

    private void InvalidNumberMessage() {
        // The #LOYALTYLENGTH# placeholder is replaced by the required length; with loyaltyLength
        // 10 the message tells the user the number must have 10 digits.
        messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.saveError),
                this.globalApp.loyaltyName + " " + getResources().getString(R.string.numberInvalid).replace("#LOYALTYLENGTH#", Integer.toString(this.globalApp.loyaltyLength)),
                                            R.layout.dialog_close, this);
        messageBox.show();
    }

    /**
     * Three outcomes: with loyaltyLength 10, "12345" or "12345abcde" shows the invalid message, an
     * empty entry clears the stored card, and "0123456789" goes to the server check; the dialog is
     * dismissed in every case first.
     */
    public void SaveBarcode(View v) {
        loyaltyToCheck = this.loyaltyEntry.getText().toString().trim();

        if (!(this.loyaltyToCheck.equals("")) && ((loyaltyToCheck.length() != this.globalApp.loyaltyLength) || !A1_Utils.IsOnlyNumeric(loyaltyToCheck))) {
            DismissMessage();
            InvalidNumberMessage();
        } else {
            DismissMessage();

            if (this.loyaltyToCheck.equals("")) {
                clearLoyalty();
            } else {
                checkLoyalty();
            }
        }

    }

    /**
     * Runs only after the server has accepted the number, and recalculates the booking fee from
     * loyaltyValid so the fee follows the card's validity.
     */
    private void addLoyalty() {

        this.globalApp.loyaltyNumber = loyaltyToCheck;
        setLoyaltyItem();

        this.globalApp.chosenPerformance.calculateBookingFee( this.globalApp.loyaltyValid);
        HideLoading();
    }

    /**
     * Clears the stored card through the application, then pushes the cleared state into the
     * loyalty item and its button.
     */
    private void clearLoyalty() {
        this.globalApp.clearLoyalty(this);
        HideLoading();
        setLoyaltyItem();
    }

    /**
     * Copies the global number and validity into each Loyalty item as its first value, then
     * refreshes its tick and the loyalty button.
     */
    private void setLoyaltyItem() {
        for (BookingDetailItem item : this.globalApp.chosenPerformance.BookingDetailsList) {
            if (item.getType() == EnumBookingDetailItemType.Loyalty) {
                item.setValue(this.globalApp.loyaltyNumber, false, this.globalApp.loyaltyValid);
                SetValidButton(item);
            }
        }

        SetLoyaltyButton();
    }

    /**
     * The loading view is shown before the network test; if there is no network, BringUpNoWebs
     * hides it again.
     */
    private void checkLoyalty() {
        ShowLoading(getResources().getString(R.string.checkingCardNumber));

        this.globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
        if (this.globalApp.webActive) {
            getCardValidation();
        } else {
            BringUpNoWebs();
        }
    }

    // get data from the webs
    private class CheckLoyaltyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            String jsonData = "";

            for (String thisURL : urls) {
                jsonData = A1_Utils.getJsonFromUrl(thisURL, A1_Strings.THIRTYSECSINMILLIS);
            }

            return jsonData;
        }

        // onPreExecute called before the doInBackground() is started
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // onPostExecute hands the result of doInBackground() to the page
        @Override
        protected void onPostExecute(String result) {
            if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
            if (result.equals("")) {
                // An empty reply is treated as no connection and offers the back dialog rather
                // than a validation error.
                BringUpNoWebs();
            } else {
                loyaltyDownloaded(result);
            }
            super.onPostExecute(result);
        }
    }

    private void getCardValidation() {
        // The site, number and no-cache string are not sent directly but passed through
        // A1_Utils.GetDesArgs with the app's key and appended as args.
        String theGetCredentials = "s=" + this.globalApp.getCurrentSite() + "&loy=" + this.loyaltyToCheck +
                A1_Utils.GetNoCacheString();

        String theRequestURL = this.globalApp.getREQUESTURL() +
                "f=getLoyaltyInfo&JSON=true&args=" + A1_Utils.GetDesArgs(theGetCredentials, this.globalApp.getDESKEY());

        CheckLoyaltyTask checkLoyaltyTask = new BookingDetails.CheckLoyaltyTask();
        checkLoyaltyTask.execute(theRequestURL);
    }

    /**
     * Reads loyaltyValid and loyaltyError after parseLoyalty has processed the customer object; a
     * missing customer or bad JSON gives the generic validation message instead.
     */
    private void loyaltyDownloaded(String result) {
        if (result.equals("")) {
            BringUpNoWebs();
        } else {
            try {
                JSONObject rootObj = new JSONObject(result);

                JSONObject resultsObj = rootObj.getJSONObject("eltaBex");
                if (resultsObj != null) {
                    JSONObject customerObj = resultsObj.optJSONObject("customer");
                    if (customerObj != null) {
                        this.globalApp.parseLoyalty(customerObj);

                        if (this.globalApp.loyaltyValid) {
                            // The number is stored and saved before addLoyalty, which then updates
                            // the item, button and booking fee and hides the loading view.
                            this.globalApp.loyaltyNumber = loyaltyToCheck;
                            this.globalApp.saveLoyalty(this);
                            HideLoading();
                            addLoyalty();
                        } else {
                            loyaltyError(getResources().getString(R.string.validationError), this.globalApp.loyaltyError);
                        }

                    } else {
                        validationError();
                    }
                } else {
                    validationError();
                }

            } catch (JSONException e) {
                // Any malformed reply ends in the same generic message, so the user is never left
                // on the loading view.
                e.printStackTrace();
                validationError();
            }
        }
    }

    private void validationError() {
        // The #LOYALTYCARD# placeholder is replaced with the card name after the site's short name
        // has been appended.
        String errorValue = getResources().getString(R.string.unableToValidate)  + " " + globalApp.getCurrentSiteShortName();
        errorValue = errorValue.replace("#LOYALTYCARD#", globalApp.loyaltyName);
        loyaltyError(getResources().getString(R.string.validationError), errorValue);
    }

    private void loyaltyError(String theTitle, String theMessage) {
        // Hiding the loading view first brings the details list back behind the error dialog.
        HideLoading();

        messageBox = A1_Utils.GetMessageBox(theTitle, theMessage, R.layout.dialog_close, this);
        messageBox.show();
    }

    /**
     * The item is stored as the tag of each edit, info and valid view, so ValidateClick, InfoClick
     * and SetValueFromEdit can recover it from the clicked view; an id of -1 skips the second
     * edit, info button or card types.
     */
    private void PopulateDetailItem(final BookingDetailItem item, final int holderID, final int captionID,
                                    final int edit1ID, final int edit2ID, final int infoID, final int validID,
                                    final int cardsID) {

        LinearLayout holder = (LinearLayout)findViewById(holderID);
        holder.setVisibility(View.VISIBLE);

        TextView captionText;

        captionText = (TextView)findViewById(captionID);
        captionText.setText(item.getCaption());

        EditText edit1 = (EditText)findViewById(edit1ID);
        edit1.setTag(item);
        edit1.setText(item.getValue());
        edit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The buttons box is hidden while a field is being edited to leave room for the
            // keyboard, and closeKeyboard brings it back.
            public void onFocusChange(View view, boolean hasFocus) {
                // three things;
                // - show the keyboard when you hide the edit buttons
                // - edit the actual booking detail item
                // - hide the keyboard when focus is lost

                if ((buttonsBox.getVisibility() == View.VISIBLE) && hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                    buttonsBox.setVisibility(View.GONE);
                }

                // The text is copied into the item only when focus leaves the field, so text in
                // the field that still has focus is not yet stored.
                if (!hasFocus) {
                    SetValueFromEdit((EditText)view, false);
                    closeKeyboard();
                }
            }
        });
        edit1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView inView, int actionId, KeyEvent event) {
                // Only the CVV field, and the phone field when useRedirect is set, close the
                // keyboard on these actions; returning false lets the default editor action still
                // run.
                if(((inView.getId() == R.id.bookingItemCVVEdit) || ((inView.getId() == R.id.bookingItemPhoneEdit) && globalApp.useRedirect)) && (actionId == 16 || actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {
                    closeKeyboard();
                }
                return false;
            }
        });
        edit1.setInputType(getKeyboardType(item));

        // The second field stores its text with secondValue true, so it fills value2 of the same
        // item.
        if (edit2ID != -1) {
            EditText edit2 = (EditText)findViewById(edit2ID);
            edit2.setTag(item);
            edit2.setText(item.getValue2());
            edit2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if ( (buttonsBox.getVisibility() == View.VISIBLE) && hasFocus) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, 0);
                        buttonsBox.setVisibility(View.GONE);
                    }
                    if (!hasFocus) {
                        SetValueFromEdit((EditText)view, true);
                        closeKeyboard();
                    }
                }
            });
            edit2.setInputType(getKeyboardType(item));
            edit2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView inView, int actionId, KeyEvent event) {
                    boolean doneAction = false;
                    // Unlike the first field, this listener reports the action as handled, so the
                    // default editor action does not run after the keyboard closes.
                    if (actionId == 16 || actionId == KeyEvent.KEYCODE_ENTER) {
                        closeKeyboard();
                        doneAction = true;
                    }
                    return doneAction;
                }
            });
        }

        if (infoID != -1) {
            ImageView infoButton = (ImageView)findViewById(infoID);
            // The info button is shown only when the item has info text.
            infoButton.setVisibility(A1_Utils.BoolToVisibility(!item.getInfo().equals("")));
            infoButton.setTag(item);
        }

        ImageView validButton = (ImageView)findViewById(validID);
        validButton.setTag(item);
        SetValidButton(item);

        if (cardsID != -1) {
            // Only the card number row passes a card types id.
            TextView cardsText = (TextView)findViewById(cardsID);
            cardsText.setText(item.getCardTypes());
        }
    }

    /**
     * Example: Email gets text input with the web email variation, Telephone the phone pad, and
     * every card and loyalty field the number pad; unknown types fall back to plain text.
     */
    private int getKeyboardType(final BookingDetailItem item) {
        int theType;

        switch (item.getType()) {
            case Name:
                theType = InputType.TYPE_CLASS_TEXT;
                break;
            case Email:
                theType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
                break;
            case Telephone:
                theType = InputType.TYPE_CLASS_PHONE;
                break;
            case Loyalty:
                theType = InputType.TYPE_CLASS_NUMBER;
                break;
            case CardNumber:
                theType = InputType.TYPE_CLASS_NUMBER;
                break;
            case StartDate:
                theType = InputType.TYPE_CLASS_NUMBER;
                break;
            case ExpDate:
                theType = InputType.TYPE_CLASS_NUMBER;
                break;
            case IssueNo:
                theType = InputType.TYPE_CLASS_NUMBER;
                break;
            case CVV:
                theType = InputType.TYPE_CLASS_NUMBER;
                break;
            default:
                theType = InputType.TYPE_CLASS_TEXT;
                break;
        }

        return theType;
    }

    private void closeKeyboard() {
        // Any view in the activity's window can supply the token for hiding the keyboard, so the
        // name field is used whichever field had focus.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        EditText nameEdit = (EditText)findViewById(R.id.bookingItemNameEdit);
        imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

        // Restores the buttons box that the focus listeners hid.
        if (buttonsBox.getVisibility() == View.GONE) {
            buttonsBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the saveDetails flag that NextClick later passes on and redraws the tick.
     */
    public void SaveButtonClick(View v) {
        this.saveDetails = !this.saveDetails;
        setSaveButton();
    }

    private void setSaveButton() {
        if (this.saveDetails) {
            this.saveDetailsButton.setImageResource(R.drawable.checkblue);
        } else {
            this.saveDetailsButton.setImageResource(R.drawable.checkgrey);
        }
    }

    /**
     * Only invalid items show their error; the valid button of a valid item is also set not
     * clickable by SetValidButton.
     */
    public void ValidateClick(View v) {
        BookingDetailItem chosenItem = (BookingDetailItem)v.getTag();

        if (chosenItem != null) {
            if (!chosenItem.getIsValid()) {
                ShowMessage(getResources().getString(R.string.incorrectInfo), chosenItem.getError());
            }
        }
    }

    public void InfoClick(View v) {
        BookingDetailItem chosenItem = (BookingDetailItem)v.getTag();

        if (chosenItem != null) {
            ShowMessage(chosenItem.getCaption(), chosenItem.getInfo());
        }
    }

    private void SetValueFromEdit(EditText v, Boolean secondValue) {

        BookingDetailItem chosenItem = (BookingDetailItem)v.getTag();

        if (chosenItem != null) {
            // The current loyalty validity is passed along with the text, so the item's check can
            // depend on it.
            chosenItem.setValue(v.getText().toString(), secondValue, this.globalApp.loyaltyValid);
            SetValidButton(chosenItem);
        }
    }

    /**
     * The button is found through the item's type rather than the view tag, so it can be refreshed
     * from places that have only the item; types without a button give -1 and are skipped.
     */
    private void SetValidButton(final BookingDetailItem item) {
        int buttonRes = getValidButtonRes(item);

        if (buttonRes != -1) {
            ImageView validButton = (ImageView)findViewById(buttonRes);

            // A valid item shows a tick that cannot be clicked; an invalid one shows the info
            // glyph and can be clicked to open its error through ValidateClick.
            if (item.getIsValid()) {
                validButton.setImageResource(R.drawable.tick_pri);
                validButton.setClickable(false);
                validButton.setBackgroundColor(ContextCompat.getColor(this, R.color.seccolor));
            } else {
                validButton.setImageResource(R.drawable.info_sold);
                validButton.setClickable(true);
                validButton.setBackgroundResource(R.drawable.buttonback_onsec);
            }
        }

    }

    /**
     * Maps each item type to its tick view id, the same ids PopulateList passes as validID.
     */
    private int getValidButtonRes(final BookingDetailItem item) {
        int theRes;

        switch (item.getType()) {
            case Name:
                theRes = R.id.bookingItemNameValid;
                break;
            case Email:
                theRes = R.id.bookingItemEmailValid;
                break;
            case Telephone:
                theRes = R.id.bookingItemPhoneValid;
                break;
            case Loyalty:
                theRes = R.id.bookingItemLoyaltyValid;
                break;
            case CardNumber:
                theRes = R.id.bookingItemCardValid;
                break;
            case StartDate:
                theRes = R.id.bookingItemStartValid;
                break;
            case ExpDate:
                theRes = R.id.bookingItemExpiryValid;
                break;
            case IssueNo:
                theRes = R.id.bookingItemIssueValid;
                break;
            case CVV:
                theRes = R.id.bookingItemCVVValid;
                break;
            default:
                theRes = -1;
                break;
        }

        return theRes;
    }

    public void NextClick(View v) {
        ShowLoading(getResources().getString(R.string.checkingDetails));

        // validateDetails returns an empty string when all details pass, or the message to show
        // otherwise.
        String errorValue = this.globalApp.chosenPerformance.validateDetails(this.saveDetails, this.globalApp, this);

        if (errorValue.equals("")) {
            CheckBookingStatus();
        } else {
            HideLoading();
            ShowMessage(getResources().getString(R.string.processingError), errorValue);
        }
    }

    /**
     * With no network the generic status error is shown, not the back dialog used by the loyalty
     * check.
     */
    private void CheckBookingStatus() {
        this.globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());
        if (this.globalApp.webActive ) {
            // Built the same way as the loyalty request, but carries the booking handle for the
            // checkStatus call.
            String theGetCredentials = "s=" + this.globalApp.getCurrentSite() + "&hdl=" + this.globalApp.chosenPerformance.getBookingHandle() +
                    A1_Utils.GetNoCacheString();

            String theRequestURL = this.globalApp.getREQUESTURL() +
                    "f=checkStatus&JSON=true&args=" +
                    A1_Utils.GetDesArgs(theGetCredentials, this.globalApp.getDESKEY());

            CheckStatusTask checkStatusTask = new BookingDetails.CheckStatusTask();
            checkStatusTask.execute(theRequestURL);
        } else {
            CheckStatusError();
        }
    }

    // get data from the webs
    private class CheckStatusTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {

            String jsonData = "";

            for (String thisURL : urls) {
                jsonData = A1_Utils.getJsonFromUrl(thisURL, A1_Strings.THIRTYSECSINMILLIS);
            }

            return jsonData;
        }

        // onPreExecute called before the doInBackground() is started
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // onPostExecute hands the result of doInBackground() to the page
        @Override
        protected void onPostExecute(String result) {
            if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
            // An empty reply offers the back dialog rather than the status error, as in the
            // loyalty task.
            if (result.equals("")) {
                BringUpNoWebs();
            } else {
                PerformCheckStatus(result);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * The booking counts as confirmed only when the reply carries a non-empty handle string; any
     * other reply shows the status error.
     */
    private void PerformCheckStatus(String result) {
        if (result.equals("")) {
            CheckStatusError();
        } else {
            try {
                JSONObject rootObj = new JSONObject(result);

                JSONObject resultsObj = rootObj.getJSONObject("eltaBex");

                if (resultsObj != null) {
                    if (Parsers.getStringValue(resultsObj, "handle", "").equals("")) {
                        CheckStatusError();
                    } else {
                        // switch off loading
                        HideLoading();
                        // we can navigate for real now
                        didNavigate = true;
                        // navigate to the confirmation page
                        Intent theIntent = new Intent(this, com.eltabex.commoncode.pages.BookingConfirmation.class);
                        startActivity(theIntent);
                    }
                } else {
                    CheckStatusError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CheckStatusError();
            }
        }
    }

    private void CheckStatusError() {
        // something went wrong
        HideLoading();
        ShowMessage(getResources().getString(R.string.processingError), getResources().getString(R.string.unableToCheckTicket));
    }

    /**
     * Only asks the question; the booking is released by CancelTickets.
     */
    public void CancelClick(View v) {
        messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.cancelTickets),
                                            getResources().getString(R.string.wouldYouLikeToCancel),
                                            R.layout.dialog_canceltickets, this);
        messageBox.show();
    }

    /**
     * The booking is released explicitly here, since clickBack sets didNavigate and onPause would
     * then skip the release.
     */
    public void CancelTickets(View v) {
        this.globalApp.releaseBooking();

        clickBack(v);
    }

    private void ShowMessage(final String head, final String info) {
        messageBox = A1_Utils.GetMessageBox(head, info, R.layout.dialog_close, this);
        messageBox.show();
    }

    public void CloseDialog(View v) {
        DismissMessage();
    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    private void DismissMessage() {
        if (messageBox != null) {
            messageBox.dismiss();
        }
    }

    /**
     * Uses the back dialog layout, unlike the close dialog used for other errors.
     */
    private void BringUpNoWebs() {

        HideLoading();

        messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.errorGettingData),
                                            getResources().getString(R.string.youRequireInternetEvent),
                                            R.layout.dialog_back, this);
        messageBox.show();
    }

    public void clickRefresh(View view) {
        // not used
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    private void ShowLoading(final String theCaption) {
        // The guard keeps an already visible loading view from having its caption replaced or its
        // animation restarted.
        if (loadingLayout.getVisibility() == View.GONE) {
            buttonsBox.setVisibility(View.GONE);
            mainDetailsList.setVisibility(View.GONE);

            loadingTitle.setText(theCaption);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    /**
     * Runs without checks, so the double call made by loyaltyDownloaded and addLoyalty leaves the
     * same state as a single one.
     */
    private void HideLoading() {
        loadingImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        buttonsBox.setVisibility(View.VISIBLE);
        mainDetailsList.setVisibility(View.VISIBLE);
    }
}
