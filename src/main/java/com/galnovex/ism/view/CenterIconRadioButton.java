/*
 * RadioButton that centers its text and compound drawable as one block by setting equal left and
 * right padding to half the unused width. centerDrawables reruns after every layout and every text
 * change, since both the view width and the text width feed the calculation.
 */
package com.galnovex.ism.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

public class CenterIconRadioButton extends RadioButton {

    public CenterIconRadioButton(final Context context) {
        super(context);
        this.centerDrawables();
    }

    public CenterIconRadioButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterIconRadioButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: width 200, text 60, drawable 40 and drawable padding 10 give a body of 110 and
     * padding of 45 on each side. Before layout getWidth is 0, so the negative result is clamped
     * to 0. Top and bottom padding are reset to 0.
     */
    private void centerDrawables() {
        final Drawable[] drawables = this.getCompoundDrawables();
        if (drawables == null || drawables.length <= 0) {
            return;
        }
        for (final Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            final float textWidth = this.getPaint().measureText(this.getText().toString());
            final float drawableWidth = drawable.getIntrinsicWidth();
            final float bodyWidth = textWidth + drawableWidth + this.getCompoundDrawablePadding();
            final int padding = (int) Math.max((this.getWidth() - bodyWidth) / 2, 0);
            this.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.centerDrawables();
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        super.setText(text, type);
        this.centerDrawables();
    }

}
