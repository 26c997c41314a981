/*
 * Unpacks each .aar in AAR_DIR, in sorted file-name order: classes.jar goes into CLASSES_DIR, each
 * res/ file is copied out, and when both AndroidManifest.xml and R.txt exist an R.java is written
 * for the manifest's package. The three id maps live for the whole run, so a given type and name
 * get the same value in every library's R class. Since files are sorted and ids are handed out in
 * the order lines are met, the same AARs give the same ids on each run.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: takes each AAR in a folder apart for a plain Java build. The classes of its
 * classes.jar go to the class output folder, and its R class is written from its R.txt.
 *
 * Debian's aapt can't compile the AARs' resources, so a library's resource ids are given values
 * of their own (package byte 0x7e, one value per type and name across all libraries): views use
 * them as tag keys and ids; the libraries' own resources are not in the app's resource table.
 *
 * Its res/ goes to AAR_DIR/NAME/res, for the pom to compile those that aapt can read.
 *
 * Usage: java AarImport.java AAR_DIR CLASSES_DIR R_SOURCE_DIR
 */
public class AarImport {

    /**
     * Takes the first package attribute in the manifest's text; an AAR whose manifest has none
     * gets no R class.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Keyed by "type/name"; a repeated pair gets back the value it was first given.
     */
    private static final Map<String, Integer> IDS = new HashMap<>();
    /**
     * Type to its type byte, numbered 1, 2, 3 in the order types are first met across all AARs.
     */
    private static final Map<String, Integer> TYPES = new HashMap<>();
    /**
     * Per type, how many names have ids so far; the next name gets this count as its low 16 bits.
     */
    private static final Map<String, Integer> COUNTS = new HashMap<>();

    public static void main(String[] args) throws IOException {
        Path aars = Path.of(args[0]);
        Path classes = Path.of(args[1]);
        Path rSources = Path.of(args[2]);
        List<Path> files = new ArrayList<>();
        try (var list = Files.list(aars)) {
            list.filter(p -> p.toString().endsWith(".aar")).sorted().forEach(files::add);
        }
        for (Path aar : files) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry jar = zip.getEntry("classes.jar");
                if (jar != null) {
                    unzip(zip.getInputStream(jar), classes);
                }
                // Drops every ".aar" in the name, so foo-1.0.aar gives the folder foo-1.0 for its
                // res/ files.
                String name = aar.getFileName().toString().replace(".aar", "");
                for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                    if (e.getName().startsWith("res/") && !e.isDirectory()) {
                        Path out = aars.resolve(name).resolve(e.getName());
                        Files.createDirectories(out.getParent());
                        try (InputStream in = zip.getInputStream(e)) {
                            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
                ZipEntry rTxt = zip.getEntry("R.txt");
                if (manifest == null || rTxt == null) {
                    continue;
                }
                Matcher m = PACKAGE.matcher(read(zip, manifest));
                if (m.find()) {
                    writeR(m.group(1), read(zip, rTxt), rSources);
                }
            }
        }
    }

    private static String read(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void unzip(InputStream jar, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Directories are skipped because createDirectories makes each file's parents;
                // entries whose normalized path falls outside the target folder are dropped.
                if (!out.startsWith(into) || e.isDirectory()) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Files.copy reads only to the end of the current entry, so the loop goes on to
                // the next one.
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static int id(String type, String name) {
        // Example: the first type met, say id, gets index 1, so its names get 0x7e010001,
        // 0x7e010002; a later attr type gets index 2 and starts at 0x7e020001. The 0x7e byte holds
        // only while there are under 256 types and each type has under 65536 names.
        int typeIndex = TYPES.computeIfAbsent(type, t -> TYPES.size() + 1);
        return IDS.computeIfAbsent(type + "/" + name,
                k -> 0x7e000000 | (typeIndex << 16) | COUNTS.merge(type, 1, Integer::sum));
    }

    private static void writeR(String pkg, String rTxt, Path rSources) {
        Map<String, StringBuilder> types = new HashMap<>();
        Map<String, String[]> styleables = new HashMap<>();
        List<String[]> indexes = new ArrayList<>();
        // Lines read "int TYPE NAME VALUE" or "int[] styleable NAME { ... }"; splitting into at
        // most four parts keeps the whole brace list in p[3], and shorter lines are skipped.
        for (String line : rTxt.split("\n")) {
            String[] p = line.trim().split(" ", 4);
            if (p.length < 4) {
                continue;
            }
            if (p[0].equals("int[]")) {
                String body = p[3].replaceAll("[{}\\s]", "");
                // An empty brace list gives a zero-length array, not one empty string.
                styleables.put(p[2], body.isEmpty() ? new String[0] : body.split(","));
            } else if (p[1].equals("styleable")) {
                indexes.add(new String[]{p[2], p[3]});
            } else {
                // The library's own value is replaced by one from id().
                types.computeIfAbsent(p[1], t -> new StringBuilder()).append(String.format(
                        "    public static int %s = 0x%08x;%n", p[2], id(p[1], p[2])));
            }
        }
        // A styleable's 0x0 entries are the library's own attrs: each index line names one.
        for (String[] index : indexes) {
            // Finds the longest styleable name that prefixes this one plus "_": with MyView and
            // MyView_Layout, MyView_Layout_gravity belongs to MyView_Layout, and the attr is
            // gravity.
            String name = index[0];
            int cut = -1;
            for (String s : styleables.keySet()) {
                if (name.startsWith(s + "_") && s.length() > cut) {
                    cut = s.length();
                }
            }
            if (cut < 0) {
                continue;
            }
            String[] values = styleables.get(name.substring(0, cut));
            int i = Integer.parseInt(index[1]);
            // Only 0x0 slots change, and an index past the array's end changes nothing; values is
            // the array held in styleables, so the write-out sees the patch.
            if (i < values.length && values[i].equals("0x0")) {
                values[i] = String.format("0x%08x", id("attr", name.substring(cut + 1)));
            }
        }
        StringBuilder styleable = new StringBuilder();
        styleables.forEach((n, v) -> styleable.append("    public static int[] ").append(n)
                .append(" = { ").append(String.join(", ", v)).append(" };\n"));
        indexes.forEach(ix -> styleable.append("    public static int ").append(ix[0])
                .append(" = ").append(ix[1]).append(";\n"));
        if (styleable.length() > 0) {
            types.put("styleable", styleable);
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((t, body) -> out.append("  public static final class ").append(t)
                .append(" {\n").append(body).append("  }\n"));
        out.append("}\n");
        try {
            // com.example.lib gives com/example/lib/R.java.
            Path file = rSources.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
