/*
 * Stacks rows vertically on white, with one-pixel light grey dividers between them. The add
 * methods only collect rows, and nothing shows until commit() rebuilds every view in insertion
 * order. commit() reuses a ViewItem's own view or builds a row for a BasicItem. The index given to
 * ClickListener is the row's position in that order, so callers map it back to their own arrays by
 * add order. setImageSize and setFontSize only affect rows built by a later commit().
 */
package com.zenmenex.mobile.commons.uitableview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 <code>UITableView</code> 分组的表格:一组行,每行图片,标题,副标题,可点击的行把行号交给ClickListener
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private final List<IListItem> mItems = new ArrayList<IListItem>();
	private ClickListener mClickListener;
	// 图片边长和标题字号(像素),0时用默认值
	private int mImageSize;
	private int mFontSize;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// A 1x1 drawable sets the divider's thickness to one pixel, and the colour fills it.
		GradientDrawable divider = new GradientDrawable();
		divider.setColor(Color.LTGRAY);
		divider.setSize(1, 1);
		setDividerDrawable(divider);
		setShowDividers(SHOW_DIVIDER_MIDDLE);
	}

	public void addBasicItem(BasicItem item) {
		mItems.add(item);
	}

	public void addBasicItem(String title) {
		addBasicItem(new BasicItem(title, null, true));
	}

	public void addBasicItem(String title, String subtitle) {
		addBasicItem(new BasicItem(title, subtitle, true));
	}

	public void addBasicItem(int drawable, String title, String subtitle) {
		addBasicItem(new BasicItem(drawable, title, subtitle));
	}

	public void addBasicItem(int drawable, String title, String subtitle, int color) {
		addBasicItem(new BasicItem(drawable, title, subtitle, color));
	}

	public void addViewItem(ViewItem item) {
		mItems.add(item);
	}

	/**
	 * 清空所有行
	 */
	public void clear() {
		mItems.clear();
		removeAllViews();
	}

	/**
	 * 按加入的顺序生成所有行
	 */
	public void commit() {
		removeAllViews();
		for (int index = 0; index < mItems.size(); index++) {
			IListItem item = mItems.get(index);
			View row;
			if (item instanceof ViewItem) {
				row = ((ViewItem) item).getView();
				// A view can have only one parent, so a ViewItem view still attached from an
				// earlier commit or elsewhere is detached before addView.
				if (row.getParent() != null) {
					((ViewGroup) row.getParent()).removeView(row);
				}
			} else {
				row = createRow((BasicItem) item);
			}
			if (item.isClickable()) {
				// The final copy fixes this row's index for the listener; for example, the second
				// row added always reports 1.
				final int position = index;
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener is read at click time, so setClickListener works whether it
						// is called before or after commit().
						if (mClickListener != null) {
							mClickListener.onClick(position);
						}
					}
				});
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View createRow(BasicItem item) {
		Context context = getContext();
		// dp(10) is the side padding and image margin, and half of it is the top and bottom
		// padding; at density 2.0 that is 20 and 10 pixels.
		int padding = dp(10);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setMinimumHeight(dp(48));
		row.setPadding(padding, padding / 2, padding, padding / 2);
		if (item.getDrawable() != 0) {
			ImageView image = new ImageView(context);
			image.setImageResource(item.getDrawable());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Without setImageSize the image is a 40dp square.
			int size = mImageSize > 0 ? mImageSize : dp(40);
			LayoutParams params = new LayoutParams(size, size);
			params.rightMargin = padding;
			row.addView(image, params);
		}
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		if (mFontSize > 0) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
		}
		texts.addView(title);
		// A null subtitle leaves the row with a single title line.
		if (item.getSubtitle() != null) {
			TextView subtitle = new TextView(context);
			subtitle.setText(item.getSubtitle());
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			subtitle.setTextColor(item.getColor() != 0 ? getResources().getColor(item.getColor())
					: Color.GRAY);
			texts.addView(subtitle);
		}
		// Width 0 with weight 1 lets the text column take all the width the image and the chevron
		// leave.
		row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// The > marker appears only on clickable rows, the same rows that get a click listener in
		// commit().
		if (item.isClickable()) {
			TextView chevron = new TextView(context);
			chevron.setText(">");
			chevron.setTextColor(Color.GRAY);
			row.addView(chevron);
		}
		return row;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: dp(48) at density 1.5 is 72 + 0.5, which the cast truncates
		// to 72.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setClickListener(ClickListener listener) {
		this.mClickListener = listener;
	}

	public ClickListener getmClickListener() {
		return mClickListener;
	}

	/**
	 * @param size 图片边长(像素)
	 */
	public void setImageSize(int size) {
		this.mImageSize = size;
	}

	/**
	 * @param size 标题字号(像素)
	 */
	public void setFontSize(int size) {
		this.mFontSize = size;
	}
}
