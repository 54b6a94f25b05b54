/*
 * Builds the browse list rows for events: a title, a line with either the running time or the
 * release date, a poster loaded by URL, a showcase marker and a certificate image. getView
 * recycles views through an EventHolder kept as the view tag. Text, poster, marker and certificate
 * are set again on each bind, so a reused row shows only the current event. The certificate
 * drawable is found by a name built at run time from the app's cert code and the event's rating.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumEventType;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for browse screen event list
 */
public class EventListAdapter extends BaseAdapter {
	
	Activity context;
	List<Event> events;
	A1_Application globalApp;
	
	/**
	 * The list passed as events is stored as the event list, and rows follow its order.
	 */
	public EventListAdapter(Activity context, List<Event> events, A1_Application globalApp){
		super();
		this.context = context;
		this.events = events;
		this.globalApp = globalApp;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first event equal to the one at position, which is position
		// itself when the list has no duplicates.
		return events.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EventHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_event, null);
			holder = new EventHolder();
			
			holder.txtTitle = (TextView)convertView.findViewById(R.id.eventtitle);
			holder.txtRunning = (TextView)convertView.findViewById(R.id.eventrunning);
			holder.imgRating = (ImageView)convertView.findViewById(R.id.eventrating);
			holder.imgEventImage = (ImageView)convertView.findViewById(R.id.eventimage);
			holder.imgEventShowcase = (ImageView)convertView.findViewById(R.id.eventShowcaseImage);
			
			convertView.setTag(holder);
		}
		else{
			holder = (EventHolder)convertView.getTag();
		}
		
		Event event = (Event)getItem(position);
		
		holder.txtTitle.setText(event.getTitle());
		// Show release date for coming soon events, running time otherwise
		holder.txtRunning.setText("");
		// Because the line was blanked just before, an empty release date or running time leaves
		// it empty instead of keeping a recycled row's text.
		if(event.getType() == EnumEventType.ComingSoon){
			if(!event.ReleaseDate.equals("")){
				holder.txtRunning.setText(context.getResources().getString(R.string.releaseDate) + " " + event.ReleaseDate);
			}
		}
		else{
			if(!event.getRunningtime().equals("")){
				// For example, a running time of "95" gives the running-time label, a space, "95",
				// then the mins string appended with no space between.
				holder.txtRunning.setText(context.getResources().getString(R.string.runningTimeColon) + " "  + event.getRunningtime()+context.getResources().getString(R.string.mins));
			}
		}
		
		// Set image
		String imageURL = "";
		if(event.getPosterExists()){
			// The poster URL is the app's event image base, then the event code, then ".jpg"; for
			// example, code "E1" gives the base followed by "E1.jpg".
			imageURL = globalApp.getEVENTIMAGEURL() + event.getCode() + ".jpg";
			ImageLoader.getInstance().displayImage(imageURL, holder.imgEventImage);
		}
		else{
			// Cancelling first stops a load still pending for this recycled view from replacing
			// the placeholder later.
			ImageLoader.getInstance().cancelDisplayTask(holder.imgEventImage);
			holder.imgEventImage.setImageResource(R.drawable.downloadholder);
		}
		
		// Set showcase visibility
		holder.imgEventShowcase.setVisibility(A1_Utils.BoolToVisibility(event.getShowCase() || event.getHighlight()));

		// Set certificate image
		String ratingName = "cert_"+globalApp.certCode+"_"+event.getRating().toLowerCase(Locale.getDefault());
		// For example, cert code "uk" and rating "PG" give the name "cert_uk_pg". getIdentifier
		// returns 0 when no drawable has that name, and that 0 is passed straight to
		// setImageResource.
		int resourceId = context.getResources().getIdentifier(ratingName, "drawable", context.getPackageName());
		holder.imgRating.setImageResource(resourceId);

		return convertView;
	}
	
	private class EventHolder{
		
		public TextView txtTitle;
		public TextView txtRunning;
		public ImageView imgRating;
		public ImageView imgEventImage;
		public ImageView imgEventShowcase;
		
	}

}
