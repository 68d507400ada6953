/*
 * Stand-in for the CircularProgressBar widget library (not served). The app only names it as a
 * field type, so this is a plain progress bar.
 */
package com.lylc.widget.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
