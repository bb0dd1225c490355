package com.zenmenex.mobile.commons.scroll;

import android.content.Context;
import android.widget.ListView;

/**
 * 类 <code>ScrollOverListView</code> PullDownView里的列表,能告诉它是否已在顶部
 */
public class ScrollOverListView extends ListView {

	public ScrollOverListView(Context context) {
		super(context);
	}

	/**
	 * 第一行完整可见(或没有行)时在顶部
	 */
	boolean isAtTop() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}
}
