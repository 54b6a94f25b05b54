/*
 * Holds the literal key strings, grouped by the node their section comments name, for the fields
 * of this app's JSON data. The text of each value, not the constant's name, is the key, and the
 * two often differ, so always check the value. Each value is distinct, so no two constants name
 * the same key. Because every field is a static final String set from a literal, Java copies the
 * value into each class that uses it when compiling, so a changed value only takes effect in
 * classes compiled again.
 */
package com.eltabex.commoncode;

public class A1_Json
{
  //site nodes
  public static final String CODE = "code";
  public static final String NAME = "name";
  public static final String SHORTNAME = "shortName";
  public static final String ADDRESS1 = "address1";
  public static final String ADDRESS2 = "address2";
  /**
   * The name is shortened but the key is "requireTelephone"; lookups go by the value.
   */
  public static final String REQTELE = "requireTelephone";
  public static final String TELEPHONE = "telephone";
  public static final String BOOKINGENABLED = "bookingEnabled";
  /**
   * These three keys share the "bookingFee" prefix, but an exact-match lookup of "bookingFee"
   * finds only BOOKINGFEE, not the cap or percentage keys.
   */
  public static final String BOOKINGFEECAP = "bookingFeeCap";
  public static final String BOOKINGFEEASPERC = "bookingFeeAsPerc";
  public static final String BOOKINGFEE = "bookingFee";

  public static final String GEOLAT = "geolat";
  public static final String GEOLON = "geolon";
  public static final String MOREINFOURL = "moreInfoUrl";
  public static final String MOREINFOTEXT = "moreInfoText";
  public static final String APPALERT = "appAlert";
  public static final String SITEALERT = "siteAlert";
  public static final String TERMSCONS = "termsAndCons";
  public static final String TERMSCOPY = "termsCopy";

  public static final String USEREDIRECT = "useRedirect";
  /**
   * The key is just "loyalty", while LOYCAP, LOYPNTS, LOYALTYNAME and the loyalty scheme keys
   * below use longer "loyalty..." strings.
   */
  public static final String REQLOYAL = "loyalty";
  public static final String LOYCAP = "loyaltyCap";
  public static final String NEVERAPPLYBOOKINGFEE = "neverApplyBookingFee";
  public static final String OMITBFFORLOYALTY = "omitBookingFeeForLoyalty";
  public static final String PREFERQR = "preferQR";

  /**
   * SPECIAL and SPECIALS differ by one trailing letter; the same singular/plural pairing recurs
   * with PERFORMANCE(S), DATE(S), TICKET(S), SITE(S) and SCHEMECODE(S), and picking the wrong one
   * names a different key.
   */
  public static final String SPECIAL = "special";
  public static final String SPECIALS = "specials";
  public static final String VISAPRE = "visaprefix";
  public static final String MCPRE = "mcprefix";
  /**
   * The value "mastroprefix" is spelled differently from MAESTALL's "maestroAllowed"; keep each
   * exactly as written, since a key is matched letter for letter.
   */
  public static final String MAESTPRE = "mastroprefix";
  public static final String LASERPRE = "laserprefix";
  public static final String AMEXPRE = "amexprefix";
  public static final String AMEXALL = "amexAllowed";
  public static final String MAESTALL = "maestroAllowed";
  public static final String LASERALL = "laserAllowed";

  public static final String EVENTS = "events";

  public static final String SITE = "site";

  public static final String FILTER = "filter";
  public static final String EVENTCLASSNAME = "eventClassName";


  //trailer node
  public static final String TRAILER = "trailer";
  public static final String IMAGE = "image";
  public static final String HANDLE = "handle";
  public static final String MOVIEIDS = "movieids";
  //movie nodes
  public static final String EVENTCINEMA = "eventCinema";
  public static final String EVENT = "event";
  public static final String TITLE = "title";
  public static final String RELEASEDATE = "releaseDate";
  public static final String DISTRIBUTOR = "distributor";
  public static final String PRODUCER = "producer";
  public static final String WRITER = "writer";
  public static final String DIRECTOR = "director";
  public static final String GENRE = "genre";
  public static final String RATING = "rating";
  public static final String MINSBEFORESTART = "minsBeforeStart";
  public static final String RUNTIME = "runTime";
  public static final String SYNOPSIS = "synopsis";
  public static final String RATINGADVICE = "ratingAdvice";
  public static final String CAST = "cast";
  public static final String WEBSITE = "webSite";


  //performance nodes
  public static final String EVENTHIGHLIGHT = "eventHighlight";
  public static final String PERFORMANCE = "performance";
  public static final String PERFORMANCES = "performances";
  public static final String DATE = "date";
  public static final String DATES = "dates";
  public static final String TIME = "time";
  public static final String ELTABEX = "eltaBex";
  public static final String SEATMAP = "seatMap";
  public static final String SEATQUANTITY = "seatQuantity";
  public static final String MYSEATS = "mySeats";
  public static final String SOLDOUT = "soldOut";
  public static final String IGNORELIST = "ignoreList";
  public static final String HALL = "hall";
  /**
   * Keep the value's spelling as shown; the key text must match it exactly.
   */
  public static final String ACCESIBLEHALLS = "accesibleHalls";
  public static final String SEATCODE = "seatCode";
  public static final String SEATDESCRIPTION = "seatDescription";
  public static final String SCREENPOSTOP = "screenPositionTop";
  public static final String TICKETS = "tickets";
  public static final String TICKET = "ticket";
  public static final String TICKETCODE = "ticketCode";
  public static final String ALTREF = "altRef";
  public static final String POINTS = "points";
  public static final String POINTSEARNED = "pointsEarned";

  /**
   * The key string includes the leading '@' character, which is part of what must match.
   */
  public static final String ATTRIBUTESNODE = "@attributes";

  public static final String RESERVED = "reserved";
  public static final String SUBTITLED = "subtitled";
  public static final String BARCODENUMBER = "barcodeNumber";
  public static final String THREEDEE = "threedee";
  /**
   * The key is "linksubtitled", a separate key from SUBTITLED's "subtitled" despite the constant
   * name.
   */
  public static final String USESUBTITLED = "linksubtitled";
  /**
   * "showCase" has a capital C while SORTSHOWCASE's "sortShowcase" does not; an exact comparison
   * treats such case differences as different keys.
   */
  public static final String SHOWCASE = "showCase";

  public static final String SITES = "sites";
  public static final String CUSTOMER = "customer";
  public static final String RESULTTEXT = "resultText";
  public static final String LOYPNTS = "loyaltyPoints";
  public static final String LOYALTYNAME = "loyaltyName";
  public static final String PRICECARD = "priceCard";
  public static final String PRICECARDDESC = "priceCardDescription";
  public static final String PRICECARDCODE = "priceCardCode";
  public static final String ALLOWPAYMENTLEAVE = "allowPaymentLeave";

  public static final String PERFORMANCETYPE = "performanceType";
  public static final String GIFTCARDS = "giftCards";
  public static final String MAXTICKETS = "maxTickets";

  //Loyalty
  public static final String SCHEMECARDLENGTH = "loyaltyNumberLength";
  public static final String SCHEMETICKETMAX = "loyaltyTicketMax";
  public static final String SCHEMECODES = "schemeCodes";
  public static final String SCHEMECODE = "schemeCode";

  //Plan
  public static final String PLAN = "plan";
  public static final String PLANCODE = "planCode";

  public static final String AUDIT = "audit";

  //Ticket message override
  public static final String TICKETMESSAGE = "ticketMessage";

  //Html stuff
  public static final String BANNEREXISTS = "bannerExists";
  public static final String POSTEREXISTS = "posterExists";

  //Showcase related
  public static final String SORTSHOWCASE = "sortShowcase";
  public static final String COMINGSOON = "comingSoon";

  //featuretypes showcase definition
  public static final String LINKEDFEATURETYPE = "linkedFeatureType";
  public static final String FEATURETYPE = "featureType";
  public static final String LINKEDPERFLIMIT = "linkedPerformanceLimit";

  public static final String PRIVACYPOLICY = "privacyPolicy";
  /**
   * The key "useAltRef" is separate from ALTREF's "altRef"; the constant name's spelling does not
   * carry over into the value.
   */
  public static final String USEALTFREF = "useAltRef";

  public static final String CURRENCYCODE = "currencyCode";
  public static final String COUNTRYCODE = "countryCode";

  public static final String DESCRIPTION = "description";
  public static final String PRICE = "price";
  public static final String VALUE = "value";

  //open tab printed barcodes
  public static final String USEBARCODES = "useBarcodes";

  /**
   * A third terms-related key beside TERMSCONS ("termsAndCons") and TERMSCOPY ("termsCopy"); all
   * three strings differ.
   */
  public static final String TERMSOVERRIDE = "termsOverride";

}
