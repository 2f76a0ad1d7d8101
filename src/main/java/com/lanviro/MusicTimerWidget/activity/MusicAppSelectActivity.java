package com.lanviro.MusicTimerWidget.activity;

import android.app.ListActivity;
import android.os.Bundle;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.adapter.MusicAppsAdapter;
import com.lanviro.MusicTimerWidget.data.AppInfo;

import java.util.ArrayList;

/**
 * 음악 어플리케이션 선택 화면. It lists the entries ProgressActivity collected; a tap is handled
 * by MusicAppsAdapter, which stores the choice and finishes this screen. It takes the entries for
 * its own list and, when it closes, clears ProgressActivity's, so the next visit lists each once.
 */
public class MusicAppSelectActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.select_music_app);

		setListAdapter(new MusicAppsAdapter(this, new ArrayList<AppInfo>(ProgressActivity.musicAppslist)));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isFinishing()) {
			ProgressActivity.musicAppslist.clear();
		}
	}
}
