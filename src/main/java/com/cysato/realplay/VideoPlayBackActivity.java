/*
 * Plays the video named by the intent extra "path" in a MyVideoView with standard media controls;
 * nothing plays when the extra is null or empty.
 */
package com.cysato.realplay;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.cysato.R;
import com.cysato.widget.MyVideoView;
import com.ugiant.AbActivity;

public class VideoPlayBackActivity extends AbActivity {
	private MyVideoView videoView;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play_back_item);
		initViews();
		initData();
		setListeners();
	}

	@Override
	public void initViews() {
		path = getIntent().getStringExtra("path");
		videoView = (MyVideoView) findViewById(R.id.videoView);
	}

	@Override
	public void initData() {
		if (path != null && !"".equals(path)) {
			playVideo(path);
		}
	}

	@Override
	public void setListeners() {
	}

	private void playVideo(String strPath) {
		if (strPath != "") {
			// Playback is requested before preparation finishes, and the title is set to the path
			// only if the view already reports playing at this point.
			videoView.setVideoURI(Uri.parse(strPath));
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();
			videoView.start();
			videoView
			.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					int duration = videoView.getDuration();
				}
			});
			if (videoView.isPlaying()) {
				this.setTitle(strPath);
			}
		}
	}
}
