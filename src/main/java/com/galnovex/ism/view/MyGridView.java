/*
 * A GridView that measures itself tall enough to show every row at once instead of limiting its
 * height to what the parent offers.
 */
package com.galnovex.ism.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//重写onMeasure方法，通过设置Integer.MAX_VALUE >> 2设置GridView高度
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, 
                    MeasureSpec.AT_MOST); 
        // AT_MOST with a huge bound lets GridView report the full height of its rows. The shift by
        // 2 keeps the size inside MeasureSpec's 30-bit size field, because the top two bits hold
        // the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
	}
	 
}
