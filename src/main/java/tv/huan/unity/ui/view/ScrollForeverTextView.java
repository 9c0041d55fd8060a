package tv.huan.unity.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：总是当作已获得焦点，所以单行的 marquee 文字无需真正的焦点也会一直滚动。
 * 布局里要设 singleLine 和 ellipsize="marquee"。
 */
public class ScrollForeverTextView extends TextView {

    public ScrollForeverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
