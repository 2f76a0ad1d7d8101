package com.lanviro.MusicTimerWidget.activity;

import android.app.ListActivity;
import android.os.Bundle;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.adapter.MusicAppsAdapter;

/**
 * 음악 어플리케이션 선택 화면. It lists the entries ProgressActivity collected; a tap is handled
 * by MusicAppsAdapter, which stores the choice and finishes this screen.
 */
public class MusicAppSelectActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.select_music_app);

		// The list is read from ProgressActivity's static field when this screen is created, so it
		// must already be filled.
		setListAdapter(new MusicAppsAdapter(this, ProgressActivity.musicAppslist));
	}
}
