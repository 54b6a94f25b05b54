/*
 * Renders one row per cinema with name, two address lines, a prefixed phone number and the
 * website. It also marks the cinema whose code matches the app's current site. getView inflates
 * the cell layout only when there is no view to recycle, keeping its child views in a CinemaHolder
 * set as the view's tag. A recycled view's holder is read back from that tag instead of searching
 * the layout again.
 */
package com.eltabex.commoncode.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Cinema;

import java.util.List;

/**
 * Adapter for displaying a list of cinemas
 */
public class CinemaListAdapter extends BaseAdapter {
	
	Activity context;
	List<Cinema> cinemas;
	A1_Application globalApp;
	
	public CinemaListAdapter(Activity context, List<Cinema> cinemas, A1_Application globalApp){
		super();
		this.context = context;
		this.cinemas = cinemas;
		this.globalApp = globalApp;
	}

	@Override
	public int getCount() {
		return cinemas.size();
	}

	@Override
	public Object getItem(int position) {
		return cinemas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first cinema equal to the one at position, which is position
		// itself when the list has no duplicates.
		return cinemas.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CinemaHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_cinema, null);
			holder = new CinemaHolder();
			
			holder.Name = (TextView)convertView.findViewById(R.id.cinemaName);
			holder.Address1 = (TextView)convertView.findViewById(R.id.cinemaAddress1);
			holder.Address2 = (TextView)convertView.findViewById(R.id.cinemaAddress2);
			holder.Telephone = (TextView)convertView.findViewById(R.id.cinemaPhone);
			holder.Website = (TextView)convertView.findViewById(R.id.cinemaWebsite);
			holder.Check = (ImageView)convertView.findViewById(R.id.cinemaCheck);
			holder.Back = (LinearLayout)convertView.findViewById(R.id.cinemaBack);
			
			convertView.setTag(holder);
		}
		else{
			holder = (CinemaHolder)convertView.getTag();
		}
		
		Cinema cinema = (Cinema)getItem(position);
		
		holder.Name.setText(cinema.getName());
		holder.Address1.setText(cinema.getAddress1());
		holder.Address2.setText(cinema.getAddress2());
		// The phone line is the localized prefix, one space, then the number; for example, prefix
		// "Tel" and number "123" give "Tel 123".
		holder.Telephone.setText(context.getResources().getString(R.string.bespokePhonePrefix) + " " + cinema.getTelephone());
		holder.Website.setText(cinema.getWebsite());
		
		// Check for specific cinema if it is selected
		if (cinema.getCode().equals(globalApp.getCurrentSite())){

			// Reached only when the cinema code equals the current site string exactly, so the
			// comparison is case-sensitive.
			holder.Back.setBackgroundResource(R.drawable.cinemaselectback);
			holder.Check.setImageResource(R.drawable.checkblue);

		}
		else{
			// Resetting to the plain colour and grey check here clears a highlight left over from
			// the cinema a recycled row showed before.
			holder.Back.setBackgroundResource(R.color.seccolor);
			holder.Check.setImageResource(R.drawable.checkgrey);
		}
		
		return convertView;
	}
	
	private class CinemaHolder{
		
		public TextView Name;
		public TextView Address1;
		public TextView Address2;
		public TextView Telephone;
		public TextView Website;
		public ImageView Check;
		public LinearLayout Back;
		
	}

}
