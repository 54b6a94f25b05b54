/*
 * Shows the user's saved bookings from the shared A1_Application state and sends a tap on the list
 * to the detail screen. onCreate sets up the title-less window, the layout and the nav bar. It
 * also shows a confirmation dialog when globalApp.newBooking is set. onResume rebuilds the list
 * adapter from globalApp.BookingList each time the screen returns. Choosing a row stores the
 * booking in globalApp.chosenBooking before BookingsDetail starts, because that screen reads it
 * from there. The dialog's share, save and close handlers all act on globalApp.newBooking, and
 * closing the dialog clears that field.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.BookingListAdapter;
import com.eltabex.commoncode.objects.Booking;

public class BookingList extends Activity{

    private A1_Application globalApp;
    ListView bookingsList;
    AlertDialog messageBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because a window feature cannot
        // be requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookinglist);
        globalApp = A1_Application.globalApplication(this);
        A1_Utils.SendAnalyticsScreen("/BookingsList", globalApp, this);
        /*
         * Check for a new booking
         */
        if (globalApp.newBooking != null){
            // This check runs only in onCreate, so the dialog appears once each time this activity
            // is created, not on every resume.
            ShowNewBookingScreen(globalApp.newBooking);
        }
        SetNavBar();
    }


    @Override
    public void onResume() {
        super.onResume();
        globalApp = A1_Application.globalApplication(this);
        // The list view is looked up again on every resume, before SetUpPage uses it.
        bookingsList = (ListView) findViewById(R.id.bookingsList);
        SetUpPage();
    }


    @Override
    public void onBackPressed(){
        // Back does not return to the previous screen here; it brings MainPage forward, and
        // CLEAR_TOP finishes any activities stacked above an existing MainPage instance.
        Intent myIntent = new Intent(this, MainPage.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(myIntent);

    }

    private void SetNavBar(){
        TextView navBarText = (TextView) findViewById(R.id.bookingListNavBarText);
        ImageView navBarImage = (ImageView) findViewById(R.id.bookingListNavBarImage);
        A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
    }

    private void SetUpPage() {
        /*
         * Populate the booking list view
         */
        PopulateBookingsList();
    }


    private void PopulateBookingsList() {
        // onResume runs this repeatedly, so the header is added only once. Its title and info text
        // are therefore fixed when the header is first built.
        if (bookingsList.getHeaderViewsCount() < 1 ){
            View header = View.inflate(this, R.layout.header_bookings, null);
            if (globalApp.BookingList.size() < 1){
                TextView title = (TextView) header.findViewById(R.id.bookingHeaderTitle);
                title.setText(getResources().getString(R.string.noBookingsFound));
            }
            TextView headerInfo = (TextView) header.findViewById(R.id.bookingHeaderInfo);
            // The info text is one of three strings: QR wording when barcodes are on and QR is
            // preferred, barcode wording when barcodes are on and QR is not preferred, and the
            // plain prompt when barcodes are off.
            if (globalApp.useBarcodes){
                if (globalApp.preferQR){
                    headerInfo.setText(getResources().getString(R.string.selectBookingQR));
                }else{
                    headerInfo.setText(getResources().getString(R.string.selectBookingBarcode));
                }
            }else{
                headerInfo.setText(getResources().getString(R.string.selectBooking));
            }
            // Passing false makes the header non-selectable, so taps on it do not reach the item
            // click listener.
            bookingsList.addHeaderView(header, null, false);
        }
        // A new adapter is built on every resume from the current globalApp.BookingList, so
        // changes made elsewhere, such as a deletion on the detail screen, appear on return.
        BookingListAdapter bookingListAdapter = new BookingListAdapter(this, globalApp.BookingList, globalApp);
        bookingsList.setAdapter(bookingListAdapter);
        bookingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The header takes list position 0, so a row's position is one past its booking
                // index: a tap at position 3 maps to booking index 2. The size check stops any
                // index past the end of the list.
                int offSetPosition = position;
                if (position > 0){
                    offSetPosition = position - 1;
                }
                Booking clickedBooking;
                if (offSetPosition < globalApp.BookingList.size()){
                    clickedBooking = globalApp.BookingList.get(offSetPosition);
                    if (clickedBooking != null){
                        NavigateToBooking(clickedBooking);
                    }
                }
            }
        });
    }



    private void NavigateToBooking(Booking clickedBooking) {
        /*
         * Take us to the chosen booking detail page
         */
        globalApp.chosenBooking = clickedBooking;
        // BookingsDetail reads globalApp.chosenBooking, so it is set before the activity starts.
        Intent myIntent = new Intent(this, BookingsDetail.class);
        startActivity(myIntent);
    }

    private void ShowNewBookingScreen(Booking newBooking) {
        /*
         * Display confirmation box saying that a new booking has been added to the list
         */
        String bookingRef = newBooking.getAudit();
        if (globalApp.useAltRef){
            bookingRef = newBooking.getAltRef();
        }
        String msg = getResources().getString(R.string.yourBookingWasA);
        msg += "\n\n";
        msg += getResources().getString(R.string.bookingReference) + ": " + bookingRef + ".\n";
        // A points value of -1 or less leaves the points line out, while zero is still shown.
        if (newBooking.getPointsEarned() > -1){
            msg += getResources().getString(R.string.pointsEarned) + ": " + Integer.toString(newBooking.getPointsEarned()) + ".";
        }
        // The dialog is kept in messageBox so that CloseDialog can dismiss it later.
        messageBox = A1_Utils.GetMessageBox(getResources().getString(R.string.bookingComplete), msg, R.layout.dialog_newbooking, this);
        messageBox.show();
    }

    /*
     * Click Events
     */
    public void ShareBooking (View v){
        /*
         * User has chosen to share the booking info dialog
         */
        globalApp.newBooking.ShareBooking(globalApp, this);
    }

    /**
     * Like ShareBooking, this needs globalApp.newBooking to be non-null. That holds while the
     * new-booking dialog is showing and until CloseDialog clears the field.
     */
    public void SaveBooking (View v){
        /*
         * User has chosen to save the booking info in calendar
         */
        globalApp.newBooking.SaveBooking(globalApp, this);
    }

    public void clickRefresh(View v){

    }

    /**
     * The layout's back control goes through onBackPressed, so both paths lead to MainPage.
     */
    public void clickBack(View v){
        onBackPressed();
    }

    public void CloseDialog (View v){
        /*
         * User has chosen to close the message box
         * we're done with this booking info
         */
        globalApp.newBooking = null;
        DismissMessage();
    }

    private void DismissMessage() {
        // messageBox stays null when no new booking was shown, and then the dismiss is skipped.
        if (messageBox != null){
            messageBox.dismiss();
        }
    }

}
