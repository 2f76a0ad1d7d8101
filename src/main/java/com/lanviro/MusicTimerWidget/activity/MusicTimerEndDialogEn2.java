package com.lanviro.MusicTimerWidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanviro.MusicTimerWidget.R;

/**
 * 타이머 종료 팝업. With the "stop" extra true it tells that no music is playing instead. The
 * activity has no layout of its own; the dialog is its whole screen.
 */
public class MusicTimerEndDialogEn2 extends Activity {

	private static final int END_DIALOG = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A managed dialog is built once per id and then reused, so the stop extra is read from
		// the intent that first created it.
		showDialog(END_DIALOG);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// 음악이 재생 중이 아니어서 타이머를 시작하지 않은 경우
		int message = R.string.timer_end_message;
		if (getIntent().getBooleanExtra("stop", false)) {
			message = R.string.no_music_message;
		}

		// The title and icon are the app's own, so the popup reads as coming from the widget.
		return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.app_name)
				.setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Closing the dialog also ends the activity, since the dialog is the whole
						// screen.
						finish();
					}
				}).create();
	}
}
