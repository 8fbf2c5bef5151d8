/*
 * Callback an adapter invokes once it finishes updating the view for an index.
 */
package com.dalvotix.dxlistview.core;

import android.view.View;

public interface ItemsViewAdapterListener {
    void viewDidUpdate(View view, int index);
}
