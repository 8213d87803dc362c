/*
 * Forwards core notifications to the app's broadcast sender. handleNotification matches the
 * notification name against fixed strings, then calls the matching sender method with attribute
 * values looked up by fixed keys. A name that matches none of the branches is dropped without
 * effect.
 */
package com.ralverio.evolution.driveclub.android.core_spi;

import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;

import java.util.HashMap;

import net.alvilia.driveclub.mobile_core.CoreObserver;
import net.alvilia.driveclub.mobile_core.NotificationAttribute;

public class CoreObserverImpl extends CoreObserver {
	private BroadcastMessageSender mSender;
	
	public CoreObserverImpl(BroadcastMessageSender sender) {
		mSender = sender;
	}
	
	@Override
	public void handleNotification(String name,
			HashMap<String, NotificationAttribute> attributes) {
		// Names are compared exactly and case-sensitively. An attribute missing from the map
		// reaches the sender as null, since HashMap.get returns null for an absent key.
		if (name.equals("session_did_change_notification")) {
			mSender.sendSessionChangedMessage();
		} else if (name.equals("list_did_change_notification")) {
			mSender.sendChallengeModelChangedMessage(attributes.get("list_type_attribute"));
		} else if (name.equals("challenge_did_change_notification")) {
			mSender.challengeDidChangeNotification(attributes.get("challenge_ref_attribute"));
		} else if (name.equals("track_background_did_change_notification")) {
			mSender.trackBackgroundDidChangeNotification(attributes.get("track_id_attribute"));
		} else if (name.equals("account_avatar_did_change_notification")) {
			mSender.avatarDidChangeNotification(attributes.get("online_id_attribute"));
		} else if (name.equals("club_avatar_did_change_notification")) {
			mSender.clubAvatarDidChangeNotification(attributes.get("club_avatar_id_attribute"));
		} else if (name.equals("core_did_error_notification")) {
			// The error branch is the only one that forwards three attributes: code, description
			// and reason, in that order.
			mSender.errorDidOccur(attributes.get("error_code_attribute"), attributes.get("error_description_attribute"), attributes.get("error_reason_attribute"));
		} else if (name.equals("track_icon_did_change_notification")) {
			mSender.trackIconDidChangeNotification(attributes.get("track_id_attribute"));
		} 
		
	}

}
