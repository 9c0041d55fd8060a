/*
 * Points-mall screen. It looks up the points text view and a focusable TvRecyclerView, sets list
 * spacing of 20 and 20, and registers an item listener that restyles items as selection moves. It
 * then attaches an IntegralMallAdapter built from this activity and the list. No data is loaded
 * here, and the points text is not written here.
 */
package tv.huan.unity.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.R;
import tv.huan.unity.ui.adapter.IntegralMallAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.Log;

//积分商城页面
public class IntegralMallActivity extends BaseActivity {
    public static final String TAG = IntegralMallActivity.class.getSimpleName();

    private TvRecyclerView intergralRecyclerView;
    private TextView myIntegralTxt;
    private IntegralMallAdapter integralMallAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_mall);

        myIntegralTxt = (TextView) findViewById(R.id.integral_mall_my_integral);
        intergralRecyclerView = (TvRecyclerView) findViewById(R.id.integral_mall_recyclerview);
        intergralRecyclerView.setHasFixedSize(true);
        intergralRecyclerView.setInterceptKeyEvent(true);

        intergralRecyclerView.setSpacingWithMargins(20,20);
        // The listener is registered before the adapter is attached.
        intergralRecyclerViewItemListener();

        integralMallAdapter = new IntegralMallAdapter(IntegralMallActivity.this,intergralRecyclerView);
        intergralRecyclerView.setAdapter(integralMallAdapter);
    }

    private void intergralRecyclerViewItemListener() {
        intergralRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
                // The view passed here gets the list selector background and white text, the
                // opposite of the styling set in onItemSelected.
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.integral_mall_item_image_layout);
                TextView textView = (TextView) itemView.findViewById(R.id.integral_mall_item_text);
                relativeLayout.setBackgroundResource(R.drawable.video_list_selector);
                textView.setTextColor(getResources().getColor(R.color.message_white));
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Log.e(TAG, "itemView.hasFocus()==:" + itemView.hasFocus());
                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.integral_mall_item_image_layout);
                TextView textView = (TextView) itemView.findViewById(R.id.integral_mall_item_text);
                // The selected item gets the focus border and the details text color. Both lookups
                // go through the item view, so every item layout must contain both ids or these
                // calls fail.
                relativeLayout.setBackgroundResource(R.drawable.select_border_focus);
                textView.setTextColor(getResources().getColor(R.color.details_video_text));
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
            }
        });
    }

}
