// Build step (run by the pom with `java GenResourceIds.java`): pins aapt's resource ids to the committed
// src/main/java/com/eltabex/showtime/R.java. Writes public.xml for the R resources that exist in src/main/res,
// and ids.xml declaring every R id, into the given output res folder.
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenResourceIds {
    public static void main(String[] args) throws Exception {
        // args[0] is the R.java path, args[1] the source res folder and args[2] the output res
        // folder; with fewer than three arguments this throws before anything is written.
        String rJava = new String(Files.readAllBytes(new File(args[0]).toPath()), "UTF-8");
        File res = new File(args[1]);
        File out = new File(args[2], "values");
        out.mkdirs();
        // Keys are "type/name" with dots turned into underscores, as R.java field names have them,
        // and values are the names as written in res; for example, style Theme.App is keyed
        // style/Theme_App.
        Map<String, String> existing = new HashMap<>();
        for (File dir : res.listFiles()) {
            // The folder name before its first dash gives the type, so drawable-hdpi and drawable
            // both count as drawable.
            String type = dir.getName().split("-")[0];
            for (File f : dir.listFiles()) {
                if (type.equals("values")) {
                    // Group 2 is set only for item elements, whose type attribute then replaces
                    // the element name as the type.
                    Matcher m = Pattern.compile("<(string|color|dimen|integer|style|item type=\"(\\w+)\")\\s+name=\"([\\w.]+)\"")
                            .matcher(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                    while (m.find())
                        existing.put((m.group(2) != null ? m.group(2) : m.group(1)) + "/" + m.group(3).replace('.', '_'), m.group(3));
                } else {
                    // Any other folder holds one resource per file, named by the file name up to
                    // its first dot, so icon.9.png gives icon.
                    String name = f.getName().replaceAll("\\..*$", "");
                    existing.put(type + "/" + name, name);
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder ids = new StringBuilder(pub);
        // This is the R inner class most recently seen, and each field is filed under it; a field
        // before any class header would throw here.
        String type = null;
        for (String line : rJava.split("\n")) {
            Matcher c = Pattern.compile("static final class (\\w+)").matcher(line);
            Matcher v = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)").matcher(line);
            if (c.find()) {
                type = c.group(1);
            } else if (v.find()) {
                String name = v.group(1);
                // Id fields go into both files whether or not res holds them, while other types
                // are pinned only when found in res, so public.xml never names a resource that res
                // lacks.
                if (type.equals("id"))
                    ids.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                else if (existing.containsKey(type + "/" + name))
                    name = existing.get(type + "/" + name);
                else
                    continue;
                pub.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                        .append("\" id=\"").append(v.group(2)).append("\"/>\n");
            }
        }
        Files.write(new File(out, "public.xml").toPath(), (pub + "</resources>\n").getBytes("UTF-8"));
        Files.write(new File(out, "ids.xml").toPath(), (ids + "</resources>\n").getBytes("UTF-8"));
    }
}
