/*
 * Holds the detail response for one device. It carries counters for favorites, likes and comments,
 * a success flag and message, a city name and id, and a payment flag. It also holds a server time
 * string, a list of price entries, a list of paid periods and one camera record. Every member is a
 * plain getter or setter, with no validation, conversion or defaulting. Dates and times stay
 * strings throughout.
 */
package com.cysato.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike PriceListEntity, this class and its other nested types do not implement Serializable.
 */
public class RootDeviceInfo {

	private String msg;
	private int favoriteCounts;
	private boolean success;
	private int likesCounts;
	/**
	 * is_must_to_pay is an int rather than a boolean. Whatever value is set is kept unchanged, and
	 * nothing here interprets it.
	 */
	private int is_must_to_pay;
	private String city_name;
	private int city;
	/**
	 * priceList is typed ArrayList in its field, setter and getter, so callers must supply that
	 * class. paid_time_list accepts any List.
	 */
	private ArrayList<PriceListEntity> priceList;
	private List<PaidTimeListEntity> paid_time_list;
	/**
	 * The server time is kept as received. Nothing here parses it or applies a time zone.
	 */
	private String server_time;
	private int commentCounts;
	private CameraEntity camera;

	public void setCommentCounts(int commentCounts) {
		this.commentCounts = commentCounts;
	}

	public void setCamera(CameraEntity camera) {
		this.camera = camera;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}

	public void setFavoriteCounts(int favoriteCounts) {
		this.favoriteCounts = favoriteCounts;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getCity() {
		return city;
	}

	public void setCity(int city) {
		this.city = city;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setLikesCounts(int likesCounts) {
		this.likesCounts = likesCounts;
	}

	public void setIs_must_to_pay(int is_must_to_pay) {
		this.is_must_to_pay = is_must_to_pay;
	}

	public void setPriceList(ArrayList<PriceListEntity> priceList) {
		this.priceList = priceList;
	}

	public void setPaid_time_list(List<PaidTimeListEntity> paid_time_list) {
		this.paid_time_list = paid_time_list;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getCommentCounts() {
		return commentCounts;
	}

	public CameraEntity getCamera() {
		return camera;
	}

	public String getServer_time() {
		return server_time;
	}

	public int getFavoriteCounts() {
		return favoriteCounts;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getLikesCounts() {
		return likesCounts;
	}

	public int getIs_must_to_pay() {
		return is_must_to_pay;
	}

	/**
	 * Returns the stored list itself. Adding or removing entries, or toggling an entry's checked
	 * flag, through it changes this object.
	 */
	public ArrayList<PriceListEntity> getPriceList() {
		return priceList;
	}

	public List<PaidTimeListEntity> getPaid_time_list() {
		return paid_time_list;
	}

	public static class PriceListEntity implements Serializable {
		private int id;
		/**
		 * Start and end dates and times are held as separate strings. Nothing checks that the
		 * start comes before the end.
		 */
		private String end_date;
		private int charge_type;
		private String end_time;
		private String name;
		private String start_time;
		private int camera_id;
		private int charge_type_price_id;
		private String start_date;
		/**
		 * unit_price is a boxed Double and stays null until set. Unboxing it into a double would
		 * then throw a NullPointerException.
		 */
		private Double unit_price;
		/**
		 * checked starts false and changes only through setChecked, independently of the price
		 * fields.
		 */
		private boolean checked;

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}

		public void setCharge_type(int charge_type) {
			this.charge_type = charge_type;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public void setCamera_id(int camera_id) {
			this.camera_id = camera_id;
		}

		public void setCharge_type_price_id(int charge_type_price_id) {
			this.charge_type_price_id = charge_type_price_id;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}

		public void setUnit_price(Double unit_price) {
			this.unit_price = unit_price;
		}

		public int getId() {
			return id;
		}

		public String getEnd_date() {
			return end_date;
		}

		public int getCharge_type() {
			return charge_type;
		}

		public String getEnd_time() {
			return end_time;
		}

		public String getName() {
			return name;
		}

		public String getStart_time() {
			return start_time;
		}

		public int getCamera_id() {
			return camera_id;
		}

		public int getCharge_type_price_id() {
			return charge_type_price_id;
		}

		public String getStart_date() {
			return start_date;
		}

		public Double getUnit_price() {
			return unit_price;
		}

	}

	/**
	 * Each paid period is a start and end date pair kept as strings. The list keeps the order in
	 * which entries were supplied, with no sorting or overlap check.
	 */
	public static class PaidTimeListEntity {
		private String end_date;
		private String start_date;

		public void setEnd_date(String end_date) {
			this.end_date = end_date;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}

		public String getEnd_date() {
			return end_date;
		}

		public String getStart_date() {
			return start_date;
		}

	}

	/**
	 * Describes the camera and its channel, including serial, name, address, remarks, hours, times
	 * and picture address. defence_status and is_show are ints that nothing here interprets.
	 */
	public static class CameraEntity {
		private String channel_address;
		private String remark;
		private String channel_hours_name;
		private String channel_name;
		private String channel_remark;
		private String device_serial;
		private String end_time;
		private String device_name;
		private String start_time;
		private String password;
		private String created;
		private int camera_channel_id;
		private int id;
		private int channel_hours;
		/**
		 * device_id is a String, while id and camera_channel_id are ints. Comparing them needs an
		 * explicit conversion.
		 */
		private String device_id;
		private String pic_url;
		private int defence_status;
		private int is_show;

		public String getChannel_hours_name() {
			return channel_hours_name;
		}

		public void setChannel_hours_name(String channel_hours_name) {
			this.channel_hours_name = channel_hours_name;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public void setChannel_address(String channel_address) {
			this.channel_address = channel_address;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public void setDevice_serial(String device_serial) {
			this.device_serial = device_serial;
		}

		public void setDefence_status(int defence_status) {
			this.defence_status = defence_status;
		}

		public void setDevice_id(String device_id) {
			this.device_id = device_id;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setCamera_channel_id(int camera_channel_id) {
			this.camera_channel_id = camera_channel_id;
		}

		public void setChannel_hours(int channel_hours) {
			this.channel_hours = channel_hours;
		}

		public void setPic_url(String pic_url) {
			this.pic_url = pic_url;
		}

		public void setId(int id) {
			this.id = id;
		}

		public void setIs_show(int is_show) {
			this.is_show = is_show;
		}

		public void setDevice_name(String device_name) {
			this.device_name = device_name;
		}

		public void setCreated(String created) {
			this.created = created;
		}

		public void setChannel_remark(String channel_remark) {
			this.channel_remark = channel_remark;
		}

		public String getChannel_address() {
			return channel_address;
		}

		public String getChannel_name() {
			return channel_name;
		}

		public String getRemark() {
			return remark;
		}

		public String getDevice_serial() {
			return device_serial;
		}

		public int getDefence_status() {
			return defence_status;
		}

		public String getDevice_id() {
			return device_id;
		}

		public String getPassword() {
			return password;
		}

		public int getCamera_channel_id() {
			return camera_channel_id;
		}

		public int getChannel_hours() {
			return channel_hours;
		}

		public String getPic_url() {
			return pic_url;
		}

		public int getId() {
			return id;
		}

		public int getIs_show() {
			return is_show;
		}

		public String getDevice_name() {
			return device_name;
		}

		public String getCreated() {
			return created;
		}

		public String getChannel_remark() {
			return channel_remark;
		}

	}
}
