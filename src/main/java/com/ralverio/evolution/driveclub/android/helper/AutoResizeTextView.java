package com.ralverio.evolution.driveclub.android.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralverio.evolution.driveclub.android.AutoResizeTextViewCallback;
import com.ralverio.evolution.driveclub.android.R;
import com.ralverio.evolution.driveclub.android.messaging.BroadcastMessageSender;

/**
 * A TextView that shrinks its text size until the text fits its bounds, or those of the
 * LinearLayout it was given. The fitting runs on layout after the text or the bounds changed.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * The TextSizeCache key given by the layout's textType attribute, "0" to "8".
	 */
	private String mTextType;
	private BroadcastMessageSender mBroadcastMessageSender;
	private boolean mResize;
	private boolean mResizeCache;
	private LinearLayout mLinearLayout;
	private AutoResizeTextViewCallback mCallback;
	// Not initialised here, as TextView's constructor sets it through onTextChanged first.
	private boolean mNeedsResize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoResizeTextView);
		mTextType = a.getString(R.styleable.AutoResizeTextView_textType);
		a.recycle();
		mResize = true;
	}

	public String getTextType() {
		return mTextType;
	}

	public void setBroadcastMessageSender(BroadcastMessageSender broadcastMessageSender) {
		mBroadcastMessageSender = broadcastMessageSender;
	}

	public void setResize(boolean resize) {
		mResize = resize;
	}

	/**
	 * When true, the size the text settles on is sent to the TextSizeCache.
	 */
	public void setResizeCache(boolean resizeCache) {
		mResizeCache = resizeCache;
	}

	/**
	 * The text is fitted to this layout's bounds from now on.
	 */
	public void setLinearLayoutParamsCallback(LinearLayout linearLayout) {
		mLinearLayout = linearLayout;
		mNeedsResize = true;
		requestLayout();
	}

	public void setCallback(AutoResizeTextViewCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mNeedsResize = true;
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			mNeedsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mNeedsResize && mResize) {
			resizeText();
		}
	}

	/**
	 * Takes a pixel off the text size until the text fits the available width and height.
	 */
	private void resizeText() {
		int width;
		int height;
		if (mLinearLayout != null) {
			// The layout may not be laid out yet; then its set size counts.
			width = mLinearLayout.getWidth() > 0 ? mLinearLayout.getWidth() : mLinearLayout.getLayoutParams().width;
			height = mLinearLayout.getHeight() > 0 ? mLinearLayout.getHeight() : mLinearLayout.getLayoutParams().height;
			width -= mLinearLayout.getPaddingLeft() + mLinearLayout.getPaddingRight();
			height -= mLinearLayout.getPaddingTop() + mLinearLayout.getPaddingBottom();
		} else {
			width = getWidth();
			height = getHeight();
		}
		width -= getCompoundPaddingLeft() + getCompoundPaddingRight();
		height -= getCompoundPaddingTop() + getCompoundPaddingBottom();

		CharSequence text = getText();
		if (width <= 0 || text == null || text.length() == 0) {
			return;
		}
		mNeedsResize = false;

		float previousSize = getTextSize();
		float size = previousSize;
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		while (size > 1 && !fits(text, paint, width, height)) {
			size -= 1;
			paint.setTextSize(size);
		}

		if (size < previousSize) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if (mResizeCache && mBroadcastMessageSender != null && mTextType != null) {
			mBroadcastMessageSender.sendTextSizeInformation(mTextType, text.length(), size,
					(int) Math.ceil(paint.measureText(text, 0, text.length())));
		}
		if (size < previousSize && mCallback != null) {
			mCallback.returnSizeOfView((int) previousSize);
		}
	}

	/**
	 * A single line view needs the text's width within width; otherwise the wrapped text's
	 * height has to be within height. A height of 0 or less is not checked.
	 */
	private boolean fits(CharSequence text, TextPaint paint, int width, int height) {
		if (getMaxLines() == 1) {
			Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
			return paint.measureText(text, 0, text.length()) <= width
					&& (height <= 0 || metrics.bottom - metrics.top <= height);
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return (height <= 0 || layout.getHeight() <= height) && layout.getLineCount() <= getMaxLines();
	}
}
