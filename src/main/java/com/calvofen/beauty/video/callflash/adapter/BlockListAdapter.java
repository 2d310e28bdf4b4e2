/*
 * Shows a list of PhoneInfoBean2 entries as rows with name, number and a Glide-loaded photo whose
 * placeholder depends on whether the entry is blocked. The options for both photo styles are built
 * once in the constructor and shared by every bind. A tap on the row goes to clickListener, and a
 * tap on the divider view goes to actionListener, or to clickListener when no action listener is
 * set. The adapter keeps the caller's list itself, so any change to that list must be followed by
 * the RecyclerView notify calls.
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
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;

import java.util.List;

public class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.BlockListViewHolder> {
    /**
     * Blocked rows use only the block placeholder and leave disk caching at Glide's default.
     */
    private final RequestOptions blockedOptions;
    /**
     * Normal rows use the contact placeholder and DiskCacheStrategy.ALL, which caches both the
     * source data and the decoded result.
     */
    private final RequestOptions normalOptions;
    OnBlockClickListener clickListener;
    OnBlockActionListener actionListener;
    /**
     * Read on every bind, count and click, so it must not be null and must match what the
     * RecyclerView was last notified of.
     */
    private List<PhoneInfoBean2> blocks;
    private Context context;

    public BlockListAdapter(Context context, List<PhoneInfoBean2> blocks) {
        this.context = context;
        this.blocks = blocks;
        this.normalOptions = new RequestOptions()
                .placeholder(R.drawable.ic_call_log_contact)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        this.blockedOptions = new RequestOptions()
                .placeholder(R.drawable.ic_call_log_block);
    }

    public void setOnBlockClickListener(OnBlockClickListener l) {
        this.clickListener = l;
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    @Override
    public void onBindViewHolder(BlockListViewHolder holder, int position) {
        PhoneInfoBean2 phoneInfoBean2 = blocks.get(position);
        String number = phoneInfoBean2.getNumber();
        String name = phoneInfoBean2.getName();
        // TextUtils.isEmpty treats null and "" alike, so both show "Unknown".
        holder.nameView.setText(TextUtils.isEmpty(name) ? "Unknown" : name);
        // Glide binds the photo request that follows to holder.icon, so rebinding a recycled row
        // replaces its earlier request instead of letting that request land here.
        holder.numberView.setText(number);

        //显示头像
        com.bumptech.glide.Glide.with(context)
                .load(phoneInfoBean2.getPhotoUriStr())
                .apply(phoneInfoBean2.isBlock() ? blockedOptions : normalOptions)
                .into(holder.icon);
    }

    @Override
    public BlockListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_blocklist, parent, false);
        return new BlockListViewHolder(v);
    }

    class BlockListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView numberView;
        private TextView nameView;
        private View dividerView;

        private BlockListViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            numberView = itemView.findViewById(R.id.numberTextView);
            nameView = itemView.findViewById(R.id.nameTextView);
            dividerView = itemView.findViewById(R.id.dividerView);
            // dividerView also gets this listener; onClick's switch matches on its id.
            itemView.setOnClickListener(this);
            //event set
            dividerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is -1 when the row has been removed or is waiting for layout; the
            // upper bound guards against a list that has shrunk.
            int position = getAdapterPosition();
            if (position >= 0 && position < blocks.size()) {
                switch (v.getId()) {
                    case R.id.dividerView: {
                        if (null != actionListener) {
                            actionListener.onBlockAction(blocks.get(position));
                        } else if (null != clickListener) {
                            clickListener.onBlockClick(blocks.get(position));
                        }
                        break;
                    }
                    default: {
                        if (null != clickListener) {
                            clickListener.onBlockClick(blocks.get(position));
                        }
                        break;
                    }
                }
            }
        }
    }

    public interface OnBlockClickListener {
        void onBlockClick(PhoneInfoBean2 phoneInfoBean2);
    }

    public interface OnBlockActionListener {
        void onBlockAction(PhoneInfoBean2 phoneInfoBean2);
    }
}
