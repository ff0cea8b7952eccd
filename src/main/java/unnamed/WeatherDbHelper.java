package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manages a local database for weather data.
 */
public final class WeatherDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;

    public WeatherDbHelper(Context context) {
        // Stored as "weather.db". Raising the version makes onUpgrade run on existing installs.
        super(context, "weather.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // city_name is UNIQUE, so a second row with the same city breaks the constraint.
        final String SQL_CREATE_LOCATION_TABLE =
            "CREATE TABLE location (" +
                    "_id INTEGER PRIMARY KEY," +
                    "city_name TEXT UNIQUE NOT NULL, " +
                    "coord_lat REAL NOT NULL, " +
                    "coord_long REAL NOT NULL " + " );";
        // Only exactly equal date values collide, so one row per day holds only if stored dates
        // are normalized to the start of the day. REPLACE deletes the old row, so the new row gets
        // a new _id.
        final String SQL_CREATE_WEATHER_TABLE =
        "CREATE TABLE weather (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "location_id INTEGER NOT NULL, " +
                "date INTEGER NOT NULL, " +
                "short_desc TEXT NOT NULL, " +
                "weather_id INTEGER NOT NULL," +
                "min REAL NOT NULL, " +
                "max REAL NOT NULL, " +
                "humidity REAL NOT NULL, " +
                "pressure REAL NOT NULL, " +
                "wind REAL NOT NULL, " +
                "degrees REAL NOT NULL, " +
                "rain REAL NOT NULL, " +
                "clouds REAL NOT NULL, " +

                // Set up the location column as a foreign key to location table.
                " FOREIGN KEY (location_id) REFERENCES " +
                "location (_id), " +

                // To assure the application have just one weather entry per day
                // per location, it's created a UNIQUE constraint with REPLACE strategy
                " UNIQUE (date, location_id" +
                ") ON CONFLICT REPLACE);";

        db.execSQL(SQL_CREATE_LOCATION_TABLE);
        db.execSQL(SQL_CREATE_WEATHER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored rows and rebuilds the schema; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS location");
        db.execSQL("DROP TABLE IF EXISTS weather");
        onCreate(db);
    }

}
