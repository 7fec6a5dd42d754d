/*
 * The FAQ as the home and article screens read it: categories with their articles, a search over
 * titles and text, and each article's HTML. importArticles replaces the whole FAQ with the one in
 * the manifest, reading each article's HTML from the extracted bundle, so the screens still work
 * after the bundle files are cleared.
 *
 * Manifest layout (GET /api/manifests/faq): categories: [{id, name, articles: [{id, title,
 * updated_at, file}]}], where file names the article's HTML in the bundle.
 */
package altenor.obfuscated.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import altenor.obfuscated.cache2.BundleLoader;
import altenor.obfuscated.model.Article;
import altenor.obfuscated.model.Category;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRepository {
    private static final String[] ARTICLE_COLUMNS = {"id", "title", "updated_at"};
    private final SupportDatabase database;

    public ArticleRepository(Context context) {
        database = SupportDatabase.getInstance(context);
    }

    public List<Category> getCategories() {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("categories", new String[]{"id", "name"},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                categories.add(new Category(cursor.getString(0), cursor.getString(1),
                        queryArticles("category_id = ?", new String[]{cursor.getString(0)})));
            }
        } finally {
            cursor.close();
        }
        return categories;
    }

    public List<Article> searchArticles(String query) {
        String pattern = "%" + query + "%";
        return queryArticles("title LIKE ? OR plain_text LIKE ?", new String[]{pattern, pattern});
    }

    private List<Article> queryArticles(String selection, String[] selectionArgs) {
        List<Article> articles = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("articles", ARTICLE_COLUMNS,
                selection, selectionArgs, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                articles.add(new Article(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return articles;
    }

    /**
     * The stored HTML of the article in the given version, or null.
     */
    public String getArticleContent(String id, String updatedAt) {
        Cursor cursor = database.getReadableDatabase().query("articles", new String[]{"content"},
                "id = ? AND updated_at = ?", new String[]{id, updatedAt}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces the stored FAQ with the manifest's; all or nothing.
     */
    public boolean importArticles(JSONObject manifest) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("articles", null, null);
            db.delete("categories", null, null);
            JSONArray categories = manifest.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", category.getString("id"));
                values.put("name", category.getString("name"));
                db.insert("categories", null, values);

                JSONArray articles = category.getJSONArray("articles");
                for (int j = 0; j < articles.length(); j++) {
                    JSONObject article = articles.getJSONObject(j);
                    String content = readFile(BundleLoader.htmlPath(article.getString("file")));
                    values = new ContentValues();
                    values.put("id", article.getString("id"));
                    values.put("category_id", category.getString("id"));
                    values.put("title", article.getString("title"));
                    values.put("updated_at", article.getString("updated_at"));
                    values.put("content", content);
                    // Search matches the words, not the markup.
                    values.put("plain_text", content.replaceAll("<[^>]*>", " "));
                    db.insert("articles", null, values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    private static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
