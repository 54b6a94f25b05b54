/*
 * Shows the special offers held in the application's specialsList in an expandable list with a
 * fixed header. Each onResume rebuilds the list, or leaves the screen at once when no data has
 * been cached (cache date at epoch zero). Tapping an item's more-info view opens the URL stored in
 * its tag, and choosing a showing stores its event and date on the shared application object
 * before opening EventDetails.
 */
package com.eltabex.commoncode.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.adapters.SpecialsListAdapter;
import com.eltabex.commoncode.objects.SpecialTime;

public class SpecialsList extends Activity {

	private A1_Application globalApp;
	private ExpandableListView specialsList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_specialslist);
		globalApp = A1_Application.globalApplication(this);
		SetNavBar();
	}

	public void onResume() {
		super.onResume();
		globalApp = A1_Application.globalApplication(this);
		SetUpPage();
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void SetNavBar () {
		TextView navBarText = (TextView) findViewById(R.id.specialsListNavBarText);
		ImageView navBarImage = (ImageView) findViewById(R.id.specialsListNavBarImage);
		A1_Utils.SetNavBar(navBarImage, navBarText, globalApp, this);
	}
	
	private void SetUpPage() {
		// No cached data yet, so there is nothing to list
		if (globalApp.getCacheDate().getTime() == 0) {
			// clickBack ignores its argument, so null is fine; this backs out of the screen.
			clickBack(null);
		} else {
			specialsList = (ExpandableListView) findViewById(R.id.specialsList);
			A1_Utils.SendAnalyticsScreen ("/SpecialsList", globalApp, this);
			populateSpecialsList ();
		}
	}

	private void populateSpecialsList () {
		// onResume runs repeatedly, so the header is added only once; without the check each
		// resume would stack another copy.
		if (specialsList.getHeaderViewsCount() < 1) {
			View header = View.inflate(this, R.layout.header_specials, null);
			// Passing false makes the header non-selectable.
			specialsList.addHeaderView(header, null, false);
		}
		// A new adapter on every resume picks up the current contents of the shared specials list.
		SpecialsListAdapter specialsListAdapter = new SpecialsListAdapter(this, globalApp.specialsList, globalApp);
		specialsList.setAdapter(specialsListAdapter);
	}
	
	public void clickMoreInfo (View v) {
		// The tag carries a raw URL string; views with no tag do nothing.
		String rawTag = (String) v.getTag();
		if (rawTag != null) {
			String aUrl = A1_Utils.CheckUrl (rawTag, globalApp.getCurrentWebsite(), false);
			if (!aUrl.equals("")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));
				startActivity(browserIntent);
			}
		}
	}
	
	public void chooseShowing(View v) {
		// Here the tag carries a SpecialTime; the chosen event and date travel through the
		// application object, not the Intent.
		SpecialTime specialTime = (SpecialTime) v.getTag();
		if (specialTime != null) {
			globalApp.chosenEvent = specialTime.getPerfEvent();
			globalApp.chosenDate = specialTime.getDate();
			// With an event code of "ABC" the label is "from_specials_ABC".
			A1_Utils.SendAnalyticsEvent("load_event","from_specials_" + globalApp.chosenEvent.getCode(),globalApp,this);
			Intent intent = new Intent(this, EventDetails.class);
			startActivity(intent);
		}
	}
	
	public void clickRefresh(View v) {
		
	}
	
	public void clickBack(View v) {
		onBackPressed();
	}
}
