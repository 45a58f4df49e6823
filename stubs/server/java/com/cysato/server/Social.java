// Stand-in for the backend's camera groups, camera shares (invites), friends, favourites and messages.
package com.cysato.server;

import com.cysato.server.Accounts.User;
import com.cysato.server.BackendServer.Fail;
import com.cysato.server.BackendServer.Req;
import com.cysato.server.Cameras.Camera;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.cysato.server.BackendServer.map;
import static com.cysato.server.BackendServer.ok;
import static com.cysato.server.BackendServer.page;

class Social {

	static class Group {
		int id, user_id, defence_status;
		String name, remark, created;
		final List<Integer> cameras = new ArrayList<>();
	}

	static class Invite {
		int id, user_id, camera_id, friend_user_id, shared_hours;
		String title, created;
	}

	static class Friend {
		int id, my_user_id, friend_user_id, status = 1; // 1 asked, 2 friends, 3 refused
		String created;
	}

	static class Fav {
		int user_id, obj_type, obj_id;
		String created;
	}

	static class Msg {
		int id, user_id, status = 1; // 1 unread, 2 read, 0 deleted
		String title, content, created, head_img;
	}

	final List<Group> groups = new ArrayList<>();
	final List<Invite> invites = new ArrayList<>();
	final List<Friend> friends = new ArrayList<>();
	final List<Fav> favs = new ArrayList<>();
	final List<Msg> msgs = new ArrayList<>();
	private final BackendServer s;

	Social(BackendServer s) {
		this.s = s;
		s.route("/api/logined/camera_group/addCameraGroup", this::addGroup);
		s.route("/api/logined/camera_group/getCameralGroupList", this::groupList);
		s.route("/api/logined/camera_group/updateCameraGroup", this::updateGroup);
		s.route("/api/logined/camera_group/delCameraGroup", this::delGroup);
		s.route("/api/logined/camera_group_camera/addCameraToCameraGroup", r -> groupCameras(r, true));
		s.route("/api/logined/camera_group_camera/delCameraFromCameraGroup", r -> groupCameras(r, false));
		s.route("/api/logined/camera_invite/addCameraInvite", this::invite);
		s.route("/api/logined/camera_invite/getCameraInviteList", r -> inviteList(r, false));
		s.route("/api/logined/camera_invite/getCameraInviteListToMe", r -> inviteList(r, true));
		s.route("/api/logined/camera_invite/cancelCameraInvite", r -> dropInvites(r, true, false));
		s.route("/api/logined/camera_invite/delCameraInvite", r -> dropInvites(r, false, false));
		s.route("/api/logined/camera_invite/delCameraInviteToOne", r -> dropInvites(r, false, true));
		s.route("/api/logined/camera_invite/getCameraListCanToBeInvite", this::camerasToInvite);
		s.route("/api/logined/camera_invite/getFriendListCanToBeInvite", this::friendsToInvite);
		s.route("/api/logined/friend_invite/getFriendRequestList", this::requests);
		s.route("/api/logined/friend_invite/acceptFriendInvite", r -> answer(r, 2));
		s.route("/api/logined/friend_invite/refuseFriendInvite", r -> answer(r, 3));
		s.route("/api/logined/friend_invite/getMyFriendList", this::friendList);
		s.route("/api/logined/friend_invite/addFriendInvite", this::ask);
		s.route("/api/logined/friend_invite/delFriendInvite", this::unfriend);
		s.route("/api/logined/favorite/getFavoriteList", this::favList);
		s.route("/api/member/logined/collect", this::addFav);
		s.route("/api/member/logined/cancelCollect", this::cancelFav);
		s.route("/api/logined/msg/getMsgList", this::msgList);
		s.route("/api/logined/msg/updateToRead", this::read);
		s.route("/api/logined/msg/updateMsgStatusBatch", this::msgStatus);
		s.route("/api/logined/msg/getMsgCounts", this::msgCounts);
	}

	boolean inGroup(int group, int camera) {
		for (Group g : groups) if (g.id == group && g.cameras.contains(camera)) return true;
		return false;
	}

	boolean inAnyGroup(int camera) {
		for (Group g : groups) if (g.cameras.contains(camera)) return true;
		return false;
	}

	/** Drops a camera that left its owner from groups and shares. */
	void forget(int camera) {
		for (Group g : groups) g.cameras.remove((Integer) camera);
		invites.removeIf(i -> i.camera_id == camera);
	}

	/** A notification for user to, from user from. */
	void notify(User to, User from, String title, String content) {
		Msg m = new Msg();
		m.id = s.nextId();
		m.user_id = to.id;
		m.title = title;
		m.content = content;
		m.head_img = from.head_img;
		m.created = BackendServer.now();
		msgs.add(m);
	}

	private Group group(Req r, User u, String key) throws Fail {
		int id = r.num(key);
		for (Group g : groups) if (g.id == id && g.user_id == u.id) return g;
		throw new Fail("分组不存在");
	}

	private static Map<String, Object> groupRow(Group g) {
		return map("id", g.id, "name", g.name, "remark", g.remark, "defence_status", g.defence_status, "created", g.created, "camera_counts", g.cameras.size());
	}

	private Object addGroup(Req r) throws Fail {
		User u = r.user();
		Group g = new Group();
		g.id = s.nextId();
		g.user_id = u.id;
		g.name = r.str("name");
		g.remark = r.params.get("remark");
		g.created = BackendServer.now();
		groups.add(g);
		return ok("添加成功", "cameraGroup", groupRow(g));
	}

	private Object groupList(Req r) throws Fail {
		User u = r.user();
		List<Object> l = new ArrayList<>();
		for (Group g : groups) if (g.user_id == u.id) l.add(groupRow(g));
		return page(l, r);
	}

	private Object updateGroup(Req r) throws Fail {
		Group g = group(r, r.user(), "id");
		if (r.opt("name") != null) g.name = r.opt("name");
		if (r.opt("defence_status") != null) g.defence_status = r.num("defence_status");
		return ok("修改成功");
	}

	private Object delGroup(Req r) throws Fail {
		groups.remove(group(r, r.user(), "id"));
		return ok("删除成功");
	}

	private Object groupCameras(Req r, boolean add) throws Fail {
		User u = r.user();
		Group g = group(r, u, "camera_group_id");
		for (int id : r.ids("camera_ids")) {
			s.cameras.mine(u, id);
			g.cameras.remove((Integer) id);
			if (add) g.cameras.add(id);
		}
		return ok(add ? "添加成功" : "移除成功");
	}

	/** Friends of u: the other side of each accepted request. */
	List<User> friendsOf(User u) {
		List<User> l = new ArrayList<>();
		for (Friend f : friends)
			if (f.status == 2 && (f.my_user_id == u.id || f.friend_user_id == u.id))
				l.add(s.accounts.users.get(f.my_user_id == u.id ? f.friend_user_id : f.my_user_id));
		return l;
	}

	private Invite invite(int owner, int camera, int friend) {
		for (Invite i : invites) if (i.user_id == owner && i.camera_id == camera && i.friend_user_id == friend) return i;
		return null;
	}

	/** Shares each camera of camera_ids with each user of friend_user_ids for shared_hours (a play-hours entry). */
	private Object invite(Req r) throws Fail {
		User u = r.user();
		String title = r.str("title");
		int hours = r.num("shared_hours");
		List<Integer> cams = r.ids("camera_ids"), to = r.ids("friend_user_ids");
		for (int c : cams) s.cameras.mine(u, c);
		for (int f : to) s.accounts.byId(f);
		for (int c : cams)
			for (int f : to) {
				Invite i = invite(u.id, c, f);
				if (i == null) {
					invites.add(i = new Invite());
					i.id = s.nextId();
					i.user_id = u.id;
					i.camera_id = c;
					i.friend_user_id = f;
					notify(s.accounts.users.get(f), u, "设备分享", Accounts.name(u) + "分享了设备" + s.cameras.cameras.get(c).device_name + "给您");
				}
				i.title = title;
				i.shared_hours = hours;
				i.created = BackendServer.now();
			}
		return ok("分享成功");
	}

	/** Shares by camera: mine (with the friends each went to) or those shared to me. */
	@SuppressWarnings("unchecked")
	private Object inviteList(Req r, boolean toMe) throws Fail {
		User u = r.user();
		Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
		for (int n = invites.size() - 1; n >= 0; n--) {
			Invite i = invites.get(n);
			if ((toMe ? i.friend_user_id : i.user_id) != u.id) continue;
			Camera c = s.cameras.cameras.get(i.camera_id);
			Map<String, Object> row = rows.get(c.id);
			if (row == null) {
				User owner = s.accounts.users.get(c.user_id);
				rows.put(c.id, row = map("id", c.id, "title", i.title, "device_serial", c.device_serial, "device_name", c.device_name,
						"pic_url", r.url(c.pic_url), "created", i.created, "firstDay", Integer.valueOf(i.created.substring(0, 7).replace("-", "")),
						"user_name", owner.login_name, "nick_name", Accounts.name(owner), "friendList", new ArrayList<>()));
			}
			User f = s.accounts.users.get(i.friend_user_id);
			((List<Object>) row.get("friendList")).add(map("id", f.id, "nick_name", Accounts.name(f), "head_img", f.head_img));
		}
		return page(new ArrayList<>(rows.values()), r);
	}

	/** Ends shares of camera_id: the one to me (leave), all of mine, or mine to friend_user_id. */
	private Object dropInvites(Req r, boolean leave, boolean toOne) throws Fail {
		User u = r.user();
		int camera = r.num("camera_id"), friend = toOne ? r.num("friend_user_id") : 0;
		if (!invites.removeIf(i -> i.camera_id == camera && (leave ? i.friend_user_id == u.id : i.user_id == u.id && (!toOne || i.friend_user_id == friend))))
			throw new Fail("分享不存在");
		return ok(leave ? "退出分享成功" : "取消分享成功");
	}

	private Object camerasToInvite(Req r) throws Fail {
		User u = r.user();
		int friend = r.num("friend_user_id");
		List<Object> l = new ArrayList<>();
		for (Camera c : s.cameras.cameras.values()) if (c.user_id == u.id && invite(u.id, c.id, friend) == null) l.add(s.cameras.row(c, r));
		return page(l, r);
	}

	private Object friendsToInvite(Req r) throws Fail {
		User u = r.user();
		Camera c = s.cameras.mine(u, r.num("camera_id"));
		List<Object> l = new ArrayList<>();
		for (User f : friendsOf(u))
			if (invite(u.id, c.id, f.id) == null) l.add(map("friend_user_id", f.id, "nick_name", Accounts.name(f), "head_img", f.head_img, "mobilephone", f.login_name));
		return page(l, r);
	}

	/** Friend requests sent to me, with the status asked for (1 pending). */
	private Object requests(Req r) throws Fail {
		User u = r.user();
		Integer status = r.optNum("status");
		List<Object> l = new ArrayList<>();
		for (Friend f : friends)
			if (f.friend_user_id == u.id && (status == null || f.status == status)) {
				User from = s.accounts.users.get(f.my_user_id);
				l.add(map("id", f.id, "my_user_id", from.id, "my_user_name", Accounts.name(from), "head_img", from.head_img, "status", f.status, "created", f.created));
			}
		return page(l, r);
	}

	private Object answer(Req r, int status) throws Fail {
		User u = r.user();
		int from = r.num("my_user_id");
		for (Friend f : friends)
			if (f.my_user_id == from && f.friend_user_id == u.id && f.status == 1) {
				f.status = status;
				if (status == 2) notify(s.accounts.users.get(from), u, "好友申请", Accounts.name(u) + "接受了您的好友申请");
				return ok(status == 2 ? "已添加好友" : "已拒绝");
			}
		throw new Fail("好友申请不存在");
	}

	/** The request or friendship between users a and b, either way (null when none). */
	private Friend between(int a, int b) {
		for (Friend f : friends)
			if (f.status != 3 && (f.my_user_id == a && f.friend_user_id == b || f.my_user_id == b && f.friend_user_id == a)) return f;
		return null;
	}

	/** Asks friend_user_id to be my friend: a pending request in their getFriendRequestList. */
	private Object ask(Req r) throws Fail {
		User u = r.user(), to = s.accounts.byId(r.num("friend_user_id"));
		if (to == u) throw new Fail("不能添加自己为好友");
		Friend f = between(u.id, to.id);
		if (f != null && f.status == 2) throw new Fail("对方已经是您的好友");
		if (f != null) throw new Fail("已有待处理的好友申请");
		friends.removeIf(o -> o.my_user_id == u.id && o.friend_user_id == to.id);
		friends.add(f = new Friend());
		f.id = s.nextId();
		f.my_user_id = u.id;
		f.friend_user_id = to.id;
		f.created = BackendServer.now();
		notify(to, u, "好友申请", Accounts.name(u) + "请求添加您为好友");
		return ok("好友申请已发送");
	}

	/** Ends my friendship with friend_user_id, whoever asked. */
	private Object unfriend(Req r) throws Fail {
		User u = r.user();
		int other = r.num("friend_user_id");
		Friend f = between(u.id, other);
		if (f == null || f.status != 2) throw new Fail("好友不存在");
		friends.remove(f);
		return ok("删除好友成功");
	}

	private Object friendList(Req r) throws Fail {
		List<Object> l = new ArrayList<>();
		for (User f : friendsOf(r.user()))
			l.add(map("friend_user_id", f.id, "nick_name", f.nick_name, "mobilephone", f.login_name, "head_img", f.head_img));
		return page(l, r);
	}

	private Object favList(Req r) throws Fail {
		User u = r.user();
		int type = r.num("obj_type");
		List<Object> l = new ArrayList<>();
		for (Fav f : favs) {
			Camera c = s.cameras.cameras.get(f.obj_id);
			if (f.user_id != u.id || f.obj_type != type || c == null) continue;
			User owner = s.accounts.users.get(c.user_id);
			l.add(map("obj_id", c.id, "obj_type", type, "device_name", c.device_name, "device_serial", c.device_serial, "pic_url", r.url(c.pic_url),
					"camera_owner_nick_name", Accounts.name(owner), "head_img", owner.head_img, "likes_counts", 0, "created", f.created));
		}
		return page(l, r);
	}

	private Object addFav(Req r) throws Fail {
		User u = r.user();
		int type = r.num("obj_type"), id = r.num("obj_id");
		if (type == 1 && s.cameras.get(id).user_id == u.id) throw new Fail("不能收藏自己的设备");
		for (Fav f : favs) if (f.user_id == u.id && f.obj_type == type && f.obj_id == id) throw new Fail("已收藏");
		Fav f = new Fav();
		f.user_id = u.id;
		f.obj_type = type;
		f.obj_id = id;
		f.created = BackendServer.now();
		favs.add(f);
		return ok("收藏成功");
	}

	private Object cancelFav(Req r) throws Fail {
		User u = r.user();
		int type = r.num("obj_type"), id = r.num("obj_id");
		if (!favs.removeIf(f -> f.user_id == u.id && f.obj_type == type && f.obj_id == id)) throw new Fail("未收藏");
		return ok("已取消收藏");
	}

	private Object msgList(Req r) throws Fail {
		User u = r.user();
		List<Object> l = new ArrayList<>();
		for (int n = msgs.size() - 1; n >= 0; n--) if (msgs.get(n).user_id == u.id && msgs.get(n).status != 0) l.add(msgs.get(n));
		return page(l, r);
	}

	/** Counts of my messages by status (deleted ones too). */
	private Object msgCounts(Req r) throws Fail {
		User u = r.user();
		int[] n = new int[3];
		for (Msg m : msgs) if (m.user_id == u.id) n[m.status]++;
		return map("success", true, "total_counts", n[0] + n[1] + n[2], "no_read_counts", n[1], "is_read_counts", n[2], "is_deleted_counts", n[0]);
	}

	private Msg msg(User u, int id) throws Fail {
		for (Msg m : msgs) if (m.id == id && m.user_id == u.id && m.status != 0) return m;
		throw new Fail("消息不存在");
	}

	private Object read(Req r) throws Fail {
		msg(r.user(), r.num("id")).status = 2;
		return ok("已读");
	}

	/** Sets the status of each message of ids (0 deletes). */
	private Object msgStatus(Req r) throws Fail {
		User u = r.user();
		int status = r.num("status");
		List<Msg> l = new ArrayList<>();
		for (int id : r.ids("ids")) l.add(msg(u, id));
		for (Msg m : l) m.status = status;
		return ok(status == 0 ? "删除成功" : "修改成功");
	}
}
