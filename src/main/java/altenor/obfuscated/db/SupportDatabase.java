/*
 * The library's one SQLite database: the chat events of the user's tickets, the metrics waiting
 * for upload, and the FAQ categories and articles imported from the last bundle.
 */
package altenor.obfuscated.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SupportDatabase extends SQLiteOpenHelper {
    private static SupportDatabase instance;

    private SupportDatabase(Context context) {
        super(context, "dk_support.db", null, 1);
    }

    public static synchronized SupportDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SupportDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // timestamp is REAL so that "timestamp ASC" orders by time and the text timestamps of the
        // event JSON compare equal to the stored ones.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, ticket_id TEXT, "
                + "timestamp REAL, type TEXT, json TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE metrics (_id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE articles (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, category_id TEXT, "
                + "title TEXT, updated_at TEXT, content TEXT, plain_text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
