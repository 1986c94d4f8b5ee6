/*
 * Keeps tag dumps in a single SQLite table. onCreate builds card_data the first time the database
 * file is created. insert turns each argument into a column value and adds one row through the
 * writable database, which SQLiteOpenHelper opens on first use.
 */
package jb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The card database: one row per saved tag dump.
 */
public class CardDb extends SQLiteOpenHelper {
    public static final String TABLE = "card_data";

    public CardDb(Context context) {
        // Database file cards.db at schema version 1; onCreate runs only when the file does not
        // yet exist.
        super(context, "cards.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, card_id INTEGER,"
                + " group_id INTEGER, uid TEXT, data TEXT, type INTEGER, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts a row and returns its id, or -1 when the insert fails. */
    public long insert(int cardId, int groupId, String uid, String data, int type, int state) {
        ContentValues values = new ContentValues();
        values.put("card_id", cardId);
        values.put("group_id", groupId);
        values.put("uid", uid);
        values.put("data", data);
        values.put("type", type);
        values.put("state", state);
        return getWritableDatabase().insert(TABLE, null, values);
    }
}
