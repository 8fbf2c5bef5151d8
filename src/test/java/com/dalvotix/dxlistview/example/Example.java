/*
 * Runs a small list through a row layout under Robolectric and prints what it places. RowAdapter
 * serves string items as plain views tagged with their text and reuses views from a pool.
 * RowLayout stacks fixed 100-pixel rows and creates elements only for rows that intersect the
 * requested bounds. The test lays out a 480x300 window, looks up elements at two points, then
 * removes the first item and lays out again.
 */
package com.dalvotix.dxlistview.example;

import static android.view.View.MeasureSpec.*;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dalvotix.dxlistview.core.*;
import com.dalvotix.dxlistview.layouts.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Adapter over a mutable string list. Its fields are public so tests can inspect the pool, the
     * mode and the listener.
     */
    public static class RowAdapter implements DXAsyncViewAdapter {
        private Context context;
        public List<String> items;
        public List<View> pool = new ArrayList<View>();
        public boolean syncModeOn;
        public ItemsViewAdapterListener listener;

        public RowAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        public int getItemCount() {
            return items.size();
        }

        public int getViewTypeByIndex(int index) {
            // Items starting with '#' get view type 1, all others type 0.
            return items.get(index).startsWith("#") ? 1 : 0;
        }

        public View getViewByIndex(int index) {
            // Reuses the most recently recycled view if there is one, else creates a new one. The
            // tag set here is what checkView compares.
            View view = pool.isEmpty() ? new View(context) : pool.remove(pool.size() - 1);
            view.setTag(items.get(index));
            return view;
        }

        public void recycleView(View view, int index, int viewType) {
            pool.add(view);
        }

        public boolean checkView(View view, int index) {
            // A view still matches only while its tag equals the current item text, so changing or
            // shifting items makes the check fail.
            return items.get(index).equals(view.getTag());
        }

        public void updateView(View view, int index, boolean animated) {
            // In sync mode the tag changes at once and the listener is not called. Otherwise the
            // change is posted to the main looper and the listener is notified afterwards, so the
            // listener must be set by then.
            if (syncModeOn)
                view.setTag(items.get(index));
            else
                new Handler(Looper.getMainLooper()).post(() -> {
                    view.setTag(items.get(index));
                    listener.viewDidUpdate(view, index);
                });
        }

        public void setSyncModeOn(boolean value) {
            syncModeOn = value;
        }

        public void setItemsViewAdapterListener(ItemsViewAdapterListener listener) {
            this.listener = listener;
        }
    }

    public static class RowLayout extends VirtualScrollLayout {
        private int rowHeight = 100;

        protected LayoutResult layoutSubviewsCore(Rect boundsRect) {
            clear();
            int count = getAdapter().getItemCount();
            // Starts at the first row touching the bounds. For bounds 150..350 the start is
            // 150/100 = 1, and rows 1, 2 and 3 satisfy i*100 < 350, giving three elements. The
            // reported content height is count*100 whatever the bounds.
            for (int i = Math.max(0, boundsRect.top / rowHeight); i < count && i * rowHeight < boundsRect.bottom; i++) {
                Rect frame = new Rect(0, i * rowHeight, boundsRect.width(), (i + 1) * rowHeight);
                View view = addElementByIndex(i, getAdapter().getViewTypeByIndex(i), frame).getView();
                // Measures at exactly the frame size before layout, so the measured size and the
                // laid-out size agree.
                measureView(view, new DXSize(frame.width(), frame.height()));
                view.layout(frame.left, frame.top, frame.right, frame.bottom);
            }
            return new LayoutResult(new DXSize(boundsRect.width(), count * rowHeight));
        }

        /**
         * Keeps removing the element at position 0. The loop ends only because removeElement
         * shrinks getLayouts.
         */
        public void clear() {
            while (getLayouts().size() > 0)
                removeElement(getLayouts().valueAt(0));
        }

        protected void measureView(View view, DXSize availableSize) {
            view.measure(makeMeasureSpec(availableSize.getWidth(), EXACTLY), makeMeasureSpec(availableSize.getHeight(), EXACTLY));
        }
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout owner = new FrameLayout(activity);
        activity.setContentView(owner);
        // Wrapped in an ArrayList because the test removes an item later, which the fixed-size
        // Arrays.asList list would reject.
        List<String> items = new ArrayList<String>(Arrays.asList("#Fruit", "Apple", "Pear", "#Nuts", "Almond"));
        RowLayout layout = new RowLayout();
        layout.setOwner(owner);
        layout.setAdapter(new RowAdapter(activity, items));
        print("setAdapter", layout);
        // With 100-pixel rows, y=150 falls in row 1 ("Apple"), while y=900 lies below the 500
        // pixels the five rows span.
        for (Point point : new Point[] {new Point(10, 150), new Point(10, 900)}) {
            LayoutElement element = layout.findElementBy(point);
            System.out.println("findElementBy " + point + ": " + (element == null ? "none" : element.getView().getTag()));
        }
        // Removing the first item shifts every index down, so existing views no longer pass
        // checkView for their index until updateItems runs.
        items.remove(0);
        layout.updateItems();
        print("items.remove(0), updateItems", layout);
    }

    private static void print(String step, RowLayout layout) {
        // Each print runs a fresh layout pass over a fixed 480x300 window at the top of the
        // content.
        DXSize size = layout.layoutSubviews(new Rect(0, 0, 480, 300)).getContentSize();
        System.out.println(step + ", layoutSubviews: content size " + size.getWidth() + "x" + size.getHeight());
        for (int i = 0; i < layout.getLayouts().size(); i++) {
            LayoutElement element = layout.getLayouts().valueAt(i);
            System.out.println("  index " + element.getIndex() + ", type " + element.getViewType() + ", "
                    + element.getView().getTag() + ", frame " + element.getFrame().toShortString());
        }
    }
}
