/*
 * Fills one list row per booking from the list passed in, showing title, poster, seats, hall,
 * reference and a formatted show date. getView inflates the cell layout only when no old view is
 * handed in. It caches the child views in a BookingHolder stored as the view's tag, and a recycled
 * view's holder is read back from that tag. Every shown field is overwritten on each call, so a
 * reused row never keeps the previous booking's values.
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
import com.eltabex.commoncode.R;
import com.eltabex.commoncode.objects.Booking;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BookingListAdapter extends BaseAdapter {
	
	Activity context;
	A1_Application globalApp;
	List<Booking> bookings;
	
	public BookingListAdapter(Activity context, List<Booking> bookings, A1_Application globalApp){
		super();
		this.context = context;
		this.bookings = bookings;
		this.globalApp = globalApp;
	}

	@Override
	public int getCount() {
		return bookings.size();
	}

	@Override
	public Object getItem(int position) {
		return bookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the index of the first booking equal to the one at position, which matches
		// position unless the list holds duplicates.
		return bookings.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookingHolder holder = null;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.cell_booking, null);
			holder = new BookingHolder();
			
			holder.title = (TextView)convertView.findViewById(R.id.bookingTitle);
			holder.date = (TextView)convertView.findViewById(R.id.bookingShowDate);
			holder.reference = (TextView)convertView.findViewById(R.id.bookingReference);
			holder.seats = (TextView)convertView.findViewById(R.id.bookingSeats);
			holder.poster = (ImageView)convertView.findViewById(R.id.bookingImage);
			holder.hall = (TextView)convertView.findViewById(R.id.bookingHall);
			
			convertView.setTag(holder);
		}
		else{
			holder = (BookingHolder)convertView.getTag();
		}
		
		Booking booking = (Booking)getItem(position);
		
		holder.title.setText(booking.getTitle());
		// With an empty URL, any load still pending for this recycled ImageView is cancelled
		// first, so a late download cannot replace the placeholder set next.
		if(booking.getImgUrl().equals("")){
			ImageLoader.getInstance().cancelDisplayTask(holder.poster);
			holder.poster.setImageResource(R.drawable.downloadholder);
		}
		else{
			ImageLoader.getInstance().displayImage(booking.getImgUrl(), holder.poster);
		}
		holder.seats.setText(booking.getSeats());
		holder.hall.setText(booking.getHallName());
		String refString = booking.getAudit();
		// When the global useAltRef flag is on, the alternate reference is shown instead of the
		// audit value.
		if(globalApp.useAltRef){
			refString = booking.getAltRef();
		}
		holder.reference.setText(refString);
		// The raw show date-time string is parsed as a performance date, then formatted with the
		// app's settings.
		holder.date.setText(A1_Utils.DateToStr(A1_Utils.PerformanceStrToTimeDate(booking.getShowDateTime()),true, globalApp));
		
		return convertView;
	}
	
	private class BookingHolder{
		public TextView title;
		public TextView date;
		public TextView reference;
		public TextView seats;
		public ImageView poster;
		public TextView hall;
	}

}
