/*
 * Holds one plain row for UITableView: a title, an optional subtitle, image and subtitle colour
 * resource ids, and whether clicks are reported. An image or colour id of 0 means none:
 * UITableView then leaves the image out or uses grey.
 */
package com.zenmenex.mobile.commons.uitableview;

/**
 * 类 <code>BasicItem</code> 表格的一行:可选图片,标题,副标题,副标题颜色
 */
public class BasicItem implements IListItem {

	private boolean mClickable = true;
	private int mDrawable;
	private String mTitle;
	private String mSubtitle;
	private int mColor;

	/**
	 * The image and colour ids stay 0 here.
	 */
	public BasicItem(String title, String subtitle, boolean clickable) {
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mClickable = clickable;
	}

	/**
	 * Rows built with an image are always clickable.
	 */
	public BasicItem(int drawable, String title, String subtitle) {
		this(title, subtitle, true);
		this.mDrawable = drawable;
	}

	/**
	 * @param color 副标题颜色的资源id
	 */
	public BasicItem(int drawable, String title, String subtitle, int color) {
		this(drawable, title, subtitle);
		this.mColor = color;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public int getColor() {
		return mColor;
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
