package com.co.garridor.sdk.i;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.co.garridor.sdk.a.AdHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * 단말 상태, 날짜 관련 유틸
 *
 */
public final class DeviceInfo {
	private static final Random random = new Random();

	/********************************
	 * 0 ~ max 사이 임의의 index
	 * @param max 최대값(포함)
	 * @return index
	 ********************************/
	public static int randomIndex(int max) {
		// max is inclusive, so randomIndex(2) gives 0, 1 or 2. max must be 0 or more, because
		// nextInt rejects a bound below 1.
		return random.nextInt(max + 1);
	}

	/********************************
	 * SD 카드 사용 가능 여부
	 * @return 마운트 되어 있으면 true
	 ********************************/
	public static boolean isSdCardAvailable() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/********************************
	 * 오늘 성공한 수신이 있는지
	 * @param context
	 * @return 최종 성공 수신이 오늘이면 true
	 ********************************/
	public static boolean hasSuccessfulReceiveToday(Context context) {
		// With no record the date is the epoch, many days back, so this is false. A receive time
		// later than now gives a negative gap and is also false.
		return getDayGap(getLastSuccessfulReceiveDate(context), new Date(System.currentTimeMillis())) == 0;
	}

	/********************************
	 * 최종 성공 수신 시간
	 * @param context
	 * @return 수신 시간, 기록이 없으면 1970-01-01(epoch)
	 ********************************/
	public static Date getLastSuccessfulReceiveDate(Context context) {
		// AdInfoFetchTask stores the time in milliseconds once it has saved the exit-ad info.
		String time = AdHelper.getPreference(context, "key_last_receive_time");

		if (TextUtils.isEmpty(time))
			return new Date(0);

		// A stored value that is not a number throws NumberFormatException here.
		return new Date(Long.parseLong(time));
	}

	/********************************
	 * 두 날짜 사이의 일수(달력 기준)
	 * @param from
	 * @param to
	 * @return from에서 to까지의 일수
	 ********************************/
	public static int getDayGap(Date from, Date to) {
		// Both are moved to their day's midnight, so 23:59 to 00:01 the next day is one day.
		// Rounding absorbs the 23 or 25 hour days of a daylight saving change.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000.0);
	}

	/********************************
	 * 해당 날짜의 0시
	 * @param date
	 * @return 0시의 ms
	 ********************************/
	private static long startOfDay(Date date) {
		// This uses the default time zone, so a day starts at local midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	/********************************
	 * 시간 표시용 문자열
	 * @param time ms
	 * @return yyyy-MM-dd HH:mm:ss
	 ********************************/
	public static String formatTime(long time) {
		// This uses the default time zone. A new formatter is made on each call, so callers share
		// no formatter state.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
