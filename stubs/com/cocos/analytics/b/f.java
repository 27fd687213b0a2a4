/*
 * Replacement for the analytics SDK's record store (the SDK is not served): an SQLite database in
 * the app's database folder.
 */
package com.cocos.analytics.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.analytics.CAAgent;

import java.util.ArrayList;
import java.util.List;

final class f {
    static final String DB_NAME = "cocos_analytics.db";
    private static SQLiteDatabase db = null;

    static synchronized void a() {
        try {
            db = CAAgent.sharedInstance().getContext().openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            db.execSQL("CREATE TABLE IF NOT EXISTS records (id INTEGER PRIMARY KEY AUTOINCREMENT, event_type TEXT, content BLOB)");
        } catch (Exception e) {
            com.cocos.analytics.c.b.a(e);
            db = null;
        }
    }

    static synchronized boolean b() {
        return db != null && db.isOpen();
    }

    static synchronized long c() {
        return b() ? DatabaseUtils.queryNumEntries(db, "records") : 0;
    }

    static synchronized void a(String eventType, byte[] content) {
        ContentValues values = new ContentValues();
        values.put("event_type", eventType);
        values.put("content", content);
        db.insert("records", null, values);
    }

    /** The stored records as id and content, oldest first. */
    static synchronized List<Object[]> d() {
        List<Object[]> records = new ArrayList<>();
        try (Cursor cursor = db.query("records", new String[]{"id", "content"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                records.add(new Object[]{cursor.getLong(0), cursor.getBlob(1)});
            }
        }
        return records;
    }

    static synchronized void a(long id) {
        db.delete("records", "id = ?", new String[]{String.valueOf(id)});
    }
}
