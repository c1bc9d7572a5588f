/*
 * Stand-in for the weather app's data: a ContentProvider at the authority of
 * WeatherInfo.CONTENT_URI over the SQLite database DatabaseConstant.DATABASE_NAME, with the
 * followed cities (attent_city) and today's weather per city (weather_info). It notifies each
 * change on the table's URI. The weather app itself, and its weather server, are not here.
 */
package com.oppo.weather;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.oppo.widget.smallweather.database.DatabaseConstant;
import com.oppo.widget.smallweather.database.WeatherDataHelper;
import com.oppo.widget.smallweather.models.WeatherInfo;

public class WeatherProvider extends ContentProvider {

    private SQLiteOpenHelper mHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DatabaseConstant.DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + DatabaseConstant.ATTENT_CITY_TABLE + " ("
                    + WeatherDataHelper.ID + " INTEGER PRIMARY KEY, "
                    + WeatherDataHelper.CITY_ID + " INTEGER, "
                    + WeatherDataHelper.CITY_NAME + " TEXT, "
                    + WeatherDataHelper.COUNTRY_NAME + " TEXT, "
                    + WeatherDataHelper.TIMEZONE + " REAL, "
                    + WeatherDataHelper.LOCATION + " INTEGER DEFAULT 0, "
                    + WeatherDataHelper.CURRENT + " INTEGER DEFAULT 0, "
                    + WeatherDataHelper.SORT + " INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + DatabaseConstant.WEATHER_INFO_TABLE + " ("
                    + "_id INTEGER PRIMARY KEY, "
                    + WeatherInfo.CITY_ID + " INTEGER, "
                    + WeatherInfo.WEATHER_ID + " INTEGER, "
                    + WeatherInfo.DAY_TEMP + " INTEGER, "
                    + WeatherInfo.NIGHT_TEMP + " INTEGER, "
                    + WeatherInfo.CURRENT_TEMP + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (DatabaseConstant.ATTENT_CITY_TABLE.equals(table) || DatabaseConstant.WEATHER_INFO_TABLE.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
