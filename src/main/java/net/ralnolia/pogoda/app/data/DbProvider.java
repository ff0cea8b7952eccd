/*
 * Serves the weather and location tables of the SQLite database through content URIs under the
 * net.ralnolia.pogoda.provider authority. Each call matches its URI to one of four codes, and the
 * code picks the table, the filter and the MIME type. The plain weather and location URIs read and
 * write one table using the caller's selection. The two city URIs are read only and query a join
 * of weather with location, building their own filter from the URI. Weather writes normalize the
 * date column first, and successful writes notify observers of the URI, which query registers on
 * the cursors it returns.
 */
package net.ralnolia.pogoda.app.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import unnamed.WeatherContract;
import unnamed.LocationEntry;
import unnamed.WeatherEntry;
import unnamed.WeatherDbHelper;

/**
 * Manages data for {@link WeatherDbHelper} database.
 */
public class DbProvider extends ContentProvider {

    /**
     * Codes returned by uriMatcher. Each method switches on them and, for any other value, either
     * throws or defers to the superclass.
     */
    private static final int WEATHER = 1;
    private static final int LOCATION = 2;
    private static final int WEATHER_WITH_LOCATION_AND_DATE = 3;
    private static final int WEATHER_WITH_LOCATION_AND_ID = 4;

    private static final UriMatcher uriMatcher;
    /**
     * Static and shared by every provider instance. Only its table expression is set, so it
     * carries no per-query state.
     */
    private static final SQLiteQueryBuilder joinQueryBuilder = new SQLiteQueryBuilder();
    private WeatherDbHelper dbHelper;

    static {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("net.ralnolia.pogoda.provider", "weather_data", WEATHER);
        matcher.addURI("net.ralnolia.pogoda.provider", "weather_data/*", WEATHER_WITH_LOCATION_AND_DATE);
        matcher.addURI("net.ralnolia.pogoda.provider", "weather_data/*/#", WEATHER_WITH_LOCATION_AND_ID);
        matcher.addURI("net.ralnolia.pogoda.provider", "location_data", LOCATION);
        uriMatcher = matcher;

        // INNER JOIN the weather and location tables on the location id.
        joinQueryBuilder.setTables("weather INNER JOIN location ON weather.location_id = location._id");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Every other method relies on the dbHelper set here, and returning true reports that the
        // provider loaded.
        dbHelper = new WeatherDbHelper(getContext());
        return true;
    }

    /**
     * Normalizes date.
     *
     * @see WeatherContract#normalizeDate
     */
    private static void normalizeDate(ContentValues values) {
        // Only values that carry a date are rewritten, and values without the key pass through
        // unchanged. The map is changed in place, so the caller's object ends up holding the
        // normalized date.
        if (values.containsKey("date")) {
            long dateValue = values.getAsLong("date");
            values.put("date", WeatherContract.normalizeDate(dateValue));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case WEATHER: {
                // All inserts share one transaction. endTransaction in the finally block commits
                // only if setTransactionSuccessful was reached, so an exception rolls back the
                // whole batch.
                db.beginTransaction();
                int returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        normalizeDate(value);
                        long _id = db.insert("weather", null, value);
                        // SQLiteDatabase.insert returns -1 for a row that fails, so that row is
                        // skipped and the batch goes on. For example, three values with one
                        // failure return 2.
                        if (_id != -1) {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Observers are notified once for the whole batch, not once per row.
                getContext().getContentResolver().notifyChange(uri, null);
                return returnCount;
            }
            default:
                // Other URIs fall back to the ContentProvider default, which calls insert for each
                // value, so unsupported URIs throw there.
                return super.bulkInsert(uri, values);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        final int match = uriMatcher.match(uri);
        int rowsDeleted;

        // With a null where clause SQLite deletes every row but does not report a count. The
        // clause "1" still matches every row and makes delete return the number of rows removed.
        if (null == selection) selection = "1";

        switch (match) {
            case WEATHER:
                rowsDeleted = db.delete("weather", selection, selectionArgs);
                break;
            case LOCATION:
                rowsDeleted = db.delete("location", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unsupported URI: " + uri);
        }
        // Observers are notified only when rows were removed, so an empty delete does not make
        // loaders query again.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        final int match = uriMatcher.match(uri);

        switch (match) {
            case WEATHER:
                return "vnd.android.cursor.dir/net.ralnolia.pogoda.provider/weather_data";
            // The city-and-date URI describes a list of rows, while the id URI describes a single
            // item.
            case WEATHER_WITH_LOCATION_AND_DATE:
                return "vnd.android.cursor.dir/net.ralnolia.pogoda.provider/weather_data";
            case WEATHER_WITH_LOCATION_AND_ID:
                return "vnd.android.cursor.item/net.ralnolia.pogoda.provider/weather_data";
            case LOCATION:
                return "vnd.android.cursor.dir/net.ralnolia.pogoda.provider/location_data";
            default:
                throw new UnsupportedOperationException("Unsupported URI: " + uri);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        Uri ret;
        switch (uriMatcher.match(uri)) {
            case WEATHER: {
                normalizeDate(values);
                long _id = db.insert("weather", null, values);
                // A failed insert returns -1, which fails this check and is raised as an
                // SQLException instead of returning a null URI.
                if (_id > 0) {
                    ret = WeatherEntry.buildWeatherUri(_id);
                } else {
                    throw new SQLException("Error inserting URI: " + uri);
                }
                break;
            }
            case LOCATION: {
                long _id = db.insert("location", null, values);
                if (_id > 0) {
                    ret = LocationEntry.buildLocationUri(_id);
                } else {
                    throw new SQLException("Error inserting URI: " + uri);
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported URI: " + uri);
        }
        // Reached only after a successful insert, because every failure path throws before this
        // line.
        getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        switch (uriMatcher.match(uri)) {
            // "weather_data/*/#"
            case WEATHER_WITH_LOCATION_AND_ID: {
                String locationSetting = WeatherEntry.getLocationSettingFromUri(uri);
                long weatherId = WeatherEntry.getWeatherIdFromUri(uri);

                // The caller's selection and selectionArgs are ignored here. The filter comes from
                // the URI: its city segment, plus its id value matched exactly against the date
                // column.
                String where = "location.city_name = ? AND date = ? ";
                String[] selectionArgs_ = {locationSetting, Long.toString(weatherId)};

                retCursor = joinQueryBuilder.query(dbHelper.getReadableDatabase(),
                        projection,
                        where,
                        selectionArgs_,
                        null,
                        null,
                        sortOrder);
                break;
            }
            // "weather_data/*"
            case WEATHER_WITH_LOCATION_AND_DATE: {
                String locationSetting = WeatherEntry.getLocationSettingFromUri(uri);
                long startDate = WeatherEntry.getDateFromUri(uri);

                String where;
                String[] selectionArgs_;

                // A start date of 0 drops the date filter and returns every row for the city. Any
                // other value keeps only rows on or after it; for example, 5000 gives the
                // arguments city and "5000".
                if (startDate == 0) {
                    selectionArgs_ = new String[]{locationSetting};
                    where = "location.city_name = ? ";
                } else {
                    selectionArgs_ = new String[]{locationSetting, Long.toString(startDate)};
                    where = "location.city_name = ? AND date >= ? ";
                }

                retCursor = joinQueryBuilder.query(dbHelper.getReadableDatabase(),
                        projection,
                        where,
                        selectionArgs_,
                        null,
                        null,
                        sortOrder);
                break;
            }
            // "weather_data".
            case WEATHER: {
                // Single-table URIs pass the caller's filter through unchanged.
                retCursor = dbHelper.getReadableDatabase().query("weather",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }
            // "location_data".
            case LOCATION: {
                retCursor = dbHelper.getReadableDatabase().query("location",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder);
                break;
            }

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Registers the cursor for change notifications on this URI, so the notifyChange calls in
        // the write methods reach whoever observes it.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        int rowsUpdated;

        switch (uriMatcher.match(uri)) {
            case WEATHER: {
                // Weather updates get the same date normalization as inserts, so a changed date is
                // stored in normalized form.
                normalizeDate(values);
                rowsUpdated = db.update("weather",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            case LOCATION: {
                rowsUpdated = db.update("location",
                        values,
                        selection,
                        selectionArgs);
                break;
            }
            default:
                throw new UnsupportedOperationException("Unsupported URI: " + uri);
        }

        // As in delete, observers are notified only about updates that touched rows.
        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsUpdated;
    }

}
