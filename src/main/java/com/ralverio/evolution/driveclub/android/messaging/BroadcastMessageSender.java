/*
 * Turns app events into local broadcasts. Each public method builds an Intent with a fixed action
 * string, may attach extras under the public key constants, and passes it to sendMessage, which
 * posts it through LocalBroadcastManager using the application context. Methods that take a
 * NotificationAttribute read its int or string value; all but challengeDidChangeNotification send
 * nothing when an attribute is null. errorDidOccur turns a description id into two localized
 * strings and sends only when the id is recognised. Receivers must use the same action strings and
 * key constants to read the extras.
 */
package com.ralverio.evolution.driveclub.android.messaging;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ralverio.evolution.driveclub.android.R;

import net.alvilia.driveclub.mobile_core.NotificationAttribute;

/*
 * This class should be responsible for all the broadcast messages being send
 * from the Android Classes to either Activities, subactivites or fragments etc.
 */
public class BroadcastMessageSender {
	/**
	 * Set once in the constructor; it supplies the context for LocalBroadcastManager and the
	 * resources for the error texts.
	 */
	Application mApplication;

	/**
	 * Extra keys shared with receivers; renaming one breaks any receiver that still reads the old
	 * key.
	 */
	public static final String TEXT_TYPE_ID = "text_type_id";
	public static final String NUMBER_OF_CHARACTERS = "number_of_characters";
	public static final String TEXT_SIZE = "text_size";
	public static final String MEASURED_WIDTH = "measured_width";
	public static final String FRAGMENT_HEIGHT = "fragment_height";
	public static final String FRAGMENT_VIEW_STATUS = "fragment_view_status";
	public static final String CHALLENGE_ID = "challenge_id";
	public static final String AVATAR_HANDLE = "avatar_handle";
	public static final String TRACK_BACKGROUND = "track_background";
	public static final String TRACK_ICON = "track_icon";
	public static final String CLUB_AVATAR_HANDLE = "club_avatar_handle";
	public static final String ERROR_CODE = "error_code";
	public static final String ERROR_CODE_REASON = "error_code_reason";
	public static final String ERROR_DESCRIPTION = "error_description";
	public static final String ERROR_REASON = "error_reason";

	public BroadcastMessageSender(Application the_application) {
		mApplication = the_application;
	}

	public void sendPreviousDetailsPage() {

		// Carries no extras, so receivers match on the action string alone.
		Intent intent = new Intent("previous_details_page");
		sendMessage(intent);

	}

	/**
	 * Send a message whenever a plugin has finished calculating the text String
	 * size.
	 */
	public void sendTextSizeInformation(String the_text_type_id, int the_number_of_characters, float the_text_size, int the_measured_width) {

		// Extra types differ: the type id is a String, the character count and width are ints and
		// the size is a float, so receivers must read each with the matching getter.
		Intent intent = new Intent("text_size_message");
		intent.putExtra(TEXT_TYPE_ID, the_text_type_id);
		intent.putExtra(NUMBER_OF_CHARACTERS, the_number_of_characters);
		intent.putExtra(TEXT_SIZE, the_text_size);
		intent.putExtra(MEASURED_WIDTH, the_measured_width);

		sendMessage(intent);

	}

	public void sendSessionChangedMessage() {

		Intent intent = new Intent("session_changed");
		sendMessage(intent);

	}

	public void sendFragmentHeight(int the_height) {

		Intent intent = new Intent("fragment_height_message");
		intent.putExtra(FRAGMENT_HEIGHT, the_height);
		sendMessage(intent);
	}

	public void sendChallengeModelChangedMessage(NotificationAttribute the_attribute) {

		Intent intent = null;

		if (the_attribute != null) {
			// The attribute value identifies which challenge list changed.
			switch (the_attribute.getIntValue()) {
			// For example, an attribute value of 2 selects "challenge_update_community_solo", and
			// 4 selects "challenge_update_evolution".
			case 0:

				intent = new Intent("challenge_update_my_solo");

				break;

			case 1:
				intent = new Intent("challenge_update_my_club");

				break;

			case 2:
				intent = new Intent("challenge_update_community_solo");

				break;

			case 3:

				intent = new Intent("challenge_update_community_club");

				break;

			case 4:

				intent = new Intent("challenge_update_evolution");

				break;

			// Any value outside 0 to 4 leaves intent null, so nothing is broadcast.
			default:

				break;

			}

			// Only send the broadcast if the attribute matched one of the known ids.
			if (intent != null) {

				sendMessage(intent);

			}

		}

	}

	/**
	 * The same action is sent either way; with a null attribute no CHALLENGE_ID extra is attached,
	 * so a receiver's getStringExtra returns null.
	 */
	public void challengeDidChangeNotification(NotificationAttribute the_attribute) {

		if (the_attribute != null) {

			Intent intent = new Intent("challenge_changed_notification");
			intent.putExtra(CHALLENGE_ID, the_attribute.getStringValue());

			sendMessage(intent);

		} else {
			Intent intent = new Intent("challenge_changed_notification");

			sendMessage(intent);
		}

	}

	public void avatarDidChangeNotification(NotificationAttribute the_attribute) {

		if (the_attribute != null) {

			Intent intent = new Intent("avatar_did_change_notification");
			intent.putExtra(AVATAR_HANDLE, the_attribute.getStringValue());

			sendMessage(intent);

		}

	}

	public void clubAvatarDidChangeNotification(NotificationAttribute the_attribute) {

		if (the_attribute != null) {

			Intent intent = new Intent("club_avatar_did_change_notification");
			intent.putExtra(CLUB_AVATAR_HANDLE, the_attribute.getStringValue());

			sendMessage(intent);

		}

	}

	public void trackBackgroundDidChangeNotification(NotificationAttribute the_attribute) {

		if (the_attribute != null) {

			Intent intent = new Intent("track_background_did_change_notification");
			// Track background and icon handles travel as int extras, while avatar and club avatar
			// handles travel as strings.
			intent.putExtra(TRACK_BACKGROUND, the_attribute.getIntValue());

			sendMessage(intent);

		}

	}

	public void trackIconDidChangeNotification(NotificationAttribute the_attribute) {

		if (the_attribute != null) {

			Intent intent = new Intent("track_icon_did_change_notification");
			intent.putExtra(TRACK_ICON, the_attribute.getIntValue());

			sendMessage(intent);

		}

	}

	/**
	 * 
	 * This boolean tells whether the rootfragmentview should be enabled or not.
	 */

	public void setFragmentEnabledStatus(boolean the_enabled_status) {

		// The boolean goes out under FRAGMENT_VIEW_STATUS with no other data.
		Intent intent = new Intent("set_fragment_view_status");
		intent.putExtra(FRAGMENT_VIEW_STATUS, the_enabled_status);

		sendMessage(intent);

	}

	public void acceptChallengeFailed() {

		Intent intent = new Intent("accept_challenge_errored");

		sendMessage(intent);

	}

	public void errorDidOccur(NotificationAttribute the_errorcode_attribute, NotificationAttribute the_description_attribute, NotificationAttribute the_reason_attribute) {

		// All three attributes must be non-null; otherwise the method returns without sending
		// anything.
		if (the_errorcode_attribute != null && the_description_attribute != null && the_reason_attribute != null) {

			Intent intent = new Intent("error_did_occur");

			intent.putExtra(ERROR_CODE, the_errorcode_attribute.getIntValue());

			String descriptionId = the_description_attribute.getStringValue();

			String description = null;

			String error_reason = null;

			// Each known id picks two string resources: the one ending in _REASON becomes the
			// description, and the plain one becomes the reason text.
			if (descriptionId.equals("ID_ACCEPT_CHALLENGE_FAILED")) {

				description = mApplication.getResources().getString(R.string.ID_ACCEPT_CHALLENGE_FAILED_REASON);
				error_reason = mApplication.getResources().getString(R.string.ID_ACCEPT_CHALLENGE_FAILED);

			} else if (descriptionId.equals("ID_RESOURCE_FETCH_FAILED")) {

				description = mApplication.getResources().getString(R.string.ID_RESOURCE_FETCH_FAILED_REASON);
				error_reason = mApplication.getResources().getString(R.string.ID_RESOURCE_FETCH_FAILED);

			} else if (descriptionId.equals("ID_OTGC_NETWORK_FAILED")) {

				description = mApplication.getResources().getString(R.string.ID_OTGC_NETWORK_FAILED_REASON);
				error_reason = mApplication.getResources().getString(R.string.ID_OTGC_NETWORK_FAILED);

			} else if (descriptionId.equals("ID_AUTH_FAILED")) {

				description = mApplication.getResources().getString(R.string.ID_AUTH_FAILED_REASON);
				error_reason = mApplication.getResources().getString(R.string.ID_AUTH_FAILED);

			} else if (descriptionId.equals("ID_DEFAULT_ERROR")) {

				description = mApplication.getResources().getString(R.string.ID_DEFAULT_ERROR_REASON);
				error_reason = mApplication.getResources().getString(R.string.ID_DEFAULT_ERROR);

			}

			// An id that matches none of the five branches leaves both strings null and the
			// broadcast is dropped. For example, "ID_AUTH_FAILED" sends the error code, both
			// resource texts and the raw id under ERROR_CODE_REASON, while an unlisted id sends
			// nothing.
			if (description != null && error_reason != null) {
				intent.putExtra(ERROR_DESCRIPTION, description);
				intent.putExtra(ERROR_REASON, error_reason);
				intent.putExtra(ERROR_CODE_REASON, descriptionId);
				sendMessage(intent);
			}
		}

	}

	/**
	 * Local broadcasts stay within this app's process and reach only receivers registered through
	 * LocalBroadcastManager for the same action.
	 */
	private void sendMessage(Intent the_intent) {
		LocalBroadcastManager.getInstance(mApplication).sendBroadcast(the_intent);

	}

}
