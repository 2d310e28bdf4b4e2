/*
 * Lists the device call log entries for one phone number, newest first. initData reads the number
 * from the intent and starts a LoaderManager cursor loader with this activity as callbacks;
 * initView gives the RecyclerView a CallLogAdapter that starts without a cursor. When the query
 * finishes the cursor is handed to the adapter, and a loader reset detaches it again.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.CallLogAdapter;
import com.calvofen.beauty.video.callflash.base.BaseActivity;
import com.calvofen.beauty.video.callflash.base.BasePresenter;

public class CallLogHistoryActivity extends BaseActivity<CallLogHistoryActivity, BasePresenter> implements LoaderManager.LoaderCallbacks<Cursor> {
    private String phoneNumber;

    private CallLogAdapter historyAdapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        this.phoneNumber = getIntent().getStringExtra("number");
        // Returns before initLoader, so no query runs for a missing or empty number.
        if (TextUtils.isEmpty(this.phoneNumber)) {
            finish();
            return;
        }
        // Loader id 1 with no arguments; the query itself is built in onCreateLoader from
        // phoneNumber, so the number must be read first.
        LoaderManager.getInstance(this).initLoader(1, null, this);
    }

    @Override
    protected void initView() {
        findViewById(R.id.ic_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CallLogHistoryActivity.this.finish();
            }
        });
        RecyclerView historyList = findViewById(R.id.block_list);
        historyList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no cursor; rows appear once onLoadFinished hands one over.
        this.historyAdapter = new CallLogAdapter(this, null);
        historyList.setAdapter(historyAdapter);
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.calllog_history;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        historyAdapter.changeCursor(data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds a selection matching the stored number or, on newer APIs, the cached matched
        // number. For example, on API 21 or above it becomes "(number = ? OR matched_number = ? )"
        // with the same number bound to both placeholders; below that it is "(number = ?)" with
        // one argument.
        String selection;
        String[] selectionArgs;
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(CallLog.Calls.NUMBER);
        builder.append(" = ?");
        // matched_number is only queried on API 21 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append(" OR ");
            builder.append(CallLog.Calls.CACHED_MATCHED_NUMBER);
            builder.append(" = ? ");
            selectionArgs = new String[] { phoneNumber, phoneNumber };
        } else {
            selectionArgs = new String[] { phoneNumber };
        }
        builder.append(")");
        selection = builder.toString();
        // A null projection returns every call log column, sorted by date descending.
        return new CursorLoader(this, CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, "date desc");
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor so the adapter stops reading it once the loader releases it.
        historyAdapter.swapCursor(null);
    }

}
