/*
 * Holds the shared constants the app builds its other strings from: analytics labels and screen
 * paths, asset paths and text markers, per-country certificate tables, request fragments for the
 * booking service, stored-value keys, map URL templates, permission request codes and timeouts. No
 * method here changes a field. The three static methods each pick one of two fixed strings from a
 * Boolean. For each country, the certificate arrays work as parallel tables, where one index
 * selects a code, its information page and its description. Callers build request strings by
 * concatenation, so whether a constant has a leading ampersand or a trailing equals sign decides
 * where it can go.
 */
package com.eltabex.commoncode;

/**
 * Global constants for Admit One
 */
@SuppressWarnings("SameReturnValue")
public class A1_Strings {
	//* Analytics data
    public static String GOOGLEPREFIX(Boolean amazonBuild )	{ return amazonBuild ? "Amazon/" : "Android/"; }

	/**
	 * These are source labels for analytics. The ones that end in an underscore keep a separator
	 * before any text joined after them. from_main and from_cinemas have no trailing underscore,
	 * so they stand as complete labels.
	 */
	public static final String GOOGLEFROMMAIN = "from_main";
	public static final String GOOGLEFROMCOMINGSOON = "from_comingsoon_";
	public static final String GOOGLEFROMEVENT = "from_eventcinema_";
	public static final String GOOGLEFROMMOVIES = "from_movies_";
	public static final String GOOGLEFROMSPECIALS = "from_specials_";
	public static final String GOOGLEFROMSCH = "from_schedule_";
	public static final String GOOGLEFROMCINEMAS = "from_cinemas";

	public static final String GOOGLELOADPERF = "load_performance";
	public static final String GOOGLELOADEVENT = "load_event";
	public static final String GOOGLEOPENWEB = "open_web";
	public static final String GOOGLEPHONE = "phone_event";
	public static final String GOOGLEMAP = "map_event";
	/**
	 * open_, share_ and save_ end in an underscore like the source labels above, while the other
	 * event names are whole words.
	 */
	public static final String GOOGLEBOOKOPEN = "open_";
	public static final String GOOGLEBOOKSHARE = "share_";
	public static final String GOOGLEBOOKSAVE = "save_";
	public static final String GOOGLETOADMITONE = "to_eltabex";

	public static final String GOOGLEBOOKINGCOMPLETE = "booking_complete";
	public static final String GOOGLEBOOKING = "booking_list";
	public static final String GOOGLECINEMA = "cinema_list";

	/**
	 * Every screen path starts with a slash, which sets these apart from the bare event and source
	 * labels above.
	 */
	public static final String GOOGLENOWSHOWING = "/NowShowing";
	public static final String GOOGLEBOOKINGS = "/BookingsList";
	public static final String GOOGLECINEMAS = "/CinemasList";
	public static final String GOOGLESETTINGS = "/Settings";
	public static final String GOOGLELOYALTY = "/LoyaltyCard";
	public static final String GOOGLESPECIALS = "/SpecialsList";
	public static final String GOOGLEMOVIES = "/MoviesList";
	public static final String GOOGLEEVENTCINEMA = "/EventCinemaList";
	public static final String GOOGLECOMINGSOON = "/ComingSoonList";

	//* GUI
	public static final String TEXTMIMETYPE = "text/plain";
	/**
	 * This is a lowercase charset name. Java matches charset names without regard to case, so it
	 * resolves to the same charset as UTF-8.
	 */
	public static final String TEXTENCODING = "utf-8";
	/**
	 * Font paths are relative and have no leading slash, which is the form Android's asset lookup
	 * takes.
	 */
	public static final String FONTADMITONE = "fonts/eltabex.ttf";
	public static final String FONTLIGHT = "fonts/light.ttf";
	public static final String FONTSREG = "fonts/reg.ttf";
	/**
	 * Each marker is wrapped in # on both sides, so a text search for it is unlikely to match
	 * ordinary wording. New markers should keep the same form.
	 */
	public static final String HOMEREPLACE = "#WEBHOME#";
	public static final String MAXSTRING = "#MAX#";
	public static final String LOYALTYCARDSTRING = "#LOYALTYCARD#";
	public static final String LOYALTYLENGTHSTRING = "#LOYALTYLENGTH#";
	public static final String BOOKINGFEESTR = "#BOOKINGFEESTR#";
	/**
	 * The URL ends with v=, so a video id must be appended directly with no separator.
	 */
	public static final String YOUTUBEURL = "http://m.youtube.com/watch?v=";
	/**
	 * Each seat marker is one character and all five differ, so a single character is enough to
	 * tell the seat kinds apart.
	 */
	public static final String STANDARDSEAT = ";";
	public static final String WHEELCHAIRSEAT = "@";
	public static final String SOFASEATLEFT = "<";
	public static final String SOFASEATMIDDLE = "=";
	public static final String SOFASEATRIGHT = ">";
	public static final String THREEDEEMARKER = "3d";
    /**
     * Both extensions include the leading dot, so they can be appended straight to a base name.
     */
    public static final String JPEG_EXT = ".jpg";
    public static final String PNG_EXT = ".png";
    public static final String CERTPREFIX = "cert_";
    /**
     * This matches the resource type name that Android's Resources.getIdentifier expects for
     * drawable resources.
     */
    public static final String DRAWABLE = "drawable";

	public static final String ADMITONEURL = "http://www.admit-one.eu";

	//* Certificates
    public static String[] certcodesIE = { "G", "PG", "12A", "15A", "16", "18", "TBC", "LIVE", "CLUB" };
    public static String[] certcodesUK = { "U", "PG", "12A", "15", "18", "TBC", "LIVE" };
    public static String[] certcodesES = { "A", "7", "AI", "7I", "12", "16", "18", "X", "ND" };
    public static String[] certcodesPT = { "T", "M3", "M4", "M6", "M12", "M14", "M16", "M18", "M18P", "TQ", "T3Q", "T4Q", "T6Q", "T12Q", "T14Q", "T16Q", "T18Q", "ND" };
    public static String[] certcodesNZ = { "G", "PG", "M", "R13", "R15", "R16", "R18", "RP13", "RP16", "R", "TBC", "LIVE" };

	/**
	 * The certificate tables are parallel by index. For each country, the code, site and
	 * description arrays have the same length, and index i in one matches index i in the others.
	 * For example, 12A is index 2 in certcodesIE, so certsitesIE[2] and certdescIE[2] hold its
	 * page and its description. An empty string marks a code with no page, as for CLUB at the last
	 * index. Adding or removing a code means changing all three arrays at the same position.
	 */
	public static String[] certsitesIE = { 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/gguidelines?OpenDocument&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/pgguidelines?OpenDocument&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/12pgguidelines?OpenDocument&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/15pgguidelines?OpenDocument&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/16guidelines?OpenDocument&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/18guidelines?OpenDocument&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/upcomingfilms?opendocument&upcoming=yes&type=graphic", 
		"http://www.ifco.ie/website/ifco/ifcoweb.nsf/web/upcomingfilms?opendocument&upcoming=yes&type=graphic", "" };
	/**
	 * There are seven entries, one for each UK code. TBC and LIVE share the same page at indexes 5
	 * and 6.
	 */
	public static String[] certsitesUK = {
		"http://bbfc.co.uk/what-classification/u",
		"http://bbfc.co.uk/what-classification/pg",
		"http://bbfc.co.uk/what-classification/12a-and-12",
		"http://bbfc.co.uk/what-classification/15",
		"http://bbfc.co.uk/what-classification/18",
		"http://bbfc.co.uk/releases/latest-decisions",
		"http://bbfc.co.uk/releases/latest-decisions" };
	/**
	 * The first eight entries share one page. ND, at index 8, gets an empty string.
	 */
	public static String[] certsitesES = {
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", 
		"http://www.mecd.gob.es/cultura-mecd/areas-cultura/cine/conceptos-cine-y-audiovisual/calificacion-de-peliculas.html", "" };
	/**
	 * All eighteen entries are empty, one for each Portuguese code, so the table stays aligned
	 * with certcodesPT and certdescPT even though no code has a page.
	 */
	public static String[] certsitesPT = {
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
	/**
	 * There are twelve entries. TBC and LIVE, at indexes 10 and 11, are empty. The trailing comma
	 * before the closing brace adds no element.
	 */
	public static String[] certsitesNZ = {
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"http://www.classificationoffice.govt.nz/search-for-a-classification/new-zealands-classification-labels.html",
			"",
			"",	};

	/**
	 * Each description starts with its code's display form, which can differ from the code itself.
	 * For example, the code AI shows as Ai in certdescES, and M3 shows as M/3 in certdescPT.
	 */
	public static String[] certdescIE = {
		"General - Should be suitable for children of a school going age.", 
		"Parental Guidance – Will be suitable for children aged eight and over", 
		"12A - Has been deemed appropriate for viewers of twelve and over", 
		"15A - Has been deemed appropriate for viewers of fifteen and over", 
		"16 - Suitable for persons of sixteen or over", 
		"18 - Suitable for persons of eighteen or over", 
		"TBC - Certification To Be Confirmed, or is not applicable", 
		"LIVE - Event performed live, certification has not been given, or is not applicable", 
		"CLUB - All Club films are 18+" };
	/**
	 * Two descriptions share one source line here, but the array still has seven elements,
	 * matching certcodesUK index for index.
	 */
	public static String[] certdescUK = {
		"U Universal – Suitable for all", 
		"PG Parental Guidance – Some scenes may be unsuitable for younger children.", 
		"12A – Suitable for 12 years and over",	"15 – Suitable only for 15 years and over",	
		"18 – Suitable only for adults",
		"TBC - Certification To Be Confirmed, or is not applicable", 
		"LIVE - Event performed live, certification has not been given, or is not applicable" };
	public static String[] certdescES = {
		"A - Apta para todos los públicos", 
		"7 - No recomendada para menores de siete años", 
		"Ai - Apta para todos los públicos y especialmente recomendada para la infancia",
		"7i - No recomendada para menores de siete años y especialmente recomendada para la infancia", 
		"12 - No recomendada para menores de doce años", 
		"16 - No recomendada para menores de dieciséis años", 
		"18 - No recomendada para menores de dieciocho años",
		"X - Película X prohibido el acceso a menores de dieciocho años", "N/D - No disponible" };
	/**
	 * The quality variants sit at indexes 9 to 16, in the same order as TQ to T18Q in certcodesPT.
	 * N/D comes last, at index 17, matching ND.
	 */
	public static String[] certdescPT = {
			"T - Para todos os públicos",
			"M/3 - Maiores de 3 anos", 
			"M/4 - Maiores de 4 anos", 
			"M/6 - Maiores de 6 anos", 
			"M/12 - Maiores de 12 anos", 
			"M/14 - Maiores de 14 anos", 
			"M/16 - Maiores de 16 anos", 
			"M/18 - Maiores de 18 anos", 
			"M/18P - Maiores de 18 anos - Pornográfico", 
			"T Q - Para todos os públicos QUALIDADE",
			"M/3 Q - Maiores de 3 anos QUALIDADE", 
			"M/4 Q - Maiores de 4 anos QUALIDADE", 
			"M/6 Q - Maiores de 6 anos QUALIDADE", 
			"M/12 Q - Maiores de 12 anos QUALIDADE", 
			"M/14 Q - Maiores de 14 anos QUALIDADE", 
			"M/16 Q - Maiores de 16 anos QUALIDADE", 
			"M/18 Q - Maiores de 18 anos QUALIDADE", 
			"N/D - Não Disponível" };
	public static String[] certdescNZ = {
			"G - Suitable for general audiences",
			"PG - Parental guidance recommended for younger viewers",
			"M - Suitable for (but not restricted to) mature audiences 16 years and up.",
			"R13 - Restricted to persons 13 years of age and over",
			"R15 - Restricted to persons 15 years of age and over",
			"R16 - Restricted to persons 16 years of age and over",
			"R18 - Restricted to persons 18 years of age and over",
			"RP13 - Restricted to persons 13 years of age and over, unless accompanied by an adult 18 years or over",
			"RP16 - Restricted to persons 16 years of age and over, unless accompanied by an adult 18 years or over",
			"R - Restricted to a particular class of persons, or for particular purposes, or both, specified by the Office of Film and Literature Classification",
			"TBC - Certification To Be Confirmed, or is not applicable",
			"LIVE - Event performed live, certification has not been given, or is not applicable"} ;

	//* Locale codes available
	public static final String COUNTRYIE = "ie";
	/**
	 * Country codes are lowercase two-letter strings, and the UK one is uk. Only ie, uk, es, pt
	 * and nz have certificate tables above. ca has none in this class.
	 */
	public static final String COUNTRYUK = "uk";
	public static final String COUNTRYES = "es";
	public static final String COUNTRYCA = "ca";
    public static final String COUNTRYNZ = "nz";
    public static final String COUNTRYPT = "pt";

	//* Request argument prefixes
	public static final String ARGS_VERSION = "&v=3";
	/**
	 * ARGS_PLATFORM, ARGS_NOFEE and GOOGLEPREFIX at the top all take a boxed Boolean and unbox it.
	 * Passing null therefore throws a NullPointerException instead of choosing a branch. Like
	 * ARGS_VERSION, the two ARGS methods return text that already begins with an ampersand, so it
	 * is appended after other arguments.
	 */
	public static String ARGS_PLATFORM(Boolean amazonBuild) { return amazonBuild ? "&platform=4" : "&platform=2"; }
    /**
     * true gives &nofee=1 and false gives &nofee=0. Any other value is not possible because of the
     * two-way choice.
     */
    public static String ARGS_NOFEE(Boolean noFee) { return noFee ? "&nofee=1" : "&nofee=0"; }

	/**
	 * These prefixes end in an equals sign and have no leading ampersand, so the caller adds the
	 * value and any separator. The two cs flags below are different: they carry their own
	 * ampersand and value.
	 */
	public static final String ARGS_SITE = "s=";
	public static final String ARGS_CIRCUIT = "c=";
	public static final String ARGS_PERFORMANCE = "p=";
	public static final String ARGS_EVENT = "e=";
	public static final String ARGS_START = "st=";
	public static final String ARGS_COMINGSOONTRUE = "&cs=TRUE";
	public static final String ARGS_COMINGSOONFALSE = "&cs=FALSE";

	public static final String ARGS_HANDLE = "hdl=";
	/**
	 * This has the same text as ARGS_START, st=, so both names produce one and the same parameter
	 * key.
	 */
	public static final String ARGS_SEATTYPE = "st=";
	public static final String ARGS_SEATS = "seats=";
	public static final String ARGS_QTY = "q=";
	public static final String ARGS_AUTHCODE = "authcode=";
	public static final String ARGS_PAY = "pay=";
	public static final String ARGS_PAYREF = "payref=";
	public static final String ARGS_TOTAL = "tot=";
	public static final String ARGS_FEE = "fee=";
	public static final String ARGS_TICKETS = "tix=";

	public static final String ARGS_NAME = "name=";
	public static final String ARGS_TELEPHONE = "tel=";
	public static final String ARGS_TELEPHONELONG = "telephone=";
	public static final String ARGS_EMAIL = "email=";
	public static final String ARGS_LOYALTY = "loy=";
	public static final String ARGS_EXPIRY = "ex=";
	public static final String ARGS_CVV = "cvv=";
	public static final String ARGS_CARDNO = "cc=";
	public static final String ARGS_CARDNAME = "ct=";
	public static final String ARGS_ISSUE = "iss=";
	public static final String ARGS_SEATPLAN = "pln=";

	//* Keys
	public static final String KEY_PREFS = "Prefs";

	/**
	 * Key strings must stay distinct from one another, because two keys with the same text would
	 * read and write one stored value. Every KEY_ constant here has its own text.
	 */
	public static final String KEY_SCHEDULECACHE = "scheduleCache";
	public static final String KEY_CINEMACACHE = "cinemaCache";

	public static final String KEY_USEREDIRECT = "useRedirect";
	public static final String KEY_USEALTREF = "useAltRef";

    public static final String KEY_CACHEDATE = "cacheDate";

	public static final String KEY_CURRENTSITE = "currentSite";
	public static final String KEY_CURRENTSITENAME = "currentSiteName";
	public static final String KEY_CURRENTSITESHORTNAME = "currentSiteShortName";
	public static final String KEY_CURRENTSITEWEB = "currentSiteWeb";
	public static final String KEY_SETTINGNAME = "settingName";
	public static final String KEY_SETTINGEMAIL = "settingEmail";
	public static final String KEY_SETTINGTELEPHONE = "settingTelephone";
	public static final String KEY_SETTINGLOYALTY = "settingLoyalty";
	public static final String KEY_USEBARCODES = "useBarcodes";
	public static final String KEY_BOOKINGS = "bookings";

	public static final String KEY_EVENTCINEMA = "showEventCinema";
	public static final String KEY_UNITCURRENCYDELIM = "unitCurrencyDelim";
	public static final String KEY_UNITCURRENCY = "unitCurrency";
	public static final String KEY_UNITTIMESEPERATOR = "unitTimeSeperator";

	public static final String KEY_ALLOWLEAVEPAYMENT = "allowLeavePayment";
	public static final String KEY_SORTSHOWCASE = "sortShowcase";

	public static final String KEY_NOANALYTICS = "noAnalytics";

	public static final String KEY_LOYALTY = "loyalty";

	public static final String KEY_LOYALTYVALUE = "loyaltyValue";
	public static final String KEY_LOYALTYCODE = "loyaltyCode";
	public static final String KEY_LOYALTYNAME = "loyaltyName";
	public static final String KEY_LOYALTYTICKETS = "loyaltyTickets";
	public static final String KEY_LOYALTYBALANCE = "loyaltyBalance";
	public static final String KEY_LOYALTYLENGTH = "loyaltyLength";
	public static final String KEY_LOYALTYUPDATED = "loyaltyUpdated";
	public static final String KEY_LOYALTYBARCODE = "loyaltyBarcode";

	public static final String KEY_PREFERQR = "preferQR";

	//* Legacy Key strings
	public static final String LEGKEY_CINEMACODE = "chosencinemacode";
	public static final String LEGKEY_CINEMAWEB = "chosencinemaweb";
	public static final String LEGKEY_CINEMANAME = "chosencinemaname";
	/**
	 * The legacy keys differ from the current ones mostly by case, as settingtelephone does from
	 * settingTelephone. String keys compare with case, so each pair names two separate entries.
	 */
	public static final String LEGKEY_TELEPHONE = "settingtelephone";
	public static final String LEGKEY_EMAILADDRESS = "settingemail";
	public static final String LEGKEY_LOYALTY = "settingloyalty";
	public static final String LEGKEY_CARDNAME = "settingname";
	public static final String LEGKEY_USEBARCODES = "usebarcodes";
    public static final String LEGKEY_EVENTCINEMA = "eventcinema";
    /**
     * Unlike the other legacy keys, this one has exactly the same text as KEY_PREFERQR, so both
     * names refer to one entry.
     */
    public static final String LEGKEY_PREFERQR = "preferQR";
    public static final String LEGKEY_USELOYALTY = "useloyalty";
    public static final String LEGKEY_SAVEDBOOKINGS = "savedbookings";
	public static final String LEGKEY_HASMIGRATED = "hasMigrated";
    public static final String LEGKEY_GOOGLEOPTOUT = "googleOptOut";

	//* Barcode and map constants
	public static final String LOYBARCODEPREFIX = "9L";
	public static final String LOYBARCODEPOST = "0000";
	/**
	 * This is a String.format template with five %s slots: two for the start coordinates, two for
	 * the destination coordinates, and one for a label shown in parentheses after the destination.
	 * Passing fewer than five arguments throws a MissingFormatArgumentException.
	 */
	public static final String MAPSURI = "https://maps.google.com/maps?f=d&saddr=%s,%s&daddr=%s,%s(%s)";
	/**
	 * This template has only two slots, for a single coordinate pair, and has no start address at
	 * all.
	 */
	public static final String MAPSURLNOGPS = "https://maps.google.com?q=%s,%s";
	public static final String LOYALTYDFT = "Loyalty Card";

	//* Loyalty and Booking realtime requests
	public static final String REQUEST_LOYALTY = "f=getLoyaltyInfo&JSON=true&args=";
	/**
	 * Every request string names a function, asks for JSON and ends with args=, so the argument
	 * list is appended directly after it.
	 */
	public static final String REQUEST_EVENT = "f=eventInfo&JSON=true&args=";
	public static final String REQUEST_CIRCUIT = "f=circuitInfo&JSON=true&args=";
	public static final String REQUEST_SCHEDULE = "f=schedule&JSON=true&args=";
	public static final String REQUEST_PERFORMANCE = "f=performanceInfo&JSON=true&args=";
	public static final String REQUEST_SEATPLAN = "f=seatPlanLayout&JSON=true&args=";
	public static final String REQUEST_RESERVE = "f=reserveSeats&JSON=true&args=";
	public static final String REQUEST_POST = "f=postOrder&JSON=true&args=";
	public static final String REQUEST_CHECK = "f=checkStatus&JSON=true&args=";
	public static final String REQUEST_SWAP = "f=swapSeats&JSON=true&args=";
	public static final String REQUEST_RELEASE = "f=release&JSON=true&args=";

	/**
	 * Card type names are uppercase. A comparison with other text has to match case unless the
	 * caller ignores it.
	 */
	public static final String CARDVISA = "VISA";
	public static final String CARDMASTERCARD = "MASTERCARD";
	public static final String CARDMAESTRO = "MAESTRO";
	public static final String CARDLASER = "LASER";
	public static final String CARDAMEX = "AMEX";

	/**
	 * Request code for getting fine location with GPS
	 */
	public static final int FINE_LOCATION_REQUEST_CODE = 18;
    /**
     * The four request codes all differ, so a result callback can tell which request it is
     * answering by comparing the code. All four are small non-negative values.
     */
    public static final int WRITE_CONTECTS_REQUEST_CODE = 456;
    public static final int WRITE_CALENDAR_REQUEST_CODE = 789;
	public static final int EXTERNAL_STORAGE_REQUEST_CODE = 123;
	
	//* Redirect pages
	public static final String REDIRECTSUCCESSPAGE = "mobilesuccess.php"; 
	/**
	 * Both redirect pages are bare file names with no host or path.
	 */
	public static final String REDIRECTERRORPAGE = "mobilefail.php";
	
	//* Timeouts
	public static final int THIRTYMINSINSECS = 30 * 60;	// In seconds
	/**
	 * 30 * 1000 = 30000 milliseconds. The constant above is 30 * 60 = 1800 seconds. One is in
	 * milliseconds and the other in seconds, so using the wrong one is off by a factor of 1000.
	 */
	public static final int THIRTYSECSINMILLIS = 30 * 1000; // In milliseconds
	/**
	 * 60 * 60 * 24 * 7 = 604800 seconds. Converted to milliseconds as an int it becomes 604800000,
	 * which is still below the int maximum of 2147483647.
	 */
	public static final int SEVENDAYSINSECS = 60 * 60 * 24 * 7; // In seconds
	
	/**
	 * These match what Boolean.toString returns, so Boolean.parseBoolean reads them back.
	 * parseBoolean ignores case and returns false for any other text, including null.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

}
