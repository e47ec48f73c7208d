/*
 * Counts calls to the adapter's load-more listener while a ListView of 720 by 800 pixels is
 * measured and laid out by hand. A call is counted only in a layout pass that shows the last row.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Load-more: once when the last row shows, again only after complete or fail, never after end. */
@RunWith(RobolectricTestRunner.class)
public class BaseListViewAdapterTest {

    private final ListView lv = new ListView(RuntimeEnvironment.getApplication());
    private final BaseListViewAdapter<String> adapter = new BaseListViewAdapter<String>("valnonor_item_sub_username") {
        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText("tv", item);
        }
    };
    private int requests;

    @Before
    public void setUp() {
        // The listener only counts calls, so each assert reads how many loads were asked for so
        // far.
        adapter.setOnLoadMoreListener(lv, () -> requests++);
        lv.setAdapter(adapter);
    }

    private void rows(int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            list.add("row " + i);
        }
        adapter.setNewInstance(list);
    }

    /**
     * requestLayout comes first so that each call is a full layout pass in which the last row can
     * show.
     */
    private void layOut() {
        lv.requestLayout();
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 800);
    }

    @Test
    public void firesOnceUntilCompleteOrFailAndNeverAfterEnd() {
        // An empty list has no last row, so nothing fires.
        layOut();
        assertEquals(0, requests);
        rows(3);
        // Three rows fit in 800 pixels, so the first pass shows the last row and fires; the second
        // pass does not fire again until complete is called.
        layOut();
        layOut();
        assertEquals(1, requests);
        adapter.loadMoreComplete();
        layOut();
        assertEquals(2, requests);
        adapter.loadMoreFail();
        // After loadMoreFail, again exactly one of the next two passes fires.
        layOut();
        layOut();
        assertEquals(3, requests);
        // After end, even a new last row shown on the next pass does not fire.
        adapter.loadMoreEnd();
        adapter.addData(List.of("row 3"));
        layOut();
        assertEquals(3, requests);
    }

    @Test
    public void firesOnlyWhenTheLastRowScrollsIn() {
        rows(50);
        layOut();
        // Selecting 49 minus the visible child count leaves row 49 just off screen, which the
        // assert on 48 checks.
        lv.setSelection(49 - lv.getChildCount());
        layOut();
        assertEquals(48, lv.getLastVisiblePosition());
        assertEquals(0, requests);
        lv.setSelection(49);
        layOut();
        assertEquals(1, requests);
    }
}
