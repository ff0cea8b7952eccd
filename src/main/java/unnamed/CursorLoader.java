/*
 * A Loader whose load runs a content-resolver query with the given projection and sort order and
 * no selection. Cursors are closed when a newer result or a reset replaces them. An observer on
 * each cursor calls forceLoad while the loader is started.
 */
package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Queries the content resolver, and queries again when the cursor's content changes.
 */
public final class CursorLoader extends Loader {

    final Context context;
    final Uri uri;
    final String[] projection;
    final String sortOrder;
    final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            if (started) forceLoad();
        }
    };

    public CursorLoader(Context context, Uri uri, String[] projection, String sortOrder) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.sortOrder = sortOrder;
    }

    @Override
    Object load() {
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
        // A null cursor gets no observer and is still handed on as the result.
        if (cursor != null) cursor.registerContentObserver(observer);
        return cursor;
    }

    @Override
    void release(Object data) {
        if (data != null) ((Cursor) data).close();
    }

}
