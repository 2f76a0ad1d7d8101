/*
 * Each AppInfo is shown as a checked text row with its icon and title. Tapping a row saves that
 * app's package, activity and title to the "checkSetting" preferences, sets isSelectMusic, sends a
 * settings-change broadcast and finishes the host activity. getView puts the AppInfo on the row as
 * its tag so that onClick can read it back.
 */
package com.lanviro.MusicTimerWidget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.data.AppInfo;
import com.lanviro.MusicTimerWidget.util.FastBitmapDrawable;

import java.util.ArrayList;

public class MusicAppsAdapter extends ArrayAdapter<AppInfo> implements View.OnClickListener {

	private final LayoutInflater appsInflater;
	private Activity mActivity;
	private ListAdapter mListAdapter;

	public MusicAppsAdapter(Activity activity, ArrayList<AppInfo> apps)
	{
		// The resource id 0 is unused, because getView inflates its own layout.
		super(activity, 0, apps);
		appsInflater = LayoutInflater.from(activity);
		mActivity = activity;
	}

	// 리스트에서 보여질 view를 생성하는 메소드.
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView가 없으면 새로 만듭니다.
		if (convertView == null)
		{
			convertView = appsInflater.inflate(R.layout.app_textview, parent, false);
		}

		AppInfo info = getItem(position);

		// The cast needs the root of app_textview to be a CheckedTextView, and a recycled
		// convertView has the same type.
		CheckedTextView checkedTextView = (CheckedTextView) convertView;

		// 아이콘 이미지 설정
		// density 프로퍼티를 0으로 설정함.
		if (info.iconBitmap != null)
		{
			// With no density the icon is drawn at its pixel size, without density scaling.
			info.iconBitmap.setDensity(Bitmap.DENSITY_NONE);
			checkedTextView.setCompoundDrawablesWithIntrinsicBounds(new FastBitmapDrawable(info.iconBitmap), null, null, null);
		}
		else
		{
			// This clears any icon left on a recycled row by an earlier item.
			checkedTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		// 텍스트 설정
		checkedTextView.setText(info.title);
		checkedTextView.setOnClickListener(this);
		// The tag is set again on every bind, so a recycled row reports its current item to
		// onClick.
		checkedTextView.setTag(info);
		return convertView;
	}

	@Override
	public void onClick(View v) {

		SharedPreferences prefs = mActivity.getSharedPreferences("checkSetting", Activity.MODE_PRIVATE); // 설정 파일명
		SharedPreferences.Editor ed = prefs.edit();
		CheckedTextView chk = (CheckedTextView) v;
		AppInfo data = (AppInfo) chk.getTag();

		ed.putString("packageName", data.packageName);
		ed.putString("activityName", data.activityName);
		ed.putString("appName", data.title.toString());
		ed.putBoolean("isSelectMusic", true);

		// commit writes the values synchronously, so they are stored before the broadcast below
		// goes out.
		ed.commit();

		// 변화된 설정값 적용을 위해 변경 intent를 날려줌
		Intent sendIntent = new Intent("com.lanviro.MusicTimerWidget.changeSetting");
		mActivity.sendBroadcast(sendIntent);

		mActivity.finish();

	}

}
