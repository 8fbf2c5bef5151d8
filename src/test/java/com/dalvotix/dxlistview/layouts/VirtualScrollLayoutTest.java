/*
 * Checks VirtualScrollLayout behaviour through the example RowLayout and RowAdapter, using five
 * items and 100-pixel rows. It covers adapter binding, layout passes under the update lock, hit
 * testing, item refresh, owner relayout and asynchronous view updates. Each test gets a fresh
 * adapter and layout, and the layout helper binds the adapter before every pass.
 */
package com.dalvotix.dxlistview.layouts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.dalvotix.dxlistview.example.Example.RowAdapter;
import com.dalvotix.dxlistview.example.Example.RowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VirtualScrollLayoutTest {
    private RowAdapter adapter = new RowAdapter(RuntimeEnvironment.getApplication(),
            new ArrayList<String>(Arrays.asList("#a", "b", "c", "d", "e")));
    private RowLayout layout = new RowLayout();
    /**
     * Fetched once, yet the tests expect it to reflect later passes. Its keys are item indexes.
     */
    private SparseArray<LayoutElement> elements = layout.getLayouts();

    private LayoutResult layout(int top, int bottom) {
        layout.setAdapter(adapter);
        return layout.layoutSubviews(new Rect(0, top, 100, bottom));
    }

    @Test
    public void setAdapter() {
        // Bounds 0..200 create rows 0 and 1. Unbinding must clear the listener and recycle both
        // views into the pool.
        layout(0, 200);
        assertSame(layout, adapter.listener);
        assertTrue(adapter.syncModeOn);
        layout.setAdapter(null);
        assertNull(adapter.listener);
        assertEquals(2, adapter.pool.size());
    }

    @Test
    public void layoutSubviews() {
        // Bounds 150..350 give rows 1 to 3 and a content height of 5 x 100 = 500.
        LayoutResult result = layout(150, 350);
        assertEquals(500, result.getContentSize().getHeight());
        assertEquals(3, elements.size());
        assertEquals(1, elements.keyAt(0));
        // While isUpdateLocked is set, a pass must return the previous result and leave the
        // elements untouched, so row 1 stays first.
        layout.isUpdateLocked = true;
        assertSame(result, layout(0, 100));
        assertEquals(1, elements.keyAt(0));
    }

    @Test
    public void findElementBy() {
        layout(0, 300);
        // y=250 lies in row 2 (200..300). y=450 is in row 4, which the 0..300 pass never created.
        assertEquals(2, layout.findElementBy(new Point(5, 250)).getIndex());
        assertNull(layout.findElementBy(new Point(5, 450)));
    }

    @Test
    public void updateItems() {
        // Rows 0 to 3 exist. The items then become a, B, c: the texts of rows 0 and 1 change, row
        // 2 stays the same and row 3 is gone.
        layout(0, 400);
        LayoutElement[] old = {elements.get(0), elements.get(1), elements.get(2), elements.get(3)};
        adapter.items.subList(3, 5).clear();
        adapter.items.set(0, "a");
        adapter.items.set(1, "B");
        // Expected result: changed rows get new elements that keep their old frames, the unchanged
        // row keeps its element and appears in getUpdatedLayouts, and the dropped row's view is
        // recycled.
        layout.updateItems(false, false);
        assertEquals(3, elements.size());
        assertTrue(adapter.pool.contains(old[3].getView()));
        for (int i = 0; i < 2; i++) {
            assertNotSame(old[i], elements.get(i));
            assertSame(old[i].getFrame(), elements.get(i).getFrame());
        }
        assertSame(old[2], elements.get(2));
        assertSame(old[2], layout.getUpdatedLayouts().get(2));
        // The two-argument call leaves shouldLayoutFromStartToEnd false. The no-argument form sets
        // it and clears allowCalculateLayoutDirection.
        assertFalse(layout.shouldLayoutFromStartToEnd);
        layout.updateItems();
        assertTrue(layout.shouldLayoutFromStartToEnd);
        assertFalse(layout.allowCalculateLayoutDirection);
    }

    @Test
    public void setOwner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = {0};
        FrameLayout owner = new FrameLayout(activity) {
            public void requestLayout() {
                calls[0]++;
                super.requestLayout();
            }
        };
        activity.setContentView(owner);
        // Drains pending work and resets the counter, so only requests caused by setOwner are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        calls[0] = 0;
        layout.setOwner(owner);
        // setOwner must defer its requestLayout to the main looper: no call happens at once, and
        // exactly one happens after idling.
        assertEquals(0, calls[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
    }

    @Test
    public void viewDidUpdate() {
        layout(0, 200);
        // Async mode makes updateView post its work, so the listener fires only once the looper is
        // idled.
        adapter.setSyncModeOn(false);
        LayoutElement element = elements.get(1);
        adapter.updateView(element.getView(), 1, true);
        shadowOf(Looper.getMainLooper()).idle();
        // After viewDidUpdate the element is recorded as updated, and its view has a layout
        // request pending.
        assertSame(element, layout.getUpdatedLayouts().get(1));
        assertTrue(element.getView().isLayoutRequested());
    }
}
