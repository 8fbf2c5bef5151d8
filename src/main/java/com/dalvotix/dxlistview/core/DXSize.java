/*
 * Width and height pair with no setters, used for measure sizes and layout content sizes.
 */
package com.dalvotix.dxlistview.core;

public class DXSize {
    private int width;
    private int height;

    public DXSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
