/*
 * Holds one placed item: its view, item index, view type and the frame the layout assigned. The
 * frame stays null until setFrame is called.
 */
package com.dalvotix.dxlistview.layouts;

import android.graphics.Rect;
import android.view.View;

public class LayoutElement {
    private View view;
    private int index;
    private int viewType;
    private Rect frame;

    public LayoutElement(View view, int index, int viewType) {
        this.view = view;
        this.index = index;
        this.viewType = viewType;
    }

    public View getView() {
        return view;
    }

    public int getIndex() {
        return index;
    }

    public int getViewType() {
        return viewType;
    }

    public Rect getFrame() {
        return frame;
    }

    public void setFrame(Rect frame) {
        this.frame = frame;
    }

    /**
     * Built fresh from the view's current bounds on each call, so it can differ from the assigned
     * frame until the view is laid out again.
     */
    public Rect getContentFrame() {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
