/*
 * Static helpers shared across the app: converting strings, numbers, dates and prices; building
 * URLs and a DES-encrypted query argument; a blocking HTTPS text fetch; setting up the navigation
 * bar, top bar, dialogs and barcodes; analytics hits; and runtime permission checks. Several
 * helpers read site, format and currency settings from the A1_Application passed in, so their
 * output follows the current site. Each date helper builds its own SimpleDateFormat per call, so
 * no formatter is shared between threads. Most failures are swallowed and replaced by a fallback
 * such as "", null, a default or the current time, which callers must check for.
 */
package com.eltabex.commoncode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.sun.mail.util.BASE64EncoderStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

public class A1_Utils {
    /**
     * Uses the app's date-time pattern when hasTime is true and its date-only pattern otherwise,
     * in the device locale.
     */
    public static String DateToStr(Date date, Boolean hasTime, A1_Application globalApp) {
        String format;
        if (hasTime)
            format = globalApp.getUNITDATETIMEFORMAT();
        else
            format = globalApp.getUNITDATEFORMAT();

        final SimpleDateFormat sdfDate = new SimpleDateFormat(format, Locale.getDefault());
        return sdfDate.format(date);
    }

    /**
     * Returns the parsed value, or defualt when aString is not a valid integer. A null string also
     * gives defualt, because Integer.parseInt reports it as a NumberFormatException. Example: "42"
     * gives 42, while "4.2" gives defualt.
     */
    public static Integer StrToInt(String aString, Integer defualt) {
        try {
            defualt = Integer.parseInt(aString);
        } catch (NumberFormatException e) {

        }

        return defualt;
    }

    /**
     * Same fallback rule as StrToInt: "3.5" gives 3.5 and "abc" gives defualt.
     */
    public static Double StrToDouble(String aString, Double defualt) {
        try {
            defualt = Double.parseDouble(aString);
        } catch (NumberFormatException e) {

        }

        return defualt;
    }

    /**
     * 24-hour clock with no leading zero on the hour, so a morning time prints as "9:05" and an
     * evening one as "21:05".
     */
    public static String DateToTimeStr(Date date) {
        final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        return timeFormat.format(date.getTime());
    }

    /**
     * Parses an eight-digit year-month-day string to local midnight. On failure it logs and
     * returns the current moment, so a bad string cannot be told apart from now.
     */
    public static Date StrToTimeDate(String dateTime) {
        Date parsed;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            parsed = formatter.parse(dateTime);

        } catch (ParseException e) {
            System.out.println("StrToDate error: " + e.getMessage());
            parsed = new Date();
        }
        return parsed;
    }

    /**
     * Same as StrToTimeDate, but the fourteen-digit pattern runs down to seconds; failure also
     * returns now.
     */
    public static Date PerformanceStrToTimeDate(String dateTime) {
        Date parsed;
        try {
            DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            parsed = formatter.parse(dateTime);

        } catch (ParseException e) {
            System.out.println("Performance StrToDate error: " + e.getMessage());
            parsed = new Date();
        }
        return parsed;
    }

    /**
     * True only for one or more ASCII digits; an empty string, signs, spaces and decimal points
     * all give false.
     */
    public static Boolean IsOnlyNumeric(String str) {
        return str.matches("[0-9]+");
    }

    /**
     * Null or empty input is rejected before the platform email pattern is tried.
     */
    public static Boolean IsValidEmail(CharSequence strIn) {
        if (TextUtils.isEmpty(strIn)) {
                return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(strIn).matches();
        }
    }

    /**
     * Turns a semicolon- or comma-separated list into one item per line. Trace: "Dolby; 3D , IMAX"
     * becomes "Dolby, 3D , IMAX", then "Dolby, 3D, IMAX", then "Dolby,3D,IMAX", and finally three
     * lines. Only one space on each side of a separator is removed, and an empty string is
     * returned unchanged.
     */
    public static String FormatInfolist(String aStr) {

        String newStr = aStr;

        if (!newStr.equals("")) {

            newStr = newStr.trim();

            newStr = newStr.replace(';', ',');
            newStr = newStr.replace(" ,", ",");
            newStr = newStr.replace(", ", ",");
            newStr = newStr.replace(",", "\n");


        }
        return newStr;
    }

    /**
     * Formats an amount held in minor units: the last two digits become the fraction and the rest
     * the whole part.
     */
    public static String priceToCurrency(int price, A1_Application globalApp) {
        String outstr = "";

        // Zero and negative amounts both print as currency symbol, 0, delimiter, 00.
        if (price <= 0) {
            outstr = globalApp.getUnitCurrency() + "0" + globalApp.getUnitCurrencyDelim() + "00";
        } else {
            String priceStr = Integer.toString(price);
            String pound = "0";
            String pennies = "0";
            // With symbol S and delimiter ".", 5 gives "S0.05", 42 gives "S0.42" and 1234 gives
            // "S12.34".
            switch (priceStr.length()) {
                case 1:
                    pennies = "0" + priceStr;
                    break;
                case 2:
                    pennies = priceStr;
                    break;

                default:
                    pound = priceStr.substring(0, (priceStr.length() - 2));
                    pennies = priceStr.substring((priceStr.length() - 2));
            }


            outstr = globalApp.getUnitCurrency() + pound + globalApp.getUnitCurrencyDelim() + pennies;
        }

        return outstr;
    }

    /**
     * The fragment starts with "&", so it must be appended to a URL that already has a query. The
     * timestamp changes every second, so requests a second or more apart get distinct URLs.
     */
    public static String GetNoCacheString() {
        String output;
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        Date now = new Date();
        output = "&nocache=" + sdfDate.format(now);


        return output;
    }

    /**
     * Encrypts args with a DES key built from desKey, then Base64-encodes and percent-encodes the
     * result. Any key or algorithm failure is logged and "" is returned.
     */
    @SuppressLint("TrulyRandom")
    public static String GetDesArgs(String args, String desKey) {
        String output = "";
        try {

            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            // DESKeySpec takes the first eight bytes of desKey in the platform default encoding.
            // It throws InvalidKeyException when there are fewer, which ends in the "" result.
            KeySpec spec = new DESKeySpec(desKey.getBytes());
            SecretKey generatedKey = factory.generateSecret(spec);
            SecretKey key;

            key = new SecretKeySpec(generatedKey.getEncoded(), "DES");
            Cipher ecipher;

            ecipher = Cipher.getInstance("DES");

            ecipher.init(Cipher.ENCRYPT_MODE, key);

            output = A1_Utils.encrypt(args, ecipher);
            // Percent-encoding turns Base64 characters such as "+", "/" and "=" into escapes that
            // survive inside a query string.
            output = Uri.encode(output);


        } catch (NoSuchAlgorithmException e) {
            System.out.println("No Such Algorithm:" + e.getMessage());

        } catch (NoSuchPaddingException e) {
            System.out.println("No Such Padding:" + e.getMessage());

        } catch (InvalidKeyException e) {
            System.out.println("Invalid Key:" + e.getMessage());

        } catch (InvalidKeySpecException e) {
            System.out.println("Invalid Key Spec:" + e.getMessage());
        }
        return output;
    }

    /**
     * Encrypts the UTF-8 bytes of str with the caller's already-initialised cipher and returns
     * them as Base64 text. Any failure is printed and null is returned.
     */
    public static String encrypt(String str, Cipher aCipher) {

        String output = null;

        try {
            // Encode the string into bytes using utf-8
            byte[] utf8 = str.getBytes("UTF8");

            // Encrypt
            byte[] enc = aCipher.doFinal(utf8);

            // Encode bytes to base64 to get a string
            enc = BASE64EncoderStream.encode(enc);

            output = new String(enc);


        } catch (Exception e) {
            e.printStackTrace();
        }


        return output;
    }

    /**
     * Blocking GET of url over HTTPS through A1_TLSSocketFactory; timeout, in milliseconds, bounds
     * both the connect and each read. Android refuses network calls like this on the main thread.
     */
    public static String getJsonFromUrl(String url, int timeout) {
        String output = "";
        try {
            URL newUrl = new URL(url);
            HttpsURLConnection connection = (HttpsURLConnection) newUrl.openConnection();
            A1_TLSSocketFactory socketFactory = new A1_TLSSocketFactory();
            connection.setSSLSocketFactory(socketFactory);
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);

            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                // readLine strips line terminators and lines are joined directly, so a multi-line
                // body comes back as a single line.
                output += inputLine;
            }
        } catch (MalformedURLException e) {
            // Every failure discards any partly read text and returns "", so an empty result means
            // either an empty body or an error.
            output = "";
            e.printStackTrace();
        } catch (IOException e) {
            output = "";
            e.printStackTrace();
        } catch (KeyManagementException e) {
            output = "";
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            output = "";
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Converts dp to pixels at the device density, rounded: 16 at density 2.0 gives 32.
     */
    public static int getDp(int size, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics()));
    }

    /**
     * Shows exactly one of navImage and navText. With no short site name, or in single-site mode,
     * the generic logo is shown. Otherwise a drawable named after the lowercased current site is
     * looked up, and if it is missing the short name is shown as text.
     */
    public static void SetNavBar(ImageView navImage, TextView navText, A1_Application globalApp, Context context) {
        if (globalApp.getCurrentSiteShortName().equals("") || globalApp.getSINGLESITE()) {
            navText.setVisibility(View.GONE);
            navImage.setVisibility(View.VISIBLE);
            navImage.setImageResource(R.drawable.name);
        } else {
            final int logoResId = context.getResources().getIdentifier("drawable/" + globalApp.getCurrentSite().toLowerCase(Locale.getDefault()), null, context.getPackageName());
            // getIdentifier returns 0 when no drawable of that name exists.
            if (logoResId != 0) {
                navText.setVisibility(View.GONE);
                navImage.setVisibility(View.VISIBLE);
                navImage.setImageResource(logoResId);
            } else {
                navImage.setVisibility(View.GONE);
                navText.setVisibility(View.VISIBLE);
                navText.setText(globalApp.getCurrentSiteShortName());
            }
        }
    }

    /**
     * No active network gives null and counts as offline; connected means the link is up, not that
     * any server answers.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * buttons is a layout resource id inflated as the custom view, so the caller wires up its
     * clicks. An empty message leaves the message area out, and the dialog is created but not
     * shown.
     */
    public static AlertDialog GetMessageBox(String title, String message, int buttons, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (!message.equals("")) {
            builder.setMessage(message);
        }
        View myView = View.inflate(context, buttons, null);
        builder.setView(myView);
        return builder.create();
    }

    /**
     * Same as the overload above, plus control over whether the user can cancel the dialog.
     */
    public static AlertDialog GetMessageBox(String title, String message, int buttons, Context context, Boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        if (!message.equals("")) {
            builder.setMessage(message);
        }
        builder.setCancelable(cancelable);
        View myView = View.inflate(context, buttons, null);
        builder.setView(myView);
        return builder.create();
    }

    /**
     * Day of month without a leading zero, a newline, then the short month name in the device
     * locale, such as "7\nMar" in English.
     */
    public static String getCurrentDateForMain() {
        String output = "";
        SimpleDateFormat sdfDate = new SimpleDateFormat("d", Locale.getDefault());
        Date now = new Date();
        output = sdfDate.format(now) + "\n";
        SimpleDateFormat sdfDate1 = new SimpleDateFormat("MMM", Locale.getDefault());
        output += sdfDate1.format(now);
        return output;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
     */
    public static int BoolToVisibility(Boolean isVisible) {
        return isVisible ? View.VISIBLE : View.GONE;
    }

    /**
     * Does nothing when analytics are off. Otherwise the screen name joins a build-dependent
     * prefix, the current site and screenName with no separators, and it stays set on the tracker
     * for later hits.
     */
    public static void SendAnalyticsScreen(String screenName, A1_Application globalApp, Context context) {
        if (!globalApp.getNoAnalytics()) {
            Tracker gTracker = globalApp.getTracker(context);
            gTracker.setScreenName(A1_Strings.GOOGLEPREFIX(globalApp.getAMAZONBUILD()) + globalApp.getCurrentSite() + screenName);
            gTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Category uses the same prefix and site as screen names, so events group per site; action and
     * label come from the caller.
     */
    public static void SendAnalyticsEvent(String aAction, String aLabel, A1_Application globalApp, Context context) {
        if (!globalApp.getNoAnalytics()) {
            Tracker gTracker = globalApp.getTracker(context);
            // Build and send an Event.
            gTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(A1_Strings.GOOGLEPREFIX(globalApp.getAMAZONBUILD()) + globalApp.getCurrentSite())
                            .setAction(aAction)
                            .setLabel(aLabel)
                            .build()

            );
        }

    }

    public static String CheckUrl(String aUrl, String replaceUrl, Boolean toLower) {
        String newUrl = aUrl;

        if (!newUrl.equals("")) {
            if (newUrl.contains("#WEBHOME#")) {
                newUrl = newUrl.replace("#WEBHOME#", replaceUrl);
            }

            // Anything beginning with "http", "https" included, is left without a new prefix.
            if (!newUrl.startsWith("http")) {
                newUrl = "http://" + newUrl;
            }

            // Lowercasing covers the whole URL, path and query included.
            if (toLower)
                newUrl = newUrl.toLowerCase(Locale.getDefault());
        }

        return newUrl;
    }

    /**
     * Draws data as a barcodeWidth-square barcode into imageView: a QR code when useQR is true,
     * Code 39 otherwise. The text is percent-encoded first, so the scanned value is the encoded
     * form.
     */
    public static void CreateBarcodeForImage(String data, ImageView imageView, Boolean useQR, int barcodeWidth) {
        String finaldata = Uri.encode(data, "utf-8");

        com.google.zxing.MultiFormatWriter barcodeWriter = new com.google.zxing.MultiFormatWriter();
        com.google.zxing.BarcodeFormat barcodeFormat;
        if (useQR)
            barcodeFormat = com.google.zxing.BarcodeFormat.QR_CODE;
        else
            barcodeFormat = com.google.zxing.BarcodeFormat.CODE_39;
        BitMatrix bm = null;
        try {
            bm = barcodeWriter.encode(finaldata, barcodeFormat, barcodeWidth, barcodeWidth);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Encoding failed, nothing to draw
        if (bm == null)
            return;

        // One int per module in row-major order, index y * w + x: black where the matrix bit is
        // set, white elsewhere.
        int w = bm.getWidth(), h = bm.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = bm.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        imageView.setImageBitmap(bitmap);

    }

    /**
     * Returns the manifest versionName, or "" if the package lookup fails.
     */
    public static String GetAppVersion(Context context) {
        String output = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            output = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Finds the label and icon in the activity's layout and sets the text and glyph for eventType.
     * Both ids must exist in that layout, and every enum value has a case.
     */
    public static void SetUpTopBar(int typeTextRes, int typeGlyphRes, EnumEventType eventType, Activity activity) {

        final TextView typeText = (TextView) activity.findViewById(typeTextRes);
        final ImageView typeGlyph = (ImageView) activity.findViewById(typeGlyphRes);
        switch (eventType) {
            case Movie:
                typeText.setText(activity.getResources().getString(R.string.bespokeMoviesButton));
                typeGlyph.setImageResource(R.drawable.film_pri);
                break;
            case EventCinema:
                typeText.setText(activity.getResources().getString(R.string.bespokeEventCinemaButton));
                typeGlyph.setImageResource(R.drawable.live_pri);
                break;
            case Custom:
                typeText.setText(activity.getResources().getString(R.string.bespokeCustomEvent));
                typeGlyph.setImageResource(R.drawable.custom_pri);
                break;
            case ComingSoon:
                typeText.setText(activity.getResources().getString(R.string.comingSoon));
                typeGlyph.setImageResource(R.drawable.comingsoon_pri);
                break;
        }
    }

    /**
     * True means a request is still needed; storage requires both write and read, so missing
     * either one returns true.
     */
    public static boolean CheckNeedStoragePermissions(Context context) {
        if ((ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED))
            return true;
        else
            return false;
    }

    /**
     * True while calendar write access is not granted.
     */
    public static boolean CheckNeedCalendar(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * True while contacts write access is not granted.
     */
    public static boolean CheckNeedContacts(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    /**
     * True while fine location access is not granted.
     */
    public static boolean CheckNeedLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
}
