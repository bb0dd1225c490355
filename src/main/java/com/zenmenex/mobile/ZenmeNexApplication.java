package com.zenmenex.mobile;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenmenex.mobile.commons.MoreCollections;
import com.zenmenex.mobile.commons.alipay.BaseHelper;
import com.zenmenex.mobile.commons.Store;
import com.zenmenex.mobile.commons.Strings;
import com.zenmenex.mobile.core.ZenmeNexApiClient;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The application: the state the screens share. The first-start flag, the chosen city and the
 * signed-in user are kept in preferences, so they survive a restart; the reload flag is not.
 */
public class ZenmeNexApplication extends Application {
	private static final String APP_STORE = "app";
	// Not "city": the city list's cache (CacheBuilder.newCityCacheBuilder) is kept under that name.
	private static final String CITY_STORE = "chosen_city";
	private static final String USER_STORE = "user";

	public BMapManager mBMapManager;
	private boolean reload;
	private GeoPoint selfLocation;
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	public void onCreate() {
		super.onCreate();
		initEngineManager(this);
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
			mBMapManager.init();
		}
	}

	/**
	 * A new client for the device's position, with the address of each fix.
	 */
	public LocationClient crateLocationClient(Context context) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		LocationClient client = new LocationClient(context);
		client.setLocOption(option);
		return client;
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
	}

	public boolean isFirstStart() {
		return !"false".equals(Store.read(this, APP_STORE).get("first_start"));
	}

	public void setFirstStart(boolean firstStart) {
		Store.write(this, APP_STORE, MoreCollections.newHashMap("first_start", String.valueOf(firstStart)));
	}

	/**
	 * The chosen city, or 北京 (city_id "1") until one is chosen.
	 */
	public Map<String, String> getCity() {
		Map<String, String> city = Store.read(this, CITY_STORE);
		if (city.isEmpty()) {
			return MoreCollections.newHashMap("city_id", "1", "city_name", "北京");
		}
		return city;
	}

	public void setCity(Map<String, String> city) {
		Store.delete(this, CITY_STORE);
		Store.write(this, CITY_STORE, city);
	}

	/**
	 * The signed-in user: token, and uname and phone once known. Empty when logged out.
	 */
	public Map<String, String> getUserInfo() {
		return Store.read(this, USER_STORE);
	}

	public void setUser(Map<String, String> user) {
		Store.delete(this, USER_STORE);
		Store.write(this, USER_STORE, user);
	}

	/**
	 * A null token logs out and forgets the user.
	 */
	public void setTokenString(String token) {
		if (token == null) {
			Store.delete(this, USER_STORE);
		} else {
			Store.write(this, USER_STORE, MoreCollections.newHashMap("token", token));
		}
	}

	public boolean isNotLogin() {
		return Strings.isBlank(getUserInfo().get("token"));
	}

	public void setSelfLocation(GeoPoint selfLocation) {
		this.selfLocation = selfLocation;
	}

	public synchronized ScheduledExecutorService getScheduledExecutorService() {
		if (scheduledExecutorService == null) {
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		}
		return scheduledExecutorService;
	}

	public void mkMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Asks the API for the latest version. Blocking: call it off the main thread.
	 * 
	 * @return the download URL when the latest version is newer than this one, else null
	 */
	public String checkNewUpdate() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(ZenmeNexApiClient.BASE_URL + "app/version").openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			JSONObject json = new JSONObject(BaseHelper.convertStreamToString(connection.getInputStream()));
			if (json.getInt("code") != 0) {
				return null;
			}
			JSONObject data = json.getJSONObject("data");
			if (compareVersion(data.getString("version"), getVersion()) > 0) {
				return data.getString("url");
			}
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Compares dotted version numbers part by part; a missing part counts as 0, so "1.1" is newer
	 * than "1.0.9" and "1.0" equals "1.0.0".
	 */
	private static int compareVersion(String left, String right) {
		String[] a = left.split("\\.");
		String[] b = right.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
