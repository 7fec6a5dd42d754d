/*
 * Holds one process-wide HTTP client for the support API; init must run before getInstance, builds
 * the user agent once and restores a cached HTTPS base URL. JSON and multipart calls build their
 * URL from that base, open a connection carrying signed identification headers, send the body and
 * pass the answer to readResponse, which returns a parsed object only for status codes below 400.
 * A server header can switch the base URL, which is then persisted, while a malformed URL or an
 * I/O failure in a JSON request clears it so calls fall back to the default. download fetches a
 * full URL into a stream without those headers.
 */
package altenor.obfuscated.webapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.teldevo.support.Support;

import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.util.ClientInfo;
import altenor.obfuscated.util.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Set by the first init call; later init calls are ignored.
     */
    private static ApiClient instance;
    /**
     * Null means buildUrl uses the altenor.webapi_base system property or its default.
     */
    private static String baseUrlOverride;

    private final Context context;
    private final String appId;
    private final String salt;
    private final String userAgent;
    private final String token;
    private final String deviceId;

    /**
     * Builds the user agent from Support.getVersion(), brand and model, Android release, package
     * name and version name, using unknown when package info can't be read.
     */
    private ApiClient(Context context, String token, String salt, String appId) {
        deviceId = ClientInfo.getDeviceId();

        this.context = context;
        this.salt = salt;
        this.token = token;
        this.appId = appId;

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        StringBuilder userAgentBuilder = new StringBuilder();
        userAgentBuilder
                .append("AltenorKit/").append(Support.getVersion())
                .append(" (").append(Build.BRAND + " " + Build.MODEL).append("; android/").append(Build.VERSION.RELEASE).append(") ")
                .append(context.getPackageName()).append("/");

        if (packageInfo == null) {
            userAgentBuilder.append("unknown");
        } else {
            userAgentBuilder.append(packageInfo.versionName);
        }

        userAgent = userAgentBuilder.toString();
    }

    /**
     * Only an https URL with a host and no user info is restored; a cached value failing
     * isHttpsBase is ignored but left in the cache.
     */
    public static synchronized void init(Context context, String token, String salt, String appId) {
        if (instance == null) {
            String cachedBase = CacheManager.getInstance().getString("local_webapi_base");
            baseUrlOverride = isHttpsBase(cachedBase) ? cachedBase : null;
            instance = new ApiClient(context, token, salt, appId);
        }
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            throw new IllegalStateException("getInstance() called before request initialized");
        }

        return instance;
    }

    private HttpURLConnection openJsonConnection(String url) {
        return openConnection(url, "application/json");
    }

    /**
     * Returns null without a network connection or when the connection can't be opened; a
     * malformed URL also drops the saved base URL, so the next URL is built from the default base.
     */
    private HttpURLConnection openConnection(String url, String contentType) {
        if (!ClientInfo.isNetworkAvailable(context)) {
            return null;
        }

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // A new seed per connection gives each request a different signature.
            UUID requestSeed = UUID.randomUUID();

            urlConnection.addRequestProperty("Content-Type", contentType);
            urlConnection.addRequestProperty("Accept", "application/json");

            urlConnection.addRequestProperty("User-Agent", userAgent);
            // the signature is the MD5 of the random seed followed by the salt
            urlConnection.addRequestProperty("X-Altenor-Request-Seed", requestSeed.toString());
            urlConnection.addRequestProperty("X-Altenor-Request-Signature", Md5Hasher.md5Hex(requestSeed.toString() + salt));
            urlConnection.addRequestProperty("X-Altenor-App-Id", appId);
            urlConnection.addRequestProperty("X-Altenor-UUID", deviceId);
            // Nothing is sent yet; callers set the method and body before the request goes out.
            urlConnection.addRequestProperty("Authorization", "Token " + token);

            return urlConnection;
        } catch (MalformedURLException e) {
            clearBaseUrl();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Params become the query string; a null map sends no query.
     */
    public JSONObject get(String urlPattern, Map<String, String> params) {
        return request("GET", urlPattern, params, null);
    }

    public JSONObject post(String urlPattern, JSONObject body) {
        return request("POST", urlPattern, null, body);
    }

    /**
     * Sends text fields and attachments as multipart form data, with every file under the part
     * name attachments[].
     */
    public JSONObject upload(String urlPattern, Map<String, String> params, List<Uri> attachments) {
        return postMultipart(urlPattern, params, attachments, "attachments[]");
    }

    /**
     * Writes each param as a form-data part, then each attachment as a JPEG of at most 1024 pixels
     * per side, then the closing delimiter, and returns readResponse's result. Unlike request, an
     * IOException here leaves the saved base URL in place.
     */
    public JSONObject postMultipart(String path, Map<String, String> params, List<Uri> attachments,
                                    String attachmentParamName) {
        String url = buildUrl(path);
        // Each delimiter written below is two dashes followed by this boundary, as multipart
        // framing requires.
        HttpURLConnection urlConnection = openConnection(url, "multipart/form-data; boundary=--f96e23f256669a584453");

        if (urlConnection == null) {
            return null;
        }

        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            OutputStream out = urlConnection.getOutputStream();

            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    out.write(("----f96e23f256669a584453\r\n" +
                            "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" +
                            params.get(key) + "\r\n").getBytes());
                }
            }

            if (attachments != null && attachments.size() > 0) {
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                for (Uri uri : attachments) {
                    // A null stream skips the attachment; a URI that can't be opened throws, which
                    // ends the upload with null.
                    InputStream attachmentStream = context.getContentResolver().openInputStream(uri);

                    if (attachmentStream != null) {
                        // first pass reads only the bounds to pick a sample size
                        BitmapFactory.Options firstOptions = new BitmapFactory.Options();
                        firstOptions.inJustDecodeBounds = true;
                        // With inJustDecodeBounds no pixels are decoded; only outWidth and
                        // outHeight are filled.
                        BitmapFactory.decodeStream(attachmentStream, null, firstOptions);
                        attachmentStream.close();

                        // the part carries the JPEG that the image is compressed to below
                        String mimeType = "image/jpeg";
                        // Integer division gives 0 or 1 for sides below 2048, and values below 1
                        // act as 1. For 4000 x 3000, max(3, 2) is 3; the decoder rounds that down
                        // to a power of two, 2, decoding 2000 x 1500.
                        int sampleSize = Math.max(firstOptions.outWidth / 1024, firstOptions.outHeight / 1024);
                        firstOptions = new BitmapFactory.Options();
                        firstOptions.inSampleSize = sampleSize;

                        // The bounds pass consumed the first stream, so the URI is opened again
                        // for the real decode.
                        attachmentStream = context.getContentResolver().openInputStream(uri);
                        if (attachmentStream != null) {
                            Bitmap attachmentBitmap = BitmapFactory.decodeStream(attachmentStream, null, firstOptions);
                            attachmentStream.close();
                            // a file that is no image can't be sent
                            if (attachmentBitmap == null) {
                                return null;
                            }

                            // The sampled bitmap can still exceed 1024, as 2000 x 1500 does, so
                            // both sides are scaled by the smaller ratio, here 1024/2000 = 0.512,
                            // giving 1024 x 768 with the aspect ratio kept.
                            if (attachmentBitmap.getWidth() > 1024 || attachmentBitmap.getHeight() > 1024) {
                                float factor = Math.min((float) 1024 / attachmentBitmap.getWidth(),
                                        (float) 1024 / attachmentBitmap.getHeight());
                                Bitmap oldBitmap = attachmentBitmap;

                                attachmentBitmap = Bitmap.createScaledBitmap(attachmentBitmap,
                                        (int) (attachmentBitmap.getWidth() * factor),
                                        (int) (attachmentBitmap.getHeight() * factor), true);
                                // The unscaled bitmap is freed at once to limit the memory held
                                // during the upload.
                                oldBitmap.recycle();
                            }

                            // A random UUID names the file; the original file name is not sent.
                            String name = UUID.randomUUID().toString();
                            out.write(("----f96e23f256669a584453\r\n" +
                                    "Content-Disposition: form-data; name=\"" + attachmentParamName + "\"; filename=\"" +
                                    name + ".jpg\"\r\n" +
                                    "Content-Type: " + mimeType + "\r\n\r\n").getBytes());
                            // The JPEG is compressed at quality 80 straight into the request
                            // stream.
                            attachmentBitmap.compress(format, 80, out);
                            out.write("\r\n".getBytes());
                        }
                    }
                }
            }

            // The trailing two dashes mark this as the final delimiter.
            out.write("\r\n----f96e23f256669a584453--\r\n\r\n".getBytes());
            out.close();

            return readResponse(urlConnection);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }

        return null;
    }

    /**
     * Builds the URL, appends the query, sends the method and optional JSON body, and returns
     * readResponse's result or null. An IOException other than ProtocolException, such as a failed
     * connection, also drops the saved base URL so the next call uses the default.
     */
    private JSONObject request(String method, String urlPattern, Map<String, String> params,
                               JSONObject body) {
        String url = buildUrl(urlPattern);
        if (params != null) {
            Uri.Builder uriBuilder = new Uri.Builder();
            for (String param : params.keySet()) {
                uriBuilder.appendQueryParameter(param, params.get(param));
            }

            // the built uri is its query alone, "?" included
            url += uriBuilder.build().toString();
        }

        HttpURLConnection urlConnection = openJsonConnection(url);

        if (urlConnection == null) {
            return null;
        }

        try {
            urlConnection.setRequestMethod(method);
            logRequest(urlConnection, (body != null ? body.toString() : null));

            if (body != null) {
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(body.toString().getBytes());
            }

            return readResponse(urlConnection);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            clearBaseUrl();
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }

        return null;
    }

    /**
     * A status of 400 or more is logged and yields null; a lower status yields the body parsed as
     * a JSON object, or null when it isn't one, for example when the body is empty.
     */
    private JSONObject readResponse(HttpURLConnection urlConnection) {
        try {
            // the server may direct the client to another API base
            String geoBase = urlConnection.getHeaderField("X-Altenor-Geo-Webapi-Base");

            // The new base takes effect from the next buildUrl call; the current request is
            // unaffected.
            if (geoBase != null && !geoBase.equals(baseUrlOverride) && isHttpsBase(geoBase)) {
                saveBaseUrl(geoBase);
            }

            InputStream in;
            if (urlConnection.getResponseCode() >= 400) {
                in = urlConnection.getErrorStream();
            } else {
                in = urlConnection.getInputStream();
            }
            // an error answer without a body has no error stream
            if (in == null) {
                in = new ByteArrayInputStream(new byte[0]);
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;

            // readLine strips line breaks, so a multi-line body is joined into one string, which
            // JSON parsing doesn't need.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            String response = sb.toString();

            logResponse(urlConnection, response);

            if (urlConnection.getResponseCode() >= 400) {
                DebugLog.logError(urlConnection.getRequestMethod() + " " + urlConnection.getURL().toString() + " (" +
                        urlConnection.getResponseCode() + "): " + response);
            } else {
                return new JSONObject(response);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void logRequest(HttpURLConnection urlConnection, String body) {
        DebugLog.logDebug("REQ " + urlConnection.hashCode() + ": " + urlConnection.getRequestMethod() + " " +
                urlConnection.getURL().toString() + ": " + body);
    }

    private void logResponse(HttpURLConnection urlConnection, String response) throws IOException {
        DebugLog.logDebug("RES " + urlConnection.hashCode() + ": " + urlConnection.getRequestMethod() + " " +
                urlConnection.getURL().toString() + " (" + urlConnection.getResponseCode() + "): " + response);
    }

    /**
     * The system property is read on every call and an override replaces it; the pattern is
     * appended unchanged, so patterns start with a slash, as every caller's do.
     */
    private synchronized String buildUrl(String urlPattern) {
        String newBaseUrl = System.getProperty("altenor.webapi_base", "https://api.helpdesk.example");
        if (baseUrlOverride != null) {
            newBaseUrl = baseUrlOverride;
        }

        return newBaseUrl + urlPattern;
    }

    /**
     * Rejects null, any scheme other than https, a missing or empty host and any user-info part,
     * so an http URL or one with credentials before the host fails.
     */
    private static boolean isHttpsBase(String base) {
        if (base == null) {
            return false;
        }
        Uri uri = Uri.parse(base);
        return "https".equalsIgnoreCase(uri.getScheme())
                && uri.getHost() != null && !uri.getHost().isEmpty()
                && uri.getUserInfo() == null;
    }

    /**
     * Persists the override so init restores it on the next start.
     */
    private synchronized void saveBaseUrl(String base) {
        baseUrlOverride = base;
        CacheManager.getInstance().putString("local_webapi_base", baseUrlOverride);
    }

    private synchronized void clearBaseUrl() {
        baseUrlOverride = null;
        CacheManager.getInstance().removeValue("local_webapi_base");
    }

    /**
     * Fetches a full URL over a plain connection, without the API headers or the network check,
     * and copies the body into outputStream in 4 KB chunks. Returns true only for HTTP 200;
     * outputStream stays open for the caller to close.
     */
    public boolean download(String resource, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        try {
            // The round trip through URI and toASCIIString percent-encodes non-ASCII characters; a
            // URL that isn't a valid URI throws URISyntaxException and the download fails.
            urlConnection = (HttpURLConnection) new URL(new URL(resource).toURI().toASCIIString()).openConnection();
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
        if (urlConnection == null) {
            return false;
        }

        try {
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                DebugLog.logError("download " + new URL(resource).toString() + ": " +
                        urlConnection.getResponseCode() + ": " + urlConnection.getResponseMessage());

                return false;
            }

            int read;
            byte[] buffer = new byte[4096];

            InputStream input = urlConnection.getInputStream();
            while ((read = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }

        return false;
    }

    /**
     * Hex-encodes the MD5 digest of a string's default-charset bytes for the request signature.
     */
    private static class Md5Hasher {
        public static String md5Hex(String message) throws NoSuchAlgorithmException {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            return toHex(md.digest());
        }

        /**
         * Each byte becomes two lowercase digits, high nibble first; masking with 0xFF keeps
         * negative bytes positive, so byte 0xAB, stored as -85, gives 171, then a and b.
         */
        private static String toHex(byte[] bytes) {
            char[] HEX_CHARS = "0123456789abcdef".toCharArray();
            int bytesLength = bytes.length;
            char[] hexChars = new char[bytesLength * 2];
            int v;
            int j = 0;
            for (int i = 0; i < bytesLength; i++) {
                v = bytes[i] & 0xFF;
                hexChars[j++] = HEX_CHARS[v >>> 4];
                hexChars[j++] = HEX_CHARS[v & 0x0F];
            }
            return new String(hexChars);
        }
    }

}
