/*
 * Gets Android resources, generated R sources and test keys ready before compiling. main passes
 * each AAR through unpack, which writes jar classes into a class folder and resources plus
 * manifest into a folder per AAR. Each such res folder becomes an extra -S on one aapt command,
 * and its manifest package goes into --extra-packages so R classes are made for it too. Test AARs
 * give classes only. After aapt, main writes the Robolectric properties and, when the trust store
 * is absent, runs keytool three times: make the key pair, export its certificate, then import that
 * certificate into the trust store.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by Maven before compiling (java in single-file mode, JDK only).
 * Unpacks the AARs that maven-dependency-plugin copied (classes.jar and libs/*.jar into the class
 * folders, res/ beside them), runs Debian's aapt to make R and the resources apk, writes the test
 * config Robolectric reads, and makes the stand-in servers' certificate and trust store.
 * Arguments: project folder, build folder, store password.
 */
public class PrepareAndroid {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        String pass = args[2];
        // -f overwrites earlier output, -m makes aapt write R sources in package folders under -J,
        // and --auto-add-overlay lets later -S folders add resources the earlier ones lack.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", mkdirs(target.resolve("generated-sources/r")).toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString(), "-A", base.resolve("src/main/assets").toString()));
        List<String> packages = new ArrayList<>();
        // list sorts the AARs by path, so the -S order and the package list come out the same on
        // every run.
        for (Path aar : list(target.resolve("aars"))) {
            Path res = unpack(aar, target.resolve("classes"), target.resolve("aar-res"));
            if (res != null) {
                command.add("-S");
                command.add(res.toString());
                // The manifest read here is the one unpack wrote in the same AAR folder, one level
                // above res.
                packages.add(manifestPackage(res.getParent().resolve("AndroidManifest.xml")));
            }
        }
        for (Path aar : list(target.resolve("aars-test"))) {
            unpack(aar, target.resolve("test-classes"), target.resolve("aar-res"));
        }
        command.add("--extra-packages");
        // With no resource AARs the value is an empty string; with packages a.b and c.d it is
        // a.b:c.d.
        command.add(String.join(":", packages));
        run(command);

        Path config = mkdirs(target.resolve("test-classes/com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.drarorex.skyfield\n");

        Path server = target.resolve("stub-server.p12"), trust = target.resolve("stub-trust.p12");
        // Only the trust store's presence decides, so once made, the certificate is reused by
        // later builds.
        if (!Files.exists(trust)) {
            Path cert = target.resolve("stub-server.cer");
            // The key is valid for 3650 days, and the SAN list holds the DNS names a TLS hostname
            // check will accept for this certificate.
            run(List.of("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=stub-servers", "-storetype", "PKCS12", "-keystore", server.toString(),
                    "-storepass", pass, "-keypass", pass,
                    "-ext", "SAN=dns:res-overseas.example,dns:res-xx.example,dns:preview-host.example,dns:dcc.iem.taptap.cn,dns:localhost"));
            run(List.of("keytool", "-exportcert", "-alias", "stub", "-keystore", server.toString(),
                    "-storepass", pass, "-file", cert.toString()));
            run(List.of("keytool", "-importcert", "-noprompt", "-alias", "stub", "-storetype", "PKCS12",
                    "-keystore", trust.toString(), "-storepass", pass, "-file", cert.toString()));
        }
    }

    /** Unpacks one AAR once; answers its res folder, or null when it has no resources. */
    static Path unpack(Path aar, Path classes, Path resRoot) throws IOException {
        String name = aar.getFileName().toString().replace(".aar", "");
        Path dir = resRoot.resolve(name), done = dir.resolve(".done");
        // The .done marker is created only after the whole archive is read, so an interrupted
        // unpack runs again next time.
        if (!Files.exists(done)) {
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    String path = e.getName();
                    if (e.isDirectory()) continue;
                    // unjar reads from the outer stream, which yields only the current entry's
                    // bytes, so a nested jar needs no temporary file.
                    if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                        unjar(zip, classes);
                    } else if (path.startsWith("res/") || path.equals("AndroidManifest.xml")) {
                        byte[] bytes = zip.readAllBytes();
                        // Only XML under a values folder is rewritten; layouts and all other files
                        // are copied byte for byte.
                        if (path.startsWith("res/values") && path.endsWith(".xml")) {
                            bytes = forAapt1(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(mkdirs(dir.resolve(path).getParent()).resolve(dir.resolve(path).getFileName()), bytes);
                    }
                }
            }
            // An AAR holding no res or manifest entries leaves dir uncreated, and createFile would
            // fail without it.
            Files.createDirectories(dir);
            Files.createFile(done);
        }
        Path res = dir.resolve("res");
        return Files.isDirectory(res) ? res : null;
    }

    /** aapt v1 with the API 29 framework knows neither aapt2's id shorthand nor android:lStar. */
    static String forAapt1(String xml) {
        StringBuilder out = new StringBuilder();
        // A limit of -1 keeps the trailing empty piece, so text ending in a newline comes back
        // with one newline more.
        for (String line : xml.split("\n", -1)) {
            // A whole line mentioning lStar is dropped, along with any other markup on that line;
            // <id name="x"/> becomes <item type="id" name="x"/>.
            if (!line.contains("lStar")) out.append(line.replace("<id name=", "<item type=\"id\" name=")).append('\n');
        }
        return out.toString();
    }

    static void unjar(InputStream jar, Path into) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // && binds tighter than ||, so this skips directories and META-INF signature files;
            // any other entry overwrites an earlier file at the same path.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
            Path file = into.resolve(e.getName());
            mkdirs(file.getParent());
            Files.write(file, zip.readAllBytes());
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // The first package attribute found anywhere in the manifest text is taken.
        if (!m.find()) throw new IOException("no package in " + manifest);
        return m.group(1);
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (var files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static Path mkdirs(Path dir) throws IOException {
        return Files.createDirectories(dir);
    }

    static void run(List<String> command) throws IOException, InterruptedException {
        // inheritIO sends the tool's output to the build log, and a nonzero exit stops the whole
        // run.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command));
    }
}
