package com.zenmenex.mobile.commons;

import android.content.DialogInterface;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenmenex.mobile.ui.order.MKOrder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 类 <code>Constant</code> API 请求地址(相对于 BASE_URL)和常用的转换方法
 */
public final class Constant {

	private Constant() {
	}

	/**
	 * 什么也不做的对话框按钮(对话框按下后自己关闭)
	 */
	public static final DialogInterface.OnClickListener DO_NOTHING_LISTENTER = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
		}
	};

	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// ====================城市和车型==============

	/**
	 * 城市在某个服务下的车型
	 */
	public static String carService(String cityId, String sid) {
		return String.format("car/getCarService?city_id=%s&sid=%s", encode(cityId), encode(sid));
	}

	/**
	 * 某个坐标附近的车辆
	 */
	public static String getAroundCar(String longitude, String latitude, String cityId) {
		return String.format("car/getAroundCar?longitude=%s&latitude=%s&city_id=%s", encode(longitude),
				encode(latitude), encode(cityId));
	}

	public static String getCityAirport(String cityId) {
		return String.format("airport/getCityAirport?city_id=%s", encode(cityId));
	}

	/**
	 * 航班的到达信息, time 为 yyyy-MM-dd
	 */
	public static String flight(String plain, String time) {
		return String.format("flight/getFlight?flight_no=%s&date=%s", encode(plain), encode(time));
	}

	// ====================订单==============

	/**
	 * 下单. uname、user_phone、car_time、address_supplemental、train_address_desc、getoff_address_desc
	 * 由 BaseOrderActivity 编码后放入,这里原样带上;其他字段在这里编码.
	 */
	public static String mkOrder(MKOrder order) {
		return "order/mkOrder?token=" + encode(order.token)
				+ "&city_id=" + encode(order.city_id)
				+ "&service_type=" + encode(order.service_type)
				+ "&car_type=" + encode(order.car_type)
				+ "&car_time=" + order.car_time
				+ "&train_address=" + encode(order.train_address)
				+ "&train_address_desc=" + order.train_address_desc
				+ "&getoff_address=" + encode(order.getoff_address)
				+ "&getoff_address_desc=" + order.getoff_address_desc
				+ "&address_supplemental=" + order.address_supplemental
				+ "&is_invoice=" + encode(order.is_invoice)
				+ "&payable=" + encode(order.payable)
				+ "&content=" + encode(order.content)
				+ "&amount=" + encode(order.amount)
				+ "&mailing_address=" + encode(order.mailing_address)
				+ "&leave_message=" + encode(order.leave_message)
				+ "&uname=" + order.uname
				+ "&user_phone=" + order.user_phone
				+ "&user_sex=" + encode(order.user_sex);
	}

	/**
	 * 最新的一页订单
	 */
	public static String order(String token) {
		return String.format("order/getOrder?token=%s", encode(token));
	}

	/**
	 * 从第 from 个(从1开始)订单起取 more+1 个订单: (0, 1) 是最新的一个, (4, 11) 是第11到15个
	 */
	public static String orderLimit(String token, int more, int from) {
		return String.format("order/getOrder?token=%s&offset=%d&limit=%d", encode(token), from - 1, more + 1);
	}

	public static String orderInfo(String orderSn) {
		return String.format("order/orderInfo?order_sn=%s", encode(orderSn));
	}

	public static String cancelOrder(String orderSn, String token) {
		return String.format("order/cancelOrder?order_sn=%s&token=%s", encode(orderSn), encode(token));
	}

	public static String orderScore(String orderSn, String score, String content) {
		return String.format("order/orderScore?order_sn=%s&score=%s&content=%s", encode(orderSn), encode(score),
				encode(content));
	}

	// ====================帐户==============

	public static String loginAuthCode(String phone) {
		return String.format("user/loginAuthCode?phone=%s", encode(phone));
	}

	public static String login(String phone, String code) {
		return String.format("user/login?phone=%s&code=%s", encode(phone), encode(code));
	}

	public static String registerCode(String phone, String uname) {
		return String.format("user/registerCode?phone=%s&uname=%s", encode(phone), encode(uname));
	}

	public static String register(String uname, String code, String phone) {
		return String.format("user/register?uname=%s&code=%s&phone=%s", encode(uname), encode(code), encode(phone));
	}

	public static String userInfo(String token) {
		return String.format("user/userInfo?token=%s", encode(token));
	}

	/**
	 * 兑换优惠券
	 */
	public static String card(String cardNo, String token) {
		return String.format("user/card?card_no=%s&token=%s", encode(cardNo), encode(token));
	}

	/**
	 * 充值订单, type 为 unionpay、alipay 或 alipay_web, who 为 1(自己) 或 2(他人)
	 */
	public static String pay(String amount, String phone, String token, String who, String type) {
		return String.format("pay/recharge?amount=%s&phone=%s&token=%s&who=%s&type=%s", encode(amount),
				encode(phone), encode(token), encode(who), encode(type));
	}

	// ====================坐标==============

	public static GeoPoint createGeoPoint(double latitude, double longitude) {
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * "纬度,经度", 例如 "39.915,116.404"
	 */
	public static String geoPointToString(GeoPoint point) {
		return String.format("%s,%s", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	// ====================名称和价格==============

	/**
	 * 车型在某个服务下的价格说明, 价格以分为单位, time_price 是每半小时的价格
	 */
	public static String createPiceBySercice(Map<String, String> car, int sid) {
		int km = Integer.parseInt(car.get("km_price")) / 100;
		int hour = Integer.parseInt(car.get("time_price")) * 2 / 100;
		if (sid == 1 || sid == 2) {
			return String.format("%s,超出部分%s元/公里,%s元/小时", serviceName(sid), km, hour);
		}
		return String.format("1小时起租,超出部分%s元/公里,%s元/小时", km, hour);
	}

	public static String serviceName(int sid) {
		switch (sid) {
		case 1:
			return "接机服务";
		case 2:
			return "送机服务";
		case 3:
			return "随叫随到";
		case 5:
			return "预约用车";
		default:
			return "";
		}
	}

	public static String carModuleName(int lid) {
		switch (lid) {
		case 1:
			return "经济型";
		case 2:
			return "舒适型";
		case 3:
			return "高级型";
		case 4:
			return "商务型";
		case 5:
			return "豪华型";
		default:
			return "";
		}
	}
}
