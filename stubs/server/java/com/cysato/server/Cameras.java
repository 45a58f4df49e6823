// Stand-in for the backend's camera calls: binding, lists, details, live channels, comments and VIP orders.
package com.cysato.server;

import com.cysato.server.Accounts.User;
import com.cysato.server.BackendServer.Fail;
import com.cysato.server.BackendServer.Req;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.cysato.server.BackendServer.map;
import static com.cysato.server.BackendServer.ok;
import static com.cysato.server.BackendServer.page;

class Cameras {

	static class Camera {
		int id, user_id, defence_status, camera_channel_id, channel_hours, city, is_show;
		String device_id, device_name, pic_url, device_serial, password, remark, created, start_time, end_time, channel_name, channel_remark;
	}

	static class Order {
		int id, user_id, camera_id, status = 1; // 1 unpaid, 2 paid, 3 cancelled
		String code, shop_name, start_date, end_date, start_time, end_time;
		double total_money;
	}

	final Map<Integer, Camera> cameras = new LinkedHashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<Map<String, Object>> comments = new ArrayList<>();
	private final BackendServer s;

	Cameras(BackendServer s) {
		this.s = s;
		s.route("/api/logined/camera/bindCamera", this::bind);
		s.route("/api/logined/camera/getCameralList", this::myList);
		s.route("/api/camera/getCameralList", this::liveList);
		s.route("/api/camera/getCameralDetail", this::detail);
		s.route("/api/logined/camera/updateCameraDetail", this::update);
		s.route("/api/logined/camera/cancelCamera", this::cancel);
		s.route("/api/logined/camera/cameraTransfer", this::transfer);
		s.route("/api/logined/camera/publishCameraToChannel", r -> publish(r, false));
		s.route("/api/logined/camera/updateCameraFromChannel", r -> publish(r, true));
		s.route("/api/logined/camera/cancelCameraFromChannel", this::unpublish);
		s.route("/common/getCameraPlayHoursList", this::playHours);
		s.route("/api/logined/comment/submitComment", this::comment);
		s.route("/api/logined/order/submitOrder", this::submitOrder);
		s.route("/api/logined/order/getOrderList", r -> orders(r, false));
		s.route("/api/logined/order/getOrderListShop", r -> orders(r, true));
		s.route("/api/logined/order/cancelOrder", this::cancelOrder);
	}

	Camera get(int id) throws Fail {
		Camera c = cameras.get(id);
		if (c == null) throw new Fail("设备不存在");
		return c;
	}

	/** A camera of the caller's own. */
	Camera mine(User u, int id) throws Fail {
		Camera c = get(id);
		if (c.user_id != u.id) throw new Fail("设备不存在");
		return c;
	}

	/** The operator's entry with this id under key, or null. */
	JsonObject entry(String key, int id) {
		for (JsonObject o : s.content(key)) if (o.get("id").getAsInt() == id) return o;
		return null;
	}

	private String channelName(int id) {
		JsonObject ch = entry("channels", id);
		return ch == null ? null : ch.get("name").getAsString();
	}

	/** The VIP prices of a live camera: those the operator set for its channel. */
	private List<JsonObject> prices(Camera c) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : s.content("prices"))
			if (c.camera_channel_id != 0 && p.get("camera_channel_id").getAsInt() == c.camera_channel_id) {
				JsonObject m = p.deepCopy();
				m.add("id", p.get("charge_type_price_id"));
				m.addProperty("camera_id", c.id);
				l.add(m);
			}
		return l;
	}

	Map<String, Object> row(Camera c, Req r) {
		return map("id", c.id, "device_id", c.device_id, "device_name", c.device_name, "device_serial", c.device_serial,
				"pic_url", r.url(c.pic_url), "remark", c.remark, "created", c.created, "defence_status", c.defence_status,
				"start_time", c.start_time, "end_time", c.end_time, "camera_channel_id", c.camera_channel_id == 0 ? null : c.camera_channel_id,
				"camera_channel_name", channelName(c.camera_channel_id), "channel_name", c.channel_name, "is_show", c.is_show);
	}

	private Object bind(Req r) throws Fail {
		User u = r.user();
		String serial = r.str("device_serial");
		for (Camera c : cameras.values())
			if (c.device_serial.equals(serial)) throw new Fail(c.user_id == u.id ? "该设备已添加" : "该设备已被其他用户绑定");
		Camera c = new Camera();
		c.id = s.nextId();
		c.user_id = u.id;
		c.device_serial = serial;
		c.device_id = r.opt("device_id");
		c.device_name = r.opt("device_name") != null ? r.opt("device_name") : serial;
		c.pic_url = r.opt("pic_url");
		c.password = r.opt("password");
		c.remark = r.params.get("remark");
		c.created = BackendServer.now();
		cameras.put(c.id, c);
		return ok("添加成功");
	}

	/** The caller's cameras, by name, live channel, group or "not in a group" (is_added_to_group=0). */
	private Object myList(Req r) throws Fail {
		User u = r.user();
		String name = r.opt("name");
		Integer channel = r.optNum("camera_channel_id"), group = r.optNum("camera_group_id"), added = r.optNum("is_added_to_group");
		List<Object> l = new ArrayList<>();
		for (Camera c : cameras.values())
			if (c.user_id == u.id && (name == null || c.device_name.contains(name)) && (channel == null || c.camera_channel_id == channel)
					&& (group == null || group <= 0 || s.social.inGroup(group, c.id)) && (added == null || (added != 0) == s.social.inAnyGroup(c.id)))
				l.add(row(c, r));
		return page(l, r);
	}

	/** Live cameras (published and shown), by city, channel or name; no sign needed. */
	private Object liveList(Req r) throws Fail {
		String name = r.opt("name");
		Integer city = r.optNum("city"), channel = r.optNum("camera_channel_id");
		List<Object> l = new ArrayList<>();
		for (Camera c : cameras.values())
			if (c.camera_channel_id != 0 && c.is_show == 1 && (city == null || c.city == city) && (channel == null || c.camera_channel_id == channel)
					&& (name == null || c.device_name.contains(name.trim()) || c.channel_name != null && c.channel_name.contains(name.trim()))) {
				Map<String, Object> m = row(c, r);
				m.put("show_url", r.url(c.pic_url));
				m.put("is_vip", prices(c).isEmpty() ? 0 : 1);
				m.put("user_name", s.accounts.users.get(c.user_id).login_name);
				m.put("city", c.city);
				l.add(m);
			}
		return page(l, r);
	}

	/** By id or device_serial; signed only when user_id is sent (then paid periods of that user come along). */
	private Object detail(Req r) throws Fail {
		User u = r.opt("user_id") != null ? r.user() : null;
		Camera c = null;
		if (r.opt("id") != null) c = get(r.num("id"));
		else {
			String serial = r.str("device_serial");
			for (Camera x : cameras.values()) if (x.device_serial.equals(serial)) c = x;
		}
		if (c == null) throw new Fail("设备不存在");
		Map<String, Object> cam = row(c, r);
		JsonObject hours = entry("playHours", c.channel_hours), city = entry("cities", c.city);
		cam.put("password", c.password);
		cam.put("channel_remark", c.channel_remark);
		cam.put("channel_hours", c.channel_hours);
		cam.put("channel_hours_name", hours == null ? null : hours.get("remark").getAsString());
		List<Object> paid = new ArrayList<>();
		for (Order o : orders)
			if (u != null && o.user_id == u.id && o.camera_id == c.id && o.status == 2) paid.add(map("start_date", o.start_date, "end_date", o.end_date));
		int favs = 0, comm = 0;
		for (Social.Fav f : s.social.favs) if (f.obj_type == 1 && f.obj_id == c.id) favs++;
		for (Map<String, Object> m : comments) if (m.get("obj_type").equals(1) && m.get("obj_id").equals(c.id)) comm++;
		List<JsonObject> prices = prices(c);
		return ok("查询成功", "camera", cam, "city", c.city, "city_name", city == null ? null : city.get("name").getAsString(),
				"priceList", prices, "is_must_to_pay", prices.isEmpty() ? 0 : 1, "paid_time_list", paid,
				"favoriteCounts", favs, "likesCounts", 0, "commentCounts", comm, "server_time", BackendServer.now());
	}

	private Object update(Req r) throws Fail {
		Camera c = mine(r.user(), r.num("id"));
		if (r.opt("pic_url") != null) c.pic_url = r.opt("pic_url");
		if (r.opt("device_name") != null) c.device_name = r.opt("device_name");
		if (r.opt("start_time") != null) c.start_time = r.opt("start_time");
		if (r.opt("end_time") != null) c.end_time = r.opt("end_time");
		if (r.opt("defence_status") != null) c.defence_status = r.num("defence_status");
		return ok("修改成功");
	}

	private Object cancel(Req r) throws Fail {
		Camera c = mine(r.user(), r.num("id"));
		cameras.remove(c.id);
		s.social.forget(c.id);
		return ok("删除成功");
	}

	private Object transfer(Req r) throws Fail {
		User u = r.user();
		Camera c = mine(u, r.num("id"));
		User to = s.accounts.byPhone(r.str("username"));
		if (to == null) throw new Fail("用户不存在");
		if (to == u) throw new Fail("不能转移给自己");
		s.accounts.useCode(u.login_name, r.str("code")); // the SMS code sent to the owner's phone
		s.social.forget(c.id);
		c.user_id = to.id;
		s.social.notify(to, u, "设备转移", Accounts.name(u) + "把设备" + c.device_name + "转移给了您");
		return ok("转移成功");
	}

	/** Publishes a camera to a live channel, or (update) changes how it is published. */
	private Object publish(Req r, boolean update) throws Fail {
		Camera c = mine(r.user(), r.num("id"));
		int channel = r.num("camera_channel_id"), hours = r.num("channel_hours"), city = r.num("city");
		if (entry("channels", channel) == null) throw new Fail("频道不存在");
		if (entry("playHours", hours) == null) throw new Fail("直播时长不存在");
		if (update && c.camera_channel_id == 0) throw new Fail("该设备未直播");
		c.camera_channel_id = channel;
		c.channel_hours = hours;
		c.city = city;
		c.is_show = update ? r.num("is_show") : 1;
		if (r.opt("pic_url") != null) c.pic_url = r.opt("pic_url");
		if (r.opt("channel_name") != null) c.channel_name = r.opt("channel_name");
		if (r.opt("channel_remark") != null) c.channel_remark = r.opt("channel_remark");
		if (c.channel_name == null) c.channel_name = c.device_name;
		return ok(update ? "修改成功" : "申请直播成功");
	}

	private Object unpublish(Req r) throws Fail {
		Camera c = mine(r.user(), r.num("id"));
		c.camera_channel_id = c.channel_hours = c.is_show = 0;
		return ok("已取消直播");
	}

	private Object playHours(Req r) throws Fail {
		Integer type = r.optNum("type");
		List<Object> l = new ArrayList<>();
		for (JsonObject o : s.content("playHours")) if (type == null || o.get("type").getAsInt() == type) l.add(o);
		return ok("查询成功", "list", l);
	}

	private Object comment(Req r) throws Fail {
		User u = r.user();
		int type = r.num("obj_type"), id = r.num("obj_id");
		String text = r.str("comment");
		if (type == 1) get(id);
		comments.add(map("id", s.nextId(), "user_id", u.id, "obj_type", type, "obj_id", id, "comment", text, "created", BackendServer.now()));
		return ok("评论成功");
	}

	/** A VIP order for a live camera: the price is the operator's unit price times the days. */
	private Object submitOrder(Req r) throws Fail {
		User u = r.user();
		Camera c = get(r.num("camera_id"));
		int priceId = r.num("charge_type_price_id");
		JsonObject price = null;
		for (JsonObject p : prices(c)) if (p.get("id").getAsInt() == priceId) price = p;
		if (price == null) throw new Fail("价格不存在");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		df.setLenient(false);
		long days;
		String start = r.str("start_date"), end = r.str("end_date");
		try {
			days = (df.parse(end).getTime() - df.parse(start).getTime()) / 86400000L + 1;
		} catch (ParseException e) {
			throw new Fail("日期格式错误");
		}
		if (days < 1) throw new Fail("结束日期不能早于开始日期");
		Order o = new Order();
		o.id = s.nextId();
		o.code = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + o.id;
		o.user_id = u.id;
		o.camera_id = c.id;
		o.shop_name = Accounts.name(s.accounts.users.get(c.user_id));
		o.start_date = start + " 00:00:00";
		o.end_date = end + " 00:00:00";
		o.start_time = price.get("start_time").getAsString();
		o.end_time = price.get("end_time").getAsString();
		o.total_money = price.get("unit_price").getAsDouble() * days;
		orders.add(o);
		return ok("下单成功", "code", o.code, "id", o.id, "total_money", o.total_money);
	}

	/** The caller's orders, or (shop) the orders for the caller's cameras; newest first. */
	private Object orders(Req r, boolean shop) throws Fail {
		User u = r.user();
		List<Object> l = new ArrayList<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			Order o = orders.get(i);
			Camera c = cameras.get(o.camera_id);
			if (shop ? c != null && c.user_id == u.id : o.user_id == u.id) l.add(o);
		}
		return page(l, r);
	}

	private Object cancelOrder(Req r) throws Fail {
		User u = r.user();
		int id = r.num("id");
		for (Order o : orders)
			if (o.id == id && o.user_id == u.id) {
				if (o.status != 1) throw new Fail("该订单不能取消");
				o.status = 3;
				return ok("订单已取消");
			}
		throw new Fail("订单不存在");
	}
}
