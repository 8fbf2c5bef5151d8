/*
 * Wraps the total content size that one layout pass reports.
 */
package com.dalvotix.dxlistview.layouts;

import com.dalvotix.dxlistview.core.DXSize;

public class LayoutResult {
    private DXSize contentSize;

    public LayoutResult(DXSize contentSize) {
        this.contentSize = contentSize;
    }

    public DXSize getContentSize() {
        return contentSize;
    }
}
