package tv.huan.unity.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 圈子资讯页的滚动容器：焦点移动时滚动到获得焦点的子控件。
 */
public class SpecialScrollView extends ScrollView {

    public SpecialScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
