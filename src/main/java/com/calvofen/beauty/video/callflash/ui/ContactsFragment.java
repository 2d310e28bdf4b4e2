/*
 * Shows every phone number in the device contacts as a tappable list and opens
 * CallLogDetailActivity for the tapped number. Loading runs on a new thread each time the fragment
 * resumes or becomes the visible page. That thread queries the contacts provider and builds one
 * PhoneInfoBean2 per row through CallUtil.getPhoneInfo. It then posts the result to the handler,
 * which swaps it into phoneList, the list the adapter reads. An adapter data observer switches
 * between the list and the empty view after each refresh.
 */
package com.calvofen.beauty.video.callflash.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.BlockListAdapter;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.util.CallUtil;

import com.calvofen.beauty.video.callflash.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {

    private static final String[] PHONE_PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    private ContentObserver contactObserver;
    private View emptyView;
    private BlockListAdapter phoneAdapter;
    /**
     * The adapter holds this same instance, so it must be changed in place (clear and addAll) and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<PhoneInfoBean2> phoneList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blocked_log, container, false);
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.call_log_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        phoneAdapter = new BlockListAdapter(getActivity(), phoneList);
        phoneAdapter.setOnBlockClickListener(new BlockListAdapter.OnBlockClickListener() {
            @Override
            public void onBlockClick(PhoneInfoBean2 phoneInfoBean) {
                openCallLogDetail(phoneInfoBean);
            }
        });
        recyclerView.setAdapter(phoneAdapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Adds a 10 dp gap below every item.
                outRect.bottom = DensityUtils.dip2px(getActivity(), 10.0F);
            }
        });
        // Only onChanged is handled, which is what notifyDataSetChanged fires. Item-range
        // notifications would leave the empty view as it was.
        phoneAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                if (phoneAdapter.getItemCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadContacts();
    }

    /**
     * Created with the Looper of the thread that builds the fragment, so posted updates run on
     * that thread, the one the adapter is used on.
     */
    Handler handler = new Handler();

    /**
     * Runs off the main thread. onResume and setUserVisibleHint can start two runs at once; each
     * posts a full replacement, and the last one posted wins.
     */
    private Runnable loadContactsTask = new Runnable() {

        @Override
        public void run() {
            // The fragment may already be detached when the thread starts; with no activity there
            // is no ContentResolver to query.
            if (getActivity() == null) {
                return;
            }
            List<PhoneInfoBean2> tmpPhoneList = new ArrayList<>();
            ContentResolver resolver = getActivity().getContentResolver();
            Cursor cursor = null;
            try {
                // No selection or sort order, so every phone row is returned in provider order. A
                // number stored under several contacts appears once per row.
                cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        PHONE_PROJECTION, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // One getPhoneInfo call per row, made on this worker thread.
                        PhoneInfoBean2 phoneInfoBean = CallUtil.getPhoneInfo(getActivity(), phoneNumber);
                        tmpPhoneList.add(phoneInfoBean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                    }
                }
            }
            // The list is replaced wholesale even after a failure, so an empty result shows the
            // empty view. It is replaced on the main thread, where the adapter reads it.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    phoneList.clear();
                    phoneList.addAll(tmpPhoneList);
                    // A load can finish before onCreateView has created the adapter.
                    // setUserVisibleHint can fire that early.
                    if (phoneAdapter != null) {
                        phoneAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    /**
     * Each call starts a new thread, and nothing cancels an earlier one.
     */
    private void loadContacts() {
        new Thread(loadContactsTask).start();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contactObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contactObserver);
            contactObserver = null;
        }
    }

    /**
     * The pager calls this when the page becomes current, so switching to this tab reloads the
     * list even without a resume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadContacts();
        }
    }


    /**
     * The detail screen receives only the number, under the "number" extra.
     */
    private void openCallLogDetail(PhoneInfoBean2 phoneInfoBean) {
        Intent intent = new Intent(getActivity(), CallLogDetailActivity.class);
        intent.putExtra("number", phoneInfoBean.getNumber());
        startActivity(intent);
    }
}
