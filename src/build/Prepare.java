/*
 * Prepares an Android build for Maven. `main` reads the base directory, the app package and an
 * optional whitespace-separated list of excluded source paths, then runs four steps in a fixed
 * order. `linkSources` mirrors src/main/java as symbolic links. `unpackAars` extracts jar classes
 * into target/classes and resource trees into target/aar-res, rewriting newly unpacked trees so
 * that aapt and the FRAMEWORK package accept them. `runAapt` compiles every resource tree into
 * R.java and resources.ap_, then writes R classes for other packages that subclass the app's R.
 * The static paths are set once by `main`; `frameworkAttrs`, `macros` and `localAttrs` are filled
 * while unpacking and then read by the rewrites.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * The Android part of the Maven build, run in generate-sources as {@code java Prepare.java BASEDIR PACKAGE EXCLUDED}:
 * links the built sources, unpacks the AARs' classes into target/classes, makes their resources readable by
 * Debian's aapt, runs aapt over the app's and the AARs' resources (R and target/resources.ap_), writes an R for
 * every other package that the code or the AARs read one from, and Robolectric's test_config.properties.
 */
public class Prepare {
    /**
     * Both are absolute and are set by main before any step runs; every other path is resolved
     * against them, so links and generated paths come out absolute.
     */
    static Path base, target;
    static String appPackage;
    /**
     * Passed to aapt with -I and dumped by frameworkAttrs; its attribute names decide which
     * android: names survive the rewrites.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Stays null unless unpackAars meets a newly unpacked AAR, and only then do rewriteValues and
     * rewriteOther run, since both read it.
     */
    static Set<String> frameworkAttrs;
    /**
     * Filled from every AAR before any rewrite; with the AARs sorted, a name defined twice keeps
     * the definition from the AAR that sorts last.
     */
    static final Map<String, String> macros = new HashMap<>();
    /**
     * Holds names of the form android_x created by rewriteValues; the TreeSet keeps the generated
     * attrs.xml in a stable sorted order.
     */
    static final Set<String> localAttrs = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        appPackage = args[1];
        target = base.resolve("target");
        Set<String> excluded = new HashSet<>();
        // The third argument is optional; blank pieces are dropped, so "a/B.java  c/D.java" gives
        // two entries, written relative to src/main/java with forward slashes.
        if (args.length > 2) for (String s : args[2].split("\\s+")) if (!s.isBlank()) excluded.add(s.trim());
        // The order is required: runAapt reads the aar-res trees and package names from
        // unpackAars, and writeTestConfig names the resources.ap_ that runAapt writes.
        linkSources(excluded);
        List<String> packages = unpackAars();
        runAapt(packages);
        writeTestConfig();
    }

    /** target/included-sources: a link to each file of src/main/java that is not excluded. */
    static void linkSources(Set<String> excluded) throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("included-sources");
        // Rebuilt on every run, so deleted or newly excluded files drop out of the linked tree.
        deleteTree(out);
        // Each exclusion starts as missing and is struck off when a file with that path is seen;
        // anything left over matched no file and stops the build below.
        Set<String> missing = new TreeSet<>(excluded);
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Separators are normalised to '/', so the path matches exclusion entries on any
                // OS.
                String rel = src.relativize(f).toString().replace(File.separatorChar, '/');
                missing.remove(rel);
                if (excluded.contains(rel)) continue;
                Path link = out.resolve(rel);
                Files.createDirectories(link.getParent());
                // The link targets the absolute source file, so edits in src/main/java show
                // through without copying.
                Files.createSymbolicLink(link, f);
            }
        }
        if (!missing.isEmpty()) throw new IllegalStateException("excluded.sources names missing files: " + missing);
    }

    /** Unpacks each AAR of target/aars once; returns the package names of all AARs. */
    static List<String> unpackAars() throws Exception {
        Path aars = target.resolve("aars"), classes = target.resolve("classes"), res = target.resolve("aar-res");
        Files.createDirectories(classes);
        List<Path> all;
        // Sorted so that package order, macro precedence and rewrite order stay the same from run
        // to run; a missing target/aars folder throws here.
        try (Stream<Path> s = Files.list(aars)) { all = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
        List<String> packages = new ArrayList<>();
        boolean fresh = false;
        // These are folder names under aar-res, e.g. "core-1.2.aar" gives "core-1.2".
        Set<String> names = all.stream().map(a -> a.getFileName().toString().replaceAll("\\.aar$", "")).collect(Collectors.toSet());
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) {
            // Removes folders of AARs that are gone, but keeps 0-local-attrs, which belongs to no
            // AAR.
            for (Path d : s.collect(Collectors.toList())) if (!names.contains(d.getFileName().toString()) && !d.getFileName().toString().equals("0-local-attrs")) deleteTree(d);
        }
        for (Path aar : all) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = res.resolve(name), done = dir.resolve("package");
            // The package file is written only after a successful rewrite, so its presence skips
            // the whole AAR, class unpacking included, and relies on target/classes still holding
            // that AAR's classes from an earlier run.
            if (Files.exists(done)) { packages.add(Files.readString(done).trim()); continue; }
            fresh = true;
            // Clears a half-finished folder, for example one left with only package.pending after
            // a failed rewrite.
            deleteTree(dir);
            Files.createDirectories(dir);
            // Stays empty when the manifest has no package attribute; runAapt drops the empty name
            // later.
            String pkg = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // classes.jar and any jar under libs/ all go into the one target/classes tree,
                    // and a later entry overwrites a class file of the same name.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        try (InputStream in = zip.getInputStream(e)) { unjar(in, classes); }
                    } else if (n.startsWith("res/")) {
                        Path f = dir.resolve(n);
                        Files.createDirectories(f.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING); }
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Read as raw text with a regex rather than parsed; the first
                        // package="..." found wins.
                        String m = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find()) pkg = pm.group(1);
                    }
                }
            }
            // The package is known, but the resources are not yet rewritten; this file is renamed
            // to package only after rewriteRes succeeds.
            Files.writeString(dir.resolve("package.pending"), pkg);
            packages.add(pkg);
        }
        // Runs only when at least one AAR was unpacked in this run.
        if (fresh) {
            // Rewrites need every AAR's macros first, so they run once all are unpacked.
            frameworkAttrs = frameworkAttrs();
            // Reads every AAR folder, finished or not, before any file is rewritten.
            for (Path aar : all) collectMacros(res.resolve(aar.getFileName().toString().replaceAll("\\.aar$", "")).resolve("res"));
            for (Path aar : all) {
                Path dir = res.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
                // Finished AARs are skipped, so already rewritten files are never rewritten again.
                if (Files.exists(dir.resolve("package"))) continue;
                rewriteRes(dir.resolve("res"));
                // If rewriteRes throws, this rename is never reached, package.pending stays, and
                // the next run unpacks this AAR again.
                Files.move(dir.resolve("package.pending"), dir.resolve("package"), StandardCopyOption.REPLACE_EXISTING);
            }
            // Framework attrs that API 29 lacks, renamed to local attrs, are declared once here.
            Path local = res.resolve("0-local-attrs/res/values");
            Files.createDirectories(local);
            // localAttrs holds only this run's names; merging them with the list from earlier runs
            // keeps declarations that finished AARs still refer to.
            Set<String> known = new TreeSet<>(localAttrs);
            Path list = res.resolve("0-local-attrs/names");
            if (Files.exists(list)) known.addAll(Files.readAllLines(list));
            Files.write(list, known);
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
            // The broad format lets the local attribute take whatever kind of value the framework
            // attribute took.
            for (String a : known) sb.append("  <attr name=\"").append(a).append("\" format=\"reference|string|integer|float|boolean|color|dimension\"/>\n");
            Files.writeString(local.resolve("attrs.xml"), sb.append("</resources>\n").toString());
        }
        return packages;
    }

    /**
     * Copies each entry of a nested jar stream to the same relative path under out.
     */
    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            String n = e.getName();
            // Because && binds tighter than ||, this skips directories, every module-info.class,
            // and META-INF entries except those under services/ and those ending in
            // .kotlin_module.
            if (e.isDirectory() || n.startsWith("META-INF/") && !n.startsWith("META-INF/services/") && !n.endsWith(".kotlin_module") || n.endsWith("module-info.class")) continue;
            Path f = out.resolve(n);
            Files.createDirectories(f.getParent());
            // Files.copy reads only up to the end of the current zip entry.
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * A cache in target/framework-attrs.txt is used whenever it exists, without checking FRAMEWORK
     * again.
     */
    static Set<String> frameworkAttrs() throws Exception {
        Path cache = target.resolve("framework-attrs.txt");
        if (Files.exists(cache)) return new HashSet<>(Files.readAllLines(cache));
        // stderr is merged into stdout, and all output is read before waitFor, so a full pipe
        // cannot stall aapt.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> attrs = new TreeSet<>();
        // Only attributes in resource package 0x01 match; e.g. "spec resource 0x01010001
        // android:attr/foo" adds "foo".
        Matcher m = Pattern.compile("spec resource 0x01[0-9a-f]+ android:attr/(\\w+)").matcher(new String(p.getInputStream().readAllBytes()));
        while (m.find()) attrs.add(m.group(1));
        p.waitFor();
        Files.write(cache, attrs);
        return attrs;
    }

    /**
     * Sorted for a stable order; a missing folder gives an empty list.
     */
    static List<Path> resFiles(Path res) throws IOException {
        if (!Files.isDirectory(res)) return List.of();
        try (Stream<Path> s = Files.walk(res)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static void collectMacros(Path res) throws Exception {
        for (Path f : resFiles(res)) {
            // Only XML files in folders starting with "values", such as values or values-v21, can
            // define macros.
            if (!f.getParent().getFileName().toString().startsWith("values") || !f.toString().endsWith(".xml")) continue;
            Document d = parse(f);
            NodeList ms = d.getElementsByTagName("macro");
            for (int i = 0; i < ms.getLength(); i++) {
                Element m = (Element) ms.item(i);
                // The value is trimmed, and a later definition of the same name replaces an
                // earlier one.
                macros.put(m.getAttribute("name"), m.getTextContent().trim());
            }
        }
    }

    static void rewriteRes(Path res) throws Exception {
        for (Path f : resFiles(res)) {
            String folder = f.getParent().getFileName().toString();
            // The qualifier must end at a dash or at the end of the name, so both "drawable-v31"
            // and "values-night-v33" match.
            Matcher anyV = Pattern.compile("-v(\\d+)(-|$)").matcher(folder);
            // Files of API 31 and above are deleted outright; "values-v21" is kept.
            if (anyV.find() && Integer.parseInt(anyV.group(1)) >= 31) { Files.delete(f); continue; }
            // Images and other non-XML files are left as they are.
            if (!f.toString().endsWith(".xml")) continue;
            Document d = parse(f);
            // Values files are rewritten element by element; layouts, drawables and the other XML
            // kinds have only their attributes rewritten.
            if (folder.startsWith("values")) rewriteValues(d); else rewriteOther(d.getDocumentElement(), folder.startsWith("layout"));
            // Macros are inlined after the other rewrites, in every kind of XML file.
            inlineMacros(d.getDocumentElement());
            write(d, f);
        }
    }

    /**
     * Works on the top-level children of a values file.
     */
    static void rewriteValues(Document d) {
        Element root = d.getDocumentElement();
        // Within one file only the first top-level attr with a given name is kept.
        Set<String> topAttrs = new HashSet<>();
        // children returns a snapshot, so removing or replacing nodes inside the loop does not
        // disturb the iteration.
        for (Element e : children(root)) {
            String tag = e.getTagName(), name = e.getAttribute("name");
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            if (tag.equals("id")) { rename(d, e, "id"); continue; }
            // E.g. a dimen holding "30%" becomes an item of type dimen holding "30%".
            if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) { rename(d, e, "dimen"); continue; }
            if (tag.equals("attr") && !topAttrs.add(name)) { root.removeChild(e); continue; }
            if (tag.equals("declare-styleable")) {
                for (Element a : children(e)) {
                    String an = a.getAttribute("name");
                    if (!an.startsWith("android:")) continue;
                    // substring(8) strips the eight characters of "android:".
                    String local = an.substring(8);
                    if (frameworkAttrs.contains(local)) {
                        // A known framework attribute keeps only its name, so the styleable refers
                        // to it without redefining its format or values.
                        a.removeAttribute("format");
                        for (Element c : children(a)) a.removeChild(c);
                    } else {
                        // E.g. an unknown "android:foo" becomes a plain attr named android_foo,
                        // which is declared once in 0-local-attrs.
                        localAttrs.add("android_" + local);
                        Element r = d.createElement("attr");
                        r.setAttribute("name", "android_" + local);
                        e.replaceChild(r, a);
                    }
                }
            }
            if (tag.equals("style")) {
                for (Element item : children(e)) {
                    String in = item.getAttribute("name");
                    // A style item that sets an android: attribute unknown to the framework is
                    // removed.
                    if (in.startsWith("android:") && !frameworkAttrs.contains(in.substring(8))) e.removeChild(item);
                }
            }
        }
    }

    static String macro(String v) {
        for (int i = 0; i < 5 && v.startsWith("@macro/"); i++) v = macros.getOrDefault(v.substring(7), v);
        return v;
    }

    /**
     * Walks the whole tree, changing text nodes and attribute values in place.
     */
    static void inlineMacros(Node n) {
        if (n.getNodeType() == Node.TEXT_NODE) {
            String t = n.getNodeValue().trim();
            // Only text that is a macro reference as a whole is replaced, and its surrounding
            // whitespace is lost.
            if (t.startsWith("@macro/")) n.setNodeValue(macro(t));
        }
        if (n instanceof Element) {
            NamedNodeMap as = n.getAttributes();
            for (int i = 0; i < as.getLength(); i++) {
                Node a = as.item(i);
                // Attribute values are not trimmed, so leading spaces stop a match.
                if (a.getNodeValue().startsWith("@macro/")) a.setNodeValue(macro(a.getNodeValue()));
            }
        }
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) inlineMacros(c);
    }

    /** {@code <id name="x"/>} and {@code <dimen>30%</dimen>} as {@code <item type=...>}. */
    static void rename(Document d, Element e, String type) {
        Element item = d.createElement("item");
        item.setAttribute("type", type);
        item.setAttribute("name", e.getAttribute("name"));
        while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
        e.getParentNode().replaceChild(item, e);
    }

    /** Drops android: attributes that API 29 lacks; in layouts a forward {@code @id/} becomes {@code @+id/}. */
    static void rewriteOther(Element e, boolean layout) {
        NamedNodeMap as = e.getAttributes();
        // Runs backwards because removing an attribute shifts the later indexes of the map.
        for (int i = as.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) as.item(i);
            String n = a.getName();
            if (n.startsWith("android:") && !frameworkAttrs.contains(n.substring(8))) e.removeAttributeNode(a);
            else if (layout && a.getValue().startsWith("@id/")) a.setValue("@+id/" + a.getValue().substring(4));
        }
        for (Element c : children(e)) rewriteOther(c, layout);
    }

    /**
     * A copy of the element children taken up front, so callers can change the tree while
     * iterating.
     */
    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) out.add((Element) c);
        return out;
    }

    /**
     * The default factory is not namespace-aware, so names keep their "android:" prefix and the
     * prefix checks work on them.
     */
    static Document parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        return dbf.newDocumentBuilder().parse(f.toFile());
    }

    /**
     * Overwrites the source file with the changed tree.
     */
    static void write(Document d, Path f) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.transform(new DOMSource(d), new StreamResult(f.toFile()));
    }

    /** aapt over the app's resources (first, so they win) and every AAR's; then the R classes of other packages. */
    static void runAapt(List<String> aarPackages) throws Exception {
        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res"),
                assets = base.resolve("src/main/assets"), rDir = target.resolve("generated-sources/r"),
                apk = target.resolve("resources.ap_"), aarRes = target.resolve("aar-res");
        Path rJava = rDir.resolve(appPackage.replace('.', '/')).resolve("R.java");
        // newest returns 0 for a missing folder, so an absent assets or res folder does not count.
        long newest = Math.max(Files.getLastModifiedTime(manifest).toMillis(), newest(appRes));
        newest = Math.max(newest, Math.max(newest(assets), newest(aarRes)));
        newest = Math.max(newest, Files.getLastModifiedTime(base.resolve("pom.xml")).toMillis());
        newest = Math.max(newest, Files.getLastModifiedTime(base.resolve("src/build/Prepare.java")).toMillis());
        // The build is skipped only if the APK is strictly newer than the manifest, the resources,
        // assets, AAR trees, pom.xml and this script; equal times rebuild.
        if (Files.exists(apk) && Files.exists(rJava) && Files.getLastModifiedTime(apk).toMillis() > newest) return;
        // Cleared so that R classes of packages no longer listed disappear.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // -m creates package folders under -J; --auto-add-overlay lets later -S folders add
        // resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", rDir.toString(), "-F", apk.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        try (Stream<Path> s = Files.list(aarRes)) {
            // Sorted, so 0-local-attrs usually comes before the AAR folders.
            for (Path d : s.sorted().collect(Collectors.toList()))
                if (Files.isDirectory(d.resolve("res"))) { cmd.add("-S"); cmd.add(d.resolve("res").toString()); }
        }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // inheritIO shows aapt's messages in the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Inner classes non-final, so that other packages' R and the holders can extend them; every kind is there.
        String r = Files.readString(rJava).replace("public static final class", "public static class");
        for (String kind : List.of("anim", "array", "attr", "bool", "color", "dimen", "drawable", "font", "id", "integer", "layout",
                "menu", "mipmap", "raw", "string", "style", "styleable", "xml"))
            if (!r.contains("public static class " + kind + " {")) r = r.substring(0, r.lastIndexOf('}')) + "    public static class " + kind + " {\n    }\n}\n";
        Files.writeString(rJava, r);
        // Kinds are collected after the additions, so each generated R has all eighteen, plus any
        // other kinds aapt wrote.
        Matcher m = Pattern.compile("public static class (\\w+) \\{").matcher(r);
        List<String> kinds = new ArrayList<>();
        while (m.find()) kinds.add(m.group(1));
        Set<String> others = new TreeSet<>(aarPackages);
        others.addAll(List.of("app.res", "res", "com.pa.weatherapps.core", "com.aerisweather.aeris.maps"));
        others.remove(appPackage);
        // The app's own package and the empty name of an AAR without a package get no extra R.
        others.remove("");
        for (String pkg : others) {
            StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
            // Each nested class subclasses the app's one, so a reference such as pkg.R.string.x
            // resolves through inheritance to the app's id.
            for (String k : kinds) sb.append("    public static class ").append(k).append(" extends ").append(appPackage).append(".R.").append(k).append(" {}\n");
            Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.append("}\n").toString());
        }
    }

    /**
     * Returns the latest modification time of any entry in the tree, folders included; a missing
     * tree or an unreadable entry counts as 0.
     */
    static long newest(Path dir) throws IOException {
        if (!Files.exists(dir)) return 0;
        try (Stream<Path> s = Files.walk(dir)) {
            return s.mapToLong(p -> { try { return Files.getLastModifiedTime(p).toMillis(); } catch (IOException e) { return 0; } }).max().orElse(0);
        }
    }

    static void writeTestConfig() throws IOException {
        // Placed under target/classes so that the file is on the test classpath at the resource
        // path Robolectric reads.
        Path f = target.resolve("classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        String s = "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=" + appPackage + "\n";
        // Assets are listed only when the folder exists.
        if (Files.isDirectory(base.resolve("src/main/assets"))) s += "android_merged_assets=" + base.resolve("src/main/assets") + "\n";
        Files.writeString(f, s);
    }

    static void deleteTree(Path p) throws IOException {
        // NOFOLLOW_LINKS makes a dangling link count as present, so it still gets deleted.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folders; the walk does not follow links,
            // so only the links themselves are removed.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
