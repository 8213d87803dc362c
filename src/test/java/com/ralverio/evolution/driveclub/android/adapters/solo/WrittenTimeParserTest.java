/*
 * Checks WrittenTimeParser's expiry phrases, the icon that each ChallengeUserStatus sets on the
 * ImageView passed in, and the m:ss.mmm time format with its optional sign. Each test shares one
 * parser and one ImageView. phrase uses RECEIVED, so it also sets the received icon.
 */
package com.ralverio.evolution.driveclub.android.adapters.solo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.ralverio.evolution.driveclub.android.R;

import net.alvilia.driveclub.mobile_core.ChallengeUserStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The expiry phrases (two largest units, singular only for 1) and the m:ss.mmm score times.
 */
@RunWith(RobolectricTestRunner.class)
public class WrittenTimeParserTest {

	/**
	 * Both fields are created for each test instance using the Robolectric application context.
	 */
	private WrittenTimeParser mParser = new WrittenTimeParser(RuntimeEnvironment.getApplication());
	private ImageView mIcon = new ImageView(RuntimeEnvironment.getApplication());

	private String phrase(int seconds) {
		return mParser.parseTime(seconds, mIcon, ChallengeUserStatus.RECEIVED);
	}

	@Test
	public void phrasesTakeTheTwoLargestUnitsFromEachBoundary() {
		// minutes and seconds: 0 takes the plural
		assertEquals("0 minutes, 0 seconds", phrase(0));
		// 61 s is 1 minute and 1 second, so both units are singular.
		assertEquals("1 minute, 1 second", phrase(61));
		assertEquals("59 minutes, 59 seconds", phrase(3599));
		// hours and minutes
		assertEquals("1 hour, 0 minutes", phrase(3600));
		// 7260 s is 2 × 3600 + 60: 2 hours, 1 minute.
		assertEquals("2 hours, 1 minute", phrase(7260));
		// days and hours; the rest is dropped
		assertEquals("1 day, 0 hours", phrase(86400));
		// 90061 s is 86400 + 3600 + 61; the remaining minute and second are dropped.
		assertEquals("1 day, 1 hour", phrase(90061));
		assertEquals("6 days, 23 hours", phrase(604799));
		// weeks and days
		assertEquals("1 week, 0 days", phrase(604800));
		// 1296000 s is 2 × 604800 + 86400: 2 weeks, 1 day.
		assertEquals("2 weeks, 1 day", phrase(1296000));
	}

	@Test
	public void statusSetsTheIconAndExpiredGivesItsText() {
		// EXPIRED gives its text whatever the number of seconds is.
		assertEquals("Expired", mParser.parseTime(3600, mIcon, ChallengeUserStatus.EXPIRED));
		assertEquals(R.drawable.expired_challenge_icon, shadowOf(mIcon.getDrawable()).getCreatedFromResId());
		assertEquals("1 hour, 0 minutes", mParser.parseTime(3600, mIcon, ChallengeUserStatus.NONE));
		assertEquals(R.drawable.expiry_icon, shadowOf(mIcon.getDrawable()).getCreatedFromResId());
		assertEquals("1 hour, 0 minutes", mParser.parseTime(3600, mIcon, ChallengeUserStatus.ONGOING));
		assertEquals(R.drawable.ongoing_challenge_icon, shadowOf(mIcon.getDrawable()).getCreatedFromResId());
		// phrase passes RECEIVED, which sets the received icon.
		phrase(3600);
		assertEquals(R.drawable.received_challenge_icon, shadowOf(mIcon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void timesArePaddedMinutesSecondsAndMillis() {
		// 61005 ms is 1 min, 1 s and 5 ms; seconds take two digits and millis three.
		assertEquals("1:01.005", mParser.parseTimeMS(61005, false));
		assertEquals("0:00.090", mParser.parseTimeMS(90, false));
		// 754321 ms is 12 × 60000 + 34 × 1000 + 321.
		assertEquals("12:34.321", mParser.parseTimeMS(754321, false));
		// minutes never roll into hours
		assertEquals("60:00.000", mParser.parseTimeMS(3600000, false));
	}

	@Test
	public void signIsShownOnlyForDeltas() {
		assertEquals("+0:01.500", mParser.parseTimeMS(1500, true));
		assertEquals("-0:01.500", mParser.parseTimeMS(-1500, true));
		// Without the delta flag, a negative time shows only its size.
		assertEquals("0:01.500", mParser.parseTimeMS(-1500, false));
	}
}
