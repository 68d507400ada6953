/*
 * All instances share one Typeface, loaded from the app assets by the first instance constructed
 * and reused after that. init applies the glyph from the XML attributes. A touch listener tints
 * the background while a finger presses the view.
 */
package com.tellanix.myday.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellanix.myday.R;

/**
 * A TextView that draws an icon glyph from the bundled font. The glyph code comes from the iconCode
 * attribute.
 */
public class IconView extends TextView {

    /**
     * Static cache, so the font file is read once per process rather than once per view.
     */
    static Typeface mTypeface;
    private Context mContext;

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        if (mTypeface == null) {
            mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        }
        // init applies mTypeface, so the font load above has to run first.
        init(attrs);

        // highlight the icon while it is pressed
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN tints; every other action, including a move while the
                    // finger is still down, resets the background to transparent.
                    setBackgroundColor(ContextCompat.getColor(context, R.color.fog));
                } else {
                    setBackgroundColor(Color.TRANSPARENT);
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // runs.
                return false;
            }
        });
    }

    private void init(AttributeSet attrs) {

        // Obtained with no default style; the finally block recycles the TypedArray even if
        // reading throws.
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.IconView, 0, 0);
        try {
            // icon code from the font
            String code = ta.getString(R.styleable.IconView_iconCode);
            // Without iconCode, the text and typeface stay as the TextView attributes set them.
            if (code != null) {
                setTypeface(mTypeface);
                setText(code);
            }
        } finally {
            ta.recycle();
        }
    }
}
