/*
 * Adds nothing to MessageAdapter: the rows, the delete button and its visibility all come from the
 * parent, and deleteListener is passed straight through.
 */
package com.galnovex.ism.adapter;

import android.content.Context;
import android.view.View;

import com.galnovex.ism.vo.DynamicVO;

import java.util.List;

/**
 * 消息标签页的消息列表，行和 MessageAdapter 的相同
 */
public class FragmentMessageAdapter extends MessageAdapter {

	public FragmentMessageAdapter(Context context, List<DynamicVO> items, View.OnClickListener deleteListener) {
		super(context, items, deleteListener);
	}
}
