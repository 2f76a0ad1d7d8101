/*
 * Shows a dialog-style list of preset timer lengths and starts or clears the music timer when OK
 * is pressed. Tapping a row stores the matching minute count from timerArray in timer. OK then
 * checks whether music is playing. If it is, a non-zero choice stores the end time and starts
 * MusicTimerService, and a choice of 0 clears the end time and stops the service; if not,
 * MusicTimerEndDialogEn2 opens. Each of these paths, and Cancel, finishes the activity, while the
 * settings button opens MusicTimerSetting.
 */
package com.lanviro.MusicTimerWidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.service.MusicTimerService;
import com.lanviro.MusicTimerWidget.util.Utils;

import java.util.ArrayList;

/**
 * 실행 부분을 담당하는 Activity Class
 */
public class MusicTimerWidget extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static String TAG = "MusicWidgetProvider";

    /**
     * Minutes for each row of R.array.select_timer, by position; 0 turns the timer off. The string
     * array's order must match this one, and a row past index 7 would throw
     * ArrayIndexOutOfBoundsException in onItemClick.
     */
    private int[] timerArray = new int[] { 0, 5, 10, 20, 30, 60, 120, 180 };

    public static int TIMER_START_TIME = 30;
    /**
     * Minutes picked from the list. It stays 0 until a row is tapped, so OK with no choice takes
     * the clear-and-stop branch while music plays.
     */
    private int timer = 0;

    private Button settingButton;
    private Button okButton;
    private Button cancelButton;

    private LinearLayout settingLinearLayout;

    private LayoutInflater layoutInflater;

    private PendingIntent pendingIntent2;

    public static boolean isStop = false;

    public int sensorNum;

    final int INFORMATION = 2;
    private int firstStart;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timer_dialog);

        ArrayList<String> list = new ArrayList<String>();
        String[] selectTimer = getResources().getStringArray(R.array.select_timer);

        for (int i = 0; i < selectTimer.length; i++) {
            list.add(selectTimer[i]);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                list);

        ListView timerList = (ListView) findViewById(R.id.setting_list);
        timerList.setAdapter(adapter);
        timerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        timerList.setOnItemClickListener(this);

        settingButton = (Button) findViewById(R.id.setting);
        settingButton.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.okButton);
        okButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        SharedPreferences settings = getSharedPreferences("information", MODE_PRIVATE);
        firstStart = settings.getInt("information", INFORMATION);

        layoutInflater = getLayoutInflater();
        settingLinearLayout = (LinearLayout) findViewById(R.id.ad_layout);

        addBannerView();

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Informational dialog built for any id; OK only dismisses it and stores nothing.
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.music_info)
                .setMessage(R.string.information_text)
                .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(settingButton)) {
            Intent i = new Intent(MusicTimerWidget.this, MusicTimerSetting.class);
            startActivity(i);
        } else if (v.equals(okButton)) {

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            Log.d(MusicTimerWidget.TAG, "audioManager.isMusicActive() : " + audioManager.isMusicActive());

            // OK acts on the choice only while music is playing. Otherwise the end dialog opens
            // with "stop" set and nothing is stored.
            if (audioManager.isMusicActive()) {
                if (timer != 0) {
                    Toast.makeText(this, R.string.start_timer, Toast.LENGTH_SHORT).show();

                    // Two deadlines are recorded: the wall-clock end persisted by Utils and the
                    // elapsedRealtime value passed as "duringTime". Choosing 30 minutes adds
                    // 1,800,000 ms to each, and the 180-minute maximum adds 10,800,000 ms.
                    long currentTime = System.currentTimeMillis();
                    currentTime += 1000 * (timer * 60);

                    Utils.setEndTime(this, currentTime);

                    long startTime = SystemClock.elapsedRealtime();
                    startTime += timer * 60000;

                    // Service를 구동한다.
                    Intent intent = new Intent(MusicTimerWidget.this, MusicTimerService.class);
                    intent.putExtra("duringTime", startTime);
                    startService(intent);

                    finish();
                } else {
                    // 초기화
                    Utils.initEndTime(this);

                    // Sent after the end time is cleared so widgets redraw as idle; the service is
                    // stopped next.
                    Intent i = new Intent("com.lanviro.MusicTimerWidget.widget_update");
                    sendBroadcast(i);

                    Intent intent = new Intent(MusicTimerWidget.this, MusicTimerService.class);
                    stopService(intent);

                    finish();
                }
            } else {
                Intent i = new Intent(MusicTimerWidget.this, MusicTimerEndDialogEn2.class);
                i.putExtra("stop", true);
                startActivity(i);
                finish();
            }
        } else if (v.equals(cancelButton)) {
            // 창을 종료해야 한다.
            finish();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position indexes timerArray directly; for example, the fifth row (position 4) selects 30
        // minutes.
        timer = timerArray[position];
    }

    /* ad java code */

    void addBannerView() {
        // AdMixer banner with listeners that do nothing, given bottom-aligned RelativeLayout
        // params and appended to the ad_layout container.
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");
        adInfo.setDefaultAdTime(0);
        adInfo.setMaxRetryCountInSlot(-1);

        com.admixer.AdView adView = new com.admixer.AdView(MusicTimerWidget.this);
        adView.setAdInfo(adInfo, MusicTimerWidget.this);
        adView.setAlwaysShowAdView(true);
        adView.setAdViewListener(new AdViewListener() {
            public void onReceivedAd(String key, AdView adView) {
            }

            public void onFailedToReceiveAd(int errcode, String errmsg, AdView adView) {
            }

            public void onClickedAd(String key, AdView adView) {
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adView.setLayoutParams(params);
        settingLinearLayout.addView(adView);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // //////
    // InterstitialAd
    // ////////////////////////////////////////////////////////////////////////////////
    // //////
    void addInterstitialAdView() {
        // Builds and starts an AdMixer interstitial with a timeout of 0; all of its listener
        // callbacks are empty.
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");
        adInfo.setInterstitialTimeout(0);

        InterstitialAd interstitialAd = new InterstitialAd(MusicTimerWidget.this);

        interstitialAd.setAdInfo(adInfo, MusicTimerWidget.this);

        // set listener
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {

            @Override
            public void onRightClicked(String arg0, InterstitialAd arg1) {
            }

            @Override
            public void onLeftClicked(String arg0, InterstitialAd arg1) {
            }

            @Override
            public void onInterstitialAdShown(String arg0, InterstitialAd arg1) {
            }

            @Override
            public void onInterstitialAdReceived(String arg0, InterstitialAd arg1) {
            }

            @Override
            public void onInterstitialAdFailedToReceive(int arg0, String arg1, InterstitialAd arg2) {
            }

            @Override
            public void onInterstitialAdClosed(InterstitialAd arg0) {
            }
        });

        interstitialAd.startInterstitial();
    }
}
