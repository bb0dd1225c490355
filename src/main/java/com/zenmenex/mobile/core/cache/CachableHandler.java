/*
 * Handles one request's response: it shows a loading dialog and unwraps the server's code/msg/data
 * envelope. It then flattens data into a list of string maps, saves that list through
 * SharedPreferencesCache under the builder's name, and passes it to the handlerResponse hook.
 * CacheableZenmeNexApiClient calls the same hook with cached lists, so subclasses get the same
 * shape from either source. A non-zero code shows msg in a toast, and malformed JSON goes to
 * onFailure.
 */
package com.zenmenex.mobile.core.cache;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zenmenex.mobile.R;
import com.zenmenex.mobile.commons.Dialogs;
import com.zenmenex.mobile.commons.Jsons;
import com.zenmenex.mobile.commons.MoreCollections;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类 <code>CachableHandler</code>响应处理器
 */
public class CachableHandler extends AsyncHttpResponseHandler {

	// 当前执行密封根Context,这里并不要求一定要Activity因为很多地方不能传Activity
	private final Context context;

	// 共享文件缓存器
	private final CacheBuilder<String, String> builder;

	// 进度条
	private final Dialog loading;
	
	private static final String LOG_TAG = "CACHE_HANDLER>>>>>>>>>";

	public CachableHandler(Context context,
			CacheBuilder<String, String> builder) {
		super();
		this.context = context;
		this.builder = builder;
		// The dialog is built once per handler, so a handler reused across requests shows and
		// dismisses the same dialog.
		this.loading = Dialogs.createLoadingDialog(context, "请稍后");
	}

	public CacheBuilder<String, String> getBuilder() {

		return builder;
	}

	@Override
	public void onStart() {

		super.onStart();
		loading.show();
	}

	@Override
	public void onFinish() {

		super.onFinish();
		// onFailure also dismisses the dialog, and this check stops onFinish from dismissing it a
		// second time.
		if (loading.isShowing()) {
			loading.dismiss();
		}
	}

	@Override
	public void onSuccess(String content) {

		super.onSuccess(content);
		try {
			JSONObject jsonObject = new JSONObject(content);
			// getInt throws JSONException when "code" is missing, which sends the response to
			// onFailure just like unparseable text.
			int code = jsonObject.getInt("code");
			if (code == 0) {
				Object data = jsonObject.get("data");
				List<Map<String, String>> items = MoreCollections.newLinkList();
				if (data instanceof JSONObject) {
					JSONObject dataJSON = (JSONObject) data;
					// Object-shaped data is read as named records, and only the values are kept,
					// in server order. For example, {"a":{"id":"1"},"b":{"id":"2"}} becomes
					// [{"id":"1"},{"id":"2"}].
					TypeToken<LinkedHashMap<String, Map<String, String>>> typeToken = new TypeToken<LinkedHashMap<String, Map<String, String>>>() {
					};
					LinkedHashMap<String, Map<String, String>> response = Jsons
							.fromJson(dataJSON.toString(), typeToken);
					if (response != null) {
						for (Map.Entry<String, Map<String, String>> entry : response
								.entrySet()) {
							items.add(entry.getValue());
						}
						writeCache(items);
						this.handlerResponse(items);
						return;
					} else {
						Log.i(LOG_TAG, "The response transform json is null ,source response is "+content);
					}
				} else if (data instanceof JSONArray) {
					if (data == null) {
						System.out.println("is jsonArray but null");
					} else {
						JSONArray array = (JSONArray) data;
						// An empty array is still written, which stores only the metadata keys.
						// readCache strips those keys, so the next cached get reads as empty and
						// fetches again.
						if (array == null || array.length() == 0) {
							handlerResponse(items);
							writeCache(items);
							return;
						}
						Log.i(LOG_TAG, array.toString());
						for (int index = 0; index < array.length(); index++) {
							items.add(Jsons.trsnsformMap(array
								.getJSONObject(index).toString()));
						}
						handlerResponse(items);
						writeCache(items);
						return;
					}
				}
			} else {
				// getString throws when "msg" is absent, so a non-zero response without a message
				// goes to onFailure instead of the toast.
				handlerNotSucess(code, jsonObject.getString("msg"));

			}

		} catch (JSONException e) {
			onFailure(e, content);
		}

	}

	/**
	 * Subclass hook that receives the parsed list after a network success, or the cached list on a
	 * cache hit.
	 */
	public void handlerResponse(List<Map<String, String>> response) {
		// nothing to do 子类处理
	}

	/**
	 * 写入本地文件
	 * 
	 * @param response
	 *            加入缓存的数据
	 */
	protected void writeCache(List<Map<String, String>> response) {
		// Each item is stored under "<cacheName>.<i>" with its map as JSON and weight 0; for
		// example, cache name "city" with two items gives city.0 and city.1. The builder's values
		// are replaced, not appended, before the whole builder is written.
		List<CacheEntry<String, String>> cacheEntries = MoreCollections
				.newLinkList();
		int i = 0;
		for (Map<String, String> map : response) {
			CacheEntry<String, String> entry = new CacheEntry<String, String>(
					String.format("%s.%s", builder.getCacheName(), i),
					Jsons.toJson(map), 0);
			cacheEntries.add(entry);
			i++;
		}
		builder.setValues(cacheEntries);
		SharedPreferencesCache.writeCache(context, builder);
	}

	/**
	 * 如果返回的code不是0的情况
	 * 
	 * @param code
	 * @param message
	 */
	protected void handlerNotSucess(int code, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailure(Throwable throwable, String content) {

		super.onFailure(throwable, content);
		if (loading.isShowing()) {
			loading.dismiss();
		}
		Toast.makeText(context, context.getString(R.string.error_load_data),
				Toast.LENGTH_LONG).show();
	}

}
