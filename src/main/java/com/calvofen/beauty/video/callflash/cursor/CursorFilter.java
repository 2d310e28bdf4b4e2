/*
 * Filter that gets its cursors from a CursorFilterClient. The query runs in performFiltering,
 * which Filter calls off the main thread. The resulting cursor is handed back to the client in
 * publishResults on the main thread.
 */
package com.calvofen.beauty.video.callflash.cursor;

import android.database.Cursor;
import android.widget.Filter;

class CursorFilter extends Filter {
    CursorFilterClient client;

    interface CursorFilterClient {
        void changeCursor(Cursor cursor);

        CharSequence convertToString(Cursor cursor);

        Cursor getCursor();

        Cursor runQueryOnBackgroundThread(CharSequence charSequence);
    }

    CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = this.client.runQueryOnBackgroundThread(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = this.client.getCursor();
        // A null result keeps the current cursor, and the same cursor is never swapped in again,
        // so changeCursor never closes the cursor the adapter keeps.
        if (results.values != null && results.values != oldCursor) {
            this.client.changeCursor((Cursor) results.values);
        }
    }

    @Override // android.widget.Filter
    public CharSequence convertResultToString(Object obj) {
        return this.client.convertToString((Cursor) obj);
    }
}
