/*
 * Keeps a sparse map from item index to laid-out element for a virtual scrolling list, taking
 * element views from an adapter and handing them back for recycling when they are removed.
 * Subclasses do the actual placement in layoutSubviewsCore and measureView, and call
 * addElementByIndex and removeElement to keep the map in step. updateItems walks the current index
 * range, rebinding or replacing elements and recording them in a second map of updated elements.
 * updateItems, setAdapter and setOwner end by posting a layout request to the owner view, while
 * isUpdateLocked freezes both layout and updates.
 */
package com.dalvotix.dxlistview.layouts;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.dxlistview.core.DXAsyncViewAdapter;
import com.dalvotix.dxlistview.core.DXSize;
import com.dalvotix.dxlistview.core.ItemsViewAdapterListener;

public abstract class VirtualScrollLayout implements ItemsViewAdapterListener {
    private DXAsyncViewAdapter adapter;
    protected boolean shouldLayoutFromStartToEnd = true;
    protected boolean allowCalculateLayoutDirection = true;
    private LayoutResult lastLayoutResult;
    private ViewGroup owner;
    /**
     * When true, layoutSubviews returns the cached last result and updateItems returns without
     * changing anything.
     */
    public boolean isUpdateLocked;
    private SparseArray<LayoutElement> layouts = new SparseArray<LayoutElement>();
    /**
     * Filled by updateItems and viewDidUpdate, keyed by item index, and exposed to subclasses
     * through getUpdatedLayouts.
     */
    private SparseArray<LayoutElement> updatedLayoutsByIndex = new SparseArray<LayoutElement>();

    protected abstract LayoutResult layoutSubviewsCore(Rect boundsRect);
    public abstract void clear();
    protected abstract void measureView(View view, DXSize availableSize);

    protected VirtualScrollLayout() {
    }

    /**
     * If the lock is set before any layout has run, this returns null because lastLayoutResult has
     * not been assigned yet.
     */
    public LayoutResult layoutSubviews(Rect boundsRect) {
        if (isUpdateLocked)
            return lastLayoutResult;

        this.lastLayoutResult = layoutSubviewsCore(boundsRect);
        return lastLayoutResult;
    }

    public SparseArray<LayoutElement> getLayouts() {
        return layouts;
    }

    /**
     * Scans in ascending index order, so the lowest-index element whose content frame contains the
     * point wins; null when none does.
     */
    public LayoutElement findElementBy(Point point) {
        for (int i = 0; i < layouts.size(); i++) {
            LayoutElement element = layouts.valueAt(i);
            if (element.getContentFrame().contains(point.x, point.y))
                return element;
        }
        return null;
    }

    protected SparseArray<LayoutElement> getUpdatedLayouts() {
        return updatedLayoutsByIndex;
    }

    public ViewGroup getOwner() {
        return owner;
    }

    public void setOwner(ViewGroup owner) {
        this.owner = owner;
        requestLayout();
    }

    public DXAsyncViewAdapter getAdapter() {
        return adapter;
    }

    protected LayoutElement createElementByIndex(int index, int viewType, Rect frame) {
        View view = adapter.getViewByIndex(index);
        // Only the vertical position is corrected: a view whose top is 40 for a frame top of 100
        // is offset by 60, and its left edge is left as it was.
        if (view.getTop() != frame.top)
            view.offsetTopAndBottom(frame.top - view.getTop());

        LayoutElement element = new LayoutElement(view, index, viewType);
        element.setFrame(frame);
        return element;
    }

    protected LayoutElement addElementByIndex(int index, int viewType, Rect frame) {
        LayoutElement element = createElementByIndex(index, viewType, frame);
        layouts.put(index, element);
        return element;
    }

    protected void removeElement(LayoutElement element) {
        adapter.recycleView(element.getView(), element.getIndex(), element.getViewType());
        layouts.remove(element.getIndex());
    }

    public void updateItems(boolean shouldLayoutFromStartToEnd, boolean allowCalculateLayoutDirection) {
        if (isUpdateLocked)
            return;

        this.shouldLayoutFromStartToEnd = shouldLayoutFromStartToEnd;
        this.allowCalculateLayoutDirection = allowCalculateLayoutDirection;
        if (layouts.size() > 0) {
            int firstIndex = layouts.keyAt(0);
            int lastIndex = layouts.keyAt(layouts.size() - 1);
            // Indexes at or beyond the adapter's item count are dropped; others are replaced,
            // keeping the old frame, when the view type changed or the adapter rejects the view,
            // and are then rebound.
            for (int i = firstIndex; i <= lastIndex; i++) {
                LayoutElement element = layouts.get(i);
                if (i >= adapter.getItemCount()) {
                    removeElement(element);
                }
                else {
                    int viewType = adapter.getViewTypeByIndex(i);
                    if (viewType != element.getViewType() || !adapter.checkView(element.getView(), i)) {
                        removeElement(element);
                        element = addElementByIndex(i, viewType, element.getFrame());
                    }
                    adapter.updateView(element.getView(), i, true);
                    updatedLayoutsByIndex.put(i, element);

                    if (layouts.size() == 0)
                        break;

                    // Updating a view may change the set of laid out elements, so clamp the range again
                    i = Math.max(i, layouts.keyAt(0) - 1);
                    lastIndex = Math.min(lastIndex, layouts.keyAt(layouts.size() - 1));
                }
            }
        }
        requestLayout();
    }

    public void updateItems() {
        // Resets the direction to start-to-end while keeping the current
        // allowCalculateLayoutDirection value.
        updateItems(true, this.allowCalculateLayoutDirection);
    }

    public void setAdapter(DXAsyncViewAdapter adapter) {
        if (this.adapter != adapter) {
            // clear runs while the old adapter is still set; the listener is then moved from the
            // old adapter to the new one, which is switched into sync mode.
            clear();

            adapterWillChange();
            this.adapter = adapter;
            if (this.adapter != null)
                this.adapter.setSyncModeOn(true);
            adapterDidChange();
            requestLayout();
        }
    }

    public void requestLayout(View view) {
        // Posting defers the request to the view's message queue instead of issuing it during the
        // current call.
        if (view != null)
            view.post(new RequestLayoutRunnable(view));
    }

    public void requestLayout() {
        requestLayout(this.owner);
    }

    private void adapterDidChange() {
        if (adapter != null)
            adapter.setItemsViewAdapterListener(this);
    }

    private void adapterWillChange() {
        if (adapter != null)
            adapter.setItemsViewAdapterListener(null);
    }

    @Override
    public void viewDidUpdate(View view, int index) {
        // Stores whatever is mapped at this index, which is null when that index is not currently
        // laid out.
        updatedLayoutsByIndex.put(index, layouts.get(index));
        view.requestLayout();
    }

    public class RequestLayoutRunnable implements Runnable {
        private View view;

        public RequestLayoutRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            view.requestLayout();
        }
    }
}
