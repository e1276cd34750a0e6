package net.soltebex.android.util;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import net.soltebex.android.R;

/**
 * A {@link LinkMovementMethod} that tells the user when no application can show a tapped link,
 * instead of letting the exception escape.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {
	/**
	 * Created on the first call and reused after that.
	 */
	private static SafeLinkMovementMethod INSTANCE = null;

	/**
	 * Hides {@link LinkMovementMethod#getInstance()}, so that callers get the safe method.
	 */
	public static MovementMethod getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SafeLinkMovementMethod();
		}
		return INSTANCE;
	}

	@Override
	public boolean onTouchEvent(TextView poWidget, Spannable poBuffer, MotionEvent poEvent) {
		try {
			return super.onTouchEvent(poWidget, poBuffer, poEvent);
		} catch (ActivityNotFoundException leNotFound) {
			Toast.makeText(poWidget.getContext(), R.string.error_link_not_viewable, Toast.LENGTH_SHORT).show();
			return true;
		}
	}
}
