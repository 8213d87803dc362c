/*
 * Stand-in for the emojicon library's EmojiconsFragment (com.rockerhieu.emojicon); the served
 * 1.3.1 lacks setCustomEmojies. It shows a grid of the given emoji and a backspace key, and
 * passes taps to the hosting activity's listeners.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

public class EmojiconsFragment extends Fragment {

	private static final String EMOJIES = "emojies";

	/**
	 * useSystemDefault picks the system's emoji font in the library; the stand-in always uses it.
	 */
	public static EmojiconsFragment newInstance(boolean useSystemDefault) {
		EmojiconsFragment fragment = new EmojiconsFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * The emoji the grid shows. Kept in the arguments, so a recreated fragment shows them too.
	 */
	public void setCustomEmojies(ArrayList<String> emojies) {
		getArguments().putStringArrayList(EMOJIES, emojies);
	}

	/**
	 * Puts the emoji into editText in place of its selection, or at its end when it has none.
	 */
	public static void input(EditText editText, Emojicon emojicon) {
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ArrayList<String> emojies = getArguments().getStringArrayList(EMOJIES);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		GridView grid = new GridView(getActivity());
		grid.setNumColumns(7);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, emojies));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
						.onEmojiconClicked(new Emojicon(emojies.get(position)));
			}
		});
		layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		TextView backspace = new TextView(getActivity());
		backspace.setText("\u232B");
		backspace.setTextSize(24);
		backspace.setGravity(Gravity.CENTER);
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
			}
		});
		layout.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * Implemented by the activity hosting the keyboard; called when backspace is tapped.
	 */
	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}
}
