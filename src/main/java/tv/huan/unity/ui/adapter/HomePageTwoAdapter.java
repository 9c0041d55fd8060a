/*
 * Binds a list of Layout entries into a staggered TV grid. Each entry is either a title row,
 * spanning the width of the first entry, or a picture tile sized from its size_x and size_y.
 * onBindViewHolder picks the branch by whether the title is empty and sizes the item through its
 * StaggeredGridLayoutManager layout params. For a tile it then picks the picture source: a stored
 * ad row found by ad id, or the config picture. setPic loads through Picasso and toggles the
 * default image, and setSubscript draws one of three corner badge views. The badge text travels
 * through the cornerContent and cornerContentStr fields, so onBindViewHolder must set
 * cornerContent before setSubscript runs.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.owen.tvrecyclerview.widget.StaggeredGridLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

import tv.huan.tvecycler.widget.RoundAngleFrameLayout;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Config;
import tv.huan.unity.api.bean.response.Layout;
import tv.huan.unity.db.dao.HomePageAdDao;
import tv.huan.unity.db.table.HomePageAdTable;
import tv.huan.unity.ui.view.SubscriptIsoscelesTrapezoidView;
import tv.huan.unity.ui.view.SubscriptPolygonView;
import tv.huan.unity.ui.view.SubscriptRightAngledTrapezoidView;
import tv.huan.unity.util.Log;

public class HomePageTwoAdapter extends RecyclerView.Adapter<HomePageTwoAdapter.SimpleViewHolder> {

    private static final String TAG = HomePageTwoAdapter.class.getSimpleName();
    private Context context;
    private TvRecyclerView mRecyclerView;
    private List<Layout> layouts;
    /**
     * Corner text of the config bound most recently. onBindViewHolder writes it and setSubscript
     * and setSubStr read it, so it is shared across binds rather than kept per item.
     */
    private String cornerContent;
    /**
     * Shortened copy of cornerContent written by setSubStr and read by the isosceles and polygon
     * badges.
     */
    private String cornerContentStr;
    /**
     * Text lengths that setSubscript maps to a text size and right padding for the right-angled
     * badge; lengths 6, 7 and above 8 match none of them.
     */
    private final int TEXT_LENGTH_ONE = 1;// 字符长度为一
    private final int TEXT_LENGTH_TWO = 2;// 字符长度为二
    private final int TEXT_LENGTH_THREE = 3;// 字符长度为三
    private final int TEXT_LENGTH_FORE = 4;// 字符长度为四
    private final int TEXT_LENGTH_FIVE = 5;// 字符长度为五
    private final int TEXT_LENGTH_EIGHT = 8;// 字符长度为8

    public HomePageTwoAdapter(Context context, TvRecyclerView mRecyclerView, List<Layout> layouts) {
        this.context = context;
        this.mRecyclerView = mRecyclerView;
        this.layouts = layouts;
    }

    @Override
    public HomePageTwoAdapter.SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.homepage_two_recyleview_item, viewGroup, false);
        return new HomePageTwoAdapter.SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HomePageTwoAdapter.SimpleViewHolder mHolder, int position) {
        View itemView = mHolder.itemView;
        // The cast needs the RecyclerView to use the tvrecyclerview StaggeredGridLayoutManager;
        // layout params of any other type throw ClassCastException here.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int mRedundant = R.dimen.activity_homepage_two_50dp;//占位
        int mSubtitles = R.dimen.activity_homepage_two_title_height_32dp;//占位
        int mGridSpace = R.dimen.activity_homepage_two_item_spacing_13dp;//占位
        Config config = layouts.get(position).getConfig();
        String title = layouts.get(position).getTitle();
        int mX = layouts.get(position).getSize_x();
        int mY = layouts.get(position).getSize_y();
        // subtitles is the pixel size of one grid row unit, taken from mRedundant; the title
        // height in mSubtitles is read only in the title branch.
        int subtitles = context.getResources().getDimensionPixelSize(mRedundant);
        int gridSpace = context.getResources().getDimensionPixelSize(mGridSpace);
        int width = mX;
        // An empty or null title marks a picture tile, which is focusable, shows the default image
        // until a picture loads and gets a half-transparent background.
        if (TextUtils.isEmpty(title)) {//占位想--空格
            mHolder.recycleViewItemLayout.setFocusable(true);
            mHolder.defaultImg.setVisibility(View.VISIBLE);
            mHolder.recycleViewItemImage.setBackgroundColor(ContextCompat.getColor(context, R.color.new_home_half_transparence));
            // Width is set as a number of columns to span, not as pixels.
            lp.span = width;
            // Height covers mY row units plus the mY - 1 gaps between them; if a row unit resolves
            // to 100 px and a gap to 26 px, a tile with size_y 2 is 2 * 100 + 1 * 26 = 226 px
            // tall.
            lp.height = subtitles * mY + (mY - 1) * gridSpace;
            // Without a config the tile keeps only its size, background and default image.
            if (config != null) {
                int isAD = config.getIsAd();
                String adId = config.getAdId();
                String pic = config.getPic();
                String contentId = config.getContentId();
                // Stored in the field before either setSubscript call below, because setSubscript
                // reads this field and not the config.
                cornerContent = config.getCornerContent();

                // An ad tile takes its picture from the local ad table by adId; when a row is
                // found only its src is used and no badge is set, and an empty src leaves the
                // default image showing.
                if (isAD == 1) {//广告数据
                    //通过adid获取广告数据
                    HomePageAdTable homePageAdTable = HomePageAdDao.getInstance(context).getAdData(adId);
                    Log.i("TvCommunity", "homePageAdTable==adapter=" + homePageAdTable);
                    if (homePageAdTable != null) {
                        String src = homePageAdTable.getSrc();
                        if (!TextUtils.isEmpty(src)) {
                            setPic(src, mHolder);
                        }
                    } else {//广告为空
                        //判断contentId是否为空
                        if (!TextUtils.isEmpty(contentId)) {
                            setPic(pic, mHolder);
                            //设置顶标
                            setSubscript(config, mHolder);
                        } else {
                            //占位
                            int mRedundantInvisible = 0;
                            lp.width = mRedundantInvisible;
                            lp.height = mRedundantInvisible;
                            mHolder.itemView.setFocusable(false);
                        }
                    }

                } else {
                    setPic(pic, mHolder);
                    //设置顶标
                    setSubscript(config, mHolder);
                }

            }

        } else {//标题想

            // A non-empty title makes this a header row: unfocusable, with a transparent
            // background, the default image hidden and the title text shown.
            mHolder.recycleViewItemLayout.setFocusable(false);
            mHolder.recycleViewItemImage.setBackgroundColor(ContextCompat.getColor(context, R.color.new_home_transparence));
            mHolder.defaultImg.setVisibility(View.INVISIBLE);
            mHolder.recycleViewItemTitle.setText(title);
            // Title rows take their span from entry 0, so every title row is as wide as the first
            // entry whatever this entry's own size_x is.
            int width_normal = layouts.get(0).getSize_x();
            lp.span = width_normal;
            lp.height = context.getResources().getDimensionPixelSize(mSubtitles);
        }
        // Sets the params back on the view so the changed span and height are applied.
        itemView.setLayoutParams(lp);

    }

    /**
     * Each position is its own view type, so a holder is only reused for the same position and the
     * visibility or focus set during a bind never carries over to another entry.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty grid, so onBindViewHolder never runs without layouts.
        return layouts == null ? 0 : layouts.size();
    }

    /**
     * Holds the tile frame, title, picture, default image, picture title and the three badge
     * views, one for each non-zero cornerStyle.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        final RoundAngleFrameLayout recycleViewItemLayout;
        final TextView recycleViewItemTitle;
        final ImageView recycleViewItemImage;
        final ImageView defaultImg;
        final TextView recycleViewItemPicTitle;
        final SubscriptIsoscelesTrapezoidView subscriptIsoscelesTrapezoidView;
        final SubscriptRightAngledTrapezoidView subscriptRightAngledTrapezoidView;
        final SubscriptPolygonView subscriptPolygonView;

        public SimpleViewHolder(View view) {
            super(view);
            recycleViewItemLayout = (RoundAngleFrameLayout) view.findViewById(R.id.homepage_two_item_layout);
            recycleViewItemTitle = (TextView) view.findViewById(R.id.homepage_recycler_item_title);
            recycleViewItemImage = (ImageView) view.findViewById(R.id.homepage_recycler_item_img);
            defaultImg = (ImageView) view.findViewById(R.id.homepage_default_img);
            recycleViewItemPicTitle = (TextView) view.findViewById(R.id.homepage_recycler_pic_title);
            //三个顶标
            subscriptIsoscelesTrapezoidView = (SubscriptIsoscelesTrapezoidView) view.findViewById(R.id.homepage_item_subscript_isosceles);
            subscriptRightAngledTrapezoidView = (SubscriptRightAngledTrapezoidView) view.findViewById(R.id.homepage_item_subscript_right_angled);
            subscriptPolygonView = (SubscriptPolygonView) view.findViewById(R.id.homepage_item_subscript_polygon);
        }

    }

    /**
     * 设置顶标
     *
     * @param config
     * @param mHolder
     */
    private void setSubscript(Config config, SimpleViewHolder mHolder) {

        // show equal to 1 reveals the picture title when one is given; any other value leaves that
        // view as it is.
        int show = config.getShow();
        int cornerStyle = config.getCornerStyle();
        String cornerColor = config.getCornerColor();
        String cornerContent;

        if (show == 1) {//show  1：显示图片标题，
            String picTitle = config.getPicTitle();
            if (!TextUtils.isEmpty(picTitle)) {
                mHolder.recycleViewItemPicTitle.setVisibility(View.VISIBLE);
                mHolder.recycleViewItemPicTitle.setText(picTitle);
            }
        }
        //cornerStyle  0：不显示顶标，1：等腰梯形，2：直角梯形，3：锯齿多边形
        if (cornerStyle != 0 && !TextUtils.isEmpty(cornerColor) && !TextUtils.isEmpty(cornerContent = this.cornerContent)) {

            // A badge is drawn only for a non-zero style with both a color and the shared
            // cornerContent non-empty; Color.parseColor throws IllegalArgumentException for a
            // color string it cannot parse.
            int parseColor = Color.parseColor(cornerColor);
            // Length before any truncation; only style 2 uses it, while styles 1 and 3 truncate
            // instead.
            int mTextLength = cornerContent.length();//字符长度

            switch (cornerStyle) {
                case 1://等腰梯形
                    // setSubStr must run before cornerContentStr is read on the next lines; with a
                    // limit of 2, "ABC" becomes "AB".
                    setSubStr(2);//限制等腰梯形----最多字符长度为2
                    mHolder.subscriptIsoscelesTrapezoidView.setTipBackgroundColor(parseColor);
                    mHolder.subscriptIsoscelesTrapezoidView.setTipContent(cornerContentStr);
                    break;
                case 2://直角梯形
                    int mSubScriptTextSize = 0;
                    int mSubScriptTextSizeRight = 0;
                    // Longer text picks a text size and right padding from dimension resources for
                    // the right-angled badge; for any length not listed both values stay 0.
                    if (mTextLength == TEXT_LENGTH_ONE) {//字符长度为1
                        mSubScriptTextSize = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_14sp);//占位
                        mSubScriptTextSizeRight = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_10dp);//占位
                    } else if (mTextLength == TEXT_LENGTH_TWO) {//字符长度为2
                        mSubScriptTextSize = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_13sp);//占位
                        mSubScriptTextSizeRight = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_3dp);
                    } else if (mTextLength == TEXT_LENGTH_THREE) {//字符长度为3
                        mSubScriptTextSize = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_10sp);//占位
                        mSubScriptTextSizeRight = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_1_5dp);//占位
                    } else if (mTextLength == TEXT_LENGTH_FORE) {//字符长度为4
                        mSubScriptTextSize = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_8sp);//占位
                        mSubScriptTextSizeRight = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_1dp);//占位
                    } else if (mTextLength == TEXT_LENGTH_FIVE) {//字符长度为5
                        mSubScriptTextSize = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_6sp);//占位
                        mSubScriptTextSizeRight = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_1dp);//占位
                    } else if (mTextLength == TEXT_LENGTH_EIGHT) {//字符长度为8
                        mSubScriptTextSize = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_8sp);//占位
                        mSubScriptTextSizeRight = context.getResources().getDimensionPixelOffset(R.dimen.homepage_two_item_1_5dp);//占位
                    }

                    mHolder.subscriptRightAngledTrapezoidView.setRightAngledBackground(parseColor);
                    // The sizes are already pixel offsets, so they are applied in COMPLEX_UNIT_PX.
                    mHolder.subscriptRightAngledTrapezoidView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubScriptTextSize);
                    mHolder.subscriptRightAngledTrapezoidView.setText(cornerContent);
                    int size = 0;
                    // Only the right padding varies by text length; the other three sides are set
                    // to 0.
                    mHolder.subscriptRightAngledTrapezoidView.setPadding(size, size, mSubScriptTextSizeRight, size);
                    break;
                case 3://锯齿多边形
                    // The polygon badge keeps only the first character, so "HOT" shows as "H".
                    setSubStr(1);//限制多边形----最多字符长度为1
                    mHolder.subscriptPolygonView.setPolygonBackground(parseColor);
                    mHolder.subscriptPolygonView.setText(cornerContentStr);
                    break;
            }
        }


    }

    /**
     * 等腰梯形,锯齿多边形---截取cornerContent
     *
     * @param strLen 字符长度
     */
    private void setSubStr(int strLen) {

        // Cuts the shared cornerContent to at most strLen characters into cornerContentStr; text
        // no longer than strLen is kept whole.
        if (cornerContent.length() > strLen) {
            cornerContentStr = cornerContent.substring(0, strLen);
        } else {
            cornerContentStr = cornerContent;
        }
    }


    /**
     * 设置图片
     *
     * @param pic
     * @param mHolder
     */
    private void setPic(String pic, final SimpleViewHolder mHolder) {
        // An empty pic starts no load and leaves the picture and default image as they are.
        if (!TextUtils.isEmpty(pic)) {
            // Network and memory caches are skipped for both reading and writing, so each bind
            // downloads the picture again.
            Picasso.with(context)
                    .load(pic)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mHolder.recycleViewItemImage, new Callback() {
                        // A successful load hides the default image, and a failed one shows it, so
                        // the fallback stays visible when a picture cannot be loaded.
                        @Override
                        public void onSuccess() {
                            //界面消失defaultImg
                            mHolder.defaultImg.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            //占位resource defaultImg
                            mHolder.defaultImg.setVisibility(View.VISIBLE);
                        }
                    });

        }

    }


}
