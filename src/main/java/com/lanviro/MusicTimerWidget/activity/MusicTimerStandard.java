/*
 * Lets the user pick a music timer length on a TimePicker in 24-hour mode, where hour and minute
 * form a duration rather than a clock time, and then starts or clears the timer. onTimeChanged and
 * onActivityResult write mSettingHour and mSettingMinute and call updateScreen, which shows the
 * duration, the projected stop time and the button states. Start stores the wall-clock end through
 * Utils.setEndTime and gives MusicTimerService an elapsedRealtime deadline; the init button clears
 * both. While Utils reports the timer as running, a Handler runnable refreshes the stop-time text
 * once a second, from onResume until onPause.
 */
package com.lanviro.MusicTimerWidget.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.admixer.AdInfo;
import com.admixer.AdView;
import com.admixer.AdViewListener;
import com.admixer.InterstitialAd;
import com.admixer.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.lanviro.MusicTimerWidget.R;
import com.lanviro.MusicTimerWidget.service.MusicTimerService;
import com.lanviro.MusicTimerWidget.util.Utils;

import java.util.Calendar;

public class MusicTimerStandard extends Activity implements TimePicker.OnTimeChangedListener {
    private static final String LOG_TAG = "ICAN";

    public static final boolean isGoogle = true;

    /**
     * Created on the UI thread in onCreate. It drives the mUpdateRemainingTime countdown, which
     * onResume posts and onPause removes.
     */
    private Handler mHandler;

    private LayoutInflater layoutInflater;

    /**
     * Request code checked in onActivityResult; results that carry any other code are ignored.
     */
    private final int REQ_SETTINGTIME = 101;

    private LinearLayout mannerModeLayout;
    private LinearLayout buttonLayout;

    private TimePicker timePicker;
    private Button mSetting;
    private Button mStart;
    private Button mPause;
    private Button mRestart;
    private Button mInit;

    // 설정된 시간
    private int mSettingHour;
    private int mSettingMinute;

    private TextView mMainDuring;
    private TextView mMainStopTime;

    /**
     * Minute part of the remaining time seen on the last tick. It is static, so it outlives the
     * activity instance. It starts at -1, so the first tick always differs and rebuilds the text.
     */
    private static int mRemainingMinutes = -1;

    private InterstitialAd interstitialAd;

    /**
     * Value read from the "information" preferences. While it is at or below INFORMATION (0), the
     * review dialog opens on every launch.
     */
    private int firstStart;
    final int INFORMATION = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 핸들러를 생성한다.
        mHandler = new Handler();

        setContentView(R.layout.standard_mode_activity);

        layoutInflater = getLayoutInflater();

        mannerModeLayout = (LinearLayout) findViewById(R.id.manner_mode_layout);
        timePicker = (TimePicker) findViewById(R.id.time);
        buttonLayout = (LinearLayout) findViewById(R.id.ad_layout);

        mSetting = (Button) findViewById(R.id.main_manner_setting);
        mStart = (Button) findViewById(R.id.main_manner_start);
        mPause = (Button) findViewById(R.id.main_manner_pause);
        mRestart = (Button) findViewById(R.id.main_manner_restart);
        mInit = (Button) findViewById(R.id.main_manner_init);
        mMainDuring = (TextView) findViewById(R.id.main_manner_during);
        mMainStopTime = (TextView) findViewById(R.id.main_manner_stoptime);

        // 시간 설정을 하기위해 24시간을 true로 한다.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);

        setClickEvent();

        // The picker starts at 0:00, so the updateScreen call in onResume keeps Start disabled
        // until a non-zero duration is picked.
        mSettingHour = 0;
        timePicker.setCurrentHour(mSettingHour);
        mSettingMinute = 0;
        timePicker.setCurrentMinute(mSettingMinute);

        // 배너광고삽입
        addBannerView();

        // Until "isSelectMusic" is saved as true in "checkSetting", ProgressActivity opens on
        // launch. Otherwise about one launch in three, when the wall-clock millis modulo 3 equals
        // 1, shows an interstitial ad.
        SharedPreferences settings = getSharedPreferences("checkSetting", MODE_PRIVATE);
        boolean isSelectMusic = settings.getBoolean("isSelectMusic", false);

        if (isSelectMusic == false) {
            // 안내창 열기
            Intent intent = new Intent(this, ProgressActivity.class);
            startActivity(intent);
        } else if (System.currentTimeMillis() % 3 == 1) {
            // 전면광고삽입
            addInterstitialAdView();
        }

        // 리뷰 안내창 팝업

        SharedPreferences settings2 = getSharedPreferences("information", MODE_PRIVATE);
        firstStart = settings2.getInt("information", INFORMATION);

        if (firstStart <= INFORMATION) {
            showDialog(1);
        }

        mSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MusicTimerStandard.this, MusicTimerSetting.class));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setClickEvent() {
        mStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                // The timer starts only while some app is playing music. Otherwise
                // MusicTimerEndDialogEn2 opens with "stop" set, and this screen closes without
                // storing anything.
                if (audioManager.isMusicActive()) {
                    Toast.makeText(MusicTimerStandard.this, R.string.start_timer, Toast.LENGTH_SHORT).show();

                    // Two clocks are recorded: the wall-clock end time, persisted for display, and
                    // an elapsedRealtime deadline sent to the service. For 1:30 the duration is 90
                    // min, so both add 5,400,000 ms. The largest picker value, 23:59, adds
                    // 86,340,000 ms, well inside int range.
                    long currentTime = System.currentTimeMillis();
                    currentTime += 1000 * (getDuringMinute() * 60);

                    Utils.setEndTime(MusicTimerStandard.this, currentTime);

                    long startTime = SystemClock.elapsedRealtime();
                    startTime += getDuringMinute() * 60000;

                    // Service를 구동한다.
                    Intent intent = new Intent(MusicTimerStandard.this, MusicTimerService.class);
                    intent.putExtra("duringTime", startTime);
                    startService(intent);

                    finish();
                } else {
                    Intent i = new Intent(MusicTimerStandard.this, MusicTimerEndDialogEn2.class);
                    i.putExtra("stop", true);
                    startActivity(i);
                    finish();
                }
            }
        });

        mInit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 현재시간 값 초기화
                Utils.initEndTime(MusicTimerStandard.this);

                // Sent after the end time is cleared, so a widget that redraws on this action sees
                // the reset value.
                Intent i = new Intent("com.lanviro.MusicTimerWidget.widget_update");
                sendBroadcast(i);

                Intent intent = new Intent(MusicTimerStandard.this, MusicTimerService.class);
                stopService(intent);

                // TimePicker 초기화
                mSettingHour = 0;
                timePicker.setCurrentHour(mSettingHour);
                mSettingMinute = 0;
                timePicker.setCurrentMinute(mSettingMinute);

                // The fields are reset first, so updateScreen shows a zero duration, hides the
                // stop time and disables Start.
                updateScreen();
            }
        });
    }

    /**
     * Selected duration in minutes; 1:30 gives 1 * 60 + 30 = 90.
     */
    private int getDuringMinute() {
        return mSettingHour * 60 + mSettingMinute;
    }

    // 화면 출력 시간
    private void setTimeText() {

        long currentTime = System.currentTimeMillis();
        // lastEndTime holds the picked duration in seconds. Its default of 100 only matters while
        // the timer runs: it keeps the stop-time label visible and the duration text is skipped.
        int lastEndTime = 100;

        // When the timer is running, the stored end time is shown. When idle, the stop time is now
        // plus the picked duration; for example, 0:45 gives 2700 s and a stop time 45 minutes
        // ahead.
        if (Utils.isTimerPlayed(MusicTimerStandard.this)) {
            currentTime = Utils.getEndTime(MusicTimerStandard.this);
        } else {
            lastEndTime = (getDuringMinute() * 60);
            currentTime += (1000 * lastEndTime);
        }

        // millesecond to Hour, Minute
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(currentTime);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        if (!Utils.isTimerPlayed(MusicTimerStandard.this)) {
            // lastEndTime / 60 is the duration in minutes, and 0 or 1 takes the singular string.
            // For example, 0:01 shows "1" with the singular label and 2:00 shows "120" with the
            // plural one.
            if (lastEndTime / 60 <= 1) {
                mMainDuring.setText((lastEndTime / 60) + " "
                        + getResources().getText(R.string.during_time_manner_singular));
            } else {
                mMainDuring.setText((lastEndTime / 60) + " "
                        + getResources().getText(R.string.during_time_manner));
            }
        }
        mMainStopTime.setText(getResources().getText(R.string.stop_time) + " " + Utils.transferTime(hour) + " : "
                + Utils.transferTime(minute));

        // Only an idle zero duration reaches 0 here, which hides the stop time. A running timer
        // keeps 100, so the label stays visible.
        if (lastEndTime <= 0) {
            mMainStopTime.setVisibility(View.INVISIBLE);
        } else {
            mMainStopTime.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateScreen();

        // Time Countdown을 시작한다.
        if (Utils.isTimerPlayed(MusicTimerStandard.this)) {
            // The first tick runs after 10 ms so the display catches up at once; the runnable then
            // reposts itself every second.
            mHandler.postDelayed(mUpdateRemainingTime, 10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(LOG_TAG, "ICAN onPause");

        // Stops the countdown while the screen is hidden; onResume starts it again.
        mHandler.removeCallbacks(mUpdateRemainingTime);
    }

    private void updateRemainingTime() {

        // Seconds left until the stored end time.
        int totalTime = (int) ((Utils.getEndTime(MusicTimerStandard.this)
                - System.currentTimeMillis()) / 1000);

        int second = totalTime % 60;
        // minute is the minute-of-hour part of the time left: 3725 s gives 62 min, so 2. The text
        // is rebuilt only when this changes, so the once-a-second tick redraws about once a
        // minute.
        int minute = (totalTime / 60) % 60;

        if (mRemainingMinutes != minute) {
            setTimeText();
        }
        mRemainingMinutes = minute;
    }

    // 화면 업데이트 하기
    private void updateScreen() {
        setTimeText();
        setStartButton();
        setInitButtonText();
    }

    /**
     * Only Start is ever shown; Restart and Pause are hidden on every call. A 0:00 duration
     * disables Start. A non-zero duration enables it only while no timer runs; while one runs, its
     * enabled state is left as it was.
     */
    private void setStartButton() {
        mRestart.setVisibility(View.INVISIBLE);
        mStart.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.INVISIBLE);

        if (mSettingHour <= 0 && mSettingMinute <= 0) {
            mStart.setEnabled(false);
        } else if (!Utils.isTimerPlayed(MusicTimerStandard.this)) {
            mStart.setEnabled(true);
        }
    }

    private void setInitButtonText() {
        // Init reads as End while a timer runs, but its click handler clears in the same way
        // either way.
        if (Utils.isTimerPlayed(MusicTimerStandard.this)) {
            mInit.setText(R.string.end);
        } else {
            mInit.setText(R.string.init);
        }
    }

    @Override
    public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
        // Every picker change replaces the duration and redraws the screen.
        mSettingHour = hourOfDay;
        mSettingMinute = minute;
        updateScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQ_SETTINGTIME with RESULT_OK is handled. The "hour" and "minute" extras replace
        // the duration without moving the picker, and a missing key reads as 0.
        if (requestCode != REQ_SETTINGTIME) {
            return;
        }

        if (resultCode == RESULT_OK) {
            Bundle extra = data.getExtras();
            mSettingHour = extra.getInt("hour");
            mSettingMinute = extra.getInt("minute");
            updateScreen();
        }
    }

    /**
     * Countdown tick: refreshes the text, then reposts itself after 1000 ms while Utils still
     * reports the timer running. Once the timer stops, the loop ends.
     */
    private Runnable mUpdateRemainingTime = new Runnable() {

        @Override
        public void run() {
            updateRemainingTime();
            if (Utils.isTimerPlayed(MusicTimerStandard.this)) {
                mHandler.postDelayed(mUpdateRemainingTime, 1000);
            } else {
                mHandler.removeCallbacks(mUpdateRemainingTime);
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the same review prompt for any id. The rate button opens the app's store listing
        // and the never button stops the prompt; both store INFORMATION + 1 under "information",
        // so later launches skip it. The later button writes nothing, so the prompt returns on the
        // next launch.
        return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.music_info)
                .setMessage(R.string.information_text)
                .setPositiveButton(R.string.dialog_star, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 별점주무서 OK~
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.lanviro.MusicTimerWidget")));

                        SharedPreferences settings = getSharedPreferences("information", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("information", INFORMATION + 1);
                        editor.commit();
                    }
                }).setNeutralButton(R.string.dialog_next, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 다음에
                    }
                }).setNegativeButton(R.string.dialog_end, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 안보기
                        SharedPreferences settings = getSharedPreferences("information", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("information", INFORMATION + 1);
                        editor.commit();

                    }
                }).create();
    }

    // AD Java Code
    void addBannerView() {
        // Creates an AdMixer banner with RelativeLayout params aligned to the parent bottom and
        // appends it to the ad_layout container. The listener only logs failures and clicks.
        Log.d(LOG_TAG, "ICAN addBannerView");
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");
        adInfo.setDefaultAdTime(0);
        adInfo.setMaxRetryCountInSlot(-1);

        AdView adView = new AdView(MusicTimerStandard.this);
        adView.setAdInfo(adInfo, MusicTimerStandard.this);
        adView.setAlwaysShowAdView(true);

        // 광고 성공/실패 이벤트에 대한 listener 지정.
        adView.setAdViewListener(new AdViewListener() {
            @Override
            public void onReceivedAd(String arg0, AdView arg1) {
            }

            @Override
            public void onFailedToReceiveAd(int arg0, String arg1, AdView arg2) {
                Log.d(LOG_TAG, "ICAN onFailedToReceiveAd");
            }

            @Override
            public void onClickedAd(String arg0, AdView arg1) {
                Log.d(LOG_TAG, "ICAN onClickedAd");
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adView.setLayoutParams(params);

        buttonLayout.addView(adView);
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // //////
    // InterstitialAd
    // ////////////////////////////////////////////////////////////////////////////////
    // //////
    void addInterstitialAdView() {
        // Builds and starts an AdMixer interstitial with a timeout of 0. All listener callbacks
        // are empty, so showing and failing are left to the library.
        AdInfo adInfo = new AdInfo("YOUR_ADMIXER_APP_KEY");
        adInfo.setInterstitialTimeout(0);

        InterstitialAd interstitialAd = new InterstitialAd(MusicTimerStandard.this);

        interstitialAd.setAdInfo(adInfo, MusicTimerStandard.this);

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

    // Google Ad
    private void addGoogleADView(LinearLayout linearLayout) {
        // Builds an AdMob banner of size BANNER, adds it to the given container, then starts
        // loading it with a default AdRequest.
        com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

        linearLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);
    }
}
