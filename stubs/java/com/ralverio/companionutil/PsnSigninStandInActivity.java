// Stand-in for PSN's own sign-in screen (a sign-in service that can't be had here). It asks the
// server stand-in's PSN part (settings_psn_url) for a ticket and the account's friends.
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Returns RESULT_OK with "ticket", "onlineId" and "friends", RESULT_CANCELED on Cancel or Back,
 * or an error code of CompanionUtilResult with "reason".
 */
public class PsnSigninStandInActivity extends Activity {

	private EditText mOnlineIdField;
	private Button mSignInButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mOnlineIdField = new EditText(this);
		mOnlineIdField.setHint("PSN online id");
		mOnlineIdField.setTag("psnOnlineId");
		mOnlineIdField.setSingleLine(true);
		layout.addView(mOnlineIdField);

		mSignInButton = new Button(this);
		mSignInButton.setText("Sign in");
		layout.addView(mSignInButton);

		Button cancelButton = new Button(this);
		cancelButton.setText("Cancel");
		layout.addView(cancelButton);

		setContentView(layout);

		mSignInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(CompanionUtilResult.RESULT_CANCELED);
				finish();
			}
		});
	}

	private void signIn() {
		final String onlineId = mOnlineIdField.getText().toString().trim();
		if (onlineId.isEmpty()) {
			mOnlineIdField.setError("Enter your PSN online id");
			return;
		}
		mSignInButton.setEnabled(false);
		final String url = getString(com.ralverio.evolution.driveclub.android.R.string.settings_psn_url) + "/ticket";
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Intent result = new Intent();
				final int code = requestTicket(url, onlineId, result);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(code, result);
						finish();
					}
				});
			}
		}).start();
	}

	/** POSTs the online id for a ticket; fills the result's extras and returns its code. */
	private int requestTicket(String url, String onlineId, Intent result) {
		HttpURLConnection connection = null;
		try {
			byte[] body = new JSONObject().put("onlineId", onlineId).toString().getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(7000);
			connection.setReadTimeout(7000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			boolean ok = status >= 200 && status < 300;
			String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
			if (!ok) {
				String reason = "Sign in refused (" + status + ")";
				try {
					reason = new JSONObject(answer).getString("message");
				} catch (Exception e) {
				}
				result.putExtra("reason", reason);
				return status >= 400 && status < 500 ? CompanionUtilResult.ERROR_INVALID_PARAM : CompanionUtilResult.ERROR_UNKNOWN;
			}

			JSONObject json = new JSONObject(answer);
			ArrayList<String> friends = new ArrayList<String>();
			JSONArray friendsJson = json.optJSONArray("friends");
			for (int i = 0; friendsJson != null && i < friendsJson.length(); i++) {
				friends.add(friendsJson.getString(i));
			}
			result.putExtra("ticket", json.getString("ticket"));
			result.putExtra("onlineId", json.getString("onlineId"));
			result.putStringArrayListExtra("friends", friends);
			return CompanionUtilResult.RESULT_OK;
		} catch (Exception e) {
			result.putExtra("reason", "Can't reach the sign-in server: " + e.getMessage());
			return CompanionUtilResult.ERROR_UNKNOWN;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
