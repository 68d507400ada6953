/*
 * Stand-in for the maker's helper library (com.tellanix.popapplibrary, not served): a filled
 * shape with rounded corners.
 */
package com.tellanix.popapplibrary.utils;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class ShapeDrawableUtils {

    /** A shape of the colour, with the corner radii in pixels, clockwise from the top left. */
    public static ShapeDrawable getRoundedShape(int color, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        float[] radii = {topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));
        shape.getPaint().setColor(color);
        return shape;
    }
}
