// Stand-in for the Huan TV widget library (tv.huan.tvwidget.view): the root FrameLayout of a TV
// page, which in the library also draws the focus frame; the stand-in lays its children out as a
// plain FrameLayout and leaves focus to the children's own states.
package tv.huan.tvwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameMainLayout extends FrameLayout {

    public FrameMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
