/*
 * Binds rows of a call-log cursor: the number, the call date, and a type label, number color and
 * icon chosen from the call type. bindView reads whatever row the given cursor is positioned on
 * and does not move it. Each branch of the type switch sets the label, the color and the icon, so
 * a recycled row never keeps values from the row it showed before.
 */
package com.calvofen.beauty.video.callflash.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.cursor.CursorRecyclerAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallLogAdapter extends CursorRecyclerAdapter<CallLogAdapter.CallLogViewHolder> {
    /**
     * One formatter is reused for every bind and uses the device time zone; it gives the month
     * abbreviation, a two-digit day and a dot, then the 24-hour time.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd. HH:mm", Locale.US);

    public CallLogAdapter(Context context, Cursor cursor) {
        // Defaults to CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, which is passed unchanged to
        // the base class.
        this(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    }

    public CallLogAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public void bindView(CallLogViewHolder holder, Cursor cursor) {
        // getColumnIndex returns -1 for a missing column, so the cursor must project NUMBER, DATE
        // and TYPE.
        int columnIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
        String phoneNumber = cursor.getString(columnIndex);
        holder.numberView.setText(phoneNumber);

        columnIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
        // CallLog DATE holds milliseconds since the epoch, which is what Date expects.
        long dateValue = cursor.getLong(columnIndex);
        holder.dateView.setText(dateFormat.format(new Date(dateValue)));

        columnIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
        int callType = cursor.getInt(columnIndex);
        // Call types not listed here show no type text and no icon, in the incoming color.
        switch (callType) {
            // Incoming and outgoing calls share one number color; missed and rejected calls share
            // another color and the missed icon.
            case CallLog.Calls.INCOMING_TYPE: {
                holder.typeView.setText("Incoming");
                holder.numberView.setTextColor(0xff91a5bb);
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_call_incoming)
                        .into(holder.iconView);
                break;
            }
            case CallLog.Calls.OUTGOING_TYPE: {
                holder.typeView.setText("Outgoing");
                holder.numberView.setTextColor(0xff91a5bb);
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_call_outcoming)
                        .into(holder.iconView);
                break;
            }
            case CallLog.Calls.MISSED_TYPE: {
                holder.typeView.setText("Missed");
                holder.numberView.setTextColor(0xffc27f8a);
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_call_missed)
                        .into(holder.iconView);
                break;
            }
            case CallLog.Calls.REJECTED_TYPE: {
                holder.typeView.setText("Rejected");
                holder.numberView.setTextColor(0xffc27f8a);
                com.bumptech.glide.Glide.with(context).load(R.drawable.ic_call_missed)
                        .into(holder.iconView);
                break;
            }
            default: {
                holder.typeView.setText("");
                holder.numberView.setTextColor(0xff91a5bb);
                // Clearing cancels any pending load and empties the view, so a recycled row does
                // not show the previous row's icon.
                com.bumptech.glide.Glide.with(context).clear(holder.iconView);
                break;
            }
        }
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false; the parent only supplies the layout parameters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log, parent, false);
        return new CallLogViewHolder(v);
    }
    static class CallLogViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView typeView;
        TextView numberView;
        TextView dateView;

        /**
         * Looks up the four views once per holder, so bindView does no view searches.
         */
        public CallLogViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.logNumberTextView);
            dateView = itemView.findViewById(R.id.dateTextView);
            iconView = itemView.findViewById(R.id.iconImageView);
            typeView = itemView.findViewById(R.id.typeTextView);
        }
    }
}
