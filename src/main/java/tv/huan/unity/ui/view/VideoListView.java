/*
 * Shows a video playlist as a full-width popup that slides in from the bottom over a
 * semi-transparent dark background. The caller supplies the videos through setList, which passes
 * them and the current position on to the adapter. Clicking an item marks it with its icon, closes
 * the popup and posts a MessageEvent tagged "videoList" with that video's URL, title and position
 * on the default EventBus.
 */
package tv.huan.unity.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorvirel.edu.tvplayer.bean.MessageEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Video;
import tv.huan.unity.ui.adapter.VideoListAdapter;

/**
 * <p>className:VideoListView</p>
 * <p>description: 视频列表</p>
 */
public class VideoListView extends PopupWindow {

    // 日志打印
    public static final String TAG = VideoListView.class.getSimpleName();
    private View mainView;
    /**
     * Icon of the last clicked row, kept so the next click can hide it and only one row shows the
     * marker at a time.
     */
    private ImageView lastImageView;
    //上下文变量
    private Context context;

    /**
     * 定义可重用的LayoutInflater对象
     */
    private LayoutInflater inflater;
    //RecyclerView对象
    private TvRecyclerView mRecyclerView;
    //适配器对象
    private VideoListAdapter mVideoListAdapter;
    //数据源
    private List<Video> list;
    //首个进入后焦点
    private boolean isFirst = true;
    /**
     * Current video position given to setList, which also passes it on to the adapter.
     */
    private int videoPosition;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public VideoListView(final Activity context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, because the popup itself becomes the container through
        // setContentView.
        mainView = inflater.inflate(R.layout.video_list_view, null);
        //加载自定义的布局文件
        this.setContentView(mainView);
        //设置popwindow的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置popwindow的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置popwindow可以获取焦点
        this.setFocusable(true);
        //添加动态效果
        this.setAnimationStyle(R.style.AnimBottom);
        //初始化popwindow背景图
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置系统默认背景图为初始化背景图
        this.setBackgroundDrawable(dw);
        //初始化popwindow内的控件
        initView(mainView);
    }

    /**
     * 初始化内部控件
     */
    private void initView(View view) {
        mRecyclerView = (TvRecyclerView) view.findViewById(R.id.videolist_recycle);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setInterceptKeyEvent(true);
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if (lastImageView != null) {
                    lastImageView.setVisibility(View.GONE);
                }
                // Looked up from the clicked row's own view, so the marker follows that row.
                ImageView img = (ImageView) itemView.findViewById(R.id.video_view_item_icon);
                img.setVisibility(View.VISIBLE);
                lastImageView = img;
                // Dismissed before posting, so any subscriber handling the event finds the popup
                // already closed.
                dismiss();
                // list must already be set through setList; the position indexes the same list the
                // adapter received, so the clicked row and the posted video match.
                Video datas = list.get(position);
                String url = datas.getUrl();
                String title = datas.getTitle();
                EventBus.getDefault().post(new MessageEvent("videoList", url, title, position));
            }
        });
        mRecyclerView.setSpacingWithMargins(10, 10);
        mVideoListAdapter = new VideoListAdapter(context, mRecyclerView);
        mRecyclerView.setAdapter(mVideoListAdapter);
    }

    public void setList(List<Video> list, int position) {
        this.list = list;
        videoPosition = position;
        // Hands the list and position to the adapter, then notifyDataSetChanged rebinds every row.
        mVideoListAdapter.setList(list, position);
        mVideoListAdapter.notifyDataSetChanged();
    }
}
