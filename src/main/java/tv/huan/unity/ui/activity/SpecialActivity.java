/*
 * Shows a theme page: a title, a background image and a row of content items loaded for the
 * contentId extra. onCreate picks the cache folder, binds the views, then starts LoadContentsAsync
 * with the id. Its result sets the title, contentsList, type and SpecialAdapter, and starts
 * BitmapWorkerTask for the background picture. BitmapWorkerTask takes the picture's file URI from
 * the cache or downloads it, and Glide then draws it. type decides which screen an item click
 * opens, and onDestroy cancels whichever task is still running.
 */
package tv.huan.unity.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.unity.R;
import tv.huan.unity.api.HuanApi;
import tv.huan.unity.api.bean.response.Content;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.DataBean;
import tv.huan.unity.api.net.OkHttpUtils;
import tv.huan.unity.ui.adapter.SpecialAdapter;
import tv.huan.unity.ui.common.BaseActivity;
import tv.huan.unity.util.AppUtils;
import tv.huan.unity.util.FileUtils;

public class SpecialActivity extends BaseActivity {

    private ImageView mSpecialImage;
    private TextView mSpecialTitle;
    private LinearLayout specialLodding;
    private TextView specialNodata;
    private TvRecyclerView mRecyclerView;
    private SpecialAdapter mSpecialAdapter;
    private LoadContentsAsync mLoadContentsAsync;
    private List<Content> contentsList;
    /**
     * 1 opens DetailsActivity and 2 opens TopicActivity. Any other value, including 0 before data
     * loads, makes clicks do nothing.
     */
    private int type;
    /**
     * cache is the folder images are stored in; file is the target of the latest getImageURI call.
     */
    private File cache,file;
    /**
     * Item view currently scaled up, so the next selection can shrink it back.
     */
    private View lastView;
    /**
     * Static, so the last loaded background URI is kept beyond this instance.
     */
    private static Uri picUrl;
    private BitmapWorkerTask mBitmapWorkerTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        cache = FileUtils.getCache("unityCache");
        initView();
        initIntent();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The id is null when the extra is absent, and it is passed on as is to
            // getContentsByThemeId.
            String mThemeId = intent.getStringExtra("contentId");
            mLoadContentsAsync = new LoadContentsAsync();
            mLoadContentsAsync.execute(mThemeId);
        }
    }


    private void initView() {
        mSpecialTitle = (TextView) findViewById(R.id.special_title);
        mSpecialImage = (ImageView) findViewById(R.id.special_img_bg);
        specialLodding = (LinearLayout) findViewById(R.id.special_lodding_view);
        specialNodata = (TextView) findViewById(R.id.special_nodata);

        mRecyclerView = (TvRecyclerView) findViewById(R.id.special_recycleview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setInterceptKeyEvent(true);
        mRecyclerView.setOnItemListener(new TvRecyclerView.OnItemListener() {
            @Override
            public void onItemPreSelected(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                // Scales the previous item back to normal size and the new one up by 10%, each
                // over 100 ms.
                if (lastView != null) {
                    lastView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
                itemView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
                lastView = itemView;
            }

            @Override
            public void onReviseFocusFollow(TvRecyclerView parent, View itemView, int position) {

            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                if (contentsList != null) {
                    // position indexes contentsList directly, because the adapter was given this
                    // same list.
                    Content contents = contentsList.get(position);
                    String mContentId = contents.getContentId();
                    if (mContentId != null) {
                        Intent intent = new Intent();
                        if (type == 1) {
                            intent.setClass(SpecialActivity.this, DetailsActivity.class);
                            intent.putExtra("contentId", mContentId);
                        } else if (type == 2) {
                            intent.setClass(SpecialActivity.this, TopicActivity.class);
                            // The whole list and the clicked index are passed, so TopicActivity
                            // gets every item rather than only the clicked one. The cast requires
                            // the list object to be Serializable at runtime.
                            intent.putExtra("contentsList", (Serializable) contentsList);
                            intent.putExtra("topicsPosition", position);
                        } else {
                            return;
                        }
                        startActivity(intent);
                    }
                }
            }
        });
        mRecyclerView.setSpacingWithMargins(25, 25);

        mSpecialAdapter = new SpecialAdapter(this, mRecyclerView);
        mRecyclerView.setAdapter(mSpecialAdapter);
    }

    public Uri getImageURI(String urlAddress, File storageDir) throws Exception {
        // The cache file name is the URL's MD5 plus its extension, so a URL ending in bg.jpg maps
        // to <md5>.jpg and the same URL always maps to the same file. A URL with no dot makes
        // substring throw, and BitmapWorkerTask catches that.
        String md5 = AppUtils.getMD5(urlAddress);
        String suffix = urlAddress.substring(urlAddress.lastIndexOf("."));
        String fileName = md5 + suffix;
        file = new File(storageDir, fileName);
        // A cached file is reused without a network call; otherwise OkHttpUtils fetches the URL
        // into that file, and the URI it returns is used.
        if (file.exists()) {
            return Uri.fromFile(file);
        } else {
            return OkHttpUtils.getInstance().get(urlAddress, file);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled, so neither onPostExecute touches the views after destroy.
        if (mBitmapWorkerTask != null && AsyncTask.Status.FINISHED != mBitmapWorkerTask.getStatus()) {
            mBitmapWorkerTask.cancel(true);
            mBitmapWorkerTask = null;
        }
        if (mLoadContentsAsync != null && AsyncTask.Status.FINISHED != mLoadContentsAsync.getStatus()) {
            mLoadContentsAsync.cancel(true);
            mLoadContentsAsync = null;
        }
    }

    class LoadContentsAsync extends AsyncTask<String, Void, DataBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected DataBean doInBackground(String... param) {
            // param[0] is the theme id passed to execute in initIntent.
            return HuanApi.getInstance().getContentsByThemeId(param[0]);
        }

        @Override
        protected void onPostExecute(DataBean dataBean) {
            // The loading view is hidden on every outcome. A null response, or one with null data,
            // shows the no-data text.
            specialLodding.setVisibility(View.GONE);
            if (dataBean != null && dataBean.getData() != null) {
                Data data = dataBean.getData();
                String picBg = data.getPicBg();
                contentsList = data.getContents();
                type = data.getType();
                mSpecialTitle.setText(data.getTitle());
                // The background loads in its own task, so the list is filled without waiting for
                // the image.
                mBitmapWorkerTask = new BitmapWorkerTask();
                mBitmapWorkerTask.execute(picBg);
                mSpecialAdapter.setList(contentsList,type);
                mSpecialAdapter.notifyDataSetChanged();
                // Posted so the first child exists once the adapter change is laid out. If there
                // is still no child, focus is left as it is.
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        View first = mRecyclerView.getChildAt(0);
                        if (first != null) {
                            first.requestFocus();
                        }
                    }
                });
            } else {
                specialNodata.setVisibility(View.VISIBLE);
            }
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Integer, Uri> {
        @Override
        protected Uri doInBackground(String... params) {
            Uri uri = null;
            try {
                // Any failure, including a download error, yields null, and onPostExecute then
                // leaves the image unchanged.
                uri = getImageURI(params[0], cache);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri result) {
            super.onPostExecute(result);
            if (result != null) {
                picUrl = result;
                // Glide is given the application context, so this load is not tied to the
                // activity's lifecycle.
                Glide.with(getApplicationContext())
                        .load(result)
                        .crossFade()
                        .into(mSpecialImage);
            }
        }
    }
}
