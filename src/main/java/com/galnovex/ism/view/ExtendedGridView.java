/*
 * GridView that, after each measure, pads an ExtendedGridAdapter's items with NULL_ITEM
 * placeholders until their count is a multiple of the column count, so the last row is full.
 */
package com.galnovex.ism.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.GridView;

import com.galnovex.ism.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ExtendedGridView extends GridView {
	public ExtendedGridView(Context paramContext) {
		super(paramContext);
	}

	public ExtendedGridView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public ExtendedGridView(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onMeasure(int paramInt1, int paramInt2) {
		super.onMeasure(paramInt1, paramInt2);
		int mNumColumns = -1;
		// When the api11 resource flag is false, the column count is read from GridView's private
		// mNumColumns field by reflection. If that fails it stays -1 and no padding is added.
		if (getResources().getBoolean(R.bool.api11)) {
			mNumColumns = getNumColumns();
		} else {
			Field mNumColumnsField;
			try {
				mNumColumnsField = GridView.class
						.getDeclaredField("mNumColumns");
				mNumColumnsField.setAccessible(true);
				mNumColumns = mNumColumnsField.getInt(this);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		if (mNumColumns != -1) {
			Adapter adapter = getAdapter();
			if (adapter instanceof ExtendedGridAdapter) {
				int createViewNum = adapter.getCount();
				// Example: 7 items in 3 columns leave 1, so 2 placeholders are added for 9.
				// setItems notifies the adapter, which triggers a new layout; the next measure
				// finds a full last row and changes nothing.
				int motion = createViewNum % mNumColumns;
				if (motion != 0) {
					// Pad the last row with placeholder items
					int tianCount = mNumColumns - motion;
					ExtendedGridAdapter egdadapter = (ExtendedGridAdapter) adapter;
					// Builds a new list and passes it to setItems rather than changing the
					// adapter's list in place.
					List dstList = new ArrayList();
					dstList.addAll(egdadapter.getItems());
					for (int i = 0; i < tianCount; i++) {
						dstList.add(egdadapter.getNullItem());
					}
					egdadapter.setItems(dstList);
				}
			}
		}
	}
}
