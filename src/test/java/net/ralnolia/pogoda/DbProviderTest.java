/*
 * Tests the app's content provider through the content resolver, covering bulk and single inserts
 * of forecast days, queries by each weather URI form, updates, deletes, reported MIME types and
 * the exception for an unmatched path. The count helper both counts rows and checks the first
 * row's value in a sorted column. That value shows which row a date normalization or a replacement
 * kept.
 */
package net.ralnolia.pogoda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

import unnamed.LocationEntry;
import unnamed.WeatherContract;
import unnamed.WeatherEntry;

/** DbProvider through the content resolver, at its authority. */
public class DbProviderTest extends AppFixture {

    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Today's normalized date, the anchor from which every other expected date here is built.
     */
    private final long today = WeatherContract.normalizeDate(System.currentTimeMillis());

    private int count(Uri uri, String column, long expectedFirst) {
        // Sorting by the checked column puts its smallest value first; an empty result skips that
        // check and returns 0.
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, column)) {
            if (cursor.moveToFirst()) assertEquals(expectedFirst, cursor.getLong(0));
            return cursor.getCount();
        }
    }

    @Test
    public void bulkInsertNormalizesDatesAndEachUriFormQueries() {
        long krakow = addCity("Kraków");
        long gdansk = addCity("Gdańsk");
        // today plus a day and an hour, normalized, is the expected date of tomorrow's row.
        long tomorrow = WeatherContract.normalizeDate(today + DAY + 3600000);
        // Kraków's rows lie 13 hours and 1 minute past their days, while Gdańsk's two lie 1 and 2
        // ms past today and so fall on the same day.
        ContentValues[] days = {day(krakow, today + 13 * 3600000, 800, "opis", 10),
                day(krakow, tomorrow + 60000, 500, "opis", 10),
                day(gdansk, today + 1, 600, "opis", 10), day(gdansk, today + 2, 601, "opis", 10)};

        // bulkInsert reports all 4 rows even though one of them replaces another.
        assertEquals(4, resolver.bulkInsert(WeatherEntry.CONTENT_URI, days));
        // The same city and day again replaces the row.
        assertEquals(3, count(WeatherEntry.CONTENT_URI, "date", today));
        // Both cities are listed, with Kraków's id first.
        assertEquals(2, count(LocationEntry.CONTENT_URI, "_id", krakow));
        // A city-name path returns only that city's 2 days, the earliest being today.
        assertEquals(2, count(WeatherEntry.CONTENT_URI.buildUpon().appendPath("Kraków").build(),
                "date", today));
        assertEquals(1, count(WeatherEntry.buildWeatherLocationWithDate("Kraków", tomorrow),
                "weather_id", 500));
        // Gdańsk's row for today holds 601, so the later of the two same-day rows is the one kept.
        assertEquals(1, count(WeatherEntry.buildWeatherLocation("Gdańsk", today), "weather_id",
                601));
    }

    @Test
    public void insertUpdateDeleteAndGetType() {
        long krakow = addCity("Kraków");
        Uri inserted = resolver.insert(WeatherEntry.CONTENT_URI,
                day(krakow, today + 5000, 800, "opis", 10));
        // The returned URI is the single-row URI for the new id, and getWeatherIdFromUri reads
        // that same id back.
        assertEquals(WeatherEntry.buildWeatherUri(ContentUris.parseId(inserted)), inserted);
        assertEquals(ContentUris.parseId(inserted), WeatherEntry.getWeatherIdFromUri(inserted));
        // today + 5000 ms is stored as today.
        assertEquals(1, count(WeatherEntry.CONTENT_URI, "date", today));

        ContentValues moved = new ContentValues();
        moved.put("date", today + DAY + 7000);
        // Updating by location moves the one row, and the next count shows the new date normalized
        // to tomorrow as well.
        assertEquals(1, resolver.update(WeatherEntry.CONTENT_URI, moved, "location_id = ?",
                new String[]{Long.toString(krakow)}));
        long tomorrow = WeatherContract.normalizeDate(today + DAY + 7000);
        assertEquals(1, count(WeatherEntry.CONTENT_URI, "date", tomorrow));
        ContentValues renamed = new ContentValues();
        renamed.put("city_name", "Krakow");
        // No selection updates every location row, and there is only one.
        assertEquals(1, resolver.update(LocationEntry.CONTENT_URI, renamed, null, null));

        // The row now sits on tomorrow, so deleting dates before tomorrow removes nothing.
        assertEquals(0, resolver.delete(WeatherEntry.CONTENT_URI, "date < ?",
                new String[]{Long.toString(tomorrow)}));
        // A null selection deletes all rows; each table holds one here.
        assertEquals(1, resolver.delete(WeatherEntry.CONTENT_URI, null, null));
        assertEquals(1, resolver.delete(LocationEntry.CONTENT_URI, null, null));

        String dir = "vnd.android.cursor.dir/net.ralnolia.pogoda.provider/";
        assertEquals(dir + "weather_data", resolver.getType(WeatherEntry.CONTENT_URI));
        // The test expects a dir type for the location-with-date form and an item type for
        // buildWeatherLocation.
        assertEquals(dir + "weather_data",
                resolver.getType(WeatherEntry.buildWeatherLocationWithDate("Kraków", today)));
        assertEquals("vnd.android.cursor.item/net.ralnolia.pogoda.provider/weather_data",
                resolver.getType(WeatherEntry.buildWeatherLocation("Kraków", today)));
        assertEquals(dir + "location_data", resolver.getType(LocationEntry.CONTENT_URI));
    }

    @Test
    public void unknownUriThrows() {
        // forecast under the base URI matches none of the provider's paths, so each of the five
        // operations, getType included, must throw.
        Uri unknown = WeatherContract.BASE_CONTENT_URI.buildUpon().appendPath("forecast").build();
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.delete(unknown, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(unknown));
    }

}
