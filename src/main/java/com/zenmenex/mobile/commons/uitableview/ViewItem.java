/*
 * Wraps an Android View with a changeable clickable flag so that any view can act as an IListItem
 * row. Both constructors overwrite the field's true initializer, so an item built from only a View
 * is not clickable.
 */
package com.zenmenex.mobile.commons.uitableview;

import android.view.View;

public class ViewItem implements IListItem {

	private final View mView;

	private boolean mClickable = true;

	public ViewItem(final View view, final boolean clickable) {
		this.mView = view;
		this.mClickable = clickable;
	}

	public ViewItem(final View view) {
		this(view, false);
	}

	public View getView() {

		return this.mView;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.mClickable = clickable;
	}

}
