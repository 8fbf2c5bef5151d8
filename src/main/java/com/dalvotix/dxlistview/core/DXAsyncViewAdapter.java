/*
 * Contract a virtual layout uses to get item counts, view types and views by index, recycle and
 * refresh views, and learn when updates finish.
 */
package com.dalvotix.dxlistview.core;

import android.view.View;

public interface DXAsyncViewAdapter {
    int getItemCount();
    int getViewTypeByIndex(int index);
    View getViewByIndex(int index);
    void recycleView(View view, int index, int viewType);
    boolean checkView(View view, int index);
    void updateView(View view, int index, boolean animated);
    void setSyncModeOn(boolean value);
    void setItemsViewAdapterListener(ItemsViewAdapterListener listener);
}
