/*
 * Shows the signed-in user's orders in a pull-down list that can also load more rows at the
 * bottom. Each onResume calls loadData, which refills listData from the full order list, builds a
 * new SimpleAdapter over that list and then messages a handler to refresh the view. A pull-down
 * refresh fetches the newest order and puts it at the top if it isn't listed yet, and load-more
 * appends the page starting at offset current. The isLoadNew and isLoadMore flags stop a second
 * request of the same kind while one is running. Every request treats a non-zero "code" as an
 * expired login: it clears the token and offers the login screen.
 */
package com.zenmenex.mobile.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.ActivityManager;
import com.zenmenex.mobile.commons.BaseActivity;
import com.zenmenex.mobile.commons.BaseAsyncJsonHttpResponseHandler;
import com.zenmenex.mobile.commons.Constant;
import com.zenmenex.mobile.commons.Intents;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.scroll.PullDownView;
import com.zenmenex.mobile.commons.scroll.ScrollOverListView;
import com.zenmenex.mobile.core.ZenmeNexApiClient;
import com.zenmenex.mobile.ui.account.AccountWelcomeActivity;
import com.zenmenex.mobile.ui.account.LoginActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//订单列表 带下拉刷新和加载更多功能
public class TabOrderActivity
		extends BaseActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Rows live in listData, the same List instance the adapter is built on, so adding to it and
	 * calling notifyDataSetChanged is enough to show the rows.
	 */
	private ScrollOverListView listView; //自定义的ListView
	private PullDownView pullDownView;
	private List<Map<String, Object>> listData; //Map数据结构
	private SimpleAdapter adapter;

	/**
	 * Third argument of Constant.orderLimit for the next load-more page. onResume resets it to 11,
	 * each load-more response adds 5, and a refresh that inserts a new order adds 1.
	 */
	private int current = 11;
	/**
	 * True when no load-more request is running. It is cleared before a request and set again
	 * first thing in its handler.
	 */
	private boolean isLoadMore = true;
	private boolean isLoadNew = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before onViewCreate, because that method looks up views by id.
		setContentView(R.layout.main_tab_order);
		ActivityManager.getInstance().addTabActivity(this);
		onViewCreate();
	}

	private void onViewCreate() {
		listData = MoreCollections.newArrayList();
		pullDownView = (PullDownView) findViewById(R.id.order_list);
		
		pullDownView.enableAutoFetchMore(true, 0);
		pullDownView.notifyDidRefresh(true);
		pullDownView.notifyDidLoadMore(true);
		
		// The list height is the screen height in pixels minus 230; on a 1280-pixel screen the
		// list gets 1050.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		ViewGroup.LayoutParams lp = pullDownView.getLayoutParams();
		lp.height = (screenHeight-230);
		pullDownView.setLayoutParams(lp);

		listView = pullDownView.getListView();

		//加上这句话下拉就不会出现黑色背景
		listView.setCacheColorHint(0);
		//item元素的点击监听
		listView.setOnItemClickListener(this);

		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() {
				// Each path in loadNewOrder messages this handler, so the flag is always set back:
				// found, empty, bad code, bad JSON and failure.
				if (isLoadNew) {
					isLoadNew = false;
					loadNewOrder(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							isLoadNew = true;
							@SuppressWarnings("unchecked")
							final Map<String, Object> data = (Map<String, Object>) msg.obj;
							boolean exists = false;
							
							if (data != null) {
								String ordersn = data.get("order_sn").toString();
								
								// On an empty list the order is added here. The scan below then
								// finds its order_sn, so it is neither inserted twice nor counted
								// in current.
								if(listData.isEmpty()) {
									listData.add(data);
								}
								
								//列表中还没有这个订单时插到最前面
								if(listData.size() >= 1) {
									// Orders are matched by order_sn as strings, so a refresh that
									// returns an order already shown changes nothing.
									for (Map<String, Object> item : listData) {
										if(item.get("order_sn").toString().equals(ordersn)) {
											exists = true;
											break;
										}
									}
									
									if(!exists) {
										listData.add(0, data);
										// 新订单占了一行,下一页从后一个开始,免得重复
										current++;
									}
								}
							}
							
							// The adapter exists only after loadData has succeeded once, because
							// setAdapter creates it.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}

							pullDownView.notifyDidRefresh(listData.isEmpty());
						}
					});
				}
			}

			@Override
			public void onLoadMore() {
				// Each path in loadMoreOrder sends a list, empty on errors, so addAll below always
				// gets a list and the flag is always set back.
				if (isLoadMore) {
					isLoadMore = false;
					loadMoreOrder(new Handler() {
						@Override
						public void handleMessage(Message msg) {
							isLoadMore = true;
							@SuppressWarnings("unchecked")
							final List<Map<String, Object>> datas = (List<Map<String, Object>>) msg
									.obj;
							listData.addAll(datas);
							adapter.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(listData.isEmpty());
						}
					});
				}
			}
		});
	}

	private void loadNewOrder(final Handler handler) {
		final String token = app.getUserInfo().get("token");
		// Only the first element of the returned "data" array is used, as the newest order.
		String url = Constant.orderLimit(token, 0, 1);
		ZenmeNexApiClient.get(this, url, new BaseAsyncJsonHttpResponseHandler(this, null) {
			@Override
			public void onSuccess(String content) {
				Log.i("order>>>>>", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int code = jsonObject.getInt("code");
					
					if(code == 0) {
						JSONArray jarr = jsonObject.getJSONArray("data");
						
						if (jarr != null && jarr.length()>0) {
							// Parsed the same way as full-list rows so it has the keys the adapter
							// binds.
							Map<String, Object> map = parseOrder(jarr.getJSONObject(0));
							Message msg = handler.obtainMessage();
							msg.obj = map;
							msg.sendToTarget();
						} else {
							//没有订单时也要结束刷新状态
							handler.obtainMessage().sendToTarget();
						}
					}else {//如果登录失效，再次登录
						//清空钥匙串
						app.setTokenString(null);
						new AlertDialog.Builder(TabOrderActivity.this)
						.setIcon(R.drawable.info)  
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent=Intents.createIntent(TabOrderActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						     
						}).setTitle("提示")  
						.setMessage("您的帐号登陆已经失效,请重新登陆")  
						.create().show();
						// The handler is still messaged with no obj so the refresh state ends even
						// when login has expired.
						handler.obtainMessage().sendToTarget();
					}
				} catch (JSONException e) {
					handler.obtainMessage().sendToTarget();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Every failure also reaches the handler, so isLoadNew is reset and the refresh ends.
				handler.obtainMessage().sendToTarget();
			}
		});
	}
	
	private void loadMoreOrder(final Handler handler) {
		final String token = app.getUserInfo().get("token");
		// The offset comes from current, so rows added by refresh or earlier pages shift where
		// this page starts.
		String url = Constant.orderLimit(token, 4, current);
		ZenmeNexApiClient.get(this, url, new BaseAsyncJsonHttpResponseHandler(this, null) {
			
			@Override
			public void onSuccess(String content) {
				// current moves on for any successful HTTP response, before the body is checked.
				current += 5;
				Log.i("order>>>>>", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int code = jsonObject.getInt("code");
					
					if(code == 0) {
						JSONArray jarr = jsonObject.getJSONArray("data");
						
						// With org.json, getJSONArray throws instead of returning null, and
						// length() is never negative. So an empty array still sends an empty list
						// to the handler.
						if (jarr != null && jarr.length()>=0) {
							List<Map<String, Object>> list = MoreCollections.newArrayList();
							Map<String, Object> map = null;
							for(int i=0; i<jarr.length(); i++) {
								map = parseOrder(jarr.getJSONObject(i));
								list.add(map);
							}
							
							Message msg = handler.obtainMessage();
							msg.obj = list;
							msg.sendToTarget();
						}
					}else {//如果登录失效，再次登录
						//清空钥匙串
						app.setTokenString(null);
						new AlertDialog.Builder(TabOrderActivity.this)
						.setIcon(R.drawable.info)  
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent=Intents.createIntent(TabOrderActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						     
						}).setTitle("提示")  
						.setMessage("您的帐号登陆已经失效,请重新登陆")  
						.create().show();
						// An empty list means the handler appends nothing but still ends the
						// load-more state.
						handler.obtainMessage(0, MoreCollections.newArrayList()).sendToTarget();
					}
				} catch (JSONException e) {
					handler.obtainMessage(0, MoreCollections.newArrayList()).sendToTarget();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Message msg = handler.obtainMessage();
				msg.obj = MoreCollections.newArrayList();
				msg.sendToTarget();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A signed-out user is sent to the welcome screen and the list is not loaded.
		if(app.isNotLogin()) {
			Intent intent = Intents.createIntent(this, AccountWelcomeActivity.class);
			startActivity(intent);
		}else {
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// obj is the listData instance that setAdapter sent, so the field and the
					// adapter still share one list. This handler runs only after setAdapter, so
					// adapter is set by now.
					listData = (List<Map<String, Object>>) msg.obj;

					adapter.notifyDataSetChanged();
					pullDownView.notifyDidDataLoad(false);
				}
			};
			loadData(handler);
			// The reset runs at once, while loadData's request finishes later.
			current = 11;
		}
	}
	
	/**
	 * Returns the order's fields plus display keys: s_name, status_name, ammount_yuan and, when
	 * long, a shortened train_address_desc.
	 */
	private Map<String, Object> parseOrder(final JSONObject order) throws JSONException {
		Map<String, Object> data = Jsons.formJson(order);

		String serviceName = Constant.serviceName(order.getInt("sid"));//根据sid推断服务类型
		data.put("s_name", serviceName);

		// Each status from 0 to 8 has its own label; any other value gets the unknown-status
		// label.
		switch(order.getInt("status")){
		case 0:
			data.put("status_name", "订单初始");
			break;
		case 1:
			data.put("status_name", "订单成功");
			break;
		case 2:
			data.put("status_name", "订单取消");
			break;
		case 3:
			data.put("status_name", "司机已接单");
			break;
		case 4:
			data.put("status_name", "服务开始");
			break;
		case 5:
			data.put("status_name", "服务结束");
			break;
		case 6:
			data.put("status_name", "车辆已到，等待上车");
			break;
		case 7:
			data.put("status_name", "车辆到达");
			break;
		case 8:
			data.put("status_name", "服务已结束");
			break;
		default:
			data.put("status_name", "未知状态");
		}
		//地址过长时截断显示
		if(data.get("train_address_desc")!=null){
		// Text longer than 10 characters keeps its first 8 plus "...": a 12-character address
		// shows as 11 characters, while one of exactly 10 is left whole.
		if(data.get("train_address_desc").toString().length()>10){
			data.put("train_address_desc", data.get("train_address_desc").toString().substring(0, 8) + "...");
		}}
		// The amount is in fen; 1234 becomes 12.34 and prints as "12.34元". This key must match the
		// one in the adapter's from array.
		data.put("ammount_yuan", String.format("%1$.2f元", Float.parseFloat(data.get("amount").toString())/100.0));
		return data;
	}
	
	/**
	 * Appends one parsed order per array element, in server order. Callers clear listData first,
	 * as loadData does.
	 */
	private void setListData(JSONArray jarr) throws JSONException {
		for (int i = 0; i < jarr.length(); i++) {
			Map<String, Object> data;

			JSONObject order = jarr.getJSONObject(i);
			data = parseOrder(order);
			listData.add(data);
		}
	}

	private void setAdapter(final Handler handler) {
		// Each key in the from array fills the view id at the same index, so both arrays must stay
		// the same length and order.
		adapter = new SimpleAdapter(
				this.getApplicationContext(),
				listData,
				R.layout.order_list_item,
				new String[] { 
						"status_name",
						"order_sn",
						"s_name",
						"train_address_desc",
						"ammount_yuan",
					},
				new int[] { 
						R.id.order_state_value,
						R.id.textView2,
						R.id.textView4,
						R.id.textView6,
						R.id.textView8,
					}) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are read from listData because it is the list this adapter binds.
				Map<String, Object> order = listData.get(position);

				// 复用的View先恢复成未评价的图片
				if (convertView != null) {
					if (convertView.findViewById(R.id.order_assess) != null) {
						((ImageView) convertView.findViewById(R.id.order_assess))
								.setImageResource(R.drawable.order_uassess);
					}
				}
				View view = super.getView(position, convertView, parent);
				// 已评价的订单显示评价图片
				if (order.containsKey("score")) {
					Object score_obj = order.get("score");
					if (score_obj != null) {
						// score must be an integer string. For example, "3" shows the rated
						// picture, while "0" keeps the unrated one set above.
						int score = Integer.parseInt(score_obj.toString());
						
						if (score > 0) {
							((ImageView) view.findViewById(R.id.order_assess))
									.setImageResource(R.drawable.order_assess);
						}
					}
				}
				

				return view;
			}
		};
		// The adapter is attached before the handler is messaged, so the handler's
		// notifyDataSetChanged acts on it.
		listView.setAdapter(adapter);
		handler.obtainMessage(0, listData)
		.sendToTarget();
	}
	
	/**
	 * Loads the full order list, then hands off to setAdapter. With no onFailure override, a
	 * failed request never reaches the handler, and listData keeps its old rows.
	 */
	private void loadData(final Handler handler) { 
		final String token = app.getUserInfo().get("token");
		String url = Constant.order(token);

		ZenmeNexApiClient.get(this, url, new BaseAsyncJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				Log.i("order>>>>>", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					int code = jsonObject.getInt("code");
					
					if(code == 0) {
						// Rows are cleared only after a code of 0, so an expired login leaves the
						// old list on screen.
						listData.clear();
						
						JSONArray jarr = jsonObject.getJSONArray("data");
						if (jarr != null) {
							setListData(jarr);
							setAdapter(handler);
						}
					}else {//如果登录失效，再次登录
						//清空钥匙串
						app.setTokenString(null);
						new AlertDialog.Builder(TabOrderActivity.this)
						.setIcon(R.drawable.info)  
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent=Intents.createIntent(TabOrderActivity.this, LoginActivity.class);
								startActivity(intent);
							}
						     
						}).setTitle("提示")  
						.setMessage("您的帐号登陆已经失效,请重新登陆")  
						.create().show();
					}
				} catch (JSONException e) {
					// The list may be cleared or half refilled by now, so the adapter is told.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	//根据点击不同的item进入不同的界面
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes listData, which holds parsed maps with the added display keys.
		Map<String, Object> map = listData.get(position);
		
		//判断item所在的服务状态，然后根据服务状态进入不同界面
		Log.i("order>>>>>>>>>", map.toString());
		// Statuses 1 and 5 open the finished screen, 2 opens the cancelled screen, and every other
		// status opens the in-progress screen. Each gets the whole map as JSON in "order_info".
		switch(Integer.parseInt(map.get("status").toString())) {
		case 5:
		case 1:
			{
				Intent intent = Intents.createIntent(this, OrderFinishedActivity.class);
				intent.putExtra("order_info",  Jsons.toJson(map));
				startActivity(intent);
			}break;
		case 2:
			{
				Intent intent = Intents.createIntent(this, OrderCancelInfoActivity.class);
				intent.putExtra("order_info",  Jsons.toJson(map));
				startActivity(intent);
			}break;
		default:
			{
				Intent intent = Intents.createIntent(this, OrderBeginActivity.class);
				intent.putExtra("order_info",  Jsons.toJson(map));
				startActivity(intent);
			} break;
		}
	}

}
