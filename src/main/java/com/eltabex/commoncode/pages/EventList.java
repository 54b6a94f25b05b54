/*
 * Lists one category of events, either movies, event cinema or coming soon, chosen by
 * globalApp.eventListFilter, under a matching header. Each time the page resumes it reports an
 * analytics screen and rebuilds the adapter. A tap stores the event in globalApp.chosenEvent,
 * clears any date filter and opens EventDetails, which reads that shared state.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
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
import com.eltabex.commoncode.EnumEventListType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.EventListAdapter;
import com.eltabex.commoncode.objects.Event;

import java.util.List;

public class EventList extends Activity {

    private A1_Application globalApp;
    ListView eventsList;
    private List<Event> eventList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_eventlist);
        this.globalApp = A1_Application.globalApplication(EventList.this);
        SetNavBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventsList = (ListView)findViewById(R.id.eventsList);
        this.globalApp = A1_Application.globalApplication(EventList.this);
        SetUpPage();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    private void SetNavBar() {
        TextView a1NavHeadline = (TextView) findViewById(R.id.eventListNavBarText);
        ImageView a1NavLogo = (ImageView) findViewById(R.id.eventListNavBarImage);
        A1_Utils.SetNavBar(a1NavLogo, a1NavHeadline, globalApp, EventList.this);
    }

    private void SetUpPage() {
        // A zero cache date means no data has been loaded, so the page backs out instead of
        // showing an empty list.
        if (globalApp.getCacheDate().getTime() == 0) {
            clickBack(null);
        }
        else {
            // A filter value outside these three cases leaves the list unpopulated.
            switch (globalApp.eventListFilter) {
                case Movies:
                    populateEventsList(globalApp.movieList, R.layout.header_movies, "/MoviesList");
                    break;
                case EventCinema:
                    populateEventsList(globalApp.liveList, R.layout.header_eventcinema, "/EventCinemaList");
                    break;
                case ComingSoon:
                    populateEventsList(globalApp.comingSoonList, R.layout.header_comingsoon, "/ComingSoonList");
                    break;
            }
        }
    }

    private void populateEventsList(List<Event> eventsToDisplay, int headerLayout, String analyticsRef) {
        A1_Utils.SendAnalyticsScreen(analyticsRef, globalApp, EventList.this);

        // onResume runs populateEventsList every time, so the header is added only once. Because
        // it is added as non-selectable, it never triggers item clicks.
        if (eventsList.getHeaderViewsCount() < 1) {
            View header = getLayoutInflater().inflate(headerLayout, null);
            eventsList.addHeaderView(header, null, false);
        }

        this.eventList = eventsToDisplay;
        EventListAdapter eventsListAdapter = new EventListAdapter(EventList.this, this.eventList, globalApp);
        eventsList.setAdapter(eventsListAdapter);
        eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter,final View component,int position,long id) {
                // the list header takes the first position
                int offSetPosition = position > 0 ? position - 1 : position;

                if (offSetPosition < eventList.size()) {
                    Event aEvent = eventList.get(offSetPosition);

                    if (aEvent != null) {
                        globalApp.chosenEvent = aEvent;
                        // The date filter is cleared so EventDetails starts with every date and
                        // with its list-all button hidden.
                        globalApp.chosenDate = "";
                        AnalyticsEventLoad(aEvent.getCode());
                        NavigateToEventDetails();
                    }
                }
            }
        });
    }

    private void NavigateToEventDetails() {
        Intent eventDetailsIntent = new Intent(this, EventDetails.class);
        startActivity(eventDetailsIntent);
    }

    /**
     * The analytics label records which list the event came from, for example "from_movies_" plus
     * the event code.
     */
    private void AnalyticsEventLoad(String chosenEvenCode) {
        switch (globalApp.eventListFilter) {
            case Movies:
                A1_Utils.SendAnalyticsEvent("load_event", "from_movies_" + chosenEvenCode, globalApp, EventList.this);
                break;
            case EventCinema:
                A1_Utils.SendAnalyticsEvent("load_event", "from_eventcinema_" + chosenEvenCode, globalApp, EventList.this);
                break;
            case ComingSoon:
                A1_Utils.SendAnalyticsEvent("load_event", "from_comingsoon_" + chosenEvenCode, globalApp, EventList.this);
                break;
        }
    }

    public void clickRefresh(View view) {
    }

    public void clickBack(View view) {
        onBackPressed();
    }
}
