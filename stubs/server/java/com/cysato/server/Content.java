// Stand-in for the backend's operator content: channels, ads, help, system notices and the app version, from the data file.
package com.cysato.server;

import com.cysato.server.BackendServer.Fail;
import com.cysato.server.BackendServer.Req;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.cysato.server.BackendServer.map;
import static com.cysato.server.BackendServer.ok;
import static com.cysato.server.BackendServer.page;

class Content {

	private final BackendServer s;

	Content(BackendServer s) {
		this.s = s;
		s.route("/api/camera_channel/getCameraChannelList", r -> page(urls(s.content("channels"), r), r));
		s.route("/common/getAdList", r -> ok("查询成功", "list", urls(where("ads", "code", r.opt("code")), r)));
		s.route("/common/getHelpCategoryList", r -> ok("查询成功", "list", s.content("helpCategories")));
		s.route("/common/getHelpList", r -> page(where("helpEntries", "category_id", r.str("category_id")), r));
		s.route("/common/getSysNoticeList", r -> page(s.content("notices"), r));
		s.route("/common/getAppVersion", this::version);
	}

	/** Entries under key whose field equals value (all when value is null). */
	private List<JsonObject> where(String key, String field, String value) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : s.content(key)) if (value == null || o.has(field) && o.get(field).getAsString().equals(value.trim())) l.add(o);
		return l;
	}

	/** Copies of entries with their pic_url and url as full URLs of this server. */
	private static List<JsonObject> urls(List<JsonObject> l, Req r) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : l) {
			JsonObject c = o.deepCopy();
			for (String k : new String[] {"pic_url", "url"}) if (c.has(k)) c.addProperty(k, r.url(c.get(k).getAsString()));
			out.add(c);
		}
		return out;
	}

	/** The latest version when the app's differs; success=false ("already latest") otherwise. */
	private Object version(Req r) throws Fail {
		JsonObject v = s.data.getAsJsonObject("version");
		String latest = v.get("version").getAsString();
		if (latest.equalsIgnoreCase(r.str("version"))) throw new Fail("当前版本已是最新版");
		return map("success", true, "version", latest, "url", r.url(v.get("url").getAsString()), "remark", v.get("remark").getAsString());
	}
}
