/*
 * Text input drawn in the regular asset font. The first instance created outside the layout editor
 * loads fonts/reg.ttf into the static font field, and every later instance reuses it. All three
 * constructors repeat this check, so a change of font path must be made in each.
 */
package com.eltabex.commoncode;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CMP_FontEditTextReg extends EditText {
    public static Typeface font;

    public CMP_FontEditTextReg(Context context) {
        super(context);
        // Skipped in the layout editor preview, where the default face is kept.
        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/reg.ttf");
            setTypeface(font);
        }
    }

    public CMP_FontEditTextReg(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/reg.ttf");
            setTypeface(font);
        }
    }

    public CMP_FontEditTextReg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/reg.ttf");
            setTypeface(font);
        }
    }
}
