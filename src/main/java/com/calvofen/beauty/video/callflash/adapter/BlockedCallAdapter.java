/*
 * Binds CallRecord entries into rows showing the block count, a "Call Block" label with the
 * number, the time of day and a contact photo. The photo comes from CallUtil.queryPhoneInfoAsync,
 * and its callback checks holder.number so that a result for a row since rebound to another number
 * is dropped. A click reads the record at the current adapter position and passes its number to
 * itemClickListener if one is set.
 */
package com.calvofen.beauty.video.callflash.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.bean.CallRecord;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.util.CallUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.callback.FindCallback;

/**
 * Lists blocked-call records. A row tap reports the record's phone number.
 */
public class BlockedCallAdapter extends RecyclerView.Adapter<BlockedCallAdapter.BlockedCallViewHolder> {
    private Context context;
    /**
     * This is the caller's list, not a copy; getItemCount, binding and clicks all read it
     * directly.
     */
    private List<CallRecord> items;
    OnItemClickListener itemClickListener;

    public BlockedCallAdapter(Context context, List<CallRecord> records) {
        this.context = context;
        items = records;
    }

    @Override
    public BlockedCallAdapter.BlockedCallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blockedcall, parent, false);
        return new BlockedCallAdapter.BlockedCallViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    @Override
    public void onBindViewHolder(final BlockedCallAdapter.BlockedCallViewHolder holder, int position) {
        CallRecord record = items.get(position);
        // The number is used for both the label and the contact lookup.
        String number = record.getNumber();
        holder.countView.setText(String.valueOf(record.getCount()));
        holder.callLabel.setText(String.format("Call Block：%s", number));
        // Must be written before the lookup starts. If this row is bound to A, then recycled and
        // bound to B before A's lookup returns, A's callback sees B here and returns without
        // touching the icon.
        holder.number = number;
        // The photo is set from the callback of an asynchronous lookup, not during binding itself,
        // and only while the holder still shows this number.
        CallUtil.queryPhoneInfoAsync(context, number, new FindCallback<PhoneInfoBean2>() {
            @Override
            public void onFinish(PhoneInfoBean2 result) {
                // TextUtils.equals also returns true when both numbers are null.
                if (!TextUtils.equals(number, holder.number)) {
                    return;
                }
                // Until this runs, the icon keeps whatever it last displayed; Glide replaces any
                // earlier request on holder.icon.
                com.bumptech.glide.Glide.with(context).load(result.getPhotoUriStr())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_call_log_contact)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.icon);
            }
        });

        long dateValue = record.getTime();
        // Built on each bind with Locale.US and the device time zone. The pattern gives a 24-hour
        // time with a trailing space, so a call at 2:05 pm shows "14:05 ".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm ", Locale.US);
        // DateFormat.format accepts the boxed long as milliseconds since the epoch.
        holder.timeView.setText(dateFormat.format(dateValue));
    }

    class BlockedCallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView callLabel;
        private TextView timeView;
        private TextView countView;
        /**
         * Number this holder currently shows; the photo callback compares against it.
         */
        private String number;

        private BlockedCallViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            callLabel = itemView.findViewById(R.id.numberTextView);
            timeView = itemView.findViewById(R.id.timeView);
            countView = itemView.findViewById(R.id.countTextView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // -1 is RecyclerView's NO_POSITION for a row that was removed or is not yet laid out.
            if (adapterPosition > -1 && adapterPosition < items.size()) {
                CallRecord record = items.get(adapterPosition);
                String phone = record.getNumber();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(phone);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String number);
    }
}
