// Stand-in for the tvecycler TV list library (tv.huan.tvecycler.widget): a FrameLayout for item
// cells whose corners the library rounds; the stand-in draws them square.
package tv.huan.tvecycler.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundAngleFrameLayout extends FrameLayout {

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
