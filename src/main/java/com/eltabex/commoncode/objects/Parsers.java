/*
 * Turns JSON text into state on the shared A1_Application object and supplies the lenient field
 * readers that the model classes use. ParseCinemas reads site-wide settings and card rules,
 * rebuilds the cinema list and copies the current site's own settings. ParseSchedule rebuilds the
 * events, groups every dated showing into one ScheduleDate per day and adds coming-soon titles,
 * while ParseEvent fills in the event already chosen. Each of the three returns false on an empty
 * string or a JSONException, and the first two cache the raw JSON only after a parse that threw
 * none. The public get* helpers do not throw on a missing key.
 */
package com.eltabex.commoncode.objects;

import android.content.Context;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parsers {

	/**
	 * Needs the top-level object under "eltaBex"; without it getJSONObject throws and the result
	 * is false. Site-wide fields are read first, then each entry of sites/site becomes a Cinema.
	 */
	public static Boolean ParseCinemas(String jsonStr, A1_Application globalApp,Context aContext){
		JSONObject jObj = null, jObjInner = null;
		Boolean status = true;

		if (jsonStr.equals(""))
				return false;

		try {
			jObj = new JSONObject(jsonStr);
			jObjInner = jObj.getJSONObject("eltaBex");

			globalApp.threeDeeMessage = Parsers.getStringValue(jObjInner, "threedee", "");
			globalApp.termsUrl = Parsers.getStringValue(jObjInner, "termsAndCons", "");
			globalApp.privacyUrl = Parsers.getStringValue(jObjInner, "privacyPolicy", "");
			globalApp.termsCopy = Parsers.getStringValue(jObjInner, "termsCopy", "");
			globalApp.loyalty = Parsers.getBoolValue(jObjInner, "loyalty", false);
			globalApp.loyaltyTickets = Parsers.getIntValue(jObjInner, "loyaltyTicketMax", 1);
			globalApp.loyaltyLength = Parsers.getIntValue(jObjInner, "loyaltyNumberLength",14);
			globalApp.requireTele = Parsers.getBoolValue(jObjInner, "requireTelephone", false);
			globalApp.giftCards = Parsers.getBoolValue(jObjInner, "giftCards", false);
			globalApp.minutesBeforeStart = Parsers.getDoubleValue(jObjInner, "minsBeforeStart",0);
			globalApp.movieIds = Parsers.getStringValue(jObjInner, "movieids", "");
			globalApp.highlightEventCode = Parsers.getStringValue(jObjInner,"eventHighlight", "");
			globalApp.appAlert = Parsers.getStringValue(jObjInner, "appAlert", "");

			// CardError lists the accepted brands for a message: with amexAllowed and
			// maestroAllowed set to "1" it ends as "Visa, Mastercard, Amex, Maestro.". A brand's
			// prefixes are read only when that brand is allowed.
			CardTypes cardTypes = new CardTypes();
			cardTypes.MCPrefix = Parsers.getPrefixes(jObjInner, "mcprefix");
			cardTypes.VisaPrefix = Parsers.getPrefixes(jObjInner, "visaprefix");
			cardTypes.CardError = "Visa, Mastercard";
			if (Parsers.getBoolValue(jObjInner, "amexAllowed", false)) {
				cardTypes.CardAmex = true;
				cardTypes.CardError += ", Amex";
				cardTypes.AmexPrefix = Parsers.getPrefixes(jObjInner,"amexprefix");
			}
			if (Parsers.getBoolValue(jObjInner,"laserAllowed",false)) {
				cardTypes.CardLaser = true;
				cardTypes.CardError += ", Laser";
				cardTypes.LaserPrefix = Parsers.getPrefixes(jObjInner,"laserprefix");
			}
			if (Parsers.getBoolValue(jObjInner,"maestroAllowed",false)) {
				cardTypes.CardMaestro = true;
				cardTypes.CardError += ", Maestro";
				cardTypes.MaestroPrefix = Parsers.getPrefixes(jObjInner,"mastroprefix");
			}

			cardTypes.CardError += ".";
			globalApp.cardTypes = cardTypes;

			// Cleared before the loop, so if a JSONException escapes later the list holds only the
			// cinemas added so far and nothing is cached.
			globalApp.clearCinemas();

			JSONArray jArr = Parsers.getNestedArray(jObjInner, "sites","site");


			if (jArr != null) {
				for (int i=0;i<jArr.length();i++) {
					JSONObject jCine = jArr.optJSONObject(i);
					if (jCine != null) {
						Cinema aCinema = new Cinema(jCine);
						// Every cinema is added below; only the current site's entry also sets
						// booking, alert, terms, currency, barcode and loyalty options on
						// globalApp.
						if (aCinema.getCode().equals(globalApp.getCurrentSite())) {
							globalApp.bookingEnabled = aCinema.getBookingEnabled();
							globalApp.siteAlert = aCinema.getSiteAlert();

							// An empty override keeps the site-wide termsCopy read above.
							String termsO = Parsers.getStringValue(jCine, "termsOverride", "");
							if (!termsO.equals(""))
								globalApp.termsCopy = termsO;

							globalApp.certCode = Parsers.getStringValue(jCine, "countryCode", "").toLowerCase(Locale.getDefault());


							globalApp.setCurrency((Parsers.getStringValue(jCine, "currencyCode", "")));

							// The value arrives form-encoded: "Hall+1%2CHall+2" becomes "Hall
							// 1,Hall 2" and splits into two names. An empty value splits into one
							// empty string, not an empty array.
							String accessible = Parsers.getStringValue(jCine, "accesibleHalls", "");
							accessible = accessible.replace("%2C", ",");
							accessible = accessible.replace("+", " ");
							globalApp.accessibleHalls = accessible.split(",");

							globalApp.useBarcodes = Parsers.getBoolValue(jCine, "useBarcodes", false);
							globalApp.preferQR = Parsers.getBoolValue(jCine, "preferQR", false);
							globalApp.eventCinema = Parsers.getBoolValue(jCine, "eventCinema", false);
							globalApp.loyaltyName = Parsers.getStringValue(jCine, "loyaltyName", "Loyalty Card");
							globalApp.useAltRef = Parsers.getBoolValue(jCine, "useAltRef", false);
							globalApp.sortShowcase = Parsers.getBoolValue(jCine,"sortShowcase", false);
							globalApp.useRedirect = Parsers.getBoolValue(jCine,"useRedirect",false);
							globalApp.allowLeaveOnPayment = Parsers.getBoolValue(jCine,"allowPaymentLeave",false
							);

							JSONArray jArrSpec = Parsers.getNestedArray(jCine, "specials","special");
							if (jArrSpec != null) {
								for (int j=0;j<jArrSpec.length();j++) {
									JSONObject jSpec = jArrSpec.optJSONObject(j);
									if (jSpec != null) {
										// contains is a substring test, so a special is skipped
										// whenever its filter text includes the current site code
										// anywhere.
										String filter = Parsers.getStringValue(jSpec, "filter", "");
										if (!filter.contains(globalApp.getCurrentSite())) {
											Special aSpecial = new Special(jSpec, globalApp);
											globalApp.addSpecial(aSpecial);
										}
									}
								}
							}
						}
						globalApp.addCinema(aCinema);
					}
				}
			}

			// Reached only when no JSONException was thrown, so a failed parse caches nothing.
			globalApp.cacheCinemas(jsonStr,aContext);

		} catch (JSONException e1) {
			e1.printStackTrace();
			status = false;
		}

		return status;
	}

	/**
	 * Events are rebuilt while every dated showing is collected into tempDates; schedules are then
	 * rebuilt from that flat list. A Custom event goes to customEvent instead of the event list,
	 * but its dates are still scheduled.
	 */
	public static Boolean ParseSchedule(String jsonStr, A1_Application globalApp,Context aContext){
		JSONObject jObj = null, jObjInner = null;
		Boolean status = true;

		if (jsonStr.equals(""))
			return false;

		try {
			jObj = new JSONObject(jsonStr);

			jObjInner = jObj.getJSONObject("eltaBex");

			globalApp.clearEvents();

			JSONArray jArrEvents;
			JSONArray jArrDates;

			JSONObject jEvent;
			JSONObject jDate;

			List<EventDate> tempDates = new ArrayList<EventDate>();

			jArrEvents = Parsers.getNestedArray(jObjInner, "events", "event");
			if (jArrEvents != null) {
				for (int i=0;i<jArrEvents.length();i++) {
					jEvent = jArrEvents.optJSONObject(i);
					if (jEvent != null) {
						Event aEvent = new Event(jEvent, globalApp);
						if (aEvent.getType() == EnumEventType.Custom) {
							globalApp.customEvent = aEvent;
						}
						else {
							globalApp.addEvent(aEvent);
						}
						jArrDates =  Parsers.getNestedArray(jEvent, "dates", "date");
						if (jArrDates != null) {
							for (int j=0;j<jArrDates.length();j++) {
								jDate = jArrDates.optJSONObject(j);
								if (jDate != null) {
									EventDate aDate = new EventDate(aEvent,jDate, globalApp);
									tempDates.add(aDate);
								}
							}
						}
					}

				}
			}

			// Cleared even when no dates arrived, which leaves no schedules and skips
			// createTodaySevenSchedules.
			globalApp.clearSchedules();
			if (tempDates.size()>0) {
				// Grouping below relies on equal dates sitting next to each other, which this sort
				// on getDate() ensures.
				Collections.sort(tempDates,new Comparator<EventDate>() {
					@Override
					public int compare(EventDate x, EventDate y) {
						return x.getDate().compareTo(y.getDate());
					}
				});
				// Group the date-sorted entries into one schedule per day
				ScheduleDate sDate = new ScheduleDate(tempDates.get(0).getDate(),globalApp);
				// Dates A, A, B give a schedule for A with two entries, sorted and added when B
				// appears, then one for B; the last group is added after the loop.
				for (EventDate aDate : tempDates)  {
					if (!sDate.getDateStr().equals(aDate.getDate())) {
						sDate.sortEvents();
						globalApp.addSchedule(sDate);
						sDate = new ScheduleDate(aDate.getDate(),globalApp);
					}
					sDate.addEvent(aDate);
				}
				sDate.sortEvents();
				globalApp.addSchedule(sDate);
				globalApp.createTodaySevenSchedules();
			}

			// Coming-soon titles join the event list after makeComingSoon, and their dates are not
			// read.
			jArrEvents = Parsers.getNestedArray(jObjInner, "comingSoon", "event");
			if (jArrEvents != null) {
				for (int i=0;i<jArrEvents.length();i++) {
					jEvent = jArrEvents.optJSONObject(i);
					if (jEvent != null) {
						Event aEvent = new Event(jEvent, globalApp);
						aEvent.makeComingSoon();
						globalApp.addEvent(aEvent);
					}
				}
			}

			// Sorted once, after both normal and coming-soon events are in.
			globalApp.sortEvents();

			JSONObject custObj = jObjInner.optJSONObject("customer");
			if (custObj != null) {
				globalApp.parseLoyalty(custObj);
                globalApp.saveLoyalty(aContext);
			}

			globalApp.cacheSchedule(jsonStr,aContext);

		} catch (JSONException e1) {
			e1.printStackTrace();
			status = false;
		}

		return status;
	}

	/**
	 * Needs both an "event" node and a chosen event on globalApp; if either is missing it returns
	 * false. Nothing is cached here.
	 */
	public static Boolean ParseEvent(String jsonStr, A1_Application globalApp,Context aContext){
		JSONObject jObj = null, jEvent = null;
		Boolean status = true;

		if (jsonStr.equals(""))
			return false;
		try {
			jObj = new JSONObject(jsonStr);

			jEvent = jObj.getJSONObject("eltaBex").optJSONObject("event");
			if ((jEvent != null) && (globalApp.chosenEvent != null)) {
				globalApp.chosenEvent.parseFullEvent(jEvent, globalApp);
			}
			else
				status = false;

		} catch (JSONException e1) {
			e1.printStackTrace();
			status = false;
		}

		return status;
	}
	
	
	/**
	 * A missing key and an empty value both give dft. Any non-empty value, including a non-empty
	 * dft, goes through cleanJSONString.
	 */
	public static String getStringValue(JSONObject jObj, String nodeName,
			String dft) {
		String returnVal = jObj.optString(nodeName, dft);
		if (!returnVal.equals(""))
			returnVal = cleanJSONString(returnVal);
		else
			returnVal = dft;
		return returnVal;
	}
	
	
	public static String getStringAttribute(JSONObject jObj, String attbName,
			String dft) {
		String returnVal = dft;
		JSONObject attributes = jObj.optJSONObject("@attributes");
		if (attributes != null)
			returnVal = getStringValue(attributes, attbName, dft);
		return returnVal;
	}
	
	
	/**
	 * A missing key reads as "0" and so gives false whatever dft is; dft is returned only for an
	 * empty value. Only the exact text "1" is true: "true" or "2" give false.
	 */
	public static Boolean getBoolValue(JSONObject jObj, String nodeName, Boolean dft) {
		String valStr = jObj.optString(nodeName, "0");
		Boolean returnVal = dft;
		if (!valStr.equals(""))
			returnVal = (valStr.equals("1"));
		return returnVal;
	}
	
	
	/**
	 * Missing or empty gives dft without calling A1_Utils.StrToInt; otherwise dft is handed on to
	 * it.
	 */
	public static int getIntValue(JSONObject jObj, String nodeName, int dft) {
		String valStr = jObj.optString(nodeName, "");
		int returnVal = dft;
		if (!valStr.equals(""))
			returnVal = A1_Utils.StrToInt(valStr,dft);
		return returnVal;
	}
	
	
	/**
	 * Same pattern as getIntValue, using A1_Utils.StrToDouble.
	 */
	public static double getDoubleValue(JSONObject jObj, String nodeName, double dft) {
		String valStr = jObj.optString(nodeName, "");
		double returnVal = dft;
		if (!valStr.equals(""))
			returnVal = A1_Utils.StrToDouble(valStr,dft);
		return returnVal;
	}

	
	// A node holding a single object is wrapped into a one-element array
	public static JSONArray getJSONArray(JSONObject jObj, String nodeName) {
		// optJSONObject is null unless the node is an object; then optJSONArray returns the array,
		// or null when the node is absent or of another kind.
		JSONObject checkObj = jObj.optJSONObject(nodeName);
		JSONArray returnArray;
		if (checkObj == null) {
			returnArray = jObj.optJSONArray(nodeName);
		}
		else {
			returnArray = new JSONArray();
			returnArray.put(checkObj);
		}
		return returnArray;
	}
	
	
	/**
	 * Returns null when parentNodeName is missing or not an object, so callers null-check before
	 * iterating.
	 */
	public static JSONArray getNestedArray(JSONObject parent, String parentNodeName, String arrayNodeName) {
		JSONObject nestedObj = parent.optJSONObject(parentNodeName);
		JSONArray returnArray = null;
		if (nestedObj != null)
			returnArray = getJSONArray(nestedObj,arrayNodeName);
		return returnArray;
	}
	
	
	/**
	 * The order matters. A double break must become "\n" before the non-greedy tag strip removes
	 * the remaining tags. For example, "A &amp; B<br/><br/><b>C</b>" becomes "A & B\nC".
	 */
	public static String cleanJSONString(String inputString) {
		String returnString;
		returnString = inputString.replace("&amp;", "&");
		returnString = returnString.replace("<br/><br/>","\n");
		returnString = returnString.replaceAll("\\<.*?\\>", "");
		// Runs last so Java escapes left in the text, such as a backslash followed by n, become
		// real characters.
		returnString = StringEscapeUtils.unescapeJava(returnString);
		return returnString;
	}


	/**
	 * Reads a comma list such as "51%2C52" as {"51", "52"}. A missing key makes getString throw;
	 * that case and an empty value both give an empty array.
	 */
	private static String[] getPrefixes(JSONObject jObj, String nodeName) {
		String jVal;
		String[] returnVal;
		try {
			jVal = jObj.getString(nodeName);
			if (jVal.equals("")) {
				String[] empty = {};
				returnVal = empty;
			}
			else
				returnVal = jVal.replace("%2C", ",").split(",");
		} catch (JSONException e) {
			e.printStackTrace();
			String[] empty = {};
			returnVal = empty;
		}
		return returnVal;
	}
}
