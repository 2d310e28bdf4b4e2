/*
 * Shows PhoneInfoBean2 entries in the same row layout as the block list, with name, number and a
 * Glide-loaded photo that uses the contact placeholder. A row tap goes to clickListener, and a
 * divider tap goes to actionListener, falling back to clickListener. Only actionListener has a
 * setter here; clickListener is a package-visible field.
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

import com.bumptech.glide.request.RequestOptions;
import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;

import java.util.List;

public class PhoneNumberAdapter extends RecyclerView.Adapter<PhoneNumberAdapter.PhoneNumberViewHolder> {
    /**
     * May be null; every use below checks it first.
     */
    OnPhoneClickListener clickListener;
    OnPhoneActionListener actionListener;
    /**
     * This is the caller's list, read directly by the count, the bind and the click handler.
     */
    private List<PhoneInfoBean2> phones;
    private Context context;

    public PhoneNumberAdapter(Context context, List<PhoneInfoBean2> phones) {
        this.context = context;
        this.phones = phones;
    }

    /**
     * Replaces any previous listener. Passing null makes divider taps fall back to clickListener.
     */
    public void setOnPhoneActionListener(OnPhoneActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    @Override
    public void onBindViewHolder(PhoneNumberViewHolder holder, int position) {
        PhoneInfoBean2 phoneInfoBean2 = phones.get(position);
        String number = phoneInfoBean2.getNumber();
        String name = phoneInfoBean2.getName();
        // Null and empty names both show "Unknown".
        holder.nameView.setText(TextUtils.isEmpty(name) ? "Unknown" : name);
        // Glide binds the photo request that follows to holder.icon, so rebinding a recycled row
        // replaces the earlier request.
        holder.numberView.setText(number);

        //显示头像
        com.bumptech.glide.Glide.with(context)
                .load(phoneInfoBean2.getPhotoUriStr())
                .apply(new RequestOptions().placeholder(R.drawable.ic_call_log_contact))
                .into(holder.icon);
    }

    @Override
    public PhoneNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses item_blocklist, which is why the holder looks up the same view ids as
        // BlockListAdapter's holder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocklist, parent, false);
        return new PhoneNumberViewHolder(v);
    }

    class PhoneNumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView numberView;
        private TextView nameView;
        private View dividerView;

        private PhoneNumberViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            numberView = itemView.findViewById(R.id.numberTextView);
            nameView = itemView.findViewById(R.id.nameTextView);
            // dividerView must exist in the layout. It gets the same listener as the row, and
            // onClick tells the two apart by id.
            dividerView = itemView.findViewById(R.id.dividerView);
            itemView.setOnClickListener(this);
            //event set
            dividerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // -1 means the row was removed or is waiting for layout; the upper bound covers a list
            // that has shrunk.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < phones.size()) {
                switch (v.getId()) {
                    case R.id.dividerView: {
                        // A divider tap reaches at most one listener: the action listener when it
                        // is set.
                        if (null != actionListener) {
                            actionListener.onPhoneAction(phones.get(adapterPosition));
                        } else if (null != clickListener) {
                            clickListener.onPhoneClick(phones.get(adapterPosition));
                        }
                        break;
                    }
                    default: {
                        if (null != clickListener) {
                            clickListener.onPhoneClick(phones.get(adapterPosition));
                        }
                        break;
                    }
                }
            }
        }
    }

    public interface OnPhoneClickListener {
        void onPhoneClick(PhoneInfoBean2 phoneInfoBean2);
    }

    public interface OnPhoneActionListener {
        void onPhoneAction(PhoneInfoBean2 phoneInfoBean2);
    }
}
