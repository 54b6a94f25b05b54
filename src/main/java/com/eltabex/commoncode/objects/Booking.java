/*
 * Represents one ticket booking as display-ready strings: one constructor builds it at purchase
 * time from an event, a performance and app settings, and the other copies the stored fields of a
 * LegacyOrder. The static helpers turn seat counts, seat labels, ticket lines and prices into the
 * seat summary and the multi-line receipt text held in Seats and BookingInfo. Instance methods
 * then read those fields to build a padded barcode, a short barcode caption, a share intent and a
 * calendar-insert intent whose end time is the show start plus RunningTime minutes.
 */
package com.eltabex.commoncode.objects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.R;

import java.util.Calendar;
import java.util.Date;

public class Booking {

	private String Audit = "";
	private String AltRef = "";
	private String ImgUrl = "";
	private String Seats = "";
	private String Title = "";
	private String BookingInfo = "";
	private String SiteName = "";
	private String HallName = "";
	private int PointsEarned = 0;
	private String ShowDateTime = "";
	private String BookingDateTime = "";
	/**
	 * Length of the show in minutes; it defaults to 120 and is added to the start time when saving
	 * to the calendar.
	 */
	private int RunningTime = 0;

	public Booking(String audit, String altRef, int pointsEarned, Event aEvent, EventDateTime performance, A1_Application globalApp, Context context) {

		Audit  = audit;
		AltRef = altRef;

		// The image address is the app's event image base, then the event code, then ".jpg".
		ImgUrl = globalApp.getEVENTIMAGEURL() + aEvent.getCode() + ".jpg";
		Title = aEvent.getTitle();

		Seats = makeSeatsString(performance, context);
		SiteName = globalApp.getCurrentSiteName();
		HallName = performance.getHall();
		ShowDateTime = performance.getTime();
		// 120 minutes stays when the event gives an empty running time; a non-empty value goes
		// through StrToInt with 120 as its fallback.
		RunningTime = 120;
		if (!aEvent.getRunningtime().equals("")) {
			RunningTime = A1_Utils.StrToInt(aEvent.getRunningtime(), 120);
		}

		// Stamped with the current device time, so it records when this object was built, not when
		// the show is.
		BookingDateTime = A1_Utils.DateToStr(new Date(), true, globalApp);

		PointsEarned  = pointsEarned;
		BookingInfo   = makeBookingInfo(performance, aEvent.getTitle(), pointsEarned, globalApp, context);

	} // End of constructor method


	public Booking(LegacyOrder legacyOrder) {

		Audit  = legacyOrder.getAuditRef();
		// A legacy order carries a single reference, so it fills both Audit and AltRef, and
		// SaveBooking shows the same reference whichever one useAltRef picks.
		AltRef = legacyOrder.getAuditRef();

		ImgUrl = legacyOrder.getImgUrl();
		Title = legacyOrder.getTitle();

		Seats = legacyOrder.getSeats();
		SiteName = legacyOrder.getSiteName();
		// No hall is kept for legacy orders; the empty string makes getBarcodeInfo and SaveBooking
		// leave the hall out.
		HallName = "";

		ShowDateTime = legacyOrder.getShowDateTime();
		RunningTime = legacyOrder.getRunTime();

		BookingDateTime = legacyOrder.getBookingDateTime() ;

		PointsEarned  = legacyOrder.getPointsEarned() ;

		BookingInfo = legacyOrder.getBookingInfo();

	} // End of constructor method


	/**
	 * Builds the short seat summary, e.g. TotalSeats 3 with labels "A1,A2,A3" gives "3 seats -
	 * A1,A2,A3"; any count below 2, zero included, reads as "1 seat", and empty labels are
	 * replaced by the unallocated-seating text.
	 */
	public static String makeSeatsString(EventDateTime performance, Context context) {

		String seats = "";
		if (performance.TotalSeats < 2) {
			seats += "1 " + context.getResources().getString(R.string.seat);
		} else {
			seats += Integer.toString(performance.TotalSeats) + " " + context.getResources().getString(R.string.seats);
		}
		seats += " - ";
		if (performance.SeatLabels.equals("")) {
			seats += context.getResources().getString(R.string.unallocatedSeating);
		} else {
			seats += performance.SeatLabels;
		}
		return seats;
	}

	/**
	 * Builds the receipt text for the status page: title, site, formatted show time and hall, an
	 * optional special name, the seats, one "name x count" line per ticket type, then totals,
	 * currency-formatted prices, points and a dashed divider.
	 */
	private static String makeBookingInfo(EventDateTime performance, String eventName, int points, A1_Application globalApp, Context context){
		// assemble long string for app on status page

		String bookingInfo = eventName + "\n";
		bookingInfo += globalApp.getCurrentSiteName() + "\n";
		bookingInfo += A1_Utils.DateToStr(A1_Utils.PerformanceStrToTimeDate(performance.getTime()), true, globalApp) + "\n";

		bookingInfo += performance.getHall() + "\n\n";

		// A special index of -1 or below means there is no special, so its line is skipped.
		if (performance.getSpecialIndex() > -1){
			bookingInfo += performance.getSpecialName() + "\n\n";
		}

		// The empty-label test reads the app's chosenPerformance, while the seat labels printed
		// come from the performance argument.
		if ("".equals(globalApp.chosenPerformance.SeatLabels)){
			bookingInfo += context.getResources().getString(R.string.unallocatedSeating) + "\n\n";
		} else
		{
			bookingInfo += context.getResources().getString(R.string.yourSeats) + ": " + performance.SeatLabels + "\n\n";
		}


		for (TicketType ticket : performance.getCurrentTicketList() ) {
			bookingInfo += ticket.getName() + " x " + Integer.toString(ticket.getChosenTickets()) + "\n";
		}

		bookingInfo += context.getResources().getString(R.string.totalTickets) + " " + Integer.toString(performance.TotalTickets) + "\n";
		bookingInfo += context.getResources().getString(R.string.totalSeats) + " " + Integer.toString(performance.TotalSeats) + "\n";
		bookingInfo += context.getResources().getString(R.string.ticketCost) + " " + A1_Utils.priceToCurrency(performance.TicketsPrice, globalApp) + "\n";
		bookingInfo += context.getResources().getString(R.string.bookingFee) + " " + A1_Utils.priceToCurrency(performance.TotalBookingFee, globalApp) + "\n";
		bookingInfo += context.getResources().getString(R.string.totalCost) + " " + A1_Utils.priceToCurrency(performance.TotalPrice, globalApp);

		// A negative points value leaves the points line out; zero is still printed.
		if (points > -1) {
			bookingInfo += "\n\n" + context.getResources().getString(R.string.pointsEarned) + " " + Integer.toString(points);
		}
		bookingInfo += "\n\n- - - - -";

		return bookingInfo;
	} // End of makeBookingInfo method

	/**
	 * Prefixes "9O" and pads the audit reference on the left with zeros to 12 characters, e.g.
	 * Audit "12345" gives "9O" + "00000" + "12345" = "9O0000012345"; an audit of 10 or more
	 * characters is returned unpadded and can exceed 12.
	 */
	public String getBarcodeString (){
		String barcode = "9O" + Audit;
		if (barcode.length() < 12) {
			int toAdd = 12 - barcode.length();
			barcode = "9O";
			for ( int i = 0; i < toAdd; i++) {
				barcode += "0";
			}
			barcode += Audit;
			return barcode ;
		} else {
			return barcode;
		}
	}

	/**
	 * Caption under the barcode: the site name, then " - hall" when a hall is set, then the seat
	 * summary on a new line; null or empty parts are skipped.
	 */
	public String getBarcodeInfo (){
		String toReturn = SiteName ;
		if (HallName != null){
			if (!HallName.equals("")) {
				toReturn += " - " + HallName;
			}
		}
		if (Seats != null) {
			if (!Seats.equals("")) {
				toReturn += "\n" + Seats ;
			}
		}
		return toReturn ;
	}

	/**
	 * Logs a share_ analytics event tagged with the audit reference, then opens the system chooser
	 * with plain text naming the title, the site and the app's current website.
	 */
	public void ShareBooking(A1_Application globalApp, Context context)  {

		A1_Utils.SendAnalyticsEvent("booking_list", "share_" + Audit, globalApp, context);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.shareBooking));
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.iveBookedTicketsFor) + " " + Title + " @ " + SiteName + " " + globalApp.getCurrentWebsite());
		context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.shareBooking)));
	}

	/**
	 * Logs a save_ analytics event, then prefills a calendar insert with the title, the site as
	 * location and a description of hall, seats and booking reference.
	 */
	public void SaveBooking(A1_Application globalApp, Activity context)  {

		A1_Utils.SendAnalyticsEvent("booking_list", "save_" + Audit, globalApp, context);

		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, Title);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, SiteName);
		String description = "";
		if (!HallName.equals("")) {
			description += HallName + " - ";
		}
		description += Seats + " - ";
		// useAltRef decides which of the two references goes into the description.
		if (globalApp.useAltRef) {
			description += AltRef;
		} else {				
			description += Audit;
		}
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);


		// The start time is the parsed ShowDateTime and the end adds RunningTime minutes, e.g. a
		// 19:30 show running 95 minutes ends at 21:05.
		Calendar cal = Calendar.getInstance();
		cal.setTime(A1_Utils.PerformanceStrToTimeDate(ShowDateTime));
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis());
		cal.add(Calendar.MINUTE, RunningTime);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.getTimeInMillis());

		// Launched only when some installed app handles the insert; otherwise nothing happens
		// beyond the analytics event.
		if (intent.resolveActivity( context.getPackageManager() ) != null) {
			context.startActivity(intent);
		}

	} // End of SaveBooking method

	public String getAudit() {

		return Audit;
	} // End of getAudit method

	public String getAltRef() {

		return AltRef;
	} // End of getAltRef method

	public String getImgUrl() {

		return ImgUrl;
	} // End of getImgUrl method

	public String getSeats() {

		return Seats;
	} // End of getSeats method

	public String getTitle() {

		return Title;
	} // End of getTitle method

	public String getBookingInfo() {

		return BookingInfo;
	} // End of getBookingInfo method

	public String getSiteName() {

		return SiteName;
	} // End of getSiteName method

	public String getHallName() {

		return HallName;
	} // End of getHallName method

	public int getPointsEarned() {

		return PointsEarned;
	} // End of getPointsEarned method

	public String getShowDateTime() {

		return ShowDateTime;
	} // End of getShowDateTime method

	public int getRunningTime() {

		return RunningTime;
	} // End of getRunningTime method

	public String getBookingDateTime() {

		return BookingDateTime;
	} // End of getBookingDateTime method


} // End of Booking class
