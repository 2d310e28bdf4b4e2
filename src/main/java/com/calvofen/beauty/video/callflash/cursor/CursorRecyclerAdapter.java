/*
 * RecyclerView adapter backed by a Cursor, using CursorAdapter's flags. init reads the flags,
 * stores the cursor and can register a content observer and a data set observer on it. The content
 * observer requeries on data changes. The data set observer marks the cursor valid or invalid and
 * refreshes the list. swapCursor moves the observers to a new cursor. Rows are read only while the
 * cursor is valid, and getFilter installs filtered cursors through changeCursor.
 */
package com.calvofen.beauty.video.callflash.cursor;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.widget.CursorAdapter;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {

    protected boolean autoRequery;
    protected ChangeObserver changeObserver;
    protected Context context;
    protected Cursor cursor;
    protected CursorFilter filter;
    protected FilterQueryProvider filterQueryProvider;
    /**
     * False with no cursor or after the cursor reports it was invalidated. While it is false the
     * adapter shows no items.
     */
    protected boolean cursorValid;
    protected DataSetObserver dataSetObserver;
    /**
     * Index of the _id column, or of id when _id is missing, and -1 with no cursor.
     */
    protected int rowIdColumn;

    public CursorRecyclerAdapter(Context context, Cursor cursor, int flags) {
        init(context, cursor, flags);
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // The Handler is bound to the looper of the thread that builds the adapter, so
            // onChange runs on that thread.
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Has no effect unless FLAG_AUTO_REQUERY was passed.
            requery();
        }
    }

    private class DataSetChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            cursorValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            cursorValid = false;
            notifyDataSetChanged();
        }
    }

    public Cursor swapCursor(Cursor newCursor) {
        // The same cursor returns null and notifies nothing, so changeCursor does not close a
        // cursor that is still in use.
        if (newCursor == cursor) {
            return null;
        }
        Cursor oldCursor = cursor;
        if (oldCursor != null) {
            ChangeObserver observer = changeObserver;
            if (observer != null) {
                oldCursor.unregisterContentObserver(observer);
            }
            DataSetObserver observerData = dataSetObserver;
            if (observerData != null) {
                oldCursor.unregisterDataSetObserver(observerData);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            ChangeObserver observer = changeObserver;
            if (observer != null) {
                newCursor.registerContentObserver(observer);
            }
            DataSetObserver observerData = dataSetObserver;
            if (observerData != null) {
                newCursor.registerDataSetObserver(observerData);
            }
            try {
                // If the cursor has neither _id nor id, the second lookup throws
                // IllegalArgumentException after the cursor has already been stored and its
                // observers registered.
                rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            } catch (IllegalArgumentException e) {
                rowIdColumn = newCursor.getColumnIndexOrThrow("id");
            }
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            cursorValid = false;
            notifyDataSetChanged();
        }
        // The old cursor is returned still open. The caller must close it, as changeCursor does.
        return oldCursor;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Describes the cursor object itself, not a row value, and is empty for null.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        FilterQueryProvider provider = filterQueryProvider;
        if (provider != null) {
            return provider.runQuery(constraint);
        }
        // With no provider the current cursor comes back, so CursorFilter sees the same cursor and
        // leaves the adapter unchanged.
        return cursor;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new CursorFilter(this);
        }
        return filter;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (!cursorValid || cursor == null) {
            return 0;
        }
        return cursor.getCount();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        if (cursorValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(VH holder, int position) {
        // getItemCount is 0 while the cursor is invalid, so a bind in that state means the count
        // and the cursor disagree.
        if (!cursorValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }

    abstract public void bindView(VH holder, Cursor cursor);

    void init(Context context, Cursor cursor, int flags) {
        // flag 1 enables auto-requery, which also requires the observers of flag 2
        if ((flags & CursorAdapter.FLAG_AUTO_REQUERY) == CursorAdapter.FLAG_AUTO_REQUERY) {
            flags |= CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER;
            autoRequery = true;
        } else {
            autoRequery = false;
        }
        boolean hasCursor = cursor != null;
        this.cursor = cursor;
        cursorValid = hasCursor;
        this.context = context;
        // If the _id lookup throws, id is tried instead. A cursor lacking both columns makes the
        // constructor throw.
        try {
            rowIdColumn = hasCursor ? cursor.getColumnIndexOrThrow("_id") : -1;
        } catch (Exception e) {
            rowIdColumn = hasCursor ? cursor.getColumnIndexOrThrow("id") : -1;
        }
        // Example: flags 1 becomes 3, which creates both observers with autoRequery true. Flags 2
        // creates the observers, but requery then does nothing. Flags 0 registers neither, so only
        // swapCursor refreshes the list.
        if ((flags & CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) == CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            this.changeObserver = new ChangeObserver();
            dataSetObserver = new DataSetChangeObserver();
        } else {
            this.changeObserver = null;
            dataSetObserver = null;
        }
        if (hasCursor) {
            if (changeObserver != null) {
                cursor.registerContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                cursor.registerDataSetObserver(dataSetObserver);
            }
        }
    }

    protected void requery() {
        // A closed cursor is skipped. A failed requery returns false and marks the cursor invalid.
        if (autoRequery && cursor != null && !cursor.isClosed()) {
            cursorValid = cursor.requery();
        }
    }
}
