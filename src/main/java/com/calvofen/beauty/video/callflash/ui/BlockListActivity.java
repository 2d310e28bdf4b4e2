/*
 * Lists the phone numbers stored as blocked and lets the user unblock one through a confirmation
 * dialog. initView wires a RecyclerView to a PhoneNumberAdapter built over blockedList, and each
 * onResume reloads that list from LitePal with an async query. Tapping a row stores the row in
 * selectedPhone and opens the dialog, whose confirm button saves the row as unblocked, removes it
 * from the list and notifies the adapter. A data observer switches the empty view on or off after
 * each notify.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.PhoneNumberAdapter;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;

import com.calvofen.beauty.video.callflash.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindMultiCallback;

public class BlockListActivity extends BaseActivity<BlockListActivity, BasePresenter> {
    private View emptyView;
    /**
     * Handed to the adapter in initView, so it is emptied and refilled in place rather than
     * reassigned, keeping the adapter and this field on the same list.
     */
    private List<PhoneInfoBean2> blockedList = new ArrayList<>();

    private PhoneNumberAdapter blockAdapter;
    /**
     * Must be set before showUnblockDialog runs, since the confirm listener reads it when clicked,
     * not when the dialog is built.
     */
    private PhoneInfoBean2 selectedPhone;
    private Dialog confirmDialog;

    private TextView titleView;
    private TextView messageView;
    private View cancelButton;
    private View confirmButton;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Async query for every row with block = 1; the callback clears the list first, so a null
     * result leaves it empty, and any exception thrown while starting the query is swallowed,
     * leaving the previous contents on screen.
     */
    private void loadBlockedNumbers() {
        try {
            LitePal.where("block = 1").findAsync(PhoneInfoBean2.class).listen(new FindMultiCallback<PhoneInfoBean2>() {
                @Override
                public void onFinish(List<PhoneInfoBean2> t) {
                    blockedList.clear();
                    if (t != null){
                        blockedList.addAll(t);
                    }
                    // Guards against the callback arriving before initView has created the
                    // adapter.
                    if (blockAdapter != null){
                        blockAdapter.notifyDataSetChanged();
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Built lazily on the first tap and reused afterwards; its title and message never change, so
     * reuse only has to show it again.
     */
    private void showUnblockDialog(){
        if (confirmDialog == null){
            confirmDialog = new Dialog(this, R.style.Dialog);
            View view = View.inflate(this, R.layout.dialog_confirm, null);
            confirmButton = view.findViewById(R.id.confirm);
            cancelButton = view.findViewById(R.id.cancel);
            titleView = view.findViewById(R.id.title);
            messageView = view.findViewById(R.id.message);
            titleView.setText(getResources().getString(R.string.block_unblock_tip));
            messageView.setText(getResources().getString(R.string.block_unblock_tip_2));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    // Writes the change back by matching on number, then drops the same row object
                    // from the list so it disappears without a new query.
                    selectedPhone.setBlock(false);
                    selectedPhone.saveOrUpdate("number = ?", selectedPhone.getNumber());
                    blockedList.remove(selectedPhone);
                    blockAdapter.notifyDataSetChanged();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.setContentView(view);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        }else if (!confirmDialog.isShowing()){
            confirmDialog.show();
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                BlockListActivity.this.finish();
            }
        });
        emptyView = findViewById(R.id.empty_view);
        RecyclerView blockList = findViewById(R.id.block_list);
        blockList.setLayoutManager(new LinearLayoutManager(this));
        this.blockAdapter = new PhoneNumberAdapter(this, blockedList);
        blockAdapter.setOnPhoneActionListener(new PhoneNumberAdapter.OnPhoneActionListener() {
            public void onPhoneAction(PhoneInfoBean2 phoneInfo) {
                selectedPhone = phoneInfo;
                showUnblockDialog();
            }
        });
        blockList.setAdapter(blockAdapter);
        // Adds a 10 dp gap below every row.
        blockList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(rect, itemPosition, parent);
                rect.bottom = DensityUtils.dpToPx(BlockListActivity.this, 10.0f);
            }
        });
        // Show the empty view whenever the list has no items
        blockAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                if (blockAdapter.getItemCount()>0){
                    emptyView.setVisibility(View.GONE);
                }else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_list;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up numbers blocked or unblocked on other screens since
        // this one was last shown.
        loadBlockedNumbers();
    }

}
