/*
 * Unpacks a zip archive held in the cache into the cache's html directory and builds paths inside
 * that directory. extractBundle opens the archive through CacheManager.openInput, deletes any
 * existing html directory, then writes each entry beneath it and refuses any entry whose canonical
 * path leaves the directory. All three methods go through CacheManager.getInstance, so
 * CacheManager.init must have run first or they throw IllegalStateException.
 */
package altenor.obfuscated.cache2;

import altenor.obfuscated.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BundleLoader {
    public static void clearHtmlCache() {
        File cacheDir = CacheManager.getInstance().getHtmlDir();
        if (cacheDir.exists()) {
            FileUtils.deleteRecursively(cacheDir);
        }
    }

    /**
     * Returns true only when every entry was written. It returns false when the archive can't be
     * opened, the old html directory can't be deleted, or any IO step fails, and a failed
     * extraction can leave some files already written.
     */
    public static boolean extractBundle(String bundleName) {
        boolean result = false;
        final CacheManager cache = CacheManager.getInstance();
        final File htmlDir = cache.getHtmlDir();
        final InputStream in = cache.openInput(bundleName);
        // The old directory is removed first so that files from an earlier bundle don't stay mixed
        // in with the new ones.
        if (in != null && (!htmlDir.exists() || FileUtils.deleteRecursively(htmlDir))) {
            htmlDir.mkdir();
            final ZipInputStream zip = new ZipInputStream(in);
            byte[] buffer = new byte[4096];
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    final File file = new File(htmlDir, entry.getName());
                    // reject entries that resolve outside the target directory
                    final String rootPath = htmlDir.getCanonicalPath();
                    final String filePath = file.getCanonicalPath();
                    // The separator suffix stops a sibling path such as ".../html2/x" from passing
                    // a plain prefix test against ".../html".
                    if (!filePath.equals(rootPath) && !filePath.startsWith(rootPath + File.separator)) {
                        throw new IOException("Zip entry outside target directory: " + entry.getName());
                    }
                    // For a file entry "css/a.css" this is html/css. It is created on demand
                    // because the archive need not list directory entries before their files.
                    final File dir =
                            file.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    }
                    if (!entry.isDirectory()) {
                        final OutputStream out = new FileOutputStream(file);
                        try {
                            int count;
                            // zip.read returns -1 at the end of the current entry rather than the
                            // whole archive, so this loop copies exactly one entry.
                            while ((count = zip.read(buffer)) != -1) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                        }
                    }
                }
                result = true;
            } catch (IOException ie) {
                ie.printStackTrace();
            } finally {
                try {
                    zip.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        } else if (in != null) {
            try {
                in.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        return result;
    }

    public static String htmlPath(String fileName) {
        return new File(CacheManager.getInstance().getHtmlDir(), fileName).getAbsolutePath();
    }
}
