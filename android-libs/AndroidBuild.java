/*
 * Runs one build step per invocation, picked by the first argument. prepare leaves a shared
 * classes directory and, for each archive, a directory holding a res tree and a package file. aapt
 * later reads exactly that layout to order the resource directories and collect package names, so
 * prepare must run first. relocate stands alone and rewrites class references inside one jar.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build steps that plain Maven lacks for an Android app, run with `java AndroidBuild.java`:
 *   prepare <aars> <classes> <res>      unpacks each AAR (jetified first when it is built on the old
 *                                       support libraries): classes into <classes>, res into <res>/<name>
 *   relocate <in.jar> <out.jar>         un-shades kotlin-android-extensions for the plain compiler
 *   aapt <manifest> <appRes> <res> <gen> <apk> <testRes>
 *                                       R for the app and each library package, the resources apk, and
 *                                       Robolectric's test_config.properties
 */
@SuppressWarnings("deprecation")
public class AndroidBuild {

    /** Libraries built on the old support libraries. */
    static final List<String> JETIFY = Arrays.asList("com.afollestad.material-dialogs.core",
            "me.zhanghai.android.materialprogressbar.library");
    /** Libraries whose resources must win over the libraries they build on. */
    static final List<String> FIRST = Arrays.asList("com.afollestad.material-dialogs.core",
            "me.zhanghai.android.materialprogressbar.library", "com.google.android.material.material",
            "androidx.appcompat.appcompat", "androidx.appcompat.appcompat-resources");

    public static void main(String[] a) throws Exception {
        // A missing first argument throws ArrayIndexOutOfBoundsException; an unknown step throws
        // with its name as the message.
        switch (a[0]) {
            case "prepare": prepare(new File(a[1]), new File(a[2]), new File(a[3])); break;
            case "relocate": Tools.relocate(new File(a[1]), new File(a[2])); break;
            case "aapt": aapt(a[1], a[2], new File(a[3]), a[4], a[5], new File(a[6])); break;
            default: throw new IllegalArgumentException(a[0]);
        }
    }

    static void prepare(File aars, File classes, File res) throws Exception {
        // An existing res directory marks the step as done, so a rerun skips all unpacking,
        // classes included.
        if (res.isDirectory()) return;
        File[] files = aars.listFiles((d, n) -> n.endsWith(".aar"));
        // aars must be a directory, as listFiles otherwise returns null. Sorting fixes the unpack
        // order, so when two archives hold the same class path, the copy from the later name wins.
        Arrays.sort(files);
        for (File aar : files) {
            // Strips a trailing version: androidx.appcompat.appcompat-1.2.0.aar gives
            // androidx.appcompat.appcompat, the form JETIFY and FIRST use. Only a last hyphen-free
            // segment that starts with a digit is removed.
            String name = aar.getName().replaceAll("-[0-9][^-]*\\.aar$", "");
            if (JETIFY.contains(name)) {
                aar = Tools.jetify(aar, new File(aars, name + ".jetified"));
            }
            File dir = new File(res, name);
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        unzip(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // The entry keeps its res/ prefix, giving <res>/<name>/res/..., the
                        // directory aapt passes with -S.
                        copy(zip.getInputStream(e), new File(dir, n));
                    } else if (n.equals("AndroidManifest.xml")) {
                        String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                        // A manifest without a package attribute makes group(1) throw
                        // IllegalStateException.
                        m.find();
                        // aapt reads this file for every library directory without checking, so
                        // each directory needs one.
                        copy(new ByteArrayInputStream(m.group(1).getBytes("UTF-8")), new File(dir, "package"));
                    }
                }
            }
        }
    }

    static void unzip(InputStream jar, File to) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Jar manifests are dropped so they don't land in the shared classes directory;
            // directories come from copy's mkdirs.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            copy(in, new File(to, e.getName()));
        }
    }

    static void copy(InputStream in, File to) throws IOException {
        to.getParentFile().mkdirs();
        Files.write(to.toPath(), in.readAllBytes());
    }

    static void aapt(String manifest, String appRes, File res, String gen, String apk, File testRes) throws Exception {
        List<File> libs = new ArrayList<>(Arrays.asList(res.listFiles(File::isDirectory)));
        // Libraries in FIRST rank by their list position, and all others share rank FIRST.size()
        // and follow by name. For example, androidx.appcompat.appcompat ranks 3 and an unlisted
        // library ranks 5.
        libs.sort(Comparator.comparing((File f) -> {
            int i = FIRST.indexOf(f.getName());
            return i < 0 ? FIRST.size() : i;
        }).thenComparing(File::getName));
        // aapt gives earlier -S directories precedence, so app resources beat every library and
        // FIRST libraries beat the rest. --auto-add-overlay lets later directories add resources
        // that earlier ones lack.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest, "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen, "-F", apk, "-S", appRes));
        // The TreeSet drops duplicate package names and sorts them; aapt generates an R class for
        // each colon-separated package.
        Set<String> packages = new TreeSet<>();
        for (File lib : libs) {
            if (new File(lib, "res").isDirectory()) {
                cmd.add("-S");
                cmd.add(new File(lib, "res").getPath());
            }
            packages.add(new String(Files.readAllBytes(new File(lib, "package").toPath()), "UTF-8"));
        }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        new File(gen).mkdirs();
        new File(apk).getParentFile().mkdirs();
        // aapt's output goes to this console; a non-zero exit throws before the test configuration
        // is written.
        int code = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed: " + code);
        Properties config = new Properties();
        config.setProperty("android_merged_manifest", new File(manifest).getCanonicalPath());
        config.setProperty("android_resource_apk", new File(apk).getCanonicalPath());
        config.setProperty("android_custom_package", "com.zallalor.jalaunapp");
        // Robolectric reads this file from the classpath under com/android/tools; canonical paths
        // keep it independent of the tests' working directory.
        File props = new File(testRes, "com/android/tools/test_config.properties");
        props.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(props)) {
            config.store(out, null);
        }
    }

    /** The steps that need the build tools' classes, loaded only when they run. */
    static class Tools {
        static File jetify(File aar, File out) {
            // Uses the default jetifier configuration on the single mapping from aar to out;
            // prepare then unpacks the returned out.
            Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, false, false, false, null)
                    .transform2(Collections.singleton(new FileMapping(aar, out)), true, false);
            return out;
        }

        static void relocate(File in, File out) throws IOException {
            Remapper remapper = new Remapper() {
                @Override
                public String map(String name) {
                    // org/jetbrains/kotlin/ is 21 characters long, so
                    // org/jetbrains/kotlin/com/intellij/psi/PsiElement becomes
                    // com/intellij/psi/PsiElement; other names pass unchanged.
                    return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring(21) : name;
                }
            };
            out.getParentFile().mkdirs();
            try (ZipInputStream zin = new ZipInputStream(new FileInputStream(in));
                 ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(out))) {
                for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                    byte[] bytes = zin.readAllBytes();
                    if (e.getName().endsWith(".class")) {
                        ClassWriter writer = new ClassWriter(0);
                        new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                        bytes = writer.toByteArray();
                    }
                    // Entry names are copied unchanged, and only .class bytes were rewritten
                    // above; every other entry is written byte for byte.
                    zout.putNextEntry(new ZipEntry(e.getName()));
                    zout.write(bytes);
                }
            }
        }
    }
}
