/*
 * Downloads the FAQ bundle named in the server manifest into a cache file, extracts it and imports
 * the manifest's articles; when both succeed it records the manifest version, clears
 * faq_need_update and clears the HTML cache. Returns false if fetching the manifest, opening the
 * output file, downloading, extracting or importing fails.
 */
package altenor.obfuscated.request;

import com.teldevo.support.Support;

import altenor.obfuscated.db.ArticleRepository;
import altenor.obfuscated.cache2.BundleLoader;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.webapi.ApiClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDownloadTask extends BackgroundTask {

    public Boolean download() throws IOException, JSONException {
        JSONObject response = ApiClient.getInstance().get("/api/manifests/faq", null);

        if (response == null) {
            return false;
        }

        CacheManager cm = CacheManager.getInstance();
        URL url = new URL(response.getString("url"));
        // The URL's path becomes the cache file name, so a bundle at another path lands in another
        // file.
        String bundleName = url.getPath();
        OutputStream bundleStream = cm.openOutput(bundleName);
        boolean articlesSaved;

        if (bundleStream == null) {
            return false;
        }

        try {
            if (!ApiClient.getInstance().download(url.toString(), bundleStream)) {
                return false;
            }

            articlesSaved = BundleLoader.extractBundle(bundleName);
            if (articlesSaved) {
                ArticleRepository store = new ArticleRepository(Support.getContext());
                articlesSaved = store.importArticles(response);
            }
        } finally {
            // Runs on every exit from the try block, including the early false return when the
            // download fails.
            bundleStream.close();
        }

        cm.deleteFile(bundleName);

        if (articlesSaved) {
            cm.putInt("stored_faq_version", response.getInt("version"));
            cm.putBoolean("faq_need_update", false);
            BundleLoader.clearHtmlCache();
        }

        return articlesSaved;
    }

    @Override
    public Object compute() throws IOException, JSONException {
        return download();
    }
}
