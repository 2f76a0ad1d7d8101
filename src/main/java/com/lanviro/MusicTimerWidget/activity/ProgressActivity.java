package com.lanviro.MusicTimerWidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.data.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 음악 어플리케이션 정보를 받아와 AppInfo 객체를 ArrayList로 담은 뒤 선택 화면을 띄워주는 클래스.
 */

public class ProgressActivity extends Activity {

	/**
	 * Static, so the entries outlive this activity and another activity can read them;
	 * setMusicAppList clears it and fills it again.
	 */
	public static ArrayList<AppInfo> musicAppslist = new ArrayList<AppInfo>();

	private List<ResolveInfo> mPlayerList = null;
	private Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	private List<ResolveInfo> allApps = null;

	// 아이콘 크기.
	static final int ICON_SIZE = 80;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_app_select);
		setTitle(R.string.select_music_app);

		// Package queries and icon drawing run off the main thread; the thread opens the selection
		// screen when loading is done.
		new DataThread().start();
	}

	class DataThread extends Thread {

		public void run() {

			// 음악 어플리케이션 데이터 불러오기
			setMusicAppList();

			// 클릭시 설정값 부여해줄 어플 리스트
			Intent intent = new Intent(ProgressActivity.this, MusicAppSelectActivity.class);
			// Started without a result request, so the selection screen's outcome comes back only
			// through onRestart.
			startActivity(intent);

		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		Log.d("ICAN", "ICAN onDestroy");
	}

	@Override
	protected void onStart() {

		super.onStart();
		Log.d("ICAN", "ICAN onStart");

	}

	@Override
	protected void onRestart() {

		super.onRestart();
		// Returning here from the selection screen closes this loading screen instead of showing
		// it again.
		this.finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
		Log.d("ICAN", "ICAN onResume");
	}

	/** 음악 어플리케이션 리스트 가져오기 */
	public void setMusicAppList() {

		AppInfo app;
		musicAppslist.clear();

		PackageManager pm = getPackageManager();
		mPlayerList = getMusicAppsInfoList(pm);

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		allApps = pm.queryIntentActivities(mainIntent, 0);

		// ICAN 기본값은 따로 추가 해줌
		{

			app = new AppInfo();

			// 아이콘 얻기
			app.iconBitmap = createIconBitmap(getResources().getDrawable(R.drawable.icon));
			app.title = getText(R.string.default_music);
			// The default entry stores an intent action in both fields; its packageName still
			// takes part in the duplicate check below.
			app.packageName = "android.intent.action.MUSIC_PLAYER";
			app.activityName = "android.intent.action.MUSIC_PLAYER";

			musicAppslist.add(app);
		}

		// 런처 어플리케이션 중 지정된 음악 어플리케이션만 리스트에 추가시켜줌
		{
			for (int i = 0; i < allApps.size(); i++)
			{
				ResolveInfo ai = allApps.get(i);

				app = new AppInfo();

				app.iconBitmap = createIconBitmap(ai.activityInfo.loadIcon(pm));
				app.title = ai.activityInfo.loadLabel(pm);
				app.packageName = ai.activityInfo.packageName;
				app.activityName = ai.activityInfo.name;

				// Only these three launcher packages are kept; every other launcher app is built
				// and then dropped.
				if (app.packageName.equals("com.iloen.melon") ||
					app.packageName.equals("com.soribada.android") ||
					app.packageName.equals("jp.tom016.flipf"))
					musicAppslist.add(app);

			}
		}

		// 기본적으로 깔린 미디어(or샘송 뮤직) 어플을 리스트에 추가해줌
		{
			// The bound size() - 1 leaves out the last entry, which is always the
			// com.android.music item appended by getMusicAppsInfoList.
			for (int i = 0; i < mPlayerList.size() - 1; i++)
			{
				boolean isSameApp = false;

				ResolveInfo ai = mPlayerList.get(i);

				app = new AppInfo();

				app.iconBitmap = createIconBitmap(ai.activityInfo.loadIcon(pm));
				app.title = ai.activityInfo.loadLabel(pm);
				app.packageName = ai.activityInfo.packageName;
				app.activityName = ai.activityInfo.name;

				// A package already listed is skipped, so an app with several media-button
				// receivers appears once and earlier entries win.
				for (int j = 0; j < musicAppslist.size(); j++)
				{
					AppInfo tmpApp = musicAppslist.get(j);

					if (app.packageName.equals(tmpApp.packageName))
					{
						isSameApp = true;
						break;
					}
				}

				if (!isSameApp)
				{
					musicAppslist.add(app);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("ICAN", "ICAN onActivityResult~~~` ");

		this.finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap createIconBitmap(Drawable icon) {

		// ICON_SIZE를 적용시킨 비트맵 생성
		// 또한 ICON_SIZE를 따로 정의해줘 일관되게 관리함.
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		icon.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
		icon.draw(canvas);

		return bitmap;
	}

	/** 기존 음악 어플리케이션 리스트를 가져옴 */
	public List<ResolveInfo> getMusicAppsInfoList(PackageManager pm) {

		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		// Any app with a receiver for the media button broadcast counts as a player.
		List<ResolveInfo> playerList = pm.queryBroadcastReceivers(intent,
				PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER);

		// 필터링된 음악 앱
		List<String> filterMusic = new ArrayList<String>();
		filterMusic.add("com.sec.android.app.videoplayer");
		filterMusic.add("com.sec.android.app.ve");
		filterMusic.add("com.sec.android.app.soundplayer");
		filterMusic.add("com.sec.android.app.voicerecorder");

		// 필터링된 리스트
		List<ResolveInfo> filterList = new ArrayList<ResolveInfo>();

		// 필터링 시작
		for (ResolveInfo info : playerList)
		{
			// Receivers from the listed packages are dropped.
			if (filterMusic.contains(info.activityInfo.packageName))
			{
				continue;
			}
			else
			{
				filterList.add(info);
			}
		}

		// 기본적으로 음악 어플 없는 폰이나 샘송 폰들을 위해 기본안드로이드 기본 음악 어플 추가시켜줌
		// 혹시 따로 어플을 부착하였는지는 나중에 확인해볼 필요함.
		ResolveInfo defaultMp = new ResolveInfo();
		// Built by hand with only package and class name set, and added whether or not that
		// package is installed.
		defaultMp.activityInfo = new ActivityInfo();
		defaultMp.activityInfo.packageName = "com.android.music";
		defaultMp.activityInfo.name = "com.android.music.MediaButtonIntentReceiver";
		filterList.add(defaultMp);
		// 필터링된 최종 음악재생 리스트들
		return filterList;
	}

}
