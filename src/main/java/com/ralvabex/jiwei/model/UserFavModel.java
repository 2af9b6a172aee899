package com.ralvabex.jiwei.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvabex.jiwei.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A favourite news item, kept in the app's SQLite database (table user_fav).
 */
public class UserFavModel {
    private static final String DB_NAME = "jiwei.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user_fav";

    /**
     * Row id, 0 until saved.
     */
    private long id;
    private String nid;
    private String title;
    private String thumb;
    private String url;

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Inserts this item as a new row.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        values.put("nid", nid);
        values.put("title", title);
        values.put("thumb", thumb);
        values.put("url", url);
        DbHelper helper = new DbHelper(BaseApplication.instance);
        try {
            id = helper.getWritableDatabase().insert(TABLE, null, values);
            return id > 0;
        } finally {
            helper.close();
        }
    }

    /**
     * Deletes this item's row; false when it was not saved or is already gone.
     */
    public boolean delete() {
        DbHelper helper = new DbHelper(BaseApplication.instance);
        try {
            return helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)}) > 0;
        } finally {
            helper.close();
        }
    }

    /**
     * The first condition is the where clause with ? marks, the rest are its values in order,
     * e.g. where("nid = ?", id).
     */
    public static Query where(String... conditions) {
        return new Query(conditions[0], Arrays.copyOfRange(conditions, 1, conditions.length));
    }

    /**
     * Every saved item, oldest first.
     */
    public static List<UserFavModel> findAll(Class<UserFavModel> modelClass) {
        return new Query(null, null).find(modelClass);
    }

    public static class Query {
        private final String selection;
        private final String[] selectionArgs;

        Query(String selection, String[] selectionArgs) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        public List<UserFavModel> find(Class<UserFavModel> modelClass) {
            List<UserFavModel> models = new ArrayList<>();
            DbHelper helper = new DbHelper(BaseApplication.instance);
            try {
                Cursor cursor = helper.getReadableDatabase().query(TABLE,
                        new String[]{"id", "nid", "title", "thumb", "url"},
                        selection, selectionArgs, null, null, "id");
                try {
                    while (cursor.moveToNext()) {
                        UserFavModel model = new UserFavModel();
                        model.id = cursor.getLong(0);
                        model.nid = cursor.getString(1);
                        model.title = cursor.getString(2);
                        model.thumb = cursor.getString(3);
                        model.url = cursor.getString(4);
                        models.add(model);
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                helper.close();
            }
            return models;
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " nid TEXT, title TEXT, thumb TEXT, url TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
