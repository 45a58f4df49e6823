// Stand-in for the camera cloud SDK (com.videogo): the player of one camera, with its local recording only.
// A recording is a small valid MP4 file (ftyp, moov with mvhd: no tracks) whose duration is the time it ran.
package com.videogo.openapi;

import com.videogo.exception.BaseException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EZPlayer {
	private final String serial;
	private String recordFile;
	private long recordStart;

	EZPlayer(String serial) {
		this.serial = serial;
	}

	// Starts recording what the camera shows into the file; false if the camera is not in the cloud account signed in
	// to, or the file cannot be written.
	public boolean startLocalRecordWithFile(String recordFile) {
		try {
			EZOpenSDK.getInstance().getCameraInfo(serial);
		} catch (BaseException e) {
			return false;
		}
		this.recordStart = System.currentTimeMillis();
		if (!write(recordFile, 0)) {
			return false;
		}
		this.recordFile = recordFile;
		return true;
	}

	// Ends the recording, leaving the file with the time it ran; false if none runs or it cannot be written.
	public boolean stopLocalRecord() {
		String file = recordFile;
		recordFile = null;
		return file != null && write(file, System.currentTimeMillis() - recordStart);
	}

	private static boolean write(String path, long millis) {
		ByteBuffer b = ByteBuffer.allocate(24 + 116);
		b.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(512).put("isom".getBytes()).put("mp41".getBytes());
		b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0);
		b.putInt(1000).putInt((int) millis).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
		for (int m : new int[] { 0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000 }) {
			b.putInt(m);
		}
		b.put(new byte[24]).putInt(1);
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(b.array());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
