// Build step (run by Maven in generate-resources): puts the classes of the AAR libraries on the class path,
// links the app's resources with the libraries' ones through Debian's aapt1 against framework-res.apk (API 29),
// pins every resource that R.java names to R.java's id, and compiles the libraries' R classes.
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as a single pass from main, keeping its state in static fields: the id layout comes from
 * R.java, the macros and styleable names come from the library resources, and the type-id swap is
 * applied once before aapt links and undone once after.
 */
public class ResourceStep {
    /**
     * Resource folders whose v-qualifier is above this number are removed from the library
     * resources, so "values-v31" is dropped while "drawable-anydpi-v24" stays.
     */
    static final int MAX_API = 29;
    static Path base, target;
    /**
     * Type byte of the attr ids in R.java, set by pinIds; swap, swapTable and swapText all depend
     * on it, so pinIds must run before the link. While it is 1, no swapping happens.
     */
    static int attrType;
    /**
     * Macro name to trimmed macro body, filled from every library values file before any file is
     * rewritten.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Names of library styleables that declared android:lStar; after the link, each gets an
     * android_lStar index field aliased to its lStar field.
     */
    static final Set<String> lStarStyleables = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        base = Path.of(args[0]);
        String framework = args[1];
        target = base.resolve("target");
        Path classes = target.resolve("classes"), stamp = classes.resolve(".res-stamp");
        Path res = base.resolve("src/main/res"), manifest = base.resolve("src/main/AndroidManifest.xml");
        Path rJava = base.resolve("src/main/java/id/belderia/driverapp/R.java");
        // Skips the whole step only when the stamp is newer than every file under the listed
        // roots; roots that don't exist count as time 0.
        if (Files.exists(stamp) && newest(res, manifest, rJava, base.resolve("pom.xml"), base.resolve("tools")) < Files.getLastModifiedTime(stamp).toMillis()) {
            System.out.println("[resource step] up to date");
            return;
        }
        Files.createDirectories(classes);
        // Only the classes.jar of each test AAR is unpacked, and no class text is kept because
        // none of these packages feed --extra-packages.
        unpackClasses(target.resolve("aar-test"), target.resolve("test-classes"));
        List<String> resDirs = new ArrayList<>();
        // Returns only the library packages whose R classes are referenced by some unpacked class,
        // and fills resDirs with the library res folders in link order.
        Set<String> packages = unpackLibraries(classes, resDirs);

        Path appRes = target.resolve("app-res");
        deleteTree(appRes);
        copyTree(res, appRes);
        // The app's resources are copied first so that public.xml and pinned_ids.xml are written
        // into the copy and src/main/res is never touched.
        pinIds(rJava, appRes);

        Path gen = target.resolve("generated-r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // --non-constant-id makes aapt emit non-final "public static int" fields, which is the
        // form the lStar rewrite below matches; -m creates the package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", manifest.toString(), "-I", framework, "-S", appRes.toString()));
        for (String d : resDirs) { cmd.add("-S"); cmd.add(d); }
        // The -S folders are listed after the app folder; aapt1 gives the folder listed first
        // precedence when the same resource appears in more than one.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(), "-F", apk.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // aapt linked with attr at type 1, so the APK tables, XML files and generated sources are
        // swapped back to R.java's layout here; with attrType 4, 0x7f010003 goes back to
        // 0x7f040003.
        if (attrType != 1) {
            swapApk(apk);
            for (Path f : walk(gen)) Files.writeString(f, swapText(Files.readString(f)));
        }
        // The app's own R class comes from the hand-kept R.java under src, so aapt's copy is
        // removed before compiling.
        Files.deleteIfExists(gen.resolve("id/belderia/driverapp/R.java"));
        List<File> sources = new ArrayList<>();
        for (Path f : walk(gen)) {
            if (!f.toString().endsWith("R.java")) continue;
            String s = Files.readString(f);
            // For each recorded styleable, an existing "X_lStar = N;" gets a second field
            // "X_android_lStar = N;" on the same line, sharing index N.
            for (String st : lStarStyleables)
                s = s.replaceAll("(public static int " + st + "_lStar = (\\d+);)", "$1 public static int " + st + "_android_lStar = $2;");
            Files.writeString(f, s);
            sources.add(f.toFile());
        }
        var javac = javax.tools.ToolProvider.getSystemJavaCompiler();
        try (var fm = javac.getStandardFileManager(null, null, StandardCharsets.UTF_8)) {
            // Only the library R classes are compiled, straight into target/classes, at release 8
            // without debug data.
            boolean ok = javac.getTask(null, fm, null, List.of("--release", "8", "-nowarn", "-g:none", "-d", classes.toString()),
                    null, fm.getJavaFileObjectsFromFiles(sources)).call();
            if (!ok) throw new IllegalStateException("javac of the library R classes failed");
        }
        // The stamp is written last, so any failure above leaves it stale and the next run repeats
        // the step.
        Files.writeString(stamp, "");
    }

    // ---- libraries ----

    static Set<String> unpackLibraries(Path classes, List<String> resDirs) throws IOException {
        // AARs are read in sorted file-name order; if two share a manifest package, the later
        // one's name wins in pkgOf.
        List<Path> aars = list(target.resolve("aar"));
        Map<String, String> pkgOf = new TreeMap<>();
        List<String> classTexts = new ArrayList<>();
        Path resRoot = target.resolve("aar-res");
        deleteTree(resRoot);
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replace(".aar", "");
            try (ZipFile z = new ZipFile(aar.toFile())) {
                ZipEntry m = z.getEntry("AndroidManifest.xml");
                // The manifest is read as text, so the package is found only when it is written
                // exactly as package="...".
                Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(z.getInputStream(m).readAllBytes(), StandardCharsets.UTF_8));
                if (pm.find()) pkgOf.put(pm.group(1), name);
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // The classes.jar and any jar under libs/ are unpacked into target/classes,
                    // and the bytes of each class are kept for the R-reference scan below.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unzipJar(z.getInputStream(e), classes, classTexts);
                    } else if (n.startsWith("res/")) {
                        Path out = resRoot.resolve(name).resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.write(out, z.getInputStream(e).readAllBytes());
                    }
                }
            }
        }
        // aapt1 knows no <macro>: collect them all before rewriting
        for (Path f : walk(resRoot))
            if (f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")) {
                // Any folder starting with "values" is scanned, qualified ones included, so later
                // files overwrite earlier macros of the same name.
                Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(Files.readString(f));
                while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
            }
        for (Path f : walk(resRoot)) {
            String dir = f.getParent().getFileName().toString();
            // Too-new files are deleted rather than skipped, so aapt never sees them.
            if (tooNew(dir)) { Files.delete(f); continue; }
            if (f.toString().endsWith(".xml")) Files.writeString(f, rewrite(dir, Files.readString(f)));
        }
        List<String> order = new ArrayList<>(pkgOf.values());
        // Material first, then appcompat, then the rest by name; for example, material-1.x sorts
        // before appcompat-1.x, which sorts before core-1.x.
        order.sort(Comparator.comparing((String n) -> n.startsWith("material-") ? 0 : n.startsWith("appcompat-") ? 1 : 2).thenComparing(n -> n));
        // Libraries whose AAR had no res entries produce no folder and are left out.
        for (String n : order) if (Files.isDirectory(resRoot.resolve(n).resolve("res"))) resDirs.add(resRoot.resolve(n).resolve("res").toString());
        Set<String> used = new TreeSet<>();
        for (String pkg : pkgOf.keySet()) {
            // Matches a reference to any inner R class; for example, package a.b gives the needle
            // "a/b/R$", searched for in the Latin-1 text of the class bytes.
            String needle = pkg.replace('.', '/') + "/R$";
            if (classTexts.stream().anyMatch(t -> t.contains(needle))) used.add(pkg);
        }
        return used;
    }

    static void unpackClasses(Path aarDir, Path out) throws IOException {
        // The test AAR folder is optional.
        if (!Files.isDirectory(aarDir)) return;
        for (Path aar : list(aarDir))
            try (ZipFile z = new ZipFile(aar.toFile())) {
                ZipEntry e = z.getEntry("classes.jar");
                if (e != null) unzipJar(z.getInputStream(e), out, null);
            }
    }

    static void unzipJar(InputStream in, Path out, List<String> classTexts) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                // The manifest is skipped so the jars' manifests don't land in the output folder;
                // all other entries overwrite files of the same path.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                byte[] b = zin.readAllBytes();
                Path f = out.resolve(e.getName());
                Files.createDirectories(f.getParent());
                Files.write(f, b);
                // ISO-8859-1 maps each byte to one char, so ASCII names inside the constant pool
                // survive for the contains() search.
                if (classTexts != null && e.getName().endsWith(".class")) classTexts.add(new String(b, StandardCharsets.ISO_8859_1));
            }
        }
    }

    static boolean tooNew(String dir) {
        // Checks each dash-separated qualifier; only the form v followed by digits counts.
        for (String q : dir.split("-")) if (q.matches("v\\d+") && Integer.parseInt(q.substring(1)) > MAX_API) return true;
        return false;
    }

    // Library res written for aapt2, in the forms aapt1 reads.
    static String rewrite(String dir, String s) {
        // Macro definitions are removed here, and each @macro/name reference becomes the collected
        // value; an unknown name is left as written.
        s = s.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
        Matcher mm = Pattern.compile("@macro/([\\w.]+)").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (mm.find()) mm.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(mm.group(1), mm.group())));
        mm.appendTail(sb);
        s = sb.toString();
        // Outside values folders, @id/ references become @+id/, so aapt1 creates the id wherever
        // it is first used.
        if (!dir.startsWith("values")) return s.replace("\"@id/", "\"@+id/");
        // Turns <id> elements and percentage dimens into <item> forms; for example, <dimen
        // name="w">50%</dimen> becomes <item name="w" type="dimen">50%</item>.
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<id name=\"([^\"]+)\"\\s*>[^<]*</id>", "<item type=\"id\" name=\"$1\"/>")
             .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        // Each styleable is rebuilt from its self-closing <attr .../> entries only; nested attr
        // definitions with a closing tag are not matched, and any text between matches is kept.
        Matcher st = Pattern.compile("(<declare-styleable name=\"([^\"]+)\"[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL).matcher(s);
        sb = new StringBuilder();
        while (st.find()) {
            if (st.group(3).contains("\"android:lStar\"")) lStarStyleables.add(st.group(2));
            Set<String> seen = new HashSet<>();
            Matcher a = Pattern.compile("\\s*<attr\\b([^>]*)/>").matcher(st.group(3));
            StringBuilder b = new StringBuilder();
            while (a.find()) {
                Matcher nm = Pattern.compile("name=\"([^\"]+)\"").matcher(a.group(1));
                String name = nm.find() ? nm.group(1) : "";
                // An android: attr keeps only its name, dropping format and other attributes; any
                // other attr keeps its full element.
                String keep = name.startsWith("android:") ? "<attr name=\"" + name + "\"/>" : a.group().trim();
                // android:lStar is always dropped, and a second entry with the same name is
                // dropped too.
                boolean drop = name.equals("android:lStar") || !seen.add(name);
                a.appendReplacement(b, drop ? "" : Matcher.quoteReplacement("\n        " + keep));
            }
            a.appendTail(b);
            st.appendReplacement(sb, Matcher.quoteReplacement(st.group(1) + b + st.group(4)));
        }
        st.appendTail(sb);
        return sb.toString();
    }

    // ---- ids pinned from R.java ----

    static void pinIds(Path rJava, Path appRes) throws IOException {
        // Collects every resource the copied app res defines, by type, so each R.java field can be
        // matched to a resource name.
        Map<String, Set<String>> defined = new HashMap<>();
        Set<String> ids = new TreeSet<>();
        for (Path f : walk(appRes)) {
            String dir = f.getParent().getFileName().toString(), type = dir.split("-")[0];
            String text = f.toString().endsWith(".xml") ? Files.readString(f) : "";
            Matcher idm = Pattern.compile("@\\+id/(\\w+)").matcher(text);
            while (idm.find()) ids.add(idm.group(1));
            if (!type.equals("values")) {
                // A file outside values is named by its base name; for example, btn.9.png gives
                // btn and main.xml gives main.
                defined.computeIfAbsent(type, k -> new HashSet<>()).add(f.getFileName().toString().replaceAll("(\\.9)?\\.\\w+$", ""));
                continue;
            }
            Matcher m = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|integer|bool|array|attr|item|plurals|fraction)\\b([^>]*?)\\bname=\"([^\"]+)\"([^>]*)>").matcher(text);
            while (m.find()) {
                String t = m.group(1), rest = m.group(2) + m.group(4);
                if (t.equals("item")) {
                    Matcher tm = Pattern.compile("type=\"(\\w+)\"").matcher(rest);
                    // An <item> without a type attribute is skipped, since its type can't be told.
                    if (!tm.find()) continue;
                    t = tm.group(1);
                } else if (t.endsWith("-array")) t = "array";
                if (m.group(3).startsWith("android:")) continue;
                defined.computeIfAbsent(t, k -> new HashSet<>()).add(m.group(3));
            }
        }
        // Ids created with @+id/ anywhere in the XML also count as defined ids.
        defined.computeIfAbsent("id", k -> new HashSet<>()).addAll(ids);
        StringBuilder pub = new StringBuilder("<resources>\n"), idx = new StringBuilder("<resources>\n");
        String src = Files.readString(rJava);
        // A class body must end with a newline and a four-space-indented brace, which is the
        // layout R.java must keep for its classes to be found.
        Matcher cls = Pattern.compile("public static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(src);
        List<String[]> entries = new ArrayList<>();
        while (cls.find()) {
            String type = cls.group(1);
            // Styleable arrays and indexes are not resource ids, so they are never pinned.
            if (type.equals("styleable")) continue;
            Matcher f = Pattern.compile("int (\\w+)\\s*=\\s*0x([0-9a-fA-F]{8});").matcher(cls.group(2));
            while (f.find()) {
                int id = (int) Long.parseLong(f.group(2), 16);
                // The last attr field read decides attrType; for example, 0x7f040012 gives 4.
                if (type.equals("attr")) attrType = (id >> 16) & 0xff;
                entries.add(new String[]{type, f.group(1), f.group(2)});
            }
        }
        for (String[] e : entries) {
            String type = e[0], field = e[1];
            Set<String> names = defined.getOrDefault(type, Set.of());
            // R.java fields use underscores where resource names have dots, so Theme.App matches
            // the field Theme_App.
            String name = names.stream().filter(n -> n.replace('.', '_').equals(field)).findFirst().orElse(null);
            if (type.equals("id")) {
                // Every id field gets a declaring item, falling back to the field name when no
                // resource declares it.
                if (name == null) name = field;
                idx.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            }
            // Non-id fields with no matching resource get no public entry, so aapt picks their ids
            // freely.
            if (name == null) continue;
            // Public ids are written in aapt1's layout; with attrType 4, attr 0x7f040003 is pinned
            // as 0x7f010003, and any type-1 id is moved to type 4.
            int id = swap((int) Long.parseLong(e[2], 16));
            pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
        }
        Files.createDirectories(appRes.resolve("values"));
        Files.writeString(appRes.resolve("values/public.xml"), pub.append("</resources>\n").toString());
        Files.writeString(appRes.resolve("values/pinned_ids.xml"), idx.append("</resources>\n").toString());
    }

    // ---- aapt1 needs attr as type 1: R.java has it elsewhere, so the two type ids are swapped around the link ----

    static int swap(int v) {
        // Swaps type byte 1 with attrType only inside the 0x7f app package; framework ids and
        // every other type pass unchanged, and applying it twice restores the value.
        if (attrType == 1 || (v >>> 24) != 0x7f) return v;
        int t = (v >> 16) & 0xff;
        if (t == 1) return (v & 0xff00ffff) | (attrType << 16);
        if (t == attrType) return (v & 0xff00ffff) | (1 << 16);
        return v;
    }

    static String swapText(String s) {
        // Only lowercase hex literals starting with 0x7f are rewritten, as in aapt's generated
        // sources.
        Matcher m = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})").matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, String.format("0x%08x", swap((int) Long.parseLong("7f" + m.group(1) + m.group(2), 16))));
        m.appendTail(sb);
        return sb.toString();
    }

    static void swapApk(Path apk) throws IOException {
        Path tmp = apk.resolveSibling("resources.tmp");
        // Every entry is copied into a new zip; since the swaps change bytes but never lengths,
        // sizes stay the same.
        try (ZipFile z = new ZipFile(apk.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (ZipEntry e : Collections.list(z.entries())) {
                byte[] b = z.getInputStream(e).readAllBytes();
                ByteBuffer bb = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) swapTable(bb);
                else if (e.getName().endsWith(".xml") && b.length > 8 && bb.getShort(0) == 0x0003) swapXml(bb);
                ZipEntry n = new ZipEntry(e.getName());
                n.setMethod(e.getMethod());
                // A STORED entry needs its size and CRC set before putNextEntry, otherwise
                // ZipOutputStream rejects it.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(b);
                    n.setSize(b.length);
                    n.setCompressedSize(b.length);
                    n.setCrc(crc.getValue());
                }
                out.putNextEntry(n);
                out.write(b);
                out.closeEntry();
            }
        }
        // The patched copy replaces the original only after the whole zip was written.
        Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    }

    static void swapInt(ByteBuffer b, int at) { b.putInt(at, swap(b.getInt(at))); }

    static void swapValue(ByteBuffer b, int at) { // Res_value at `at`
        // The type byte sits at offset 3 of a Res_value; types 1, 2, 7 and 8 are references or
        // attributes whose data word at offset 4 holds an id.
        int type = b.get(at + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) swapInt(b, at + 4);
    }

    static void swapTable(ByteBuffer b) {
        // Walks the top-level chunks after the table header, stepping by each chunk's size, and
        // patches only the package chunk with id 0x7f.
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            if (b.getShort(c) != 0x0200 || b.getInt(c + 8) != 0x7f) continue;
            // Offset 268 in the package header holds the type string pool offset; the first two
            // entries swapped below are the name offsets of type 1 and of type attrType.
            int typeStrings = c + b.getInt(c + 268), offs = typeStrings + b.getShort(typeStrings + 2);
            int first = b.getInt(offs), other = b.getInt(offs + 4 * (attrType - 1));
            b.putInt(offs, other);
            b.putInt(offs + 4 * (attrType - 1), first);
            int end = c + b.getInt(c + 4);
            // Inside the package, the id byte of each type chunk and type-spec chunk is swapped; a
            // type-spec chunk carries no values, so nothing more is done for it.
            for (int k = c + b.getShort(c + 2); k < end; k += b.getInt(k + 4)) {
                int kind = b.getShort(k) & 0xffff;
                if (kind != 0x0201 && kind != 0x0202) continue;
                int id = b.get(k + 8) & 0xff;
                b.put(k + 8, (byte) (id == 1 ? attrType : id == attrType ? 1 : id));
                if (kind == 0x0202) continue;
                int count = b.getInt(k + 12), entries = k + b.getInt(k + 16), offsets = k + b.getShort(k + 2);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(offsets + 4 * i);
                    // -1 marks an entry with no value in this configuration.
                    if (off == -1) continue;
                    int e = entries + off, size = b.getShort(e) & 0xffff;
                    // A plain entry has one Res_value right after its header; a complex entry
                    // (flag bit 1) has a parent id at +8, a count at +12, and then count 12-byte
                    // pairs of attr id and Res_value.
                    if ((b.getShort(e + 2) & 1) == 0) { swapValue(b, e + size); continue; }
                    swapInt(b, e + 8);
                    int n = b.getInt(e + 12);
                    for (int m = 0, at = e + size; m < n; m++, at += 12) {
                        swapInt(b, at);
                        swapValue(b, at + 4);
                    }
                }
            }
        }
    }

    static void swapXml(ByteBuffer b) {
        // Walks the binary XML chunks: the resource map holds one attr id per 4 bytes, a CDATA
        // chunk holds its typed value at +20, and a start element lists attributes whose typed
        // value starts 12 bytes into each attribute.
        for (int c = b.getShort(2); c < b.limit(); c += b.getInt(c + 4)) {
            int kind = b.getShort(c) & 0xffff;
            if (kind == 0x0180) for (int at = c + b.getShort(c + 2); at < c + b.getInt(c + 4); at += 4) swapInt(b, at);
            else if (kind == 0x0104) swapValue(b, c + 20);
            else if (kind == 0x0102) {
                int ext = c + b.getShort(c + 2), start = ext + (b.getShort(ext + 8) & 0xffff);
                int size = b.getShort(ext + 10) & 0xffff, count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) swapValue(b, start + i * size + 12);
            }
        }
    }

    // ---- files ----

    static long newest(Path... roots) throws IOException {
        // Returns 0 when none of the roots exist, which is older than any stamp.
        long t = 0;
        for (Path r : roots) if (Files.exists(r)) for (Path f : walk(r)) t = Math.max(t, Files.getLastModifiedTime(f).toMillis());
        return t;
    }

    static List<Path> walk(Path root) throws IOException {
        if (Files.isRegularFile(root)) return List.of(root);
        // Sorting keeps the order of file handling the same on every run.
        try (Stream<Path> s = Files.walk(root)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        // Only files ending in .aar are returned, sorted; a missing folder gives an empty list.
        try (Stream<Path> s = Files.list(dir)) { return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        // The target folder is created even when the source is missing, so later writes into it
        // don't fail.
        Files.createDirectories(to);
        if (!Files.isDirectory(from)) return;
        for (Path f : walk(from)) {
            Path t = to.resolve(from.relativize(f).toString());
            Files.createDirectories(t.getParent());
            Files.copy(f, t);
        }
    }

    static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root)) return;
        try (Stream<Path> s = Files.walk(root)) {
            // Reverse order deletes children before their parent folders, which Files.delete needs
            // for non-empty folders.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
