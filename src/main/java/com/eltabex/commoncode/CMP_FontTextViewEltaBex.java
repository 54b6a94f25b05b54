/*
 * Text view drawn in the eltabex asset font. The first instance created outside the layout editor
 * loads fonts/eltabex.ttf into the static font field, and every later instance reuses it. The same
 * check is repeated in all three constructors, so a change of font path must be made in each.
 */
package com.eltabex.commoncode;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CMP_FontTextViewEltaBex extends TextView {
    public static Typeface font;

    public CMP_FontTextViewEltaBex(Context context) {
        super(context);
        // Skipped in the layout editor preview, where the default face is kept.
        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/eltabex.ttf");
            setTypeface(font);
        }
    }

    public CMP_FontTextViewEltaBex(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/eltabex.ttf");
            setTypeface(font);
        }
    }

    public CMP_FontTextViewEltaBex(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/eltabex.ttf");
            setTypeface(font);
        }
    }
}
