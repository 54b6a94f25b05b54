/*
 * Shows one booking, the one left in globalApp.chosenBooking, as either a barcode/QR image panel
 * or a text details panel, chosen with two tab buttons. The view references are looked up in
 * onResume. SetUpPage then fills in the booking reference and opens the barcode tab when
 * globalApp.useBarcodes is set, or the details tab otherwise. When no booking is chosen, the
 * screen closes at once. Each tab click restyles both buttons and swaps which panel is visible,
 * and the barcode image is redrawn every time its panel is shown. Deleting asks for confirmation
 * in a dialog kept in messageBox; DeleteBooking then removes the booking through globalApp,
 * dismisses the dialog and closes the screen.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;

public class BookingsDetail extends Activity{

    private A1_Application globalApp;
    TextView bookingReference;
    LinearLayout buttonHolder;
    TextView barcodeButton;
    TextView detailsButton;
    TextView barcodeInfo;
    ScrollView barcodeLayout;
    RelativeLayout detailsLayout;
    ImageView barcodeImage;
    TextView bookingCompleted;
    TextView bookingDetails;
    private AlertDialog messageBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookingsdetail);
        globalApp = A1_Application.globalApplication(this);
        SetNavBar();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume reads the view references again before SetUpPage, which uses all of them.
        globalApp = A1_Application.globalApplication(this);
        bookingReference = (TextView) findViewById(R.id.bookingsDetailbookingAudit);
        buttonHolder = (LinearLayout) findViewById(R.id.bookingsDetailBarcodeButtonHolder);
        barcodeButton = (TextView) findViewById(R.id.bookingsDetailBarcodeButton);
        detailsButton = (TextView) findViewById(R.id.bookingsDetailDetailsButton);
        barcodeInfo = (TextView) findViewById(R.id.bookingsDetailBarcodeInfo);
        barcodeLayout = (ScrollView) findViewById(R.id.bookingsDetailBarcodeLayout);
        detailsLayout = (RelativeLayout) findViewById(R.id.bookingsDetailDetailsLayout);
        barcodeImage = (ImageView) findViewById(R.id.bookingsDetailBarcodeImage);
        bookingCompleted = (TextView) findViewById(R.id.bookingsDetailBookingCompleted);
        bookingDetails = (TextView) findViewById(R.id.bookingsDetailBookingDetails);
        SetUpPage();
    }

    @Override
    public void onBackPressed(){
        // Unlike the list screens, back here just finishes this activity and reveals the screen
        // that started it, which in the flow shown is BookingList.
        super.onBackPressed();
    }

    private void SetNavBar(){
        TextView navBarText = (TextView) findViewById(R.id.bookingsDetailNavBarText);
        ImageView navBarImage = (ImageView) findViewById(R.id.bookingsDetailNavBarImage);
        A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
    }

    private void SetUpPage() {
        // With no booking to show, the screen closes at once instead of reading fields from a null
        // booking below.
        if (globalApp.chosenBooking == null){
            clickBack(null);
        }else{
            String bookingRef;
            // The reference shown follows useAltRef: the alternate reference when it is set,
            // otherwise the audit value. removeBooking and BookingList's confirmation dialog use
            // the same rule.
            if (globalApp.useAltRef){
                bookingRef = globalApp.chosenBooking.getAltRef();
            }else{
                bookingRef = globalApp.chosenBooking.getAudit();
            }
            bookingReference.setText(bookingRef);
            if (globalApp.useBarcodes) {
                // The tab label depends on preferQR, matching the kind of code that createBarcode
                // will draw.
                String buttonText = globalApp.preferQR?getResources().getString(R.string.showQRCode):getResources().getString(R.string.showBarcode);
                barcodeButton.setText(buttonText);
                // Opening a tab from code passes the button as the View argument, which is the
                // same path a user tap takes.
                clickBarcodeTab(barcodeButton);
            }else{
                clickDetailsTab(detailsButton);
            }
        }
    }

    /*
     * Barcode Tab
     */
    private void ShowBarcodeView() {
        barcodeLayout.setVisibility(View.VISIBLE);
        detailsLayout.setVisibility(View.GONE);
        createBarcode();
    }

    private void createBarcode() {
        // barcodeSize is in pixels and is passed on to CreateBarcodeForImage.
        int barcodeSize = 0;
        // A QR code is square, so its size is a fixed 200 scaled by screenDensityMultiplier, and
        // the image width is set to match. For example, a multiplier of 2.0 gives 400 pixels.
        if (globalApp.preferQR){
            barcodeSize = Math.round(globalApp.screenDensityMultiplier * 200.0F);
            LayoutParams params = barcodeImage.getLayoutParams();
            params.width = barcodeSize;
            // requestLayout makes the new width take effect, because changing the LayoutParams
            // object alone does not re-measure the view.
            barcodeImage.requestLayout();
        }else{
            DisplayMetrics metrics = this.getResources().getDisplayMetrics();
            // A linear barcode uses the screen width less a margin of 40 scaled units. On a
            // 1080-pixel-wide screen with a multiplier of 3.0, that is 1080 - 120 = 960 pixels.
            barcodeSize = metrics.widthPixels - Math.round(globalApp.screenDensityMultiplier * 40.0F);
        }
        A1_Utils.CreateBarcodeForImage(globalApp.chosenBooking.getBarcodeString(), barcodeImage, globalApp.preferQR, barcodeSize);
        String infoText = globalApp.chosenBooking.getBarcodeInfo();
        barcodeInfo.setText(infoText);
    }

    /*
     * Details Tab
     */
    private void ShowDetailsView() {
        detailsLayout.setVisibility(View.VISIBLE);
        barcodeLayout.setVisibility(View.GONE);
        // The holder of the tab buttons is shown or hidden according to useBarcodes, so a screen
        // without barcodes shows only the details panel.
        buttonHolder.setVisibility(A1_Utils.BoolToVisibility(globalApp.useBarcodes));
        bookingCompleted.setText(globalApp.chosenBooking.getBookingDateTime());
        bookingDetails.setText(globalApp.chosenBooking.getBookingInfo());
    }

    /*
     * Click Events
     */
    public void clickBarcodeTab(View v){
        // The selected tab gets the primary fill with the secondary text colour, and the other tab
        // gets the reverse, so exactly one tab looks active.
        setTabButton(barcodeButton,R.drawable.buttonback_prifill, R.color.seccolor);
        setTabButton(detailsButton,R.drawable.buttonback_secfill, R.color.pricolor);
        ShowBarcodeView();
    }

    public void clickDetailsTab(View v){
        setTabButton(detailsButton, R.drawable.buttonback_prifill, R.color.seccolor);
        setTabButton(barcodeButton, R.drawable.buttonback_secfill, R.color.pricolor);
        ShowDetailsView();
    }

    private void setTabButton (TextView theButton, int backgroundId, int colourId){
        theButton.setBackgroundResource(backgroundId);
        // ContextCompat.getColor turns the colour resource id into a colour value; passing the id
        // straight to setTextColor would treat the id itself as a colour.
        theButton.setTextColor(ContextCompat.getColor(this, colourId));
    }

    public void clickSwitchView(View v){
        // Switching is decided by the details panel's visibility: if the details are showing, the
        // barcode panel opens, and otherwise the details panel opens.
        if (detailsLayout.getVisibility() == View.VISIBLE){
            ShowBarcodeView();
        }else{
            ShowDetailsView();
        }
    }

    public void clickRefresh(View v){

    }

    public void clickBack(View v){
        onBackPressed();
    }

    public void removeBooking(View v){
        String bookingRef = globalApp.chosenBooking.getAudit();
        if (globalApp.useAltRef){
            bookingRef = globalApp.chosenBooking.getAltRef();
        }
        String msg = getResources().getString(R.string.areYouSureYouStart) + " " + bookingRef + getResources().getString(R.string.areYouSureYouEnd);
        // The dialog is kept in messageBox so that DeleteBooking and CloseDialog can dismiss it.
        messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.confirmDelete), msg, R.layout.dialog_deletebooking, this);
        messageBox.show();
    }

    public void ShareBooking(View v){
        globalApp.chosenBooking.ShareBooking(globalApp, this);
    }

    public void SaveBooking(View v){
        globalApp.chosenBooking.SaveBooking(globalApp, this);
    }

    public void DeleteBooking(View v){
        // Order matters here: the booking is removed, the dialog is dismissed before the activity
        // leaves, and back then returns to the list, whose onResume rebuilds the list from the
        // shared booking list.
        globalApp.removeChosenBooking(this);
        DismissMessage();
        clickBack(null);
    }

    public void CloseDialog (View v){
        DismissMessage();
    }

    private void DismissMessage() {
        if (messageBox != null){
            messageBox.dismiss();
        }
    }

}
