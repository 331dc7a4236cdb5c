// Stand-in for FeatureCoverFlow of the moondroid coverflow library: a Gallery that keeps one cover
// centred, moves it with left and right, and tells a listener where it stopped.
package it.moondroid.coverflow.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FeatureCoverFlow extends Gallery {

    /** Hears where the centred cover stopped, and that a touch scroll is going on. */
    public interface OnScrollPositionListener {
        void onScrolledToPosition(int position);

        void onScrolling();
    }

    private OnScrollPositionListener scrollPositionListener;

    public FeatureCoverFlow(Context context) {
        this(context, null);
    }

    /** The cover flow itself holds the focus (isFocused), not the centred cover. */
    public FeatureCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Position of the centred cover. */
    public int getScrollPosition() {
        return getSelectedItemPosition();
    }

    /** Centres the cover at position; positions past the end wrap round, as in the cyclic original. */
    public void scrollToPosition(int position) {
        int count = getCount();
        setSelection(count > 0 ? position % count : position);
        if (scrollPositionListener != null) {
            scrollPositionListener.onScrolledToPosition(getScrollPosition());
        }
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        this.scrollPositionListener = listener;
    }

    /** Left and right move the centred cover one place, wrapping at the ends; other keys go to Gallery. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int count = getCount();
        if (count > 0 && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            scrollToPosition(getScrollPosition() + (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? count - 1 : 1));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scrollPositionListener != null) {
            scrollPositionListener.onScrolling();
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }
}
