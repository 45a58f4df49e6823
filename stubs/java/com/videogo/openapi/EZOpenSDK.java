// Stand-in for the camera cloud SDK (com.videogo): the cloud account's records (devices by serial number, their state,
// alarms) are kept in a JSON file in java.io.tmpdir named after the access token, read at each call and written on
// each change, so every app run on this machine signed in with that token (one cloud account) sees the same devices.
// Any serial of 9 letters or digits is a device of the cloud, online unless the system property
// ez.offline lists it (comma-separated) and it has not yet joined a Wi-Fi by pairing; its verify code
// (on its label) is the serial's last six characters in upper case. Its storage card comes unformatted.
// Pictures are small PNG files in java.io.tmpdir (the app's cache dir on Android), returned as file URLs.
package com.videogo.openapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.hikvision.wifi.configuration.DeviceDiscoveryListener;
import com.hikvision.wifi.configuration.DeviceInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceVersion;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZStorageStatus;
import com.videogo.openapi.bean.resp.EZDeviceUpgradeStatus;
import com.videogo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class EZOpenSDK {
	// Error codes, as the callers compare them.
	private static final int TOKEN_ERROR = 10002; // no access token
	private static final int NOT_ADDED = 20021; // device online, not added to the account
	private static final int NO_DEVICE = 20002; // no such device
	private static final int PROBE_NO_DEVICE = 120002; // probe/add: no such device
	private static final int PROBE_OFFLINE = 120023; // probe: offline, not added
	private static final int ADD_OFFLINE = 2003; // add: device offline
	private static final int PROBE_ADDED_BY_SELF = 120020; // probe: online, added by you
	private static final int ADD_ADDED_BY_SELF = 120017; // add: added by you already
	private static final int ADD_VERIFY_CODE_ERROR = 120010; // add: wrong verify code

	private static final String MODEL = "IPC-C2";
	private static final String FIRST_VERSION = "V5.1.0 build 150820";
	private static final String NEWEST_VERSION = "V5.2.0 build 160312";

	private static final EZOpenSDK INSTANCE = new EZOpenSDK();
	private static final Gson GSON = new Gson();
	private static volatile String accessToken;

	private final Set<String> paired = new HashSet<String>(); // offline devices since put on a Wi-Fi
	private String probedSerial;

	// The cloud account's records, as its file holds them.
	private static class Account {
		Map<String, Device> devices = new LinkedHashMap<String, Device>();
		List<EZAlarmInfo> alarms = new ArrayList<EZAlarmInfo>();
	}

	private static class Device {
		final String serial;
		final String name;
		int defence;
		String version = FIRST_VERSION;
		int upgradeProgress = -1; // -1: no upgrade running
		int storageStatus = 2; // its card is new: not formatted yet
		int formatRate;

		Device(String serial) {
			this.serial = serial;
			this.name = nameOf(serial);
		}
	}

	public static EZOpenSDK getInstance() {
		return INSTANCE;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public synchronized EZProbeDeviceInfo probeDeviceInfo(String serial) throws BaseException {
		Account a = account();
		if (!isSerial(serial)) {
			throw new BaseException("no such device", PROBE_NO_DEVICE);
		}
		if (a.devices.containsKey(serial)) {
			throw new BaseException("device added by you", PROBE_ADDED_BY_SELF);
		}
		probedSerial = serial;
		if (offline(serial)) {
			throw new BaseException("device offline", PROBE_OFFLINE);
		}
		return new EZProbeDeviceInfo(nameOf(serial), FIRST_VERSION, picture(serial, serial));
	}

	public synchronized boolean addDevice(String serial, String verifyCode) throws BaseException {
		Account a = account();
		if (!isSerial(serial)) {
			throw new BaseException("no such device", PROBE_NO_DEVICE);
		}
		if (a.devices.containsKey(serial)) {
			throw new BaseException("device added by you", ADD_ADDED_BY_SELF);
		}
		if (offline(serial)) {
			throw new BaseException("device offline", ADD_OFFLINE);
		}
		if (!serial.substring(3).toUpperCase().equals(verifyCode)) {
			throw new BaseException("wrong verify code", ADD_VERIFY_CODE_ERROR);
		}
		a.devices.put(serial, new Device(serial));
		save(a);
		return true;
	}

	public synchronized boolean deleteDevice(String serial) throws BaseException {
		Account a = account();
		a.devices.remove(device(a, serial).serial);
		for (int i = a.alarms.size() - 1; i >= 0; i--) {
			if (a.alarms.get(i).getDeviceSerial().equals(serial)) {
				a.alarms.remove(i);
			}
		}
		save(a);
		return true;
	}

	public synchronized EZDeviceInfo getDeviceInfoBySerial(String serial) throws BaseException {
		Device d = device(account(), serial);
		return new EZDeviceInfo(deviceId(serial), d.name, serial, picture(serial, serial));
	}

	public synchronized EZCameraInfo getCameraInfo(String serial) throws BaseException {
		return camera(device(account(), serial));
	}

	public synchronized List<EZCameraInfo> getCameraList(int pageIndex, int pageSize) throws BaseException {
		List<EZCameraInfo> all = new ArrayList<EZCameraInfo>();
		for (Device d : account().devices.values()) {
			all.add(camera(d));
		}
		return page(all, pageIndex, pageSize);
	}

	// A snapshot of the camera: a picture in the device's colour.
	public synchronized String capturePicture(String serial, int channelNo) throws BaseException {
		device(account(), serial);
		return picture(serial, serial + "_" + channelNo);
	}

	// The player of the camera (its one channel): the live view records through it.
	public EZPlayer createPlayer(String serial, int channelNo) {
		return new EZPlayer(serial);
	}

	public synchronized boolean setDefence(boolean open, String serial) throws BaseException {
		Account a = account();
		device(a, serial).defence = open ? 1 : 0;
		save(a);
		return true;
	}

	// One card, index 0. While formatting, each query finds it 25% further on.
	public synchronized List<EZStorageStatus> getStorageStatus(String serial) throws BaseException {
		Account a = account();
		Device d = device(a, serial);
		if (d.storageStatus == 3 && (d.formatRate += 25) >= 100) {
			d.storageStatus = 0;
		}
		save(a);
		return Collections.singletonList(new EZStorageStatus(0, d.storageStatus, d.formatRate));
	}

	public synchronized boolean formatStorage(String serial, int index) throws BaseException {
		Account a = account();
		Device d = device(a, serial);
		if (index != 0) {
			return false;
		}
		d.storageStatus = 3;
		d.formatRate = 0;
		save(a);
		return true;
	}

	public synchronized EZDeviceVersion getDeviceVersion(String serial) throws BaseException {
		Device d = device(account(), serial);
		return new EZDeviceVersion(d.version, NEWEST_VERSION, MODEL, "优化设备稳定性", "", "", 8388608, 2097152);
	}

	public synchronized boolean upgradeDevice(String serial) throws BaseException {
		Account a = account();
		device(a, serial).upgradeProgress = 0;
		save(a);
		return true;
	}

	// While upgrading, each query finds it 25% further on; at 100% the device runs the newest firmware.
	public synchronized EZDeviceUpgradeStatus getDeviceUpgradeStatus(String serial) throws BaseException {
		Account a = account();
		Device d = device(a, serial);
		if (d.upgradeProgress < 0) {
			return new EZDeviceUpgradeStatus(-1, 0);
		}
		if ((d.upgradeProgress += 25) < 100) {
			save(a);
			return new EZDeviceUpgradeStatus(0, d.upgradeProgress);
		}
		d.upgradeProgress = -1;
		d.version = NEWEST_VERSION;
		save(a);
		return new EZDeviceUpgradeStatus(2, 100);
	}

	// A device saw motion at the given time: it raises an alarm, with a snapshot, only while armed (and added to the
	// cloud account signed in to), and pushes it.
	public synchronized EZAlarmInfo raiseAlarm(String serial, Calendar time) {
		Account a;
		try {
			a = account();
		} catch (BaseException e) {
			return null;
		}
		Device d = a.devices.get(serial);
		if (d == null || d.defence == 0) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		EZAlarmInfo alarm = new EZAlarmInfo(UUID.randomUUID().toString().replace("-", ""), serial, d.name,
				picture(serial, serial + "_" + time.getTimeInMillis()), format.format(time.getTime()), time.getTimeInMillis());
		a.alarms.add(alarm);
		save(a);
		JPushInterface.deliver(d.name);
		return alarm;
	}

	// Alarms of one device (all devices when null) within the time span, newest first.
	public synchronized List<EZAlarmInfo> getAlarmListBySerial(String serial, int pageIndex, int pageSize,
			Calendar beginTime, Calendar endTime) throws BaseException {
		List<EZAlarmInfo> found = new ArrayList<EZAlarmInfo>();
		for (EZAlarmInfo a : account().alarms) {
			if ((serial == null || serial.equals(a.getDeviceSerial())) && a.startMillis() >= beginTime.getTimeInMillis()
					&& a.startMillis() <= endTime.getTimeInMillis()) {
				found.add(a);
			}
		}
		Collections.sort(found, (x, y) -> Long.compare(y.startMillis(), x.startMillis()));
		return page(found, pageIndex, pageSize);
	}

	public synchronized boolean deleteAlarm(List<String> alarmIds) throws BaseException {
		Account a = account();
		for (int i = a.alarms.size() - 1; i >= 0; i--) {
			if (alarmIds.contains(a.alarms.get(i).getAlarmId())) {
				a.alarms.remove(i);
			}
		}
		save(a);
		return true;
	}

	public synchronized boolean setAlarmStatus(List<String> alarmIds, EZConstants.EZAlarmStatus status) throws BaseException {
		Account account = account();
		for (EZAlarmInfo a : account.alarms) {
			if (alarmIds.contains(a.getAlarmId())) {
				a.setIsRead(status == EZConstants.EZAlarmStatus.EZAlarmStatusRead ? 1 : 0);
			}
		}
		save(account);
		return true;
	}

	// The stand-in's pictures are not encrypted, so their bytes come back as they are.
	public byte[] decryptData(byte[] data, String password) {
		return data;
	}

	// Wi-Fi pairing: the device being added (the one probed last) joins the network and is reported found.
	public boolean startConfigWifi(Context context, String ssid, String password, DeviceDiscoveryListener listener) {
		String serial;
		synchronized (this) {
			serial = probedSerial;
			if (serial != null) {
				paired.add(serial);
			}
		}
		if (serial == null) {
			listener.onError("no device to pair", -1);
			return false;
		}
		listener.onDeviceFound(new DeviceInfo(serial, "PLAT"));
		return true;
	}

	// Pairing ends with its report, so nothing is left running.
	public void stopConfigWiFi() {
	}

	private static void checkToken() throws BaseException {
		String token = accessToken;
		if (token == null || token.length() == 0) {
			throw new BaseException("no access token", TOKEN_ERROR);
		}
	}

	// The records of the cloud account that the access token signs in to; none yet when it has no file.
	private static Account account() throws BaseException {
		checkToken();
		File file = accountFile();
		try {
			return file.exists() ? GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Account.class) : new Account();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void save(Account a) {
		try {
			Files.write(accountFile().toPath(), GSON.toJson(a).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static File accountFile() {
		return new File(System.getProperty("java.io.tmpdir"), "ez_account_" + accessToken + ".json");
	}

	private static Device device(Account a, String serial) throws BaseException {
		Device d = a.devices.get(serial);
		if (d == null) {
			throw isSerial(serial) ? new BaseException("device not added", NOT_ADDED) : new BaseException("no such device", NO_DEVICE);
		}
		return d;
	}

	private boolean offline(String serial) {
		return Arrays.asList(System.getProperty("ez.offline", "").split(",")).contains(serial) && !paired.contains(serial);
	}

	private static boolean isSerial(String serial) {
		return serial != null && serial.matches("[A-Za-z0-9]{9}");
	}

	private static String nameOf(String serial) {
		return "C2(" + serial + ")";
	}

	private static String deviceId(String serial) {
		return UUID.nameUUIDFromBytes(serial.getBytes()).toString().replace("-", "");
	}

	private static EZCameraInfo camera(Device d) {
		return new EZCameraInfo(Utils.getCameraId(deviceId(d.serial)), d.name, 1, d.serial, d.defence, 1);
	}

	private static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
		int from = Math.min(pageIndex * pageSize, list.size());
		return new ArrayList<T>(list.subList(from, Math.min(from + pageSize, list.size())));
	}

	// A small PNG in the device's colour; null if it cannot be written.
	private static String picture(String serial, String name) {
		File file = new File(System.getProperty("java.io.tmpdir"), "ez_" + name + ".png");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF000000 | serial.hashCode());
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return null;
		}
		return Uri.fromFile(file).toString();
	}
}
