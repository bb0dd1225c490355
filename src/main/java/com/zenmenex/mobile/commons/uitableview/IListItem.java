package com.zenmenex.mobile.commons.uitableview;

/**
 * 类 <code>IListItem</code> list item
 */
public interface IListItem {

	/**
	 * Is list item clickable ?
	 * 
	 * @return true is clickable
	 */
	public boolean isClickable();

	/**
	 * Set is clickable item
	 * 
	 * @param clickable
	 *            set current list item state
	 */
	public void setClickable(boolean clickable);

}
