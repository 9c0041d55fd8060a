/*
 * ScrollView with only the layout-inflation constructor and no behaviour of its own.
 */
package tv.huan.unity.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页和首页的整页滚动容器：焦点移动时滚动到获得焦点的子控件。
 */
public class DetailsScrollView extends ScrollView {

    public DetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
