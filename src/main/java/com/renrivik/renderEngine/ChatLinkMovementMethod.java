/*
 * Routes touches on a TextView's text so that mention spans get their own press, cancel and click
 * handling, other clickable spans fall through to LinkMovementMethod, and touches on plain text
 * are ignored. A down event on a mention stores it in pressedSpan and marks it pressed, a move off
 * it clears the press, and an up event clicks it. getInstance hands out one shared instance, so
 * pressedSpan is shared by every widget using it. Exceptions are logged and the event reported as
 * unhandled.
 */
package com.renrivik.renderEngine;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.atlassian.android.core.logging.Sawyer;
import com.renrivik.renderEngine.spans.MentionSpan;

public class ChatLinkMovementMethod extends LinkMovementMethod {
	private static final String TAG = "ChatLinkMovementMethod";
	private static ChatLinkMovementMethod movementMethod = null;
	private MentionSpan pressedSpan;

	public static ChatLinkMovementMethod getInstance() {
		if (movementMethod == null) {
			movementMethod = new ChatLinkMovementMethod();
		}
		return movementMethod;
	}
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		try {
			MentionSpan mSpans = getPressedSpan(widget, buffer, event, MentionSpan.class);
			// A move with a press in progress goes to the mention handler even off any mention, so
			// the press can be cancelled there.
			if (mSpans != null || (this.pressedSpan != null && event.getAction() == MotionEvent.ACTION_MOVE)) {
				return handleMentionTouch(widget, buffer, event);
			}

			ClickableSpan pressedSpan = getPressedSpan(widget, buffer, event, ClickableSpan.class);
			if (pressedSpan != null) {
				return super.onTouchEvent(widget, buffer, event);
			}

		} catch (Exception e) {
			Sawyer.e(TAG, e, "Failed to handle touch event");
		}
		return false;
	}
	private boolean handleMentionTouch(TextView widget, Spannable buffer, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressedSpan = getPressedSpan(widget, buffer, event, MentionSpan.class);
			if (pressedSpan != null) {
				pressedSpan.setPressed(true);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			MentionSpan touchedSpan = getPressedSpan(widget, buffer, event, MentionSpan.class);
			if (pressedSpan != null && touchedSpan != pressedSpan) {
				pressedSpan.setPressed(false);
				pressedSpan = null;
				// Returning false after a cancel lets the caller treat the rest of the gesture as
				// unhandled.
				return false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pressedSpan != null) {
				pressedSpan.setPressed(false);
				pressedSpan.onClick(widget);
				super.onTouchEvent(widget, buffer, event);
			}
			pressedSpan = null;
		}
		widget.invalidate();
		// Every path except a cancelled move reports the event handled.
		return true;
	}

	/**
	 * Converts view coordinates to layout coordinates by removing padding and adding scroll, then
	 * maps them to a line and character offset and returns the first span of the type there, or
	 * null.
	 */
	private <T> T getPressedSpan(TextView widget, Spannable buffer, MotionEvent event, Class<T> spanType) {

		int x = (int) event.getX();
		int y = (int) event.getY();
		x -= widget.getTotalPaddingLeft();
		y -= widget.getTotalPaddingTop();

		x += widget.getScrollX();
		y += widget.getScrollY();

		Layout layout = widget.getLayout();
		int line = layout.getLineForVertical(y);
		int off = layout.getOffsetForHorizontal(line, x);
		int lineEndOff = layout.getLineEnd(line);
		// Guards an empty line so the measured offset never becomes -1; a line ending at 10
		// measures offset 9.
		if (lineEndOff <= 0) {
			lineEndOff = 0;
		} else {
			lineEndOff = lineEndOff - 1;
		}
		float right = layout.getPrimaryHorizontal(lineEndOff);
		T[] link = buffer.getSpans(off, off, spanType);
		// Only count touches left of the line's last character as hits
		boolean linkHit = x < right;
		if (link.length > 0 && linkHit) {
			return(link[0]);
		}
		return null;
	}

	@Override public boolean canSelectArbitrarily() {
		return false;
	}
}
