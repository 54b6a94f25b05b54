/*
 * Text view that draws its text turned a quarter turn, in the regular asset font. It lays the text
 * out as if it were horizontal, swaps width and height when measuring and framing, then rotates
 * the canvas in draw. Only the XML attribute constructor exists.
 */
package com.eltabex.commoncode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CMP_VerticalTextView extends TextView {
    final boolean topDown;
    public static Typeface font;

    public CMP_VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bottom vertical gravity selects bottom-to-top reading and is replaced by TOP, keeping
        // the horizontal bits; any other gravity reads top to bottom.
        final int gravity = getGravity();
        if (Gravity.isVertical(gravity)
                && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
                    | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;

        if (!isInEditMode()) {
            if (font == null)
                font = Typeface.createFromAsset(context.getAssets(), "fonts/reg.ttf");
            setTypeface(font);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result, so text needing 200 by 40
        // reports 40 wide and 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The internal frame takes the on-screen height as its width, so the text wraps along the
        // long side.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        // Translate-then-rotate maps the internal frame back onto the on-screen rectangle before
        // clipping to it.
        if (topDown) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }
        canvas.clipRect(0, 0, getWidth(), getHeight());
        super.draw(canvas);
    }
}
