/*
 * Holds one performance of an event and the booking state built up around it, from listing through
 * payment arguments. The constructor reads the listing fields and picks a special label.
 * populatePerformance later loads ticket types and groups them into seat types. Callers then set
 * SeatingType and chosen counts, call refreshTickets and then calculateBookingFee, and the
 * resulting totals feed getRedirectArgs and the post-argument builders. Reservation fields are set
 * by parseReservation or setNewSeats and cleared by releaseHandle or clearAfterBooking, and
 * validateDetails must run before the post builders because it rebuilds the BookingRequest they
 * embed.
 */
package com.eltabex.commoncode.objects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumBookingDetailItemType;
import com.eltabex.commoncode.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventDateTime {
	@SuppressLint("DefaultLocale")
	public EventDateTime(JSONObject performance, Event aEvent, A1_Application globalApp) {
		Code = Parsers.getStringValue(performance, "code", "");
		Time = Parsers.getStringValue(performance, "time", "");
		Available = !Parsers.getBoolValue(performance, "soldOut", false);
		Hall = Parsers.getStringValue(performance, "hall", "");
		// Both the hall and every accessible-hall entry are lowercased with the default locale, so
		// the match ignores case.
		IsAccessible = IsHallAccessible(globalApp.accessibleHalls, Hall.toLowerCase(Locale.getDefault()));
		Is3D = aEvent.getIs3D();
		
        // Resolves the special label in a fixed order: the subtitled flag first, then
        // performanceType, then priceCard, then the event's feature type. The first match sets
        // SpecialName and SpecialIndex together. With no match, or with subtitled set while
        // subtitledSpecial is -1, they keep their defaults of "" and -1.
        if (Parsers.getBoolValue(performance, "subtitled", false)) {
        	if (globalApp.subtitledSpecial > -1) {
        		SpecialName = globalApp.specialsList.get(globalApp.subtitledSpecial).getPerformanceLabel();
        		SpecialIndex = globalApp.subtitledSpecial;
        	}
    	} else {
	    	// A + in the value becomes a space before lookup, so it can match map keys written
	    	// with spaces.
	    	String performanceType = Parsers.getStringValue(performance, "performanceType", "").replace("+", " ");
			if (globalApp.specialPerformanceTypes.containsKey(performanceType)) {
				int perfTypeIndex = globalApp.specialPerformanceTypes.get(performanceType);
				SpecialName = globalApp.specialsList.get(perfTypeIndex).getPerformanceLabel();
				SpecialIndex = perfTypeIndex;
			} else {
			String priceCard = Parsers.getStringValue(performance, "priceCard", "").replace("+", " ");
				if (globalApp.specialPriceCards.containsKey(priceCard)) {
					int priceCardIndex = globalApp.specialPriceCards.get(priceCard);
					SpecialName = globalApp.specialsList.get(priceCardIndex).getPerformanceLabel();
					SpecialIndex = priceCardIndex;
				} else if (globalApp.specialFeatureTypes.containsKey(aEvent.getFeatureType())) {
					int featureTypeIndex = globalApp.specialFeatureTypes.get(aEvent.getFeatureType());
					SpecialName = globalApp.specialsList.get(featureTypeIndex).getPerformanceLabel();
					SpecialIndex = featureTypeIndex;
				}
			}
    	}
				
		// Both lists start empty; populatePerformance fills SeatTypes and createDetailsList
		// replaces BookingDetailsList.
		SeatTypes = new ArrayList<SeatType>();
		BookingDetailsList = new ArrayList<BookingDetailItem>();
	}
	
	/**
	 * Linear scan that returns false for an empty array; the caller must pass a hall that is
	 * already lowercased.
	 */
	private static Boolean IsHallAccessible(String[] accessibleHalls, String hall){
		for (int i = 0; i < accessibleHalls.length; i++) {
			if (accessibleHalls[i].toLowerCase(Locale.getDefault()).equals(hall)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Loads the booking-fee rules and ticket types for the booking step and sets IsPopulated, so
	 * needsPopulating reports false afterwards.
	 */
	public void populatePerformance(JSONObject performance, A1_Application globalApp) {
		Reserved = Parsers.getBoolValue(performance, "reserved", false);
		BookingFee = Parsers.getIntValue(performance, "bookingFee", 0);
		BookingFeeCap = Parsers.getIntValue(performance, "bookingFeeCap", 0);
		BookingFeeAsPerc = Parsers.getBoolValue(performance, "bookingFeeAsPerc", false);
		NeverApplyBookingFee = Parsers.getBoolValue(performance, "neverApplyBookingFee", false);
		OmitBookingFeeForMembers = Parsers.getBoolValue(performance, "omitBookingFeeForLoyalty", false);
		MaxTickets = Parsers.getIntValue(performance, "maxTickets", 10);
		TicketMessage = Parsers.getStringValue(performance, "ticketMessage", "");
		
		final List<TicketType> tempTickets = new ArrayList<TicketType>();
		TicketType aTicket;
		
		// Ticket nodes sit under a "tickets" element holding "ticket" entries; entries that are
		// not JSON objects are skipped.
		JSONArray tickets = Parsers.getNestedArray(performance, "tickets", "ticket");
		if (tickets != null) {
			for (int i=0; i < tickets.length(); i++) {
				JSONObject ticketNode = tickets.optJSONObject(i);
				if (ticketNode != null) {
					aTicket = new TicketType(ticketNode, globalApp);
					// HasSchemeTickets turns true if any ticket carries scheme codes and is not
					// set back to false here.
					if (aTicket.getSchemeCodes().length > 0) {
                        HasSchemeTickets = true;
                    }
                    tempTickets.add(aTicket);
                }
            }
        }
		
        // Sorting by seat description brings tickets of one seat type next to each other, which
        // the grouping loop below relies on.
        Collections.sort(tempTickets, new Comparator<TicketType>() {
            @Override
            public int compare(TicketType x, TicketType y) {
                return x.getSeatDescription().compareTo(y.getSeatDescription());
            }
        });

		// Group the sorted tickets into seat types
		String currentType = "";
		// Starts at -1 so the first addSeatType moves it to 0, the index of the entry just added.
		int index = -1;
		
		for (TicketType ticketType : tempTickets) {
			// A new SeatType starts whenever the seat code differs from the previous ticket's. For
			// example, codes A, A, B give two seat types at indexes 0 and 1. A code that reappears
			// after another code starts a second SeatType with that code.
			if (!ticketType.getSeatCode().equals(currentType)) {
				addSeatType(ticketType.getSeatCode(), ticketType.getSeatDescription());
				index++;
				currentType = ticketType.getSeatCode();
			}
			SeatTypes.get(index).addTicketType(ticketType);
		}
		
		IsPopulated = true;
	}

	/**
	 * Resets the selection, all totals and every chosen count on each call, even when already
	 * populated, and then reports whether populatePerformance is still needed. releaseHandle and
	 * clearAfterBooking call it only for this reset.
	 */
	public Boolean needsPopulating() {
    	SeatingType = "";
    	TotalTickets = 0;
    	TotalSeats = 0;
    	TicketsPrice = 0;
    	TotalPrice = 0;
    	TotalBookingFee = 0;
    	clearTickets();
		return !IsPopulated;
	}

	private void addSeatType(String code, String description) {
		SeatTypes.add(new SeatType(code, description));
	}

	public String getTermsBody(A1_Application globalApp, Context context) {
		// Fills the #BOOKINGFEESTR# placeholder with BookingFee formatted as currency, then
		// appends the maximum-tickets sentence built from two string resources around MaxTickets.
		String message = globalApp.termsCopy.replace("#BOOKINGFEESTR#", A1_Utils.priceToCurrency(BookingFee, globalApp));
		message += "\n\n" + context.getResources().getString(R.string.bookMaxOfStart) + " " + Integer.toString(MaxTickets) + " " + context.getResources().getString(R.string.bookMaxOfEnd); 
		return message;
	}
	
	/**
	 * Recomputes the counts only for the seat type whose code equals SeatingType; if none matches,
	 * the totals keep their previous values. TotalPrice is zeroed here, so calculateBookingFee
	 * must follow.
	 */
	public void refreshTickets(A1_Application globalApp) {
		for (SeatType seatType : SeatTypes) {
			if (SeatingType.equals(seatType.getCode())) {
				TotalTickets = 0;
				TicketsPrice = 0;
				TotalPrice = 0;
				TotalSeats = 0;
				for (TicketType ticketType : seatType.getTicketTypes()) {
					TotalTickets += ticketType.getChosenTickets();
					// Seats weigh each choice by the ticket's quantity: a ticket with qty 2 chosen
					// 3 times adds 3 to TotalTickets and 6 to TotalSeats.
					TotalSeats += ticketType.getChosenTickets() * ticketType.getQty();
					TicketsPrice += ticketType.getChosenTickets() * ticketType.getPrice();
				}
				break;
			}
		}
	}
		
	/**
	 * Uses TicketsPrice and TotalSeats, so refreshTickets must run first. No fee applies when
	 * NeverApplyBookingFee is set, or when the loyalty card is valid and members are exempt.
	 */
	public void calculateBookingFee(Boolean loyaltyValid) {
		int total;
		if (NeverApplyBookingFee || (loyaltyValid && OmitBookingFeeForMembers)) {
			total = 0;
		} else {
			if (BookingFeeAsPerc) {
				// Percentage mode floors the fee: TicketsPrice 1999 at 5 gives 19.99 * 5 = 99.95,
				// floored to 99.
				double newPrice = (double) TicketsPrice / 100;
				newPrice = Math.floor(newPrice * BookingFee);
				total = (int)Math.round(newPrice);
			} else {
				// Fixed mode charges per seat, not per ticket: a fee of 75 with 4 seats gives 300,
				// and a cap of 250 would then lower it to 250.
				total = BookingFee * TotalSeats;
			}
		}
		// The cap applies to both modes. A missing bookingFeeCap parses as 0, meaning no cap.
		if (BookingFeeCap > 0 && total > BookingFeeCap) {
        	total = BookingFeeCap;
        }
		TotalBookingFee = total;
		// TotalPrice is the ticket price plus the final, possibly capped, fee.
		TotalPrice = TotalBookingFee + TicketsPrice;
	}
	
	private void clearTickets() {
		for (SeatType seatType : SeatTypes) {
			for (TicketType ticketType : seatType.getTicketTypes()) {
				ticketType.clearTickets();
			}
		}
	}

	/**
	 * Splits mySeats on commas; an empty or missing value leaves a one-element array holding "".
	 */
	public void parseReservation(JSONObject reservation) {
        BookingHandle = Parsers.getStringValue(reservation, "handle", "");
        SeatMap = Parsers.getStringValue(reservation, "seatMap", "");
        SeatPlanCode = Parsers.getStringValue(reservation, "planCode", "");
        MySeats = Parsers.getStringValue(reservation, "mySeats", "").split(",");
    }

	/**
	 * Replaces only the seat map and chosen seats; the booking handle and plan code are kept.
	 */
	public void setNewSeats(JSONObject seatMap, String chosenSeats) {
		SeatMap = Parsers.getStringValue(seatMap, "seatMap", "");
		MySeats = chosenSeats.split(",");
	}

	public void releaseHandle(A1_Application globalApp) {
		// Does nothing without a handle. The handle is copied to globalApp.releaseHandle before
		// clearReservationDetails blanks BookingHandle, because the URL is built from that copy.
		if (!"".equals(BookingHandle)) {
	       	globalApp.releaseHandle = BookingHandle;
	       	needsPopulating();
	       	clearReservationDetails();
	    	cancelReserveDownloadTask task = new cancelReserveDownloadTask();
			// The site, handle and no-cache string go through A1_Utils.GetDesArgs with the app's
			// key. Local state is already cleared, and the request is sent without waiting for its
			// result.
			final String urlPath = globalApp.getREQUESTURL() + "f=release&JSON=true&args=" + A1_Utils.GetDesArgs("s=" + globalApp.getCurrentSite() + "&hdl=" + globalApp.releaseHandle + A1_Utils.GetNoCacheString(), globalApp.getDESKEY());
			task.execute(new String[]{ urlPath });
		}
	}
		
	// Sends the release request in the background; the response is not used
	private class cancelReserveDownloadTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... args) {
			// Fetches each URL in turn with a timeout argument of 10 * 1000 and returns only the
			// last response, or "" when no URL is given.
			String response = "";
			for (String arg : args) {
				response = A1_Utils.getJsonFromUrl(arg,10 * 1000);
			}
			return response;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
		}			
	}

	/**
	 * Resets every reservation field to empty, including MySeats to a zero-length array rather
	 * than null.
	 */
	private void clearReservationDetails() {
		BookingHandle = "";
		SeatMap = "";
		MySeats = new String[]{};
		SeatPlanCode = ""; 
	}

	/**
	 * Resets the ticket selection and the reservation after a completed booking but keeps
	 * IsPopulated, so the loaded ticket types stay usable.
	 */
	public void clearAfterBooking() {
		needsPopulating();
		clearReservationDetails();
	}
		
	/**
	 * The order of fields matters: validateDetails reports the first invalid one, and
	 * BookingRequest parameters are appended in this order. Name, email and telephone are always
	 * present, and telephone is required when requireTele or useRedirect is set.
	 */
	public void createDetailsList(A1_Application globalApp, Context context) {
		BookingDetailsList = new ArrayList<BookingDetailItem>();
		BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.Name, globalApp, "", context));
		BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.Email, globalApp, "", context));
		BookingDetailItem telephone = new BookingDetailItem(EnumBookingDetailItemType.Telephone, globalApp, "", context);
		if (globalApp.requireTele || globalApp.useRedirect) {
            telephone.needTelephone();
        }
        BookingDetailsList.add(telephone);
		
		if (globalApp.loyalty) {
			BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.Loyalty, globalApp, "", context));
		}
	
		// Card fields are added only when payment is not redirected. The start date is added only
		// for certCode "uk" or "ie", and the issue number only when Maestro is accepted.
		if (!(globalApp.useRedirect)){
			// The card field's extra text is the acceptedCards resource followed by
			// cardTypes.CardError.
			BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.CardNumber, globalApp, context.getResources().getString(R.string.acceptedCards) + " " + globalApp.cardTypes.CardError, context));
            if (globalApp.certCode.equals("uk") || globalApp.certCode.equals("ie")) {
                BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.StartDate, globalApp, "", context));
            }
			BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.ExpDate, globalApp, "", context));
			if (globalApp.cardTypes != null && globalApp.cardTypes.CardMaestro) {
                BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.IssueNo, globalApp, "", context));
            }
			BookingDetailsList.add(new BookingDetailItem(EnumBookingDetailItemType.CVV, globalApp, "", context));
                
        }
	}
	
	/**
	 * Returns "" when everything passes. BookingRequest is rebuilt from scratch, and each valid
	 * non-empty field is appended, and saved if asked, until the first invalid field stops the
	 * loop with its error.
	 */
	public String validateDetails(Boolean saveDetails, A1_Application globalApp, Context context) {
		String Error = "";
		BookingRequest = "";
		
		for (BookingDetailItem detailItem : BookingDetailsList) {
			if (!detailItem.getIsValid()) {
				Error = detailItem.getError();
				break;
			} else {
				if (!(detailItem.getValue().equals(""))) {
					addDetailToReqest(detailItem, saveDetails, globalApp.cardTypes, context);
				}
			}
		}
		
		// Chosen tickets that need a scheme are checked against the app's loyalty card. Any scheme
		// code other than loyaltyCode, or any scheme ticket while loyaltyValid is false, sets the
		// loyalty error, and this error replaces any field error found above.
		for (TicketType ticket : getCurrentTicketList()) {
			if (ticket.getSchemeCodes().length > 0) {
				for (String code : ticket.getSchemeCodes()) {
					if (!code.equals(globalApp.loyaltyCode) || !globalApp.loyaltyValid) {
						Error = context.getResources().getString(R.string.youMustHaveAValid).replace("#LOYALTYCARD#", globalApp.loyaltyName);
						break;
					}
				}
			}
		}
		
		return Error;
	}
	
	/**
	 * Carries only name, email and telephone, URI-encoded, together with the current totals, so
	 * calculateBookingFee should already have run.
	 */
	public String getRedirectArgs(A1_Application globalApp){
		String args = "s=" + globalApp.getCurrentSite();
		args += "&hdl=" + BookingHandle;
		args += "&tot=" + Integer.toString(TotalPrice);
		args += "&fee=" + Integer.toString(TotalBookingFee);
		for (BookingDetailItem detailItem : BookingDetailsList) {
			if (!(detailItem.getValue().equals(""))) {
				switch (detailItem.getType()) {
				case Name:
					args += "&name=" + Uri.encode(detailItem.getValue());
					break;
				case Email:
					args += "&email=" + Uri.encode(detailItem.getValue());
					break;
				case Telephone:
					args += "&telephone=" + Uri.encode(detailItem.getValue());
					break;
				}
			}
		}
		return args;
	}
	
	/**
	 * Same layout as getPostArgs, with authcode and payref inserted after the handle.
	 */
	public String getPostArgsWithoutCard(String siteCode, String authCode, String payRef, Boolean amazonBuild) {
		 String args = "s=" + siteCode;
		 args += "&p=" + Code;
		 args += "&hdl=" + BookingHandle;
		 args += "&authcode=" + authCode;
		 args += "&payref=" + payRef;
		 args += BookingRequest;
		 args += "&pay=" + Integer.toString(TotalPrice);
		 args += "&fee=" + Integer.toString(TotalBookingFee);

		 Boolean firstTicket = true;
		 String ticketList = "";
		 int amount;
		 
		 // Builds tix as code,seatCode,amount entries joined by "/", where amount is qty times
		 // chosen count. For example, code C, seat code S, qty 2 and 3 chosen give C,S,6.
		 for (TicketType currentTicket : getCurrentTicketList()) {
			if (!firstTicket) {
                ticketList += "/";
            }
			
		 	firstTicket = false;
		 	amount = (currentTicket.getQty() * currentTicket.getChosenTickets());
		 	ticketList += currentTicket.getCode() + "," + currentTicket.getSeatCode() + "," + Integer.toString(amount);
		 }

		 args += "&tix=" + ticketList;
		 // The no-fee argument is true when either fee-exemption flag is set, whether or not
		 // loyalty was valid.
		 args += A1_Strings.ARGS_NOFEE(NeverApplyBookingFee || OmitBookingFeeForMembers);
		 args += A1_Strings.ARGS_PLATFORM(amazonBuild);
		 return args;
	}
	
	/**
	 * Needs BookingRequest from validateDetails and the totals from calculateBookingFee, because
	 * both are embedded as they stand.
	 */
	public String getPostArgs(String siteCode, Boolean amazonBuild) {
		 String args = "s=" + siteCode;
		 args += "&p=" + Code;
		 args += "&hdl=" + BookingHandle;
		 args += BookingRequest;
		 args += "&pay=" + Integer.toString(TotalPrice);
		 args += "&fee=" + Integer.toString(TotalBookingFee);
		 				
		 Boolean firstTicket = true;
		 String ticketList = "";
		 int amount;
		 
		 for (TicketType currentTicket : getCurrentTicketList()) {
			if (!firstTicket) {
                ticketList += "/";
            }
			
		 	firstTicket = false;
		 	amount = (currentTicket.getQty() * currentTicket.getChosenTickets());
		 	ticketList += currentTicket.getCode() + "," + currentTicket.getSeatCode() + "," + Integer.toString(amount);
		 }

		 args += "&tix=" + ticketList;
		 args += A1_Strings.ARGS_NOFEE(NeverApplyBookingFee || OmitBookingFeeForMembers);
		 args += A1_Strings.ARGS_PLATFORM(amazonBuild);
		 return args;
	}	
	
	/**
	 * Only name and email values go through Uri.encode. Only contact fields are written to
	 * preferences when save is true, and card fields never are.
	 */
	private void addDetailToReqest(BookingDetailItem detailItem, Boolean save, CardTypes cardTypes, Context context) {
		switch (detailItem.getType()) {
		case Name:
			BookingRequest += "&name=" + Uri.encode(detailItem.getValue());
			if (save) {
                SaveValue(detailItem.getValue(), "settingName", context);
            }				
			break;
		case Email:
			BookingRequest += "&email=" + Uri.encode(detailItem.getValue());
			if (save) {
                SaveValue(detailItem.getValue(), "settingEmail", context);
            }				
			break;
		case Telephone:
			BookingRequest += "&tel=" + detailItem.getValue();
			if (save) {
                SaveValue(detailItem.getValue(), "settingTelephone", context);
            }				
			break;
		case Loyalty:
			BookingRequest += "&loy=" + detailItem.getValue();
			if (save) {
                SaveValue(detailItem.getValue(), "settingLoyalty", context);
            }				
			break;
		case CardNumber:
			BookingRequest += "&cc=" + detailItem.getValue();
			// Derives the card scheme from the number and sends it as ct, keeping it in CardName
			// for later display.
			CardName = getCardType(detailItem.getValue(), cardTypes);
			BookingRequest += "&ct=" + CardName;
			break;
		case StartDate:
			// Date fields join the item's two values with no separator.
			BookingRequest += "&st=" + detailItem.getValue() + detailItem.getValue2();
			break;
		case ExpDate:
			BookingRequest += "&ex=" + detailItem.getValue() + detailItem.getValue2();
			break;
		case IssueNo:
			BookingRequest += "&iss=" + detailItem.getValue();
			break;
		case CVV:
			BookingRequest += "&cvv=" + detailItem.getValue();
			break;
		}				
	}
	
	public String getFullBookingRequest() {
		return BookingRequest;
	}
			
	// Identifies the card scheme from the number's prefix
	private String getCardType(String cardNo, CardTypes cardTypes) {
    	// Checks Laser, Maestro and Amex prefixes only when those cards are accepted, then
    	// MasterCard and Visa unconditionally. The first matching prefix wins, so a number that
    	// matches both a Laser and a Maestro prefix is reported as LASER, and no match gives "".
    	if (cardTypes.CardLaser){
    		for (String prefix : cardTypes.LaserPrefix){
    			if (cardNo.startsWith(prefix)){
    				return "LASER";
    			}
    		}
    	}
    	if (cardTypes.CardMaestro){
    		for (String prefix : cardTypes.MaestroPrefix){
    			if (cardNo.startsWith(prefix)){
    				return "MAESTRO";
    			}
    		}
    	}
	    if (cardTypes.CardAmex){
	    	for (String prefix : cardTypes.AmexPrefix){
	    		if (cardNo.startsWith(prefix)){
    				return "AMEX";
	    		}
	    	}
	    }
	    for (String prefix : cardTypes.MCPrefix){
	    	if (cardNo.startsWith(prefix)){
    			return "MASTERCARD";
    		}
	    }
	    for (String prefix : cardTypes.VisaPrefix){
	    	if (cardNo.startsWith(prefix)){
    			return "VISA";
    		}
	    }
	    return "";
    }

	private void SaveValue(String value, String key, Context context) {
		// Writes to the private "Prefs" file; commit stores the value synchronously before
		// returning.
		SharedPreferences globalPrefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
	    SharedPreferences.Editor e = globalPrefs.edit();
	    e.putString(key, value);
	    e.commit();
	}
	
	/**
	 * Returns the tickets with a chosen count above zero from the seat type matching SeatingType,
	 * or a new empty list when no seat type matches.
	 */
	public List<TicketType> getCurrentTicketList() {
		List<TicketType> chosenTickets;
		for (SeatType seatType : SeatTypes) {
			if (SeatingType.equals(seatType.getCode())) {
				chosenTickets = new ArrayList<TicketType>();
				for (TicketType ticketType : seatType.getTicketTypes()) {
					if (ticketType.getChosenTickets() > 0) {
                        chosenTickets.add(ticketType);
                    }
				}
				return chosenTickets;
			}
		}
		return new ArrayList<TicketType>();
	}

	private String Code;
	public String getCode() {
		return Code;
	}

	private String Time;
	public String getTime() {
		return Time;
	}

	private Boolean Available;
	public Boolean getAvailable() {
		return Available;
	}

	private String SpecialName = "";
	public String getSpecialName() {
		return SpecialName;
	}

	/**
	 * -1 means no special applies; otherwise it indexes globalApp.specialsList.
	 */
	private int SpecialIndex = -1;
	public int getSpecialIndex() {
		return SpecialIndex;
	}

	private String Hall = "";
	public String getHall() {
		return Hall;
	}

	private Boolean IsAccessible = false;
	public Boolean getIsAccessible() {
		return IsAccessible;
	}

	private Boolean Is3D = false;
	public Boolean getIs3D() {
		return Is3D;
	}
    
    /**
     * Set only by populatePerformance; nothing here sets it back to false.
     */
    private Boolean IsPopulated = false;
    public Boolean getIsPopulated() {
    	return IsPopulated;
    }
    
    private Boolean Reserved = false;
    public Boolean getReserved() {
    	return Reserved;
    }

	private int BookingFee = 0;
	public int getBookingFee() {
		return BookingFee;
	}

	private int BookingFeeCap = 0;
	public int getBookingFeeCap() {
		return BookingFeeCap;
	}
	
	private Boolean BookingFeeAsPerc = false;
	public Boolean getBookingFeeAsPerc() {
		return BookingFeeAsPerc;
	}
    
	private Boolean NeverApplyBookingFee = false;
	public Boolean getNeverApplyBookingFee() {
		return NeverApplyBookingFee;
	}
	
	private Boolean OmitBookingFeeForMembers = false;
	public Boolean getOmitBookingFeeForMembers() {
		return OmitBookingFeeForMembers;
	}
    
	private Boolean HasSchemeTickets = false;
	public Boolean getHasSchemeTickets() {
		return HasSchemeTickets;
	}
	
	private int MaxTickets = 10;
	public int getMaxTickets() {
		return MaxTickets;
	}
	
	private String TicketMessage = "";
	public String getTicketMessage() {
		return TicketMessage;
	}
	
    /**
     * Code of the selected seat type. The public totals below are written by refreshTickets and
     * calculateBookingFee and read by the argument builders.
     */
    public String SeatingType = "";
    public int TotalTickets = 0;
    public int TotalSeats = 0;
    public int TicketsPrice = 0;
    public int TotalPrice = 0;
    public int TotalBookingFee = 0;
    
    private String SeatMap = "";
    public String getSeatMap() {
		return SeatMap;
	}
    
    private String SeatPlanCode = "";
    public String getSeatPlanCode() {
		return SeatPlanCode;
	}
    
    private String[] MySeats = new String[]{};
	public String[] getMySeats() {
		return MySeats;
	}

	public String SeatLabels = "";
    
	private String BookingHandle = "";
	public String getBookingHandle() {
		return BookingHandle;
	}
	
	/**
	 * Query fragment whose parameters each start with "&", rebuilt by validateDetails and appended
	 * as it stands to the post arguments.
	 */
	public String BookingRequest = "";
	
	private String CardName = "";
	public String getCardName() {
		return CardName;
	}

	/**
	 * Built by populatePerformance in seat-description order, one entry per run of equal seat
	 * codes.
	 */
	private List<SeatType> SeatTypes;
	public List<SeatType> getSeatTypes() {
		return SeatTypes;
	}
	
	public List<BookingDetailItem> BookingDetailsList;						
}
