/*
 * Checks the row layout of the list adapters directly under Robolectric, without attaching a
 * RecyclerView. MessageAdapter with data adds a footer row after its items and starts as a single
 * empty row. ProtectedHistoryAdapter shows only its items and falls back to one empty row once
 * cleared. BaseListAdapter.appendNewItems merges a page that overlaps the current last item. Each
 * test builds its own adapter on the test application's context.
 */
package com.ralbelio.www.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralbelio.www.R;
import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.model.beans.ProtectedRecordData;
import com.ralbelio.www.views.adapter.MessageAdapter;
import com.ralbelio.www.views.adapter.ProtectedHistoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Robolectric supplies the resources from which the adapters inflate their rows and footers.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {

    /**
     * The adapters and the row parent only need a context to inflate layouts, so the application
     * context is enough.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadMoreAddsAFooterRowAfterTheItems() {
        MessageAdapter adapter = new MessageAdapter(context);
        // no data: one empty row, no footer
        assertEquals(1, adapter.getItemCount());
        // With no data the single row is the empty placeholder, not an item.
        assertEquals(BaseRecyclerAdapter.TYPE_EMPTY, adapter.getItemViewType(0));

        MessageData first = new MessageData("1", "保养提醒");
        MessageData second = new MessageData("2", "订单通知");
        adapter.setData(Arrays.asList(first, second), true);
        // Two items give three rows: positions 0 and 1 are the items and position 2 is the footer.
        assertEquals(3, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_DEFAULT, adapter.getItemViewType(1));
        assertEquals(BaseRecyclerAdapter.TYPE_LOAD_MORE, adapter.getItemViewType(2));

        FrameLayout parent = new FrameLayout(context);
        // Binding position 1 shows the second item's tag, so row positions map straight to item
        // indexes, with no header row in front.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(parent, BaseRecyclerAdapter.TYPE_DEFAULT);
        adapter.onBindViewHolder(row, 1);
        assertEquals("订单通知", ((TextView) row.itemView.findViewById(R.id.msg_tag)).getText().toString());
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(parent, BaseRecyclerAdapter.TYPE_LOAD_MORE);
        // The footer's view type inflates its own layout, which contains the footer text.
        assertNotNull(footer.itemView.findViewById(R.id.foot_text));
    }

    @Test
    public void withoutLoadMoreEveryRowIsAnItem() {
        ProtectedHistoryAdapter adapter = new ProtectedHistoryAdapter(context);
        adapter.setData(Arrays.asList(new ProtectedRecordData.PRecord(), new ProtectedRecordData.PRecord()), true);
        // Here two items give exactly two rows, with no footer after them.
        assertEquals(2, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_DEFAULT, adapter.getItemViewType(1));

        adapter.clearItems();
        // Clearing does not leave zero rows; the single empty row returns.
        assertEquals(1, adapter.getItemCount());
        assertEquals(BaseRecyclerAdapter.TYPE_EMPTY, adapter.getItemViewType(0));
    }

    @Test
    public void appendingFromTheLastItemOnAddsWhatFollowsIt() {
        // Both abstract hooks are left empty because only the item list is checked.
        BaseListAdapter<String> adapter = new BaseListAdapter<String>() {
            @Override
            protected void onLoadMore() {
            }

            @Override
            protected View newItemView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        adapter.addAll(Arrays.asList("a", "b"));
        // The new page starts with "b", the current last item, so only "c" and "d" are added and
        // "b" is not duplicated.
        adapter.appendNewItems(new ArrayList<>(Arrays.asList("b", "c", "d")));
        assertEquals(Arrays.asList("a", "b", "c", "d"), adapter.getItems());
    }
}
