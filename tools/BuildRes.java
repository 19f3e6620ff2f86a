/*
 * Turns the AARs under target/aar into compiled classes and aapt resource folders, then makes the
 * resources that aapt builds carry the app's pinned type ids. main drives one pass. unpackAar and
 * readJar fill shared maps of class bytes, a list of res folders and a set of package names.
 * writeClasses then renames android.support references, and aapt runs over the copied app res and
 * the AAR res. The 01/03 swap must be applied to public.xml before aapt and undone after it.
 * patchApk, patchArsc, patchPackage, swapTypeNames, patchXml and patchValue edit the binary
 * outputs in place, and swapText edits the text outputs.
 */
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step run by Maven in generate-sources (java tools/BuildRes.java BASEDIR FRAMEWORK_RES_APK):
 * unpacks the AARs that Maven copied to target/aar/{main,test} (classes into target/classes or
 * target/test-classes, with android.support names moved to AndroidX; res/ into target/aar-res with
 * the fixes Debian's aapt v1 needs), then runs aapt over the app's and the AARs' resources.
 * aapt v1 insists that attr is type 0x01, but the code's pinned anim ids are 0x7f01xxxx: aapt is
 * handed public.xml with types 01 and 03 swapped, and the swap is undone afterwards in
 * resources.arsc, in every compiled XML of resources.ap_, and in R.java and R.txt.
 */
public class BuildRes {
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path frameworkRes = Path.of(args[1]);
        Path target = base.resolve("target");
        Path stamp = target.resolve("buildres.stamp");
        // Work is skipped only when the stamp and target/classes/androidx exist and every file
        // under the listed inputs is older than the stamp. newest counts missing inputs as 0.
        if (Files.exists(stamp) && Files.exists(target.resolve("classes/androidx"))
                && newest(base.resolve("src/main/res"), base.resolve("src/main/assets"),
                base.resolve("src/main/AndroidManifest.xml"), base.resolve("pom.xml"),
                base.resolve("tools/BuildRes.java")) < Files.getLastModifiedTime(stamp).toMillis()) {
            System.out.println("BuildRes: up to date");
            return;
        }
        Set<String> mainAars = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new java.util.TreeSet<>();
        // Insertion order follows the jar entries. If a later jar has an entry with the same name,
        // it replaces the earlier bytes.
        Map<String, byte[]> mainClasses = new LinkedHashMap<>();
        Map<String, byte[]> testClasses = new LinkedHashMap<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            mainAars.add(aar.getFileName().toString());
            unpackAar(aar, mainClasses, target, resDirs, packages);
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            // A test AAR whose file name was already unpacked from main is skipped, so its classes
            // and res are not added twice.
            if (!mainAars.contains(aar.getFileName().toString())) {
                unpackAar(aar, testClasses, target, resDirs, packages);
            }
        }
        Set<String> shipped = new HashSet<>();
        // Main class file names become internal names, for example "a/b/C.class" becomes "a/b/C".
        // writeClasses never renames these, even when they sit under android/support.
        for (String n : mainClasses.keySet()) shipped.add(n.replace(".class", ""));
        writeClasses(mainClasses, target.resolve("classes"), shipped);
        writeClasses(testClasses, target.resolve("test-classes"), shipped);

        // The app's res with public.xml's anim and attr types swapped for aapt.
        Path appRes = target.resolve("app-res");
        // The folder is cleared first because Files.copy in copyTree fails when the target file
        // already exists.
        deleteTree(appRes);
        copyTree(base.resolve("src/main/res"), appRes);
        Path pub = appRes.resolve("values/public.xml");
        if (Files.exists(pub)) {
            Files.writeString(pub, swapText(Files.readString(pub)));
        }
        Path gen = target.resolve("generated-sources/r");
        // Every .java file under gen is swapped after aapt runs. A stale file left from an earlier
        // run would be swapped a second time and get its ids back.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m together with -J writes R.java into gen. --output-text-symbols writes R.txt into
        // target, and -F names the packaged resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", frameworkRes.toString(),
                "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--output-text-symbols", target.toString()));
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        // aapt writes an R class for each collected AAR package. The TreeSet joins them in sorted
        // order with no duplicates.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // The command is saved so a failed aapt run can be read and repeated by hand, as the error
        // message points out.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed; see target/aapt-command.txt");
        }
        // The swap is undone only after aapt succeeds. If any step throws, the stamp is not
        // written, so the next build redoes everything.
        patchApk(target.resolve("resources.ap_"));
        try (Stream<Path> s = Files.walk(gen)) {
            // The Iterable cast lets the for loop consume the walk stream while the try block
            // keeps it closed afterwards.
            for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".java"))::iterator) {
                Files.writeString(f, swapText(Files.readString(f)));
            }
        }
        Path rtxt = target.resolve("R.txt");
        if (Files.exists(rtxt)) Files.writeString(rtxt, swapText(Files.readString(rtxt)));
        Files.writeString(stamp, "");
    }

    /**
     * Walks every given path, including directories themselves, and returns the latest
     * modification time in milliseconds.
     */
    static long newest(Path... paths) throws IOException {
        long max = 0;
        for (Path p : paths) {
            if (!Files.exists(p)) continue;
            try (Stream<Path> s = Files.walk(p)) {
                for (Path f : (Iterable<Path>) s::iterator) {
                    max = Math.max(max, Files.getLastModifiedTime(f).toMillis());
                }
            }
        }
        return max;
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the unpack order, which decides which duplicate class bytes win and
            // the order of the -S folders.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static void unpackAar(Path aar, Map<String, byte[]> classes, Path target, List<Path> resDirs,
                          Set<String> packages) throws IOException {
        String name = aar.getFileName().toString().replace(".aar", "");
        Path res = target.resolve("aar-res").resolve(name);
        // This AAR's extracted res is rebuilt from scratch on every run.
        deleteTree(res);
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Classes come from classes.jar and also from any jar bundled under libs/.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    readJar(zip.getInputStream(e).readAllBytes(), classes);
                } else if (n.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    // The package is taken from the first package attribute in the manifest. A
                    // manifest without one adds nothing.
                    if (m.find()) packages.add(m.group(1));
                } else if (n.startsWith("res/")) {
                    hasRes = true;
                    // The output is aar-res/<name>/res/..., which is why the folder later added to
                    // resDirs is res.resolve("res").
                    Path out = res.resolve(n);
                    Files.createDirectories(out.getParent());
                    byte[] data = zip.getInputStream(e).readAllBytes();
                    if (n.endsWith(".xml")) {
                        data = fixRes(n, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, data);
                }
            }
        }
        // Only AARs that had at least one res/ entry are passed to aapt with -S.
        if (hasRes) resDirs.add(res.resolve("res"));
    }

    /** What aapt v1 can't read: bare id items, format on android attrs in styleables, forward @id refs. */
    static String fixRes(String name, String xml) {
        if (name.startsWith("res/values")) {
            // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Drops format from attr declarations whose name starts with android:, whether format
            // comes after name or before it.
            xml = xml.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
            return xml;
        }
        // Outside values folders, every "@id/ reference becomes "@+id/, so the id is created
        // wherever it is first used.
        return xml.replace("\"@id/", "\"@+id/");
    }

    static void readJar(byte[] jar, Map<String, byte[]> classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !n.endsWith(".class") || n.endsWith("module-info.class")) continue;
                String simple = n.substring(n.lastIndexOf('/') + 1);
                // The library's own R and R$* classes are dropped. The R classes for its package
                // come from the aapt run through --extra-packages.
                if (simple.equals("R.class") || simple.startsWith("R$")) continue;
                // readAllBytes on a ZipInputStream reads only the current entry.
                classes.put(n, in.readAllBytes());
            }
        }
    }

    /** android.support names that some AARs were compiled against, moved to their AndroidX homes. */
    static String toAndroidX(String n) {
        if (!n.startsWith("android/support/")) return n;
        String[][] rules = {
                {"android/support/annotation/", "androidx/annotation/"},
                {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
                {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
                {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
                {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
                {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
                {"android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"},
                {"android/support/v4/view/", "androidx/core/view/"},
                {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
                {"android/support/v4/widget/ScrollerCompat", "androidx/core/widget/ScrollerCompat"},
                {"android/support/v4/widget/ViewDragHelper", "androidx/customview/widget/ViewDragHelper"},
                {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
                {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
        };
        // The first matching prefix wins, so specific class rules must stay ahead of broad package
        // prefixes. For example, "android/support/v4/view/ViewPager$1" becomes
        // "androidx/viewpager/widget/ViewPager$1". The Fragment rule also catches
        // FragmentActivity.
        for (String[] r : rules) {
            if (n.startsWith(r[0])) return r[1] + n.substring(r[0].length());
        }
        return n;
    }

    static void writeClasses(Map<String, byte[]> classes, Path dir, Set<String> shipped) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                // A name that is a shipped main class is kept. Every other name goes through
                // toAndroidX.
                return shipped.contains(internalName) ? internalName : toAndroidX(internalName);
            }
        };
        for (Map.Entry<String, byte[]> e : classes.entrySet()) {
            byte[] data = e.getValue();
            // ISO-8859-1 maps each byte to one char, so this finds the ASCII text in the constant
            // pool cheaply. Class files without it are written byte for byte.
            if (new String(data, StandardCharsets.ISO_8859_1).contains("android/support/")) {
                ClassReader reader = new ClassReader(data);
                // Flag 0 makes ASM compute no frames or max values. Remapping changes only names,
                // so the values read from the class are reused.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassRemapper(writer, remapper), 0);
                data = writer.toByteArray();
            }
            Path out = dir.resolve(e.getKey());
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
    }

    static String swapText(String s) {
        // A placeholder keeps the second replace from undoing the first. "0x7f010005" becomes
        // "0x7f0X0005" and then "0x7f030005", while "0x7f030002" becomes "0x7f010002".
        return s.replace("0x7f01", "0x7f0X").replace("0x7f03", "0x7f01").replace("0x7f0X", "0x7f03");
    }

    static int swapId(int id) {
        // Only ids in the app package 0x7f are touched. Framework ids such as 0x01xxxxxx pass
        // through unchanged.
        if ((id >>> 24) != 0x7f) return id;
        int t = (id >> 16) & 0xff;
        // 4 - t maps 1 to 3 and 3 to 1. For example, 0x7f010002 has bits 16 to 23 cleared and
        // 3<<16 or'd in, giving 0x7f030002.
        if (t == 1 || t == 3) id = (id & 0xff00ffff) | ((4 - t) << 16);
        return id;
    }

    static void swapRef(ByteBuffer b, int pos) {
        b.putInt(pos, swapId(b.getInt(pos)));
    }

    /** A Res_value (size, res0, dataType, data): references and attribute references are swapped. */
    static void patchValue(ByteBuffer b, int pos) {
        // Byte 3 of a Res_value is its dataType and bytes 4 to 7 are its data. Types 1, 2, 7 and 8
        // are reference, attribute, dynamic reference and dynamic attribute, the types whose data
        // is a resource id.
        int type = b.get(pos + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) swapRef(b, pos + 4);
    }

    static void patchArsc(ByteBuffer b) {
        // Parsing starts after the table header, whose size is at offset 2. Top-level chunks are
        // stepped by the size at offset 4, and only package chunks (0x0200) hold type ids.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0200) patchPackage(b, pos, size);
            pos += size;
        }
    }

    static void patchPackage(ByteBuffer b, int p, int size) {
        int headerSize = b.getShort(p + 2) & 0xffff;
        // Offset 268 in the package header is typeStrings: the 8-byte chunk header, plus the
        // 4-byte id, plus the 256-byte name.
        swapTypeNames(b, p + b.getInt(p + 268));
        int q = p + headerSize;
        while (q < p + size) {
            int type = b.getShort(q) & 0xffff;
            int chunkHeaderSize = b.getShort(q + 2) & 0xffff;
            int chunkSize = b.getInt(q + 4);
            // Type spec chunks (0x0202) and type chunks (0x0201) both store the type id in the
            // byte at offset 8.
            if (type == 0x0202 || type == 0x0201) {
                int id = b.get(q + 8) & 0xff;
                if (id == 1 || id == 3) b.put(q + 8, (byte) (4 - id));
            }
            if (type == 0x0201) {
                // entryCount is at offset 12 and entriesStart is at offset 16. The uint32 offset
                // array follows right after the chunk header.
                int count = b.getInt(q + 12);
                int entries = q + b.getInt(q + 16);
                for (int i = 0; i < count; i++) {
                    int off = b.getInt(q + chunkHeaderSize + 4 * i);
                    // An offset of -1 marks a missing entry.
                    if (off == -1) continue;
                    int e = entries + off;
                    int esize = b.getShort(e) & 0xffff;
                    int flags = b.getShort(e + 2) & 0xffff;
                    // Flag 1 marks a map entry. Its parent reference is at offset 8 and its count
                    // at offset 12, and 12-byte items follow the entry header: a 4-byte name id,
                    // then an 8-byte Res_value.
                    if ((flags & 1) != 0) {
                        swapRef(b, e + 8);
                        int n = b.getInt(e + 12);
                        for (int j = 0, m = e + esize; j < n; j++, m += 12) {
                            swapRef(b, m);
                            patchValue(b, m + 4);
                        }
                    } else {
                        // A simple entry has its single Res_value right after the entry header.
                        patchValue(b, e + esize);
                    }
                }
            }
            q += chunkSize;
        }
    }

    /** Swaps the names of types 1 and 3 ("attr" and "anim", the same length) in the type string pool. */
    static void swapTypeNames(ByteBuffer b, int pool) {
        int headerSize = b.getShort(pool + 2) & 0xffff;
        // Flag 0x100 means the pool holds UTF-8 strings. stringsStart is read from offset 20.
        boolean utf8 = (b.getInt(pool + 16) & 0x100) != 0;
        int strings = pool + b.getInt(pool + 20);
        // Type id 1 is string index 0 and type id 3 is string index 2. Their offsets are the first
        // and third uint32 after the pool header.
        int a = strings + b.getInt(pool + headerSize);
        int c = strings + b.getInt(pool + headerSize + 8);
        // Both names have four characters. In UTF-8 a record is 2 length bytes plus 4 bytes plus a
        // NUL, so 7. In UTF-16 it is 2 plus 8 plus 2, so 12. The records swap in place.
        int len = utf8 ? 7 : 12;
        for (int i = 0; i < len; i++) {
            byte t = b.get(a + i);
            b.put(a + i, b.get(c + i));
            b.put(c + i, t);
        }
    }

    static void patchXml(ByteBuffer b) {
        // Chunks are walked after the XML tree header, stepped by each chunk's size.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int chunkHeaderSize = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0180) {
                // A resource map chunk (0x0180) is a plain array of uint32 attribute ids, each of
                // which is swapped.
                for (int k = pos + chunkHeaderSize; k < pos + size; k += 4) swapRef(b, k);
            } else if (type == 0x0102) {
                int ext = pos + chunkHeaderSize;
                int start = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                // A start element (0x0102) lists attributes at attributeStart, attributeSize bytes
                // apart. Each attribute's Res_value follows its namespace, name and raw value
                // fields, at offset 12.
                for (int i = 0; i < count; i++) patchValue(b, ext + start + i * attrSize + 12);
            } else if (type == 0x0104) {
                // A CDATA chunk (0x0104) has its Res_value after a 4-byte string index.
                patchValue(b, pos + chunkHeaderSize + 4);
            }
            pos += size;
        }
    }

    static void patchApk(Path apk) throws IOException {
        // The zip is rewritten to a file beside it because entries cannot be changed in place.
        Path tmp = apk.resolveSibling("resources.ap_.tmp");
        try (ZipFile zip = new ZipFile(apk.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
            for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
                ZipEntry e = en.nextElement();
                byte[] data = zip.getInputStream(e).readAllBytes();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    patchArsc(b);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && b.getShort(0) == 0x0003) {
                    patchXml(b);
                }
                ZipEntry o = new ZipEntry(e.getName());
                o.setMethod(e.getMethod());
                // STORED entries must have their size, compressed size and CRC set before
                // putNextEntry. Other entries are compressed again by the stream.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    o.setSize(data.length);
                    o.setCompressedSize(data.length);
                    o.setCrc(crc.getValue());
                }
                out.putNextEntry(o);
                out.write(data);
                out.closeEntry();
            }
        }
        // The patched archive replaces the original only after every entry has been written.
        Files.move(tmp, apk, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk yields each directory before its contents, so parent folders exist before
            // their files are copied.
            for (Path f : (Iterable<Path>) s::iterator) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else Files.copy(f, t);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children ahead of their parent, so every directory is empty
            // by the time it is deleted.
            for (Path f : (Iterable<Path>) s.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
