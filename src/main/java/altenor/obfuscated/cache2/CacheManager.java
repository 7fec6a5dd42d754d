/*
 * Holds one process-wide instance that pairs a file directory under the app's cache directory with
 * a KeyValueStore for small typed values. init must be called with a Context before getInstance,
 * which otherwise throws IllegalStateException. The file methods map a key to one flat file in
 * that directory through resolveFile, while the put/get methods pass straight to the store.
 * openInput and openOutput return null instead of throwing when the file can't be opened, so
 * callers must check for it.
 */
package altenor.obfuscated.cache2;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import altenor.obfuscated.db.KeyValueStore;

public class CacheManager {
    private final File cacheDir;
    private final Context context;
    /**
     * This field is static yet assigned in the constructor, so it is created together with the
     * single instance.
     */
    private static KeyValueStore store;
    private static CacheManager instance;
    private static String cacheDirName = "__dk_cache";

    private CacheManager(Context ctx) {
        this.context = ctx;
        store = new KeyValueStore(ctx);
        this.cacheDir =
            new File(ctx.getCacheDir().getAbsolutePath(), cacheDirName);
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Cache did not initialized.");
        }
        return instance;
    }

    /**
     * It is synchronized so that concurrent first calls build only one instance, and later calls
     * ignore their Context.
     */
    public static synchronized void init(Context ctx) {
        if (instance == null) {
            instance = new CacheManager(ctx);
            instance.ensureDirectory();
        }
    }

    private void ensureDirectory() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        } else if (!cacheDir.isDirectory()) {
            cacheDir.delete();
            cacheDir.mkdirs();
        }
    }

    /**
     * Strips leading slashes and joins the remaining path segments with dots. For example,
     * "/a/b/c" maps to "<cacheDir>/a.b.c", so every key stays a direct child of the cache
     * directory.
     */
    private String resolveFile(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("cache key must not be empty or null");
        }
        return TextUtils.join(File.separator, new String[] {
            cacheDir.getAbsolutePath(),
            TextUtils.join(".", key.replaceAll("^/+", "").split("/"))
        });
    }

    public void deleteFile(String key) {
        final File file = new File(resolveFile(key));
        if (file.exists()) {
            file.delete();
        }
    }

    public boolean putInt(String key, int value) {
        return store.putInt(key, value);
    }

    public boolean putString(String key, String text) {
        return store.putString(key, text);
    }

    public boolean putJson(String key, JSONObject value) {
        return store.putString(key, value.toString());
    }

    public boolean putBoolean(String key, boolean flag) {
        return store.putBoolean(key, flag);
    }

    /**
     * A new File is built on each call and the directory isn't created here; BundleLoader creates
     * it during extraction.
     */
    public File getHtmlDir() {
        return new File(cacheDir.getAbsolutePath() + File.separator + "html");
    }

    public void removeValue(String key) {
        store.remove(key);
    }

    public JSONObject getJson(String key) throws JSONException {
        final String strValue = store.getString(key);
        // A missing or empty stored string yields null rather than an exception, but malformed
        // non-empty text still throws JSONException.
        return TextUtils.isEmpty(strValue) ? null:new JSONObject(strValue);
    }

    public String getString(String key) {
        return store.getString(key);
    }

    public int getInt(String key) {
        return store.getInt(key);
    }

    public boolean getBoolean(String key) {
        return store.getBoolean(key);
    }

    public boolean contains(String key) {
        return store.contains(key);
    }

    /**
     * Returns null when FileOutputStream can't open or create the file, and the caller owns
     * closing any stream it gets.
     */
    public OutputStream openOutput(String key) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(resolveFile(key));
        } catch (FileNotFoundException ex) {
            // Silently ignores
        }
        return out;
    }

    public InputStream openInput(String key) {
        InputStream in = null;
        try {
            in = new FileInputStream(resolveFile(key));
        } catch (FileNotFoundException nex) {
            // Silently ignores
        }
        return in;
    }
}
