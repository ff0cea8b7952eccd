package unnamed;

import android.content.Context;
import android.widget.CursorAdapter;

/**
 * A list adapter over a cursor, which starts with none.
 */
public abstract class CursorAdapterBase extends CursorAdapter {

    public CursorAdapterBase(Context context, byte flags) {
        super(context, null, flags);
    }

}
