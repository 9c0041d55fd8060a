/*
 * Shows a full-screen picture gallery in an ImageSwitcher and steps through a list of Image
 * objects passed in the intent with the D-pad. initData reads the list, the start index and a
 * fallback adUrl; initView then shows the first picture through setImageAndName, which sets the
 * caption and hands the picture URL to swicherLoadUrl. Glide loads each URL as a bitmap and, on
 * success, puts it in the switcher and hides the loading view; on failure it shows the no-data
 * text. Left and right keys move pictureIndex around the list with wrap-around and slide
 * animations.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Image;
import tv.huan.unity.ui.common.BaseActivity;

/**
 * 图集
 * 图片左右切换
 */

public class AtlasActivity extends BaseActivity implements ViewSwitcher.ViewFactory, OnKeyListener {
    private List<Image> imageList;
    private String pictureName;
    private ImageSwitcher imageSwicher;
    private TextView mAtlasName;
    private int pictureIndex;
    private RelativeLayout mLeft;
    private RelativeLayout mRight;
    private String adUrl;
    private TextView atlasNodata;
    private View loaddingView;
    private String picBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atlas);
        UMConfigure.setLogEnabled(false);
        // initData must run first because initView reads imageList and pictureIndex.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPause(this);
    }

    private void initData() {
        Intent intent = getIntent();
        pictureIndex = intent.getIntExtra("pictureIndex", 0);
        imageList = (List<Image>) intent.getSerializableExtra("imagesList");
        adUrl = intent.getStringExtra("adUrl");
    }

    private void initView() {
        loaddingView = findViewById(R.id.atlas_loadding_view);
        atlasNodata = (TextView) findViewById(R.id.atlas_nodata);
        imageSwicher = (ImageSwitcher) findViewById(R.id.imageSwicher);
        mAtlasName = getView(null, R.id.atlas_text_name);
        mLeft = getView(null, R.id.atlas_left);
        mRight = getView(null, R.id.atlas_right);

        if (imageList == null) {
            mAtlasName.setVisibility(View.GONE);
        }
        setImageAndName(pictureIndex);
        imageSwicher.setFactory(this);
        imageSwicher.setOnKeyListener(this);
        // With fewer than two pictures there is nothing to move to, so the arrows are hidden;
        // onKey ignores the keys in the same case.
        if (imageList == null || imageList.size() < 2) {
            mLeft.setVisibility(View.INVISIBLE);
            mRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the list is non-empty, pictureIndex must lie between 0 and size minus 1, because get is
     * called without a bounds check; a missing or empty list falls back to the single adUrl image.
     */
    private void setImageAndName(int pictureIndex) {
        if (imageList != null && imageList.size() > 0) {
            pictureName = imageList.get(pictureIndex).getContent();
            if (TextUtils.isEmpty(pictureName)) {
                mAtlasName.setVisibility(View.GONE);
            } else {
                mAtlasName.setText(pictureName);
                mAtlasName.setVisibility(View.VISIBLE);
            }
            picBg = imageList.get(pictureIndex).getPicBg();
            swicherLoadUrl(picBg);
        } else {
            swicherLoadUrl(adUrl);
        }
    }

    /**
     * ImageSwitcher calls this factory for each of its two child views; FIT_XY stretches every
     * image to fill the switcher without keeping its aspect ratio.
     */
    @Override
    public View makeView() {
        ImageView iv = new ImageView(this);
        //设置平铺方式
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        //设置宽度和高度
        iv.setLayoutParams(new ImageSwitcher.LayoutParams(ImageSwitcher.LayoutParams.MATCH_PARENT, ImageSwitcher.LayoutParams.MATCH_PARENT));
        return iv;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events move the picture, so one press moves exactly one step.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (imageList != null) {
                int size = imageList.size();
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && size > 1) {
                    imageSwicher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
                    imageSwicher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
                    // The no-data text is hidden before each new load; onException shows it again
                    // if that load fails.
                    atlasNodata.setVisibility(View.INVISIBLE);
                    // Wraps at the ends: with 5 pictures, left from 0 goes to 4, and right from 4
                    // goes back to 0 in the branch below.
                    pictureIndex = (pictureIndex == 0) ? size - 1 : pictureIndex - 1;
                    setImageAndName(pictureIndex);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && size > 1) {
                    imageSwicher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
                    imageSwicher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
                    atlasNodata.setVisibility(View.INVISIBLE);
                    pictureIndex = (pictureIndex == size - 1) ? 0 : pictureIndex + 1;
                    setImageAndName(pictureIndex);
                }
            }
        }
        // Returns false even for handled keys, so the event still reaches other handlers.
        return false;
    }

    //绑定控件ID
    public <K extends View> K getView(View parent, int id) {
        // The cast is unchecked, so a wrong target type only fails where the result is assigned.
        return (K) findViewById(id);
    }

    private void swicherLoadUrl(String urlImage) {
        // Both listener callbacks return false, so Glide still delivers results to the target
        // below; the loading view is hidden only when a bitmap arrives, so after a failure it
        // stays visible beside the no-data text.
        Glide.with(this).load(urlImage).asBitmap()
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        atlasNodata.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        loaddingView.setVisibility(View.INVISIBLE);
                        Drawable bd = new BitmapDrawable(null, resource);
                        imageSwicher.setImageDrawable(bd);
                    }
                });
    }
}
