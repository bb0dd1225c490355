package com.zenmenex.mobile.commons;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 <code>ActivityManager</code> 记住主界面的tab和下单流程的界面,以便一起关闭
 */
public class ActivityManager {

	private static final ActivityManager instance = new ActivityManager();

	private final List<Activity> tabChain = new ArrayList<Activity>();
	private final List<Activity> orderChain = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return instance;
	}

	public void addTabActivity(Activity activity) {
		tabChain.add(activity);
	}

	public void addOrderActivity(Activity activity) {
		orderChain.add(activity);
	}

	/**
	 * 界面销毁时从下单流程中去掉
	 */
	public void removeOrderChain(Activity activity) {
		orderChain.remove(activity);
	}

	/**
	 * 关闭下单流程的所有界面
	 */
	public void finishedOrderChain() {
		finish(orderChain);
	}

	/**
	 * 关闭主界面和所有tab
	 */
	public void finishedTabMain() {
		finish(tabChain);
	}

	private static void finish(List<Activity> chain) {
		List<Activity> activities = new ArrayList<Activity>(chain);
		chain.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
