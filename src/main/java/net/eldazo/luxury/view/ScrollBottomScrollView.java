package net.eldazo.luxury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view that tells its listener each time the scroll reaches the bottom of the content.
 * The product lists load their next page on it.
 */
public class ScrollBottomScrollView extends ScrollView {
	private ScrollBottomListener scrollBottomListener;

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
		this.scrollBottomListener = scrollBottomListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// A ScrollView holds one child, the content.
		View content = getChildAt(0);
		// The event repeats while the view stays at the bottom; callers guard against that.
		if (scrollBottomListener != null && content != null
				&& t + getHeight() >= content.getMeasuredHeight()) {
			scrollBottomListener.scrollBottom();
		}
	}

	public interface ScrollBottomListener {
		void scrollBottom();
	}
}
