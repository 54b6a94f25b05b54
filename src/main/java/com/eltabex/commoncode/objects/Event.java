/*
 * Models one cinema listing parsed from JSON. The JSON constructor fills the summary fields and
 * picks the event type from settings held on the shared A1_Application: the type is Custom when
 * the code equals the custom event code, otherwise Movie, or EventCinema when event cinema is on
 * and the class is not a known movie class. parseFullEvent later adds the detail fields and
 * performance dates and sets Populated; makeComingSoon has to be called before it, or the dates
 * are still loaded. makeFilteredDate then picks the date that matches the app-wide chosenDate, and
 * PopulateForShowcase binds the title, a type glyph and the banner image to a view.
 */
package com.eltabex.commoncode.objects;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltabex.commoncode.A1_Application;
import com.eltabex.commoncode.A1_Strings;
import com.eltabex.commoncode.A1_Utils;
import com.eltabex.commoncode.EnumEventType;
import com.eltabex.commoncode.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Event {
	private String Code = "";
	private String EventClass = "";
	private String FeatureType = "";
	private EnumEventType Type = EnumEventType.EventCinema;
	private String Title = "";
	private String Rating = "";
	private Boolean Is3D = false;
	private String Runningtime = "";
	private Boolean PosterExists = false;
	private Boolean BannerExists = false;
	private Boolean ShowCase = false;
	private Boolean Highlight = false;
	public String RatingUrl = "";
	public String RatingInfo = "";
	private PerfDate FilteredDate = null;
	public Boolean Populated = false;
	public String RatingAdvice = "";
	public String ReleaseDate = "";
	public String Genre = "";
	public String Distributor = "";
	public String Director = "";
	public String Producer = "";
	public String Writer = "";
	public String Cast = "";
	public String Trailer = "";
	public String Synopsis = "";
	private List<PerfDate> Dates = new ArrayList<PerfDate>();
	
	public Event(Context ctx){
		Code = "";
		EventClass = "";
		FeatureType = "";
		Type = EnumEventType.EventCinema;
		// Builds a placeholder entry rather than a real event: the title is the localized "all"
		// string framed by "- - " and " - -", and every other field keeps its empty default.
		Title = "- - " + ctx.getResources().getString(R.string.all) + " - -";
		Rating = "";
		Is3D = false;
		Runningtime = "";
		PosterExists = false;
		BannerExists = false;
		ShowCase = false;
		Highlight = false;
	}
	
	public Event(JSONObject aEvent, A1_Application globalApp) {
		Code = Parsers.getStringValue(aEvent,"code", "");
		// The cleaned class name, with spaces instead of '+', is what gets checked against
		// globalApp.movieIds, so entries in that list must use spaces.
		EventClass = Parsers.getStringValue(aEvent,"eventClassName", "").replace("+", " "); //replace '+' with " "
		FeatureType = Parsers.getStringValue(aEvent,"featureType", "").replace("+", " ");
		if (Code.equals(globalApp.getCUSTOMEVENT())){
			Type = EnumEventType.Custom;
		}
		else {
			Type = EnumEventType.Movie;
			// With globalApp.eventCinema off, every non-custom event stays Movie, whatever its
			// class.
			if (globalApp.eventCinema && !globalApp.movieIds.contains(EventClass)){
				Type = EnumEventType.EventCinema;
			}
		}
		Title = Parsers.getStringValue(aEvent,"title", "");
		Rating = Parsers.getStringValue(aEvent,"rating", "");
		// Any title containing "3d" in any case is flagged, e.g. "Up 3D" or "3D Tour".
		Is3D = Title.toLowerCase(Locale.getDefault()).contains("3d");
		Runningtime = Parsers.getStringValue(aEvent,"runTime", "");
		
		ReleaseDate = Parsers.getStringValue(aEvent, "releaseDate", "");
		// An empty releaseDate is left empty. Any other value is parsed and reformatted through
		// A1_Utils, so its format depends on those helpers.
		if (!"".equals(ReleaseDate)){
			ReleaseDate = A1_Utils.DateToStr(A1_Utils.StrToTimeDate(ReleaseDate), false, globalApp);
		}
		
		PosterExists = Parsers.getBoolValue(aEvent,"posterExists", false);
		BannerExists = Parsers.getBoolValue(aEvent, "bannerExists", false);
		ShowCase = Parsers.getBoolValue(aEvent, "showCase", false);
		// Highlight is worked out only once, here, so a later change to
		// globalApp.highlightEventCode does not affect events already built.
		Highlight = Code.equals(globalApp.highlightEventCode);
	}
	
	@Override
	public String toString() {
		String outStr = Title;
		// Only changes the display text, e.g. "Up 3D" becomes "(3D) Up 3D". Title itself is not
		// altered.
		if (Is3D){ outStr = "(3D) " + Title; }
		return outStr;
	}
	
	public void makeComingSoon() {
		Type = EnumEventType.ComingSoon;
	}
		
	/**
	 * Returns a query-string fragment for a request URL. Only the ComingSoon type gives TRUE.
	 */
	public String comingSoonArg() {
		if(Type==EnumEventType.ComingSoon) {
			return "&cs=TRUE";
		}
		return "&cs=FALSE";
	}
	
	/**
	 * Picks three parallel tables by globalApp.certCode, and any code other than ie, nz, pt or uk
	 * falls back to the ES tables. The loop is bounded by certcodes, so certsites and certdesc
	 * must be at least as long and in the same order.
	 */
	public void getRatingInfo(A1_Application globalApp){
		String[] certsites, certcodes, certdesc;
		String certcode = globalApp.certCode;
		switch (certcode){
			case "ie":
				certsites = A1_Strings.certsitesIE;
				certcodes = A1_Strings.certcodesIE;
				certdesc = A1_Strings.certdescIE;
				break;				
			case "nz":
				certsites = A1_Strings.certsitesNZ;
				certcodes = A1_Strings.certcodesNZ;
				certdesc = A1_Strings.certdescNZ;
				break;		
			case "pt":
				certsites = A1_Strings.certsitesPT;
				certcodes = A1_Strings.certcodesPT;
				certdesc = A1_Strings.certdescPT;
				break;		
			case "uk":
				certsites = A1_Strings.certsitesUK;
				certcodes = A1_Strings.certcodesUK;
				certdesc = A1_Strings.certdescUK;
				break;										
			default:
				certsites = A1_Strings.certsitesES;
				certcodes = A1_Strings.certcodesES;
				certdesc = A1_Strings.certdescES;
				break;										
		}			
		for (int i = 0; i < certcodes.length; i++){
			// Rating is upper-cased before the compare, so the table codes must be upper case,
			// e.g. "pg" matches "PG". With no match, RatingUrl and RatingInfo keep their earlier
			// values, which start as "".
			if (certcodes[i].equals(Rating.toUpperCase(Locale.getDefault()))){
				RatingUrl = certsites[i];
				RatingInfo = certdesc[i];
				break;
			}
		}
	}

	/**
	 * Needs Dates filled by parseFullEvent first; before that it always finds nothing. The first
	 * date whose raw value equals chosenDate wins.
	 */
	public void makeFilteredDate(A1_Application globalApp){
		FilteredDate = null;
		for (PerfDate perfDate : Dates){
			if (perfDate.getDateRaw().equals(globalApp.chosenDate)){
				FilteredDate = perfDate;
				break;
			}
		}
		if (FilteredDate == null){
			// Clears the app-wide choice when this event has no performances on that date, so any
			// code that reads chosenDate afterwards sees no selection.
			globalApp.chosenDate = "";
		}
	}
	
	/**
	 * Calling this again replaces all detail fields and rebuilds Dates from scratch.
	 */
	public void parseFullEvent(JSONObject aEvent, A1_Application globalApp){
		RatingAdvice = Parsers.getStringValue(aEvent,"ratingAdvice", "");
		Genre = Parsers.getStringValue(aEvent, "genre", "");
		Distributor = A1_Utils.FormatInfolist(Parsers.getStringValue(aEvent, "distributor", ""));
		Director = A1_Utils.FormatInfolist(Parsers.getStringValue(aEvent, "director", ""));
		Producer = A1_Utils.FormatInfolist(Parsers.getStringValue(aEvent, "producer", ""));
		Writer = A1_Utils.FormatInfolist(Parsers.getStringValue(aEvent, "writer", ""));
		Cast = A1_Utils.FormatInfolist(Parsers.getStringValue(aEvent, "cast", ""));
		Trailer = Parsers.getStringValue(aEvent, "trailer", "");
		Synopsis = Parsers.getStringValue(aEvent, "synopsis", "");
		
		// Coming-soon events get no dates, so makeComingSoon must run before this to take effect.
		Dates.clear();
		if (Type != EnumEventType.ComingSoon){
			//date(s)
			JSONArray dates = Parsers.getNestedArray(aEvent, "dates", "date");
			if (dates != null){
				for (int i = 0; i < dates.length(); i++){
					JSONObject dateNode = dates.optJSONObject(i);
					// Entries in the array that are not JSON objects are skipped, not treated as
					// errors.
					if (dateNode == null){
						continue;
					}
					// Each date keeps a back reference to this event.
					PerfDate oDate = new PerfDate(this, dateNode, globalApp);
					Dates.add(oDate);						
				}			
			}
		}			
		// Set even when no dates were found or the dates array was missing.
		Populated = true;
	}
	
	public void PopulateForShowcase(View view, A1_Application globalApp){
		TextView oTitle = (TextView) view.findViewById(R.id.showcaseTitle);
		oTitle.setText(Title);
		int glyphRes = 0;
		switch (Type){
			case Movie:
				glyphRes = R.drawable.film_pri;
				break;
			case ComingSoon:
				glyphRes = R.drawable.comingsoon_pri;
				break;
			case EventCinema:
				glyphRes = R.drawable.live_pri;
				break;
			case Custom:
				glyphRes = R.drawable.custom_pri;
				break;		
		}
		ImageView oImg = (ImageView) view.findViewById(R.id.showcaseGlyph);
		oImg.setImageResource(glyphRes);
		final ImageView oBanner = (ImageView) view.findViewById(R.id.showcaseImage);
		
		// The banner URL is the configured base plus the event code plus ".jpg", e.g. code "HO123"
		// gives base + "HO123.jpg". Universal Image Loader fetches it and sets it into oBanner
		// asynchronously.
		String imgUrl = globalApp.getEVENTBANNERURL() + Code + ".jpg";
		ImageLoader.getInstance().displayImage(imgUrl, oBanner);
	}
	
	/***   G E T T E R S   ***/
	
	public String getCode(){
		return Code;
	}
	public EnumEventType getType(){
		return Type;
	}
	public String getEventClass(){
		return EventClass;
	}
	public String getFeatureType(){
		return FeatureType;
	}
	public String getTitle(){
		return Title;
	}
	public String getRating(){
		return Rating;
	}
	public Boolean getIs3D(){
		return Is3D;
	}
	public String getRunningtime(){
		return Runningtime;
	}
	public Boolean getPosterExists(){
		return PosterExists;
	}
	public Boolean getBannerExists(){
		return BannerExists;
	}
	public Boolean getShowCase(){
		return ShowCase;
	}
	public Boolean getHighlight(){
		return Highlight;
	}

	public void setIs3D(Boolean parIs3D){
		this.Is3D = parIs3D;
	}
	
	/**
	 * Returns the live list, not a copy, so a caller's changes also change this event's dates.
	 */
	public List<PerfDate> getDates(){
		return Dates;
	}
	
	/**
	 * Stays null until makeFilteredDate finds a matching date.
	 */
	public PerfDate getFilteredDate(){
		return FilteredDate;
	}
}
