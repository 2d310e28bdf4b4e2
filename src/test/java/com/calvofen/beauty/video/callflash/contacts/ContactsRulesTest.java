/*
 * Unit checks of the contacts helpers, run over FakePhone and a LitePal database set up directly.
 * They cover CallLogAdapter's cursor handling and type column, the stored lookup in
 * CallUtil.queryPhoneInfo, and how the two phone adapters route taps. show gives each adapter a
 * laid-out RecyclerView, so real rows are bound without an activity.
 */
package com.calvofen.beauty.video.callflash.contacts;

import static com.calvofen.beauty.video.callflash.contacts.FakePhone.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.MatrixCursor;
import android.provider.CallLog;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvofen.beauty.video.callflash.R;
import com.calvofen.beauty.video.callflash.adapter.BlockListAdapter;
import com.calvofen.beauty.video.callflash.adapter.CallLogAdapter;
import com.calvofen.beauty.video.callflash.adapter.PhoneNumberAdapter;
import com.calvofen.beauty.video.callflash.bean.PhoneInfoBean2;
import com.calvofen.beauty.video.callflash.util.CallUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The database is set up here directly; these tests do not wait for the start thread.
        LitePal.initialize(app);
        FakePhone.install();
    }

    /**
     * Builds rows with a number and an id column named by the caller, to test which id columns the
     * adapter accepts.
     */
    private static MatrixCursor cursor(String idColumn, long... ids) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"number", idColumn});
        for (long id : ids) {
            cursor.addRow(new Object[]{"555-0101", id});
        }
        return cursor;
    }

    @Test
    public void cursorAdapterSwapsCursorsFallsBackToIdAndDropsAnInvalidCursor() {
        // A null cursor counts as zero items.
        CallLogAdapter adapter = new CallLogAdapter(app, null);
        assertEquals(0, adapter.getItemCount());
        MatrixCursor first = cursor("_id", 7);
        assertNull(adapter.swapCursor(first));
        // The id comes from the "_id" column.
        assertEquals(7, adapter.getItemId(0));
        // swapCursor hands the old cursor back open; changeCursor closes it.
        MatrixCursor second = cursor("id", 11, 12);
        assertSame(first, adapter.swapCursor(second));
        assertFalse(first.isClosed());
        assertEquals(2, adapter.getItemCount());
        // With no "_id" column, "id" is used instead: row 1 gives 12.
        assertEquals(12, adapter.getItemId(1));
        // changeCursor puts first back and closes second.
        adapter.changeCursor(first);
        assertTrue(second.isClosed());
        // A cursor with neither id column is rejected as soon as it is swapped in.
        assertThrows(IllegalArgumentException.class, () -> adapter.swapCursor(cursor("other", 1)));

        // A closed cursor counts as invalid: zero items, id 0, and binding throws
        // IllegalStateException instead of reading from it.
        CallLogAdapter closing = new CallLogAdapter(app, cursor("_id", 5));
        closing.getCursor().close();
        assertEquals(0, closing.getItemCount());
        assertEquals(0, closing.getItemId(0));
        assertThrows(IllegalStateException.class, () -> closing.onBindViewHolder(null, 0));
    }

    @Test
    public void queryPhoneInfoLooksUpOnceAndUpdatesTheNumbersRow() {
        // Surrounding spaces are stripped, and the lookup fills in the contact's name.
        PhoneInfoBean2 alice = CallUtil.queryPhoneInfo(app, " 555-0101 ", false);
        assertEquals("555-0101", alice.getNumber());
        assertEquals("Alice", alice.getName());
        // The SQL renames the contact in the phones table without the app knowing.
        FakePhone.db.execSQL("UPDATE phones SET display_name = 'Alicia'");
        // The stored row answers until a forced lookup, which updates that row in place.
        assertEquals("Alice", CallUtil.queryPhoneInfo(app, "555-0101", false).getName());
        // A forced lookup reads the new name and writes it into the existing row.
        assertEquals("Alicia", CallUtil.queryPhoneInfo(app, "555-0101", true).getName());
        assertEquals("Alicia", LitePal.where("number = ?", "555-0101").findFirst(PhoneInfoBean2.class).getName());
        // A number no contact holds is stored with an empty name.
        CallUtil.queryPhoneInfo(app, "555 0303", false);
        // Inner spaces are dropped too ("555 0303" is stored as "5550303"), and a number with no
        // contact is stored with "".
        assertEquals("", LitePal.where("number = ?", "5550303").findFirst(PhoneInfoBean2.class).getName());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void callLogRowOfAnUnlistedTypeShowsNoTypeOfAnEarlierRow() {
        // Row 2 has a type outside the ones the adapter labels.
        MatrixCursor calls = new MatrixCursor(new String[]{"_id", "number", "date", "type"});
        calls.addRow(new Object[]{1, "555-0101", 1000, CallLog.Calls.MISSED_TYPE});
        calls.addRow(new Object[]{2, "555-0101", 2000, CallLog.Calls.BLOCKED_TYPE});
        RecyclerView.Adapter adapter = new CallLogAdapter(app, calls);
        // View type 0, with a laid-out list as parent so the inflated row gets real layout params.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(show(adapter), 0);
        adapter.bindViewHolder(holder, 0);
        TextView type = holder.itemView.findViewById(R.id.typeTextView);
        assertEquals("Missed", type.getText().toString());
        // Binding the second row to the same holder must clear the label instead of leaving
        // "Missed" behind.
        adapter.bindViewHolder(holder, 1);
        assertEquals("", type.getText().toString());
    }

    /**
     * A linear layout manager plus a manual layout pass make the adapter bind its children.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layout(list);
        return list;
    }

    @Test
    public void phoneAdaptersRouteRowAndDividerTaps() {
        PhoneInfoBean2 phone = new PhoneInfoBean2();
        phone.setNumber("555-0101");
        List<PhoneInfoBean2> phones = Collections.singletonList(phone);

        // PhoneNumberAdapter: only the divider reaches the action listener.
        PhoneNumberAdapter numbers = new PhoneNumberAdapter(app, phones);
        // Tapping the row adds nothing; only the divider passes the phone to the action listener.
        List<PhoneInfoBean2> actions = new ArrayList<>();
        numbers.setOnPhoneActionListener(actions::add);
        RecyclerView list = show(numbers);
        list.getChildAt(0).performClick();
        assertTrue(actions.isEmpty());
        list.getChildAt(0).findViewById(R.id.dividerView).performClick();
        assertEquals(phones, actions);

        // BlockListAdapter: without an action listener the divider falls back to the click one.
        BlockListAdapter blocks = new BlockListAdapter(app, phones);
        List<PhoneInfoBean2> clicks = new ArrayList<>();
        // Only the click listener is set, so the row tap and the divider tap both reach it, which
        // makes two clicks.
        blocks.setOnBlockClickListener(clicks::add);
        list = show(blocks);
        list.getChildAt(0).performClick();
        list.getChildAt(0).findViewById(R.id.dividerView).performClick();
        assertEquals(2, clicks.size());
    }
}
