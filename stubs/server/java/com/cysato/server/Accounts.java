// Stand-in for the backend's member calls: SMS codes (printed to stdout), register, logins, profile, photo upload.
package com.cysato.server;

import com.cysato.server.BackendServer.Fail;
import com.cysato.server.BackendServer.Req;
import com.cysato.util.DES3Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import static com.cysato.server.BackendServer.map;
import static com.cysato.server.BackendServer.ok;

class Accounts {

	static class User {
		int id, user_type = 1, defence_status;
		String login_name, password, nick_name, email, head_img = "", token, created;
		final Map<String, String> openIds = new HashMap<>(); // third-party type -> open_id
	}

	final Map<Integer, User> users = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final List<Map<String, Object>> suggestions = new ArrayList<>();
	final String thirdToken = "at." + UUID.randomUUID().toString().replace("-", "");
	private final BackendServer s;
	private final Random random = new Random();

	Accounts(BackendServer s) {
		this.s = s;
		s.route("/common/sms_code/send", this::sendCode);
		s.route("/api/member/register", this::register);
		s.route("/api/member/login", this::login);
		s.route("/api/member/login_third", this::loginThird);
		s.route("/api/member/register_bind_third", this::bindThird);
		s.route("/api/member/forgetPwd", this::forgetPwd);
		s.route("/api/member/logined/update", this::update);
		s.route("/api/member/logined/searchUserInfo", this::search);
		s.route("/api/member/logined/submitSuggestion", this::suggestion);
		s.route("/common/photo/upload", this::upload);
		s.route("/common/getThirdToken", r -> map("success", true, "third_token", thirdToken));
	}

	User byPhone(String phone) {
		for (User u : users.values()) if (phone.trim().equals(u.login_name)) return u;
		return null;
	}

	User byId(int id) throws Fail {
		User u = users.get(id);
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	/** The name other users see. */
	static String name(User u) {
		return u.nick_name != null ? u.nick_name : u.login_name;
	}

	/** The password the app sent, DES3-encoded, in clear. */
	private static String password(String encoded) throws Fail {
		try {
			String p = DES3Utils.decode(encoded);
			if (p == null || p.isEmpty()) throw new Fail("密码不能为空");
			return p;
		} catch (Fail f) {
			throw f;
		} catch (Exception e) {
			throw new Fail("密码格式错误");
		}
	}

	void useCode(String phone, String code) throws Fail {
		if (!code.equals(smsCodes.get(phone))) throw new Fail("验证码错误");
		smsCodes.remove(phone);
	}

	private Object sendCode(Req r) throws Fail {
		String phone = r.str("phone_no").trim(); // a code stays the same until it is used
		String code = smsCodes.computeIfAbsent(phone, p -> String.format("%06d", random.nextInt(1000000)));
		// Unlike the real service, which texts the code to the phone, this stub only prints it.
		// Until useCode removes it, a test can also read it back through BackendServer.smsCode.
		System.out.println("SMS code for " + phone + ": " + code);
		return ok("验证码已发送"); // the code goes by SMS (the log) only
	}

	private User create(String phone) {
		User u = new User();
		u.id = s.nextId();
		u.login_name = phone;
		u.created = BackendServer.now();
		users.put(u.id, u);
		return u;
	}

	private Object register(Req r) throws Fail {
		String phone = r.str("login_name").trim(), pwd = password(r.str("password")), code = r.str("code");
		if (byPhone(phone) != null) throw new Fail("该手机号已注册");
		useCode(phone, code);
		create(phone).password = pwd;
		return ok("注册成功");
	}

	/** The login answer; each login issues a new token, so older signs fail with "用户签名错误". */
	private Map<String, Object> session(User u) {
		u.token = UUID.randomUUID().toString().replace("-", "");
		return ok("登录成功", "user_id", u.id, "user_name", name(u), "mobilephone", u.login_name, "head_img", u.head_img,
				"user_type", u.user_type, "defence_status", u.defence_status, "token", u.token, "third_token", thirdToken);
	}

	private Object login(Req r) throws Fail {
		String phone = r.str("username"), pwd = password(r.str("password"));
		User u = byPhone(phone);
		if (u == null || !pwd.equals(u.password)) throw new Fail("用户名或密码错误");
		return session(u);
	}

	private Object loginThird(Req r) throws Fail {
		String type = r.str("type"), openId = r.str("open_id");
		for (User u : users.values()) if (openId.equals(u.openIds.get(type))) return session(u);
		throw new Fail("第三方帐号不存在");
	}

	private Object bindThird(Req r) throws Fail {
		String openId = r.str("open_id"), phone = r.str("phone_no").trim(), type = r.str("type");
		useCode(phone, r.str("code"));
		User u = byPhone(phone);
		if (u == null) u = create(phone);
		u.openIds.put(type, openId);
		return session(u);
	}

	private Object forgetPwd(Req r) throws Fail {
		String phone = r.str("phone_no").trim(), code = r.str("code"), pwd = password(r.str("password"));
		if (!pwd.equals(password(r.str("surePassword")))) throw new Fail("两次密码不一致");
		User u = byPhone(phone);
		if (u == null) throw new Fail("该手机号未注册");
		useCode(phone, code);
		u.password = pwd;
		return ok("密码已重置");
	}

	private Object update(Req r) throws Fail {
		User u = r.user();
		switch (r.str("update_type")) {
		case "defence_status":
			u.defence_status = r.num("defence_status");
			break;
		case "nick_name":
			u.nick_name = r.str("nick_name");
			break;
		case "email":
			u.email = r.str("email");
			break;
		case "head_img": // the upload's no_domain_picUrl, kept as a full URL
			u.head_img = r.url(r.str("head_img"));
			break;
		case "password":
			String pwd = password(r.str("password"));
			if (u.password != null && !u.password.equals(password(r.str("old_password")))) throw new Fail("原密码错误");
			if (!pwd.equals(password(r.str("sure_password")))) throw new Fail("两次密码不一致");
			u.password = pwd;
			break;
		default:
			throw new Fail("参数错误update_type");
		}
		return ok("修改成功");
	}

	private Object search(Req r) throws Fail {
		r.user();
		User f = byPhone(r.str("login_name"));
		if (f == null) throw new Fail("用户不存在");
		return ok("查询成功", "user", map("id", f.id, "nick_name", name(f), "mobilephone", f.login_name, "head_img", f.head_img, "email", f.email));
	}

	private Object suggestion(Req r) throws Fail {
		User u = r.user();
		suggestions.add(map("user_id", u.id, "title", r.str("title"), "context", r.str("context"), "created", BackendServer.now()));
		return ok("提交成功");
	}

	private Object upload(Req r) throws Fail {
		byte[] img = r.files.get("imagefile");
		if (img == null) throw new Fail("请选择图片");
		String file = r.fileNames.get("imagefile"), name = s.nextId() + (file.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
		s.uploads.put(name, img);
		return ok("上传成功", "picUrl", r.url("/upload/" + name), "no_domain_picUrl", "/upload/" + name);
	}
}
