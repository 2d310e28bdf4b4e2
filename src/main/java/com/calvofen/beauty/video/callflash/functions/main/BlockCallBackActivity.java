/*
 * Shows a running list of blocked incoming calls, with one row per number, that keeps growing
 * while the screen stays open. Each arriving intent supplies a number and a time: the first
 * through initData and later ones through onNewIntent. addCallRecord merges them into callRecords,
 * the list handed to the adapter. A repeat number updates the matching record's time and count
 * instead of adding a row. The list is redrawn 200 ms after each merge. The close button ends the
 * screen, and tapping a row first opens the call log in Main2Activity.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.BlockedCallAdapter;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;
import com.calvofen.beauty.video.callflash.bean.CallRecord;
import com.calvofen.beauty.video.callflash.ui.Main2Activity;

import java.util.ArrayList;
import java.util.List;

public class BlockCallBackActivity extends BaseActivity<BlockCallBackActivity, BasePresenter> {
    @BindView(R.id.close)
    View close;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    private BlockedCallAdapter adapter;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler();

    /**
     * Handed to the adapter in initView; every merge from addCallRecord lands here.
     */
    List<CallRecord> callRecords = new ArrayList<>();

    /**
     * indexOf compares with equals, so CallRecord's equals decides what counts as the same number.
     * When a match exists, the record built here only serves as the search key.
     */
    private void addCallRecord(String number, long time) {
        CallRecord callRecord = new CallRecord(number);
        int index = callRecords.indexOf(callRecord);
        if (index == -1) {
            callRecord.setTime(time);
            callRecords.add(callRecord);
        } else {
            callRecord = callRecords.get(index);
            callRecord.setTime(time);
            callRecord.increment();
        }

        // The redraw is posted rather than run at once, and the null check skips it while initView
        // has not yet created the adapter.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 200);
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blockcall_back;
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BlockedCallAdapter(this, callRecords);
        adapter.setOnItemClickListener(new BlockedCallAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String number) {
                Intent intent = new Intent(BlockCallBackActivity.this, Main2Activity.class);
                intent.putExtra("action", "toCallLog");
                // CLEAR_TOP closes any activities above an existing Main2Activity in the task
                // instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing time extra falls back to the current clock.
        addCallRecord(getIntent().getStringExtra("phoneNum"),
                getIntent().getLongExtra("time", System.currentTimeMillis()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later call to this already open screen is merged into the same list rather than
        // opening a new screen.
        addCallRecord(intent.getStringExtra("phoneNum"),
                intent.getLongExtra("time", System.currentTimeMillis()));
    }

    @Override
    public void setFullScreen() {
    }
}
