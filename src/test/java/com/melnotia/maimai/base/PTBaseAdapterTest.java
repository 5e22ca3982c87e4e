/*
 * Checks the shared list adapter under Robolectric by binding a small string adapter to a
 * RecyclerView inside a real activity, laying it out at a fixed size, and then tapping, paging or
 * typing its rows. Each test builds its own adapter, binds it, feeds it data and only then calls
 * layout(), because rows exist as child views only after a measure and layout pass. Child views
 * are looked up by their index in the laid-out list, which matches the adapter position because
 * every row fits on the 1600 pixel high list.
 */
package com.melnotia.maimai.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PTBaseAdapterTest {

    /**
     * Rebuilt for every test by setUp, so no adapter or listener carries over from one test to the
     * next.
     */
    private FragmentActivity activity;
    private RecyclerView list;

    /** A list the way the screens write one: a layout, a convert, bound to its RecyclerView. */
    static class NameAdapter extends PTBaseAdapter<String, BaseViewHolder> {
        NameAdapter() {
            super(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            super.convert(holder, item);
            holder.setText(android.R.id.text1, item);
        }
    }

    @Before
    public void setUp() {
        // setup() drives the activity to resumed, so the list set as its content view below is
        // attached to a window.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        list = new RecyclerView(activity);
        activity.setContentView(list);
    }

    private void layout() {
        // Exact specs of 480 by 1600 leave room for every row these tests add, so getChildAt(i) is
        // the row at position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Runs main-looper work posted during layout, such as the load-more request, before the
        // test asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingARowReportsItsPositionAndItem() {
        NameAdapter adapter = new NameAdapter();
        adapter.bindToRecyclerViewWithLinearLayoutManager(list);
        adapter.setNewInstance(new ArrayList<>(Arrays.asList("ann", "bob", "cid")));
        final List<String> tapped = new ArrayList<>();
        // Records "position:item", so tapping the second row of ann, bob, cid gives "1:bob".
        adapter.setOnItemClickListener((a, view, position) -> tapped.add(position + ":" + adapter.getItem(position)));
        layout();

        assertEquals("bob", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        list.getChildAt(1).performClick();

        assertEquals(Arrays.asList("1:bob"), tapped);
        // The list was created with the activity, so the context the adapter picks up on binding
        // is that activity.
        assertEquals(activity, adapter.mContext);
    }

    @Test
    public void reachingTheEndAsksForMoreUntilTheEndIsReported() {
        NameAdapter adapter = new NameAdapter();
        adapter.bindToRecyclerViewWithLinearLayoutManager(list);
        final int[] asked = {0};
        // The listener is set before any data, so the first layout that shows the end of the list
        // can already ask for more.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> asked[0]++);
        adapter.setNewInstance(new ArrayList<>(Arrays.asList("ann", "bob")));
        layout();
        // Two short rows leave the end in view on the first layout, so exactly one request is made
        // and the status stays Loading until it is answered.
        assertEquals(1, asked[0]);
        assertEquals(LoadMoreStatus.Loading, adapter.getLoadMoreModule().getLoadMoreStatus());

        adapter.addData("cid");
        // Reporting the end after the new row means the second layout still shows the end but asks
        // for nothing more, so the count stays at 1.
        adapter.getLoadMoreModule().loadMoreEnd();
        layout();

        assertEquals(1, asked[0]);
        assertEquals(LoadMoreStatus.End, adapter.getLoadMoreModule().getLoadMoreStatus());
        assertEquals(3, adapter.getData().size());
    }

    @Test
    public void aTypeDelegatePicksEachRowsLayout() {
        NameAdapter adapter = new NameAdapter();
        MultiTypeDelegate<String> delegate = new MultiTypeDelegate<String>() {
            @Override
            protected int getItemType(String item) {
                // A "#" prefix selects type 1, anything else type 2: "#top" gives 1 and "ann"
                // gives 2.
                return item.startsWith("#") ? 1 : 2;
            }
        };
        delegate.registerItemType(1, android.R.layout.simple_list_item_2);
        delegate.registerItemType(2, android.R.layout.simple_list_item_1);
        // Installed before the data arrives, so the very first layout already builds each row from
        // its registered layout.
        adapter.setMultiTypeDelegate(delegate);
        adapter.bindToRecyclerViewWithLinearLayoutManager(list);
        adapter.setNewInstance(new ArrayList<>(Arrays.asList("#top", "ann")));
        layout();

        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(2, adapter.getItemViewType(1));
        // only the two-line layout holds text2
        assertEquals(true, list.getChildAt(0).findViewById(android.R.id.text2) != null);
        assertEquals(true, list.getChildAt(1).findViewById(android.R.id.text2) == null);
    }
}
