package com.ralverio.companionutil;

import android.app.Activity;

public class CompanionUtilResult 
{
	/**
	 * These equal Activity's -1 and 0, so error codes start at 2 to stay clear of them.
	 */
	public static final int RESULT_OK = Activity.RESULT_OK;
	
	public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
	
	public static final int ERROR_BIND_FAILED = 2;
	
	public static final int ERROR_SESSION_FAILED = 3;
	
	public static final int ERROR_NOT_BIND = 4;
	
	public static final int ERROR_INVALID_PARAM = 5;
	
	/**
	 * RETRY_DISCOVERY is derived as this + 1, so changing this value moves it too.
	 */
	public static final int ERROR_UNKNOWN = 100;
	
	// Internal (the errors are for retry of discovery.)
	static final int RETRY_DISCOVERY = CompanionUtilResult.ERROR_UNKNOWN + 1;

	

	static final int ERROR_DETAIL_MASK = -android.support.v7.appcompat.R.bool.abc_allow_stacked_button_bar;
	static final int ERROR_DETAIL_NONE = 0;
	/**
	 * All detail codes share the 0x80F8 upper half that convertErrorCode produces.
	 */
	static final int ERROR_DETAIL_NO_MEMORY = 0x80F80005;
	static final int ERROR_DETAIL_INTERNAL_ERROR = 0x80F80901;
	// PSN internal authentication failed.
	static final int ERROR_DETAIL_AUTH_FAILURE = 0x80F80006;
	static final int ERROR_DETAIL_ALREADY_LOGGED_OUT = 0x80F8001B;
	// The user currently logged in does not match the account of the operation
	// the user asked for.
	static final int ERROR_DETAIL_ANOTHER_USER_IS_ACTIVE = 0x80F80012;
	// if the other user is using OSK, we cannot call it.
	static final int ERROR_DETAIL_OSK_USED_BY_ANOTHER_USER = 0x80F80013;
	static final int ERROR_DETAIL_ALREADY_CONNECTED_SYSCOMP = 0x80F80008;
	static final int ERROR_DETAIL_ALREADY_CONNECTED_GAMECOMP = 0x80F80011;
	static final int ERROR_DETAIL_BOOTING = 0x80F80010;
	// initialized, but no active client on the other end.
	static final int ERROR_DETAIL_NO_CLIENT = 0x80F8000F;
	static final int ERROR_DETAIL_INVALID_PARAMETER = 0x80F8000E;
	static final int ERROR_DETAIL_DOWNLOADING = 0x80F8000D;
	static final int ERROR_DETAIL_NO_SUCH_GAME = 0x80F8000C;
	// if this variant is set, the error occurred while PSN authentication.
	static final int ERROR_DETAIL_NOT_AUTHENTICATED = 0x80F8000B;
	static final int ERROR_DETAIL_MAX_USER = 0x80F80007;
	static final int ERROR_DETAIL_NO_LOCAL_ACCOUNT = 0x80F80015;
	// no associated PIN code for this involved user.
	static final int ERROR_DETAIL_PIN_IS_NEEDED = 0x80F80014;
	// no associated passcode for this involved user.
	static final int ERROR_DETAIL_PASSCODE_IS_NEEDED = 0x80F80016;
	// The PIN code sent by the client is unmatched.
	static final int ERROR_DETAIL_PIN_IS_UNMATCHED = 0x80F80017;
	static final int ERROR_DETAIL_PASSCODE_IS_UNMATCHED = 0x80F80018;
	// Too many devices are already registered.
	static final int ERROR_DETAIL_TOO_MANY_REGISTERED_DEVICES = 0x80F8001A;

	static final int ERROR_DETAIL_BUSY = 0x80F80001;
	static final int ERROR_DETAIL_CLIENT_MUST_UPDATE = 0x80F80002;
	static final int ERROR_DETAIL_PROHIBITED = 0x80F80009;
	static final int ERROR_DETAIL_SERVER_OBSOLETE = 0x80F80003;
	static final int ERROR_DETAIL_LOGIN_MGR_BUSY = 0x80F8001E;
	static final int ERROR_DETAIL_SIGNIN_LOGIN_GENERIC = 0x80F80B01;
	static final int ERROR_DETAIL_SIGNIN_OAUTH_GENERIC = 0x80F80A01;
	static final int ERROR_DETAIL_NETWORK_DISCONNECTED = 0x80F80803;
	static final int ERROR_DETAIL_NO_NETWORK = 0x80F80801;
	static final int ERROR_DETAIL_NO_RESPONSE = 0x80F80802;

	/**
	 * A code with any of the top four bits set passes through unchanged. Otherwise the low 28 bits
	 * are ORed with 0x80f80000, so 0x1B becomes 0x80F8001B. Upper bits merge rather than replace:
	 * 0x00010005 becomes 0x80F90005, and 0 becomes 0x80F80000, not ERROR_DETAIL_NONE.
	 */
	static int convertErrorCode(int inError)
	{
		if( (inError & 0xf0000000) != 0)
		{
			return inError;
		}
		else
		{
			// convert to 0x80f8xxxx
			return ((inError & 0x0fffffff) | 0x80f80000);
		}
	}
}
