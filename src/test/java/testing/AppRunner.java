/*
 * Builds a Robolectric runner whose app assets come from a folder on disk. The constructor
 * resolves that folder to an absolute path. When Robolectric asks for the manifest, a private copy
 * of the build's resource APK is written with every regular file of the folder added under
 * assets/, and that copy becomes the manifest's APK. The package name and merged manifest come
 * straight from the build system's properties.
 */
package testing;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Runs a test class on an app folder (its application.properties and scripts), as the app's
 * assets: the folder given by the system property app.dir, else the class's @App folder. The
 * build's resource APK is copied with the folder's files added under assets/.
 */
public class AppRunner extends RobolectricTestRunner {
    /**
     * RUNTIME retention is needed because the constructor reads this annotation by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface App {
        /** The app folder, relative to the project's root. */
        String value();
    }

    private final Path appDir;

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        String dir = System.getProperty("app.dir");
        if (dir == null || dir.isEmpty()) {
            App app = testClass.getAnnotation(App.class);
            if (app == null) {
                throw new InitializationError("no app folder: give app.dir or @App");
            }
            // Relative @App values resolve against app.root, which defaults to the parent
            // directory; e.g. @App("demo") with no app.root gives ../demo.
            dir = Paths.get(System.getProperty("app.root", ".."), app.value()).toString();
        }
        // Absolute and normalized so that equal folders give the same hash in the output name, and
        // relativize yields plain entry names.
        appDir = Paths.get(dir).toAbsolutePath().normalize();
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        Properties properties = getBuildSystemApiProperties();
        Path base = Paths.get(properties.getProperty("android_resource_apk"));
        Path manifest = Paths.get(properties.getProperty("android_merged_manifest"));
        Path apk;
        try {
            apk = withAssets(base, appDir);
        } catch (IOException e) {
            throw new IllegalStateException("app folder " + appDir + " not usable", e);
        }
        String pkg = properties.getProperty("android_custom_package");
        // The factory ignores its config argument and returns the one identifier built here.
        return c -> new ManifestIdentifier(pkg, manifest, null, null, Collections.emptyList(), apk);
    }

    /**
     * The folder is walked before the output is opened, so a walk failure creates no output file;
     * an existing output of the same name is overwritten.
     */
    private static Path withAssets(Path base, Path dir) throws IOException {
        // One file a JVM: test classes of the same app run in parallel forks.
        Path apk = base.resolveSibling("app-" + Integer.toHexString(dir.toString().hashCode()) + "-"
                + ProcessHandle.current().pid() + ".ap_");
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        try (ZipFile in = new ZipFile(base.toFile());
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                ZipEntry copy = new ZipEntry(entry);
                // Resetting the compressed size lets the stream recompute it, since the copied
                // entry is recompressed and a kept source size would not match.
                copy.setCompressedSize(-1);
                out.putNextEntry(copy);
                try (InputStream data = in.getInputStream(entry)) {
                    data.transferTo(out);
                }
            }
            for (Path file : files) {
                // Backslashes become slashes so Windows paths still give zip names like
                // assets/scripts/app.js.
                out.putNextEntry(new ZipEntry("assets/" + dir.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, (OutputStream) out);
            }
        }
        return apk;
    }
}
