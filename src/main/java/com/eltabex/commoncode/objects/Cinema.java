package com.eltabex.commoncode.objects;

import org.json.JSONObject;

/**
 * A cinema site read from one JSON object. Each field falls back to a default when its key is
 * absent.
 */
public class Cinema {

	private String	Code			= "" ;
	private String	Name			= "" ;
	private String	ShortName		= "" ;
	private String	Website			= "" ;
	private String	Telephone		= "" ;
	private String	Address1		= "" ;
	private String	Address2		= "" ;
	private String	Geolat			= "" ;
	private String	Geolon			= "" ;
	/**
	 * This field has no initializer, but the constructor always sets it, with false as the
	 * default.
	 */
	private Boolean	BookingEnabled	;
	private String	SiteAlert		= "" ;

	public Cinema(JSONObject cinema)  {

		// JSON keys are matched exactly, including the casing of "webSite", "shortName" and
		// "bookingEnabled".
		Code			= Parsers.getStringValue(cinema, "code" 			, "" ) ;
		Name			= Parsers.getStringValue(cinema, "name" 			, "" ) ;
		ShortName		= Parsers.getStringValue(cinema, "shortName"		, "" ) ;
		Website			= Parsers.getStringValue(cinema, "webSite" 			, "" ) ;
		Telephone		= Parsers.getStringValue(cinema, "telephone" 		, "" ) ;
		Address1		= Parsers.getStringValue(cinema, "address1" 		, "" ) ;
		Address2		= Parsers.getStringValue(cinema, "address2" 		, "" ) ;
		// Coordinates are kept as the strings received. An empty string means no location was
		// given.
		Geolat			= Parsers.getStringValue(cinema, "geolat" 			, "" ) ;
		Geolon			= Parsers.getStringValue(cinema, "geolon" 			, "" ) ;
		BookingEnabled	= Parsers.getBoolValue  (cinema, "bookingEnabled" 	, false ) ;
		SiteAlert		= Parsers.getStringValue(cinema, "siteAlert" 		, "" ) ;


	} // End of Cinema constructor method

	public String getCode() {

		return Code;
	} // End of getCode method

	public String getName() {

		return Name;
	} // End of getName method

	public String getShortName() {

		return ShortName;
	} // End of getShortName method

	public String getWebsite() {

		return Website;
	} // End of getWebsite method

	public String getTelephone() {

		return Telephone;
	} // End of getTelephone method

	public String getAddress1() {

		return Address1;
	} // End of getAddress1 method

	public String getAddress2() {

		return Address2;
	} // End of getAddress2 method

	public String getGeolat() {

		return Geolat;
	} // End of getGeolat method

	public String getGeolon() {

		return Geolon;
	} // End of getGeolon method

	public Boolean getBookingEnabled() {

		return BookingEnabled;
	} // End of getBookingEnabled method

	public String getSiteAlert() {

		return SiteAlert;
	} // End of getSiteAlert method



} // End of Cinema class
