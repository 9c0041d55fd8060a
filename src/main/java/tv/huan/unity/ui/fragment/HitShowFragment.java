/*
 * Shows one page of a hit-show set: a backdrop image, a recommend title on a tinted background, a
 * circle cover and title, and a ranking list. newInstance packs the page position and the whole
 * Datas list into the fragment arguments. onCreateView unpacks them, binds the views in initView,
 * then fills them in initData, which needs the views to be bound first.
 */
package tv.huan.unity.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.io.Serializable;
import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Data;
import tv.huan.unity.api.bean.response.Datas;
import tv.huan.unity.api.bean.response.Rankings;
import tv.huan.unity.ui.adapter.HitShowRankingItemAdapter;
import tv.huan.unity.ui.common.BaseFragment;
import tv.huan.unity.util.Log;

public class HitShowFragment extends BaseFragment {

    private static final String TAG = "HitShowActivity";
    private TvRecyclerView rankingTvRecyclerView;
    private List<Datas> dataList;
    private ImageView hitShowBackImg;
    private TextView hitShowRecommendTitle;
    private ImageView hitShowRecommendImg;
    private TextView hitShowRecommendContent;
    private TextView hitShowRankingNoData;


    /**
     * The cast requires the list object to implement Serializable, or it throws
     * ClassCastException. Every page receives the full list and picks its own entry by position.
     */
    public static HitShowFragment newInstance(int position, List<Datas> dataList) {
        HitShowFragment f = new HitShowFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putSerializable("dataList", (Serializable) dataList);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adapter_hit_show_recycleview_item, container, false);
        // Without arguments (a fragment not built by newInstance), bundle is null and the next
        // line throws NullPointerException.
        Bundle bundle = getArguments();
        // A missing "position" falls back to 0, the first entry.
        int nowPosition = bundle.getInt("position", 0);
        dataList = (List<Datas>) bundle.getSerializable("dataList");
        initView(view);
        initData(nowPosition);
        Log.i(TAG, "HitShowFragment_onCreateView:" + nowPosition);
        return view;
    }

    private void initView(View view) {
        hitShowBackImg = view.findViewById(R.id.hit_show_back_img);
        hitShowRecommendTitle = view.findViewById(R.id.hit_show_recommend_title);
        hitShowRecommendImg = view.findViewById(R.id.hit_show_recommend_img);
        hitShowRecommendContent = view.findViewById(R.id.hit_show_recommend_content);
        rankingTvRecyclerView = view.findViewById(R.id.hit_show_ranking_recycle);
        hitShowRankingNoData = view.findViewById(R.id.hit_show_ranking_nodata);
    }

    private void initData(int position) {
        // position must lie inside dataList, and the entry's circle must be non-null, or the
        // following calls throw.
        Datas datas = dataList.get(position);
        Data circle = datas.getCircle();
        List<Rankings> rankings = datas.getRankings();
        String backPic = datas.getPic();
        String title = datas.getTitle();
        String titleColor = datas.getTitleColor();
        String circleTitle = circle.getTitle();
        String circleCover = circle.getCover();

        // 在 "#" 后插入透明度 "90"
        StringBuilder circleColorstring = new StringBuilder(titleColor);
        // Expects titleColor as "#RRGGBB". Inserting "90" after '#' makes an ARGB string with
        // alpha 0x90 (144 of 255): "#FF0000" becomes "#90FF0000". An eight-digit input would grow
        // to ten digits, which parseColor rejects with IllegalArgumentException.
        circleColorstring.insert(1, "90");
        int circleColort = Color.parseColor(circleColorstring.toString());

        hitShowRecommendTitle.setText(title);
        hitShowRecommendTitle.setBackgroundColor(circleColort);

        hitShowRecommendContent.setText(circleTitle);

        // Glide loads both images asynchronously, cropping to fill the view, and shows the
        // transparent placeholder color until each image crossfades in.
        Glide
                .with(getActivity())
                .load(backPic)
                .centerCrop()
                .placeholder(R.color.new_home_transparence)
                .crossFade()
                .into(hitShowBackImg);

        Glide
                .with(getActivity())
                .load(circleCover)
                .centerCrop()
                .placeholder(R.color.new_home_transparence)
                .crossFade()
                .into(hitShowRecommendImg);

        // Only a null list shows the no-data label; an empty list hides it and shows an empty
        // ranking list.
        if (rankings == null) {
            hitShowRankingNoData.setVisibility(View.VISIBLE);
        } else {
            hitShowRankingNoData.setVisibility(View.INVISIBLE);
        }

        // The adapter is built with the application context and receives rankings even when it is
        // null.
        HitShowRankingItemAdapter hitShowRankingItemAdapter = new HitShowRankingItemAdapter(App.getContext(), rankings);
        rankingTvRecyclerView.setAdapter(hitShowRankingItemAdapter);
    }


    /**
     * These lifecycle overrides only call through to BaseFragment.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
