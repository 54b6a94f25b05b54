/*
 * Stand-in of the cinema ticketing web service, for development and tests only: a small HTTPS
 * server on localhost that speaks the app's API (f=<function>&JSON=true&args=<DES, base64>, JSON replies
 * under "eltaBex"; see the README). It reads the app's own settings
 * (src/main/res/values/settings.xml: CON_REQUESTPRE, CON_REQUESTURL, CON_REDIRECTURL, CON_DESKEY,
 * the image URLs), decrypts the DES-wrapped args, answers the API from BoxOffice (catalogue in
 * stubs/service/data.json, state in memory, fresh on every start), serves the payment page of the
 * redirect flow and plain placeholder images. Certificate: stubs/service/localhost.p12 (changeit).
 * Paths are relative to the project root, the working directory.
 * Start alone: java -cp target/test-classes:<gson jar> ticketing.TicketingStub
 */
package ticketing;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TicketingStub {
    static final Path SETTINGS = Path.of("src/main/res/values/settings.xml");
    static final Path DATA = Path.of("stubs/service/data.json");
    static final Path KEYSTORE = Path.of("stubs/service/localhost.p12");
    static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final ExecutorService pool;
    private final BoxOffice office;
    private final String requestPre, apiPath, payPath, posterPath, bannerPath, specialPath;
    private final byte[] desKey;

    private TicketingStub(Map<String, String> settings) throws Exception {
        System.setProperty("java.awt.headless", "true");
        requestPre = settings.get("CON_REQUESTPRE");
        apiPath = path(requestPre + settings.get("CON_REQUESTURL"));
        payPath = path(requestPre + settings.get("CON_REDIRECTURL"));
        posterPath = path(settings.get("CON_EVENTIMAGEURL"));
        bannerPath = path(settings.get("CON_EVENTBANNERURL"));
        specialPath = path(settings.get("CON_SPECIALIMAGEURL"));
        desKey = settings.get("CON_DESKEY").getBytes(StandardCharsets.UTF_8);
        office = new BoxOffice(DATA);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        // The first provider's TLS (Conscrypt inside Robolectric, where the JDK's own TLS then fails to start).
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        URI base = URI.create(requestPre);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(base.getHost()), base.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ticketing-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on the host and port of CON_REQUESTPRE; its threads are daemons. */
    public static TicketingStub start() throws Exception {
        TicketingStub stub = new TicketingStub(readSettings());
        // Threads inherit the daemon flag, so the server's dispatcher is started from a daemon thread.
        Thread starter = new Thread(stub.server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return stub;
    }

    /** Stops at once and frees the port. */
    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Ticketing stand-in listening on " + start().requestPre);
        new CountDownLatch(1).await();
    }

    static Map<String, String> readSettings() throws Exception {
        Map<String, String> settings = new HashMap<>();
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(SETTINGS.toFile()).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            Element e = (Element) strings.item(i);
            settings.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        return settings;
    }

    /** The path of a settings URL, without the trailing ? or & that the app appends to. */
    private static String path(String url) {
        return URI.create(url.replaceAll("[?&]+$", "")).getPath();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.equals(apiPath)) {
                JsonObject reply;
                try {
                    reply = office.call(query.getOrDefault("f", ""), decodeArgs(query.getOrDefault("args", "")));
                } catch (Exception e) {
                    reply = BoxOffice.obj("resultText", "The request could not be read.");
                }
                send(ex, 200, "application/json; charset=utf-8",
                        new GsonBuilder().disableHtmlEscaping().create().toJson(BoxOffice.obj("eltaBex", reply)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(payPath)) {
                send(ex, 200, "text/html; charset=utf-8", paymentPage(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/paysubmit")) {
                String s = query.getOrDefault("s", ""), hdl = query.getOrDefault("hdl", "");
                String[] result = office.takePayment(s, hdl, BoxOffice.toInt(query.get("tot")), BoxOffice.toInt(query.get("fee")),
                        query.getOrDefault("card", ""), query.getOrDefault("exp", ""));
                ex.getResponseHeaders().set("Location", result[0] != null
                        ? requestPre + "mobilesuccess.php?a=" + result[0] + "&r=" + result[1]
                        : failUrl(result[1]));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith(posterPath) || path.startsWith(bannerPath) || path.startsWith(specialPath)) {
                String kind = path.startsWith(posterPath) ? "poster" : path.startsWith(bannerPath) ? "banner" : "special";
                String name = path.substring(path.lastIndexOf('/') + 1);
                if (office.hasImage(kind, name)) send(ex, 200, "image/png", image(name, kind.equals("poster") ? 120 : 320, kind.equals("poster") ? 180 : 120));
                else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** args: URL-decode, strip whitespace, base64, DES/ECB/PKCS5 with CON_DESKEY, UTF-8; split on & and the first =, URL-decode each value. */
    Map<String, String> decodeArgs(String raw) throws Exception {
        String b64 = URLDecoder.decode(raw.replace("+", "%2B"), StandardCharsets.UTF_8).replaceAll("\\s", "");
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(desKey)));
        String plain = new String(des.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        Map<String, String> args = new LinkedHashMap<>();
        for (String pair : plain.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return args;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            // args stays raw: its base64 may hold a bare '+' that must not become a space.
            String value = eq < 0 ? "" : key.equals("args") ? pair.substring(eq + 1) : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.putIfAbsent(key, value);
        }
        return q;
    }

    private String failUrl(String reason) {
        return requestPre + "mobilefail.php?e=" + URLEncoder.encode(reason, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** The card payment page of the redirect flow: its form ends with a GET redirect. */
    private String paymentPage(Map<String, String> q) {
        String s = q.getOrDefault("s", ""), hdl = q.getOrDefault("hdl", "");
        int total = BoxOffice.toInt(q.get("tot")), fee = BoxOffice.toInt(q.get("fee"));
        String problem = office.openPayment(s, hdl, total, fee);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>Secure payment</title></head><body>"
                + "<h1>Secure payment</h1>");
        if (problem != null) {
            html.append("<p>").append(esc(problem)).append("</p><p><a href=\"").append(esc(failUrl(problem))).append("\">Back to the app</a></p>");
        } else {
            html.append("<p>Booking for ").append(esc(q.getOrDefault("name", ""))).append(' ').append(esc(q.getOrDefault("email", "")))
                .append(' ').append(esc(q.getOrDefault("telephone", ""))).append("</p>")
                .append("<p>Amount to pay: <b>").append(office.money(s, total)).append("</b> (booking fee ").append(office.money(s, fee)).append(")</p>")
                .append("<form method=\"get\" action=\"/paysubmit\">")
                .append(hidden("s", s)).append(hidden("hdl", hdl)).append(hidden("tot", "" + total)).append(hidden("fee", "" + fee))
                .append("<p><label>Card number <input name=\"card\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label></p>")
                .append("<p><label>Expiry (MM/YY) <input name=\"exp\" size=\"5\" placeholder=\"MM/YY\" autocomplete=\"cc-exp\"></label></p>")
                .append("<p><button type=\"submit\">Pay ").append(office.money(s, total)).append("</button></p></form>")
                .append("<p><a href=\"").append(esc(failUrl("Payment cancelled"))).append("\">Cancel</a></p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A plain solid-colour PNG whose colour comes from the name. */
    private static byte[] image(String name, int width, int height) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.7f).getRGB();
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
