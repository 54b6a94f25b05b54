/*
 * Shows the details page for the event held in globalApp.chosenEvent, with a performances tab and
 * an event-info tab. onResume looks up the views and calls SetUpPage. SetUpPage goes back if there
 * is no cached data or no chosen event. Otherwise setFirstEventInfo fills the header and either
 * renders the full details at once or downloads them first through EventDownloadTask. Clicks on a
 * performance, special, tab, poster, rating or share button are handled by the public methods
 * named in the layout. Error and info dialogs share the messageBox field, so CloseDialog dismisses
 * only the most recently shown one.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumEventType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.EventPerformancesListAdapter;
import com.eltabex.commoncode.objects.EventDateTime;
import com.eltabex.commoncode.objects.Parsers;
import com.eltabex.commoncode.objects.Special;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.Locale;

public class EventDetails extends Activity {

    private A1_Application globalApp;
    /**
     * Holds the last dialog built by BringUpNoWebs or ShowPerformanceError, so DismissMessage can
     * close it; each new dialog replaces the reference.
     */
    AlertDialog messageBox = null;

    ScrollView detailsLayout;
    Animation loadingAnimation;
    ImageView loadingImage;
    LinearLayout loadingLayout;
    ExpandableListView performancesList;
    TextView performancesButton;
    TextView eventInfoButton;
    LinearLayout tabsLayout;
    TextView listAllButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_eventdetails);
        this.globalApp = A1_Application.globalApplication(EventDetails.this);
        SetNavBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views and the app object are fetched again on every resume, and SetUpPage reruns, so the
        // page is rebuilt from globalApp each time the activity returns to the front.
        this.globalApp = A1_Application.globalApplication(EventDetails.this);
        loadingLayout = (LinearLayout) findViewById(R.id.eventLoadingLayout);
        loadingImage = (ImageView) findViewById(R.id.eventLoadingImage);
        loadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        tabsLayout = (LinearLayout) findViewById(R.id.eventTabsLayout);
        detailsLayout = (ScrollView) findViewById(R.id.eventInfoScroller);
        performancesList = (ExpandableListView) findViewById(R.id.eventPerformancesList);
        performancesButton = (TextView) findViewById(R.id.eventPerformancesButton);
        eventInfoButton = (TextView) findViewById(R.id.eventInfoButton);
        listAllButton = (TextView) findViewById(R.id.eventListAllButton);
        SetUpPage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void SetNavBar() {
        TextView a1NavHeadline = (TextView) findViewById(R.id.detailsListNavBarText);
        ImageView a1NavLogo = (ImageView) findViewById(R.id.detailsListNavBarImage);
        A1_Utils.SetNavBar(a1NavLogo, a1NavHeadline, globalApp, EventDetails.this);
    }

    private void SetUpPage() {
        // A cache date of zero epoch milliseconds means no data has been loaded, so there is
        // nothing to show and the page backs out.
        if (globalApp.getCacheDate().getTime() == 0) {
            clickBack(null);
        }
        else {
            if (globalApp.chosenEvent == null) {
                clickBack(null);
            }
            else {
                A1_Utils.SetUpTopBar(
                        R.id.detailsTitleBarType,
                        R.id.detailsTitleBarGlyph,
                        globalApp.chosenEvent.getType(),
                        EventDetails.this);

                setFirstEventInfo();
            }
        }
    }

    private void setFirstEventInfo() {
        // The tab is picked first, from the event type: coming-soon events open on the info tab,
        // all others on the performances tab.
        if (globalApp.chosenEvent.getType() == EnumEventType.ComingSoon) {
            clickEventInfoTab(null);
        }
        else {
            clickPerformancesTab(null);
        }

        //get latest rating info
        globalApp.chosenEvent.getRatingInfo(globalApp);

        ImageView posterImage = (ImageView) findViewById(R.id.eventPosterImage);

        if (globalApp.chosenEvent.getPosterExists()) {
            // The poster URL is the image base URL plus the event code plus ".jpg"; events flagged
            // as having no poster get a placeholder drawable instead.
            String eventImg = globalApp.getEVENTIMAGEURL() + globalApp.chosenEvent.getCode() + ".jpg";
            ImageLoader.getInstance().displayImage(eventImg, posterImage);
        }
        else {
            posterImage.setImageResource(R.drawable.downloadholder);
        }

        // The certificate drawable is found by name at runtime from certCode and the lower-cased
        // rating, so each certificate needs a drawable named in that pattern.
        String ratingImgName = "cert_" + globalApp.certCode + "_" + globalApp.chosenEvent.getRating().toLowerCase(Locale.getDefault());
        int ratingImgRes = getResources().getIdentifier(ratingImgName, "drawable", getPackageName());
        ((ImageView) findViewById(R.id.eventRatingButton)).setImageResource(ratingImgRes);

        ((TextView) findViewById(R.id.eventTitle)).setText(globalApp.chosenEvent.getTitle());

        // Unpopulated events only have list-level data; DownloadEvent fetches the rest and then
        // calls setMainEventInfo itself once parsing succeeds.
        if (globalApp.chosenEvent.Populated) {
            setMainEventInfo();
        }
        else {
            DownloadEvent();
        }
    }

    /**
     * The trailer blanker and the YouTube box are shown only when the event has a non-empty
     * trailer ID.
     */
    private void setMainEventInfo() {
        ImageView trailerBlanker = (ImageView) findViewById(R.id.eventTrailerBlanker);
        trailerBlanker.setVisibility(A1_Utils.BoolToVisibility(!globalApp.chosenEvent.Trailer.equals("")));

        LinearLayout youtubeBox = (LinearLayout) findViewById(R.id.eventYouTubeBox);
        youtubeBox.setVisibility(A1_Utils.BoolToVisibility(!globalApp.chosenEvent.Trailer.equals("")));

        // main detail fields
        SetDetailItem(R.id.eventGenreHolder, R.id.eventGenreText, globalApp.chosenEvent.Genre);

        String mins = getResources().getString(R.string.mins);
        // An empty running time stays empty, so SetDetailItem leaves its row alone; otherwise it
        // becomes, for example, "120 mins".
        String runtime = globalApp.chosenEvent.getRunningtime().equals("") ? "" : globalApp.chosenEvent.getRunningtime() + " " + mins;

        SetDetailItem(R.id.eventRunningTimeHolder, R.id.eventRunningTimeText, runtime);
        SetDetailItem(R.id.eventReleaseDateHolder, R.id.eventReleaseDateText, globalApp.chosenEvent.ReleaseDate);
        SetDetailItem(R.id.eventRatingAdviceHolder, R.id.eventRatingAdviceText, globalApp.chosenEvent.RatingAdvice);
        SetDetailItem(R.id.eventCastHolder, R.id.eventCastText, globalApp.chosenEvent.Cast);
        SetDetailItem(R.id.eventDirectorHolder, R.id.eventDirectorText, globalApp.chosenEvent.Director);
        SetDetailItem(R.id.eventProducerHolder, R.id.eventProducerText, globalApp.chosenEvent.Producer);
        SetDetailItem(R.id.eventWriterHolder, R.id.eventWriterText, globalApp.chosenEvent.Writer);
        SetDetailItem(R.id.eventDistributorHolder, R.id.eventDistributorText, globalApp.chosenEvent.Distributor);
        SetDetailItem(R.id.eventSynoposisHolder, R.id.eventSynoposisText, globalApp.chosenEvent.Synopsis);

        // rating
        if (!globalApp.chosenEvent.getRating().equals("")) {
            LinearLayout ratingBox = (LinearLayout) findViewById(R.id.eventRatingBox);
            ratingBox.setVisibility(View.VISIBLE);

            String ratingImgName = "cert_" + globalApp.certCode + "_" + globalApp.chosenEvent.getRating().toLowerCase(Locale.getDefault());
            int ratingImgRes = getResources().getIdentifier(ratingImgName, "drawable", getPackageName());
            ((ImageView) findViewById(R.id.eventRatingBoxGlyph)).setImageResource(ratingImgRes);

            TextView ratingInfo = (TextView) findViewById(R.id.eventRatingBoxBody);
            ratingInfo.setText(globalApp.chosenEvent.RatingInfo);

            ((TextView) findViewById(R.id.eventRatingMoreInfo))
                    .setVisibility(A1_Utils.BoolToVisibility(!globalApp.chosenEvent.RatingUrl.equals("")));
        }
        else {
            LinearLayout ratingBox = (LinearLayout) findViewById(R.id.eventRatingBox);
            ratingBox.setVisibility(View.GONE);
        }

        // The performances adapter is rebuilt last, so it always reflects the event's current
        // dates.
        PopulatePerformances();
    }

    /**
     * Shows a holder and sets its text only when the data is non-empty; an empty value leaves the
     * holder and text as they already were.
     */
    private void SetDetailItem(int holderId, int itemId, String itemData) {
        if (!itemData.equals("")) {
            RelativeLayout detailHolder = (RelativeLayout) findViewById(holderId);
            detailHolder.setVisibility(View.VISIBLE);
            TextView detailItem = (TextView) findViewById(itemId);
            detailItem.setText(itemData);
        }
    }

    private void PopulatePerformances() {
        EventPerformancesListAdapter perfsListAdapter =
                new EventPerformancesListAdapter(
                        EventDetails.this,
                        this.globalApp.chosenEvent.getDates(),
                        this.globalApp);

        performancesList.setAdapter(perfsListAdapter);
        // The list-all button shows only when a date filter is set and the performances list is
        // the visible tab.
        listAllButton.setVisibility(A1_Utils.BoolToVisibility(!this.globalApp.chosenDate.equals("") && performancesList.getVisibility() == View.VISIBLE));
    }

    /**
     * The tapped view's tag carries its EventDateTime. The checks run in a fixed order: booking
     * switched off for the site, then sold out, then too close to start time. Only a performance
     * that passes all three is stored in globalApp.chosenPerformance before PerformanceDetails
     * opens.
     */
    public void PerfItemClick(View view) {
        // get performance info
        EventDateTime chosenPerformance = (EventDateTime) view.getTag();

        if (chosenPerformance != null) {
            if (!globalApp.bookingEnabled) {
                String message = getResources().getString(R.string.bookingForThisSite);

                if (!globalApp.siteAlert.equals("")) {
                    // The site alert is appended only when one is set, so the base message stands
                    // alone otherwise.
                    message += " " + getResources().getString(R.string.siteMessage) + " " + globalApp.siteAlert;
                 }

                ShowPerformanceError(getResources().getString(R.string.siteMessage), message);
            }
            else if (!chosenPerformance.getAvailable()) {
                ShowPerformanceError(
                    getResources().getString(R.string.showSoldOut),
                    getResources().getString(R.string.sorryButThisShow));
            }
            else if (IsPerfNotAvailable(chosenPerformance)) {
                // minutesBeforeStart is cast to int for display, so a fractional value shows
                // truncated.
                String lockedMessage = getResources().getString(R.string.youCanOnlyBookStart) + " " + Integer.toString((int) globalApp.minutesBeforeStart) + " " +  getResources().getString(R.string.youCanOnlyBookEnd);
                ShowPerformanceError(getResources().getString(R.string.bookingLocked), lockedMessage);
            }
            else {
                A1_Utils.SendAnalyticsEvent("load_performance", chosenPerformance.getCode(), globalApp, EventDetails.this);
                globalApp.chosenPerformance = chosenPerformance;
                Intent perfDetailsIntent = new Intent(this, PerformanceDetails.class);
                startActivity(perfDetailsIntent);
            }
        }
        else {
            ShowPerformanceError("Error", "Unknown Error");
        }
    }

    /**
     * A performance is locked once the current time passes its start minus minutesBeforeStart. For
     * example, with 30 minutes the lock time is start minus 1,800,000 ms, so at 20 minutes before
     * start it is locked. A value of zero or less turns the check off.
     */
    private Boolean IsPerfNotAvailable(EventDateTime performance) {
        Boolean performanceLocked = false;

        if (globalApp.minutesBeforeStart > 0) {
            long performanceTime = A1_Utils.PerformanceStrToTimeDate(performance.getTime()).getTime();
            long lockTime = performanceTime - (long) (globalApp.minutesBeforeStart * 60000);
            long currentTime = new Date().getTime();

            if (currentTime > lockTime) {
                performanceLocked = true;
            }
        }

        return performanceLocked;
    }

    public void SpecialInfo(View view) {
        // The tag holds an int index into globalApp.specialsList; -1 marks a view with no special
        // attached.
        int SpecialIndex = (int) view.getTag();

        if (SpecialIndex > -1) {
            Special aSpecial = this.globalApp.specialsList.get(SpecialIndex);

            if (aSpecial != null) {
                SpecialsBox(aSpecial);
            }
        }
    }

    private void DownloadEvent() {
        // Network availability is checked first and recorded in globalApp.webActive; with no
        // network the error dialog appears straight away and no task starts.
        this.globalApp.webActive = A1_Utils.isNetworkAvailable(getApplicationContext());

        if (this.globalApp.webActive ) {
            ShowLoading();

            // Arguments carry the site, the event code, the coming-soon argument and a no-cache
            // string. They are encrypted with the app's DES key before being put into the request
            // URL.
            String Args = "s=" + this.globalApp.getCurrentSite() + "&e=" + globalApp.chosenEvent.getCode() + globalApp.chosenEvent.comingSoonArg() + A1_Utils.GetNoCacheString();
            String EventUrl = this.globalApp.getREQUESTURL() + "f=eventInfo&JSON=true&args=" + A1_Utils.GetDesArgs(Args, this.globalApp.getDESKEY());

            EventDownloadTask downloadTask = new EventDownloadTask();
            downloadTask.execute(EventUrl);
        }
        else {
            BringUpNoWebs();
        }
    }

    /**
     * Fetches the event JSON off the main thread and hands it back on the main thread. An empty
     * string stands for any failure, including the thirty-second timeout.
     */
    private class EventDownloadTask extends AsyncTask<String, Void, String> {
        /**
         * When several URLs are passed, each is fetched in turn and only the last response is
         * returned.
         */
        @Override
        protected String doInBackground(String... urls) {
            String response = "";

            for (String url : urls) {
                response = A1_Utils.getJsonFromUrl(url, A1_Strings.THIRTYSECSINMILLIS);
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * An empty response shows the no-internet dialog; anything else goes to parsing.
         */
        @Override
        protected void onPostExecute(String response) {
            if (isFinishing() || isDestroyed()) return;   // the page has closed: nothing left to show
            if (response.equals("")) {
                BringUpNoWebs();
            } else {
                EventDownloaded(response);
            }

            super.onPostExecute(response);
        }
    }

    /**
     * Parsers.ParseEvent reports success and updates the app's data. On success setMainEventInfo
     * reads the details from chosenEvent, and HideLoading restores the tabs. On failure the same
     * no-internet dialog as a network error is shown.
     */
    private void EventDownloaded(String eventData) {
        Boolean parseSuccessful = Parsers.ParseEvent(eventData, this.globalApp, EventDetails.this);

        if (parseSuccessful) {
            setMainEventInfo();
            HideLoading();
        }
        else {
            BringUpNoWebs();
        }
    }

    public void clickPerformancesTab(View view) {
        // The selected tab gets the primary fill and secondary text colour, and the other tab the
        // reverse, so the two swap looks.
        setTabButton(performancesButton, true, R.drawable.buttonback_prifill, R.color.seccolor);
        setTabButton(eventInfoButton, true, R.drawable.buttonback_secfill, R.color.pricolor);

        detailsLayout.setVisibility(View.GONE);
        performancesList.setVisibility(View.VISIBLE);
        // Unlike PopulatePerformances, this checks only the date filter, because the list has just
        // been made visible.
        listAllButton.setVisibility(A1_Utils.BoolToVisibility(!this.globalApp.chosenDate.equals("")));
    }

    public void clickEventInfoTab(View view) {
        // Coming-soon events have no performances, so their performances tab is drawn sold-out and
        // made unclickable.
        if (globalApp.chosenEvent.getType() == EnumEventType.ComingSoon) {
            setTabButton(performancesButton, false, R.drawable.buttonback_soldfill, R.color.textonsold);
        }
        else {
            setTabButton(performancesButton, true, R.drawable.buttonback_secfill, R.color.pricolor);
        }

        setTabButton(eventInfoButton, true, R.drawable.buttonback_prifill, R.color.seccolor);

        detailsLayout.setVisibility(View.VISIBLE);
        performancesList.setVisibility(View.GONE);
        listAllButton.setVisibility(View.GONE);
    }

    /**
     * Sets both colours and clickability together, so a disabled tab also looks disabled.
     */
    private void setTabButton(TextView tabButton, Boolean enabled, int background, int foreground) {
        tabButton.setBackgroundResource(background);
        tabButton.setTextColor(ContextCompat.getColor(this, foreground));
        tabButton.setClickable(enabled);
    }

    /**
     * Clearing chosenDate and rebuilding the adapter also hides the list-all button, since
     * PopulatePerformances shows it only while a date filter is set.
     */
    public void ListAllDates(View view) {
        globalApp.chosenDate = "";
        PopulatePerformances();
    }

    public void clickShare(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share));

        // The shared text is the title, a "showing at" phrase, the site name, and the site website
        // as checked by CheckUrl with the bespoke-website string.
        String shareMessage = globalApp.chosenEvent.getTitle() + " " +
                getResources().getString(R.string.showingAt) + " " +
                globalApp.getCurrentSiteName() + " " +
                A1_Utils.CheckUrl(globalApp.getCurrentWebsite(), getResources().getString(R.string.bespokeWebsite), true);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        EventDetails.this.startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share)));
    }

    public void clickPoster(View v) {
        if (!globalApp.chosenEvent.Trailer.equals("")) {
            // The trailer field holds only a YouTube video ID, which is appended to the watch URL.
            // An empty result from CheckUrl means no browser is opened.
            String trailerAdress = "http://m.youtube.com/watch?v=" + globalApp.chosenEvent.Trailer;
            trailerAdress =  A1_Utils.CheckUrl(trailerAdress, globalApp.getCurrentWebsite(), false);

            if (!trailerAdress.equals("")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(trailerAdress));
                startActivity(browserIntent);
            }
        }
    }

    public void clickRefresh(View view) {
    }

    public void clickBack(View view) {
        onBackPressed();
    }

    public void clickRating(View view) {
        // The browser opens only when a rating URL exists and CheckUrl returns a non-empty
        // address.
        if (!globalApp.chosenEvent.RatingUrl.equals("")) {
            String ratingAdress =  A1_Utils.CheckUrl(globalApp.chosenEvent.RatingUrl, globalApp.getCurrentWebsite(), false);

            if (!ratingAdress.equals("")) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ratingAdress));
                startActivity(browserIntent);
            }
        }
    }

    /**
     * The loading state is cleared first so the tabs reappear behind the dialog. The dialog_back
     * layout is used here, unlike dialog_close for performance errors.
     */
    private void BringUpNoWebs() {
        HideLoading();
        String message = getResources().getString(R.string.youRequireInternetEvent);

        messageBox = A1_Utils.GetMessageBox(
                getResources().getString(R.string.errorGettingData),
                message,
                R.layout.dialog_back,
                EventDetails.this);

        messageBox.show();
    }

    private void ShowLoading() {
        // The visibility guard stops a repeated call from restarting the spinner animation while
        // it is already showing.
        if (loadingLayout.getVisibility() == View.GONE) {
            tabsLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            performancesList.setVisibility(View.GONE);
            listAllButton.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.startAnimation(loadingAnimation);
        }
    }

    private void HideLoading() {
        loadingImage.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        tabsLayout.setVisibility(View.VISIBLE);

        // HideLoading reselects the tab for the event type, which also restores the visibility of
        // the details, the list and the list-all button hidden by ShowLoading.
        if (globalApp.chosenEvent.getType() == EnumEventType.ComingSoon) {
            clickEventInfoTab(null);
        }
        else {
            clickPerformancesTab(null);
        }
    }

    private void ShowPerformanceError(String errorTitle, String errorText) {
        messageBox = A1_Utils.GetMessageBox(
                errorTitle,
                errorText,
                R.layout.dialog_close,
                EventDetails.this);

        messageBox.show();
    }

    /**
     * A special's name and description reuse the performance error dialog.
     */
    private void SpecialsBox(Special aSpecial) {
        ShowPerformanceError(aSpecial.getName(), aSpecial.getDescription());
    }

    public void CloseDialog(View view) {
        DismissMessage();
    }

    private void DismissMessage() {
        if (this.messageBox != null) {
            this.messageBox.dismiss();
        }
    }
}
