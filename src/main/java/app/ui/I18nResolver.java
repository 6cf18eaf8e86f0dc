package app.ui;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The app's localized strings: one bundle of key/value pairs per locale name ("en_US"), kept in
 * the app's files so that they outlive the launch that loaded them.
 */
public class I18nResolver {
    private static I18nResolver instance;
    private final File folder;
    private final Map<String, Properties> bundles = new HashMap<>();

    private I18nResolver(Context context) {
        folder = new File(context.getFilesDir(), "i18n");
    }

    public static synchronized I18nResolver getInstance(Context context) {
        if (instance == null) {
            instance = new I18nResolver(context);
        }
        return instance;
    }

    /** Reads a bundle (key=value lines, UTF-8) and keeps it under name. */
    public synchronized void loadResourceBundle(InputStream in, String name) throws IOException {
        Properties bundle = new Properties();
        bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        bundles.put(name, bundle);
        save(name, bundle);
    }

    synchronized Properties getBundle(String name) {
        Properties bundle = bundles.get(name);
        File file = new File(folder, name + ".properties");
        if (bundle == null && file.isFile()) {
            bundle = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                bundle.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                return null;
            }
            bundles.put(name, bundle);
        }
        return bundle;
    }

    void save(String name, Properties bundle) throws IOException {
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name + ".properties"))) {
            bundle.store(new java.io.OutputStreamWriter(out, StandardCharsets.UTF_8), null);
        }
    }

    /** The string under the key (args[0]) in the bundle of the device's locale ("en_US", then "en"), or null. */
    public synchronized Object getLocalizedString(Object[] args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return null;
        }
        java.util.Locale locale = java.util.Locale.getDefault();
        for (String name : new String[]{locale.toString(), locale.getLanguage()}) {
            Properties bundle = getBundle(name);
            if (bundle != null && bundle.getProperty(args[0].toString()) != null) {
                return bundle.getProperty(args[0].toString());
            }
        }
        return null;
    }
}
