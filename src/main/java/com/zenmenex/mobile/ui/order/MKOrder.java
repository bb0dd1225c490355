/*
 * Holds the fields of one car order as strings, each with a public field and a matching getter and
 * setter. Several fields have preset values, so a new order already carries them until a caller
 * overwrites them. The rest stay null until set.
 */
package com.zenmenex.mobile.ui.order;

public class MKOrder {
	/**
	 * Starts null; nothing in this class fills it in.
	 */
	public String token;
	/**
	 * Preset values, kept as strings: city_id "1", service_type "3", car_type "1".
	 */
	public String city_id = "1";
	public String service_type= "3";
	public String car_type= "1";
	/**
	 * The time and the pickup and drop-off address fields have no preset value and stay null until
	 * set.
	 */
	public String car_time;
	public String train_address;
	public String train_address_desc;
	public String getoff_address_desc;
	public String getoff_address;
	/**
	 * Starts as an empty string, unlike the null address fields above.
	 */
	public String address_supplemental="";
	/**
	 * The invoice fields and leave_message all start as the string "0".
	 */
	public String is_invoice ="0";
	public String payable ="0";
	public String content = "0";
	public String amount = "0";
	public String mailing_address ="0";
	public String leave_message ="0";
	/**
	 * User name, phone and sex start null and must be set by the caller.
	 */
	public String uname;
	public String user_phone;
	public String user_sex;
	/**
	 * The getters and setters only read and write the public fields above, so direct field access
	 * and accessor calls behave the same.
	 */
	public String getCar_type() {
		return car_type;
	}
	public void setCar_type(String car_type) {
		this.car_type = car_type;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public String getService_type() {
		return service_type;
	}
	public void setService_type(String service_type) {
		this.service_type = service_type;
	}
	public String getCar_time() {
		return car_time;
	}
	public void setCar_time(String car_time) {
		this.car_time = car_time;
	}
	public String getTrain_address() {
		return train_address;
	}
	public void setTrain_address(String train_address) {
		this.train_address = train_address;
	}
	public String getTrain_address_desc() {
		return train_address_desc;
	}
	public void setTrain_address_desc(String train_address_desc) {
		this.train_address_desc = train_address_desc;
	}
	public String getGetoff_address_desc() {
		return getoff_address_desc;
	}
	public void setGetoff_address_desc(String getoff_address_desc) {
		this.getoff_address_desc = getoff_address_desc;
	}
	public String getGetoff_address() {
		return getoff_address;
	}
	public void setGetoff_address(String getoff_address) {
		this.getoff_address = getoff_address;
	}
	public String getAddress_supplemental() {
		return address_supplemental;
	}
	public void setAddress_supplemental(String address_supplemental) {
		this.address_supplemental = address_supplemental;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getIs_invoice() {
		return is_invoice;
	}
	public void setIs_invoice(String is_invoice) {
		this.is_invoice = is_invoice;
	}
	public String getPayable() {
		return payable;
	}
	public void setPayable(String payable) {
		this.payable = payable;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getMailing_address() {
		return mailing_address;
	}
	public void setMailing_address(String mailing_address) {
		this.mailing_address = mailing_address;
	}
	public String getLeave_message() {
		return leave_message;
	}
	public void setLeave_message(String leave_message) {
		this.leave_message = leave_message;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}
	public String getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(String user_sex) {
		this.user_sex = user_sex;
	}
	
}
