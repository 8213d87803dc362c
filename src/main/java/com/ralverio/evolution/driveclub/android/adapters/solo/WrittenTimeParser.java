/*
 * Turns a count of seconds into a localized two-unit phrase such as weeks and days, and a
 * millisecond count into a minutes:ss.mmm string. The constructor reads every unit word and a
 * template string from the given Context's resources once. parseTime sets the expiry icon from the
 * challenge status, picks the two largest units that fit the value, chooses singular or plural
 * words, and fills the template through getFinalTimeString. A time phrase is produced only for
 * NONE, RECEIVED and ONGOING.
 */
package com.ralverio.evolution.driveclub.android.adapters.solo;

import android.content.Context;
import android.widget.ImageView;

import com.ralverio.evolution.driveclub.android.R;

import net.alvilia.driveclub.mobile_core.ChallengeUserStatus;

public class WrittenTimeParser {

	/**
	 * Unit lengths in seconds: an hour is 3600, a day 86400 and a week 604800.
	 */
	private static int MINUTE = 60;
	private static int HOUR = MINUTE * 60;
	private static int DAY = HOUR * 24;
	private static int WEEK = DAY * 7;

	private String mSecond;
	private String mSeconds;
	private String mMinute;
	private String mMinutes;
	private String mHour;
	private String mHours;
	private String mDay;
	private String mDays;
	private String mWeek;
	private String mWeeks;
	/**
	 * Template whose {0}, %1$@, {2} and {3} markers getFinalTimeString replaces with the two
	 * counts and their unit words.
	 */
	private String timeExpression;
	
	private static String COMMA = ", ";
	private static String SPACE = " ";
	
	private Context mContext;
	
	/**
	 * Millisecond sizes used by parseTimeMS; a minute is 60000.
	 */
	private static int MINUTES_MS = MINUTE * 1000;
	private static int SECONDS_MS = 1000;

	/**
	 * Every string is fetched here once, so the phrases reflect the resources as resolved by this
	 * context at construction.
	 */
	public WrittenTimeParser(Context context) {
		mContext = context;
		
		mHour = mContext.getString(R.string.ID_HOUR);
		mHours = mContext.getString(R.string.ID_HOURS);
		mSecond = mContext.getString(R.string.ID_SECOND);
		mSeconds = mContext.getString(R.string.ID_SECONDS);
		mMinute = mContext.getString(R.string.ID_MINUTE);
		mMinutes = mContext.getString(R.string.ID_MINUTES);
		mWeek = mContext.getString(R.string.ID_WEEK);
		mWeeks = mContext.getString(R.string.ID_WEEKS);
		mDay = mContext.getString(R.string.ID_DAY);
		mDays = mContext.getString(R.string.ID_DAYS);
		timeExpression = mContext.getString(R.string.ID_TIME_EXPRESSION);
	}

	/**
	 * Returns the localized expired text for EXPIRED, a two-unit phrase for NONE, RECEIVED and
	 * ONGOING, and null for any other status; a null status throws at the switch, and expiryIcon
	 * must not be null.
	 */
	public String parseTime(int timeinSecs, ImageView expiryIcon, ChallengeUserStatus status) {
		int calcA = 0;
		int calcB = 0;

		String returnString = null;

		switch (status) {
		case EXPIRED:
			expiryIcon.setImageResource(R.drawable.expired_challenge_icon);
			returnString = mContext.getString(R.string.ID_EXPIRED);
			break;

		case NONE:
			expiryIcon.setImageResource(R.drawable.expiry_icon);
			break;

		case ONGOING:
			expiryIcon.setImageResource(R.drawable.ongoing_challenge_icon);
			break;

		case RECEIVED:
			expiryIcon.setImageResource(R.drawable.received_challenge_icon);
			break;

		// Any other status clears the icon and leaves the result null.
		default:
			expiryIcon.setImageDrawable(null);
			break;

		}

		if ((status == ChallengeUserStatus.NONE)
				|| (status == ChallengeUserStatus.RECEIVED)
				|| (status == ChallengeUserStatus.ONGOING)) {

			//WEEKS DAYS
			if (timeinSecs >= WEEK) {
				// Example: 700000 seconds gives 1 week and (700000 % 604800) / 86400 = 95200 /
				// 86400 = 1 day; the leftover hours are dropped, not rounded.
				calcA = timeinSecs / WEEK;
				calcB = (timeinSecs % WEEK) / DAY;
				// For non-negative counts the singular word is used only at exactly 1; 0 and
				// anything above 1 take the plural.
				String textA = (calcA <= 1) && (calcA != 0) ? mWeek : mWeeks;
				String textB = (calcB <= 1) && (calcB != 0) ? mDay : mDays;
				returnString = getFinalTimeString(String.valueOf(calcA), textA,
						String.valueOf(calcB), textB);

				//DAYS HOURS
			} else if (timeinSecs >= DAY) {
				calcA = timeinSecs / DAY;
				calcB = (timeinSecs % DAY) / HOUR;
				String textA = (calcA <= 1) && (calcA != 0) ? mDay : mDays;
				String textB = (calcB <= 1) && (calcB != 0) ? mHour : mHours;
				returnString = getFinalTimeString(String.valueOf(calcA), textA,
						String.valueOf(calcB), textB);

				//HOURS MINUTES
			} else if (timeinSecs >= HOUR) {
				calcA = timeinSecs / HOUR;
				calcB = (timeinSecs % HOUR) / MINUTE;
				String textA = (calcA <= 1) && (calcA != 0) ? mHour : mHours;
				String textB = (calcB <= 1) && (calcB != 0) ? mMinute : mMinutes;
				returnString = getFinalTimeString(String.valueOf(calcA), textA,
						String.valueOf(calcB), textB);
			} else {//MINUTES SECONDS

				// Under an hour; for example 125 gives 125 / 60 = 2 minutes and 125 % 60 = 5
				// seconds.
				calcA = timeinSecs / MINUTE;
				calcB = (timeinSecs % MINUTE);
				String textA = (calcA <= 1) && (calcA != 0) ? mMinute : mMinutes;
				String textB = (calcB <= 1) && (calcB != 0) ? mSecond : mSeconds;
				returnString = getFinalTimeString(String.valueOf(calcA), textA,
						String.valueOf(calcB), textB);
			}
		}

		return returnString;
	}

	/**
	 * Plain text substitution of each marker; String.replace changes every occurrence, and a
	 * marker absent from the template simply drops its value.
	 */
	private String getFinalTimeString(String value1, String text1,
			String value2, String text2) {
		return timeExpression.replace("{0}", value1).replace("%1$@", text1)
				.replace("{2}", value2).replace("{3}", text2);
	}
	
	/**
	 * Formats as minutes:ss.mmm, for example 61005 gives 1:01.005. Minutes are unpadded and never
	 * roll into hours. With withSign a + or - is always prefixed; without it a negative time
	 * loses its sign.
	 */
	public String parseTimeMS(int timeinMilliSecs, boolean withSign) {

		boolean isNegative = false;

		if (timeinMilliSecs < 0) {
			// Working on the absolute value keeps the / and % results below non-negative, which
			// the padding relies on.
			timeinMilliSecs = timeinMilliSecs * -1;
			isNegative = true;
		}

		// Example: 125042 gives 125042 / 60000 = 2 minutes, 5042 / 1000 = 5 seconds and 5042 %
		// 1000 = 42 ms, so "2:05.042".
		int minutes = timeinMilliSecs / MINUTES_MS;
		int secondsInMinute = (timeinMilliSecs % MINUTES_MS) / SECONDS_MS;
		int milliSeconds = (timeinMilliSecs % MINUTES_MS) % SECONDS_MS;

		String milis = null;
		String secs = null;

		// Left-pads milliseconds to three digits: 5 becomes 005, 42 becomes 042.
		if (milliSeconds < 10) {
			milis = "00" + milliSeconds;
		} else if (milliSeconds < 100) {
			milis = "0" + milliSeconds;
		} else {
			milis = String.valueOf(milliSeconds);
		}

		// Seconds are padded to two digits, so 5 becomes 05.
		if (secondsInMinute < 10) {
			secs = "0" + secondsInMinute;
		} else {
			secs = String.valueOf(secondsInMinute);
		}

		String finalString;

		if (withSign) {
			if (isNegative) {
				finalString = "-" + minutes + ":" + secs + "." + milis;
			} else {
				finalString = "+" + minutes + ":" + secs + "." + milis;
			}
		} else {
			finalString = "" + minutes + ":" + secs + "." + milis;
		}

		return finalString;
	}
}
