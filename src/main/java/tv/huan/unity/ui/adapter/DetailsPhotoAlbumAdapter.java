/*
 * Shows a person's album images in a TvRecyclerView, loading each picture with Glide into the
 * holder's cached ImageView. The item count is padded up to a whole number of five-item rows.
 * Bound positions beyond the real list are made invisible so the grid keeps its shape. After
 * filling or hiding an item, onBindViewHolder fixes one side of it to a dimension resource with a
 * span of one, chosen by orientation.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import tv.huan.tvecycler.widget.StaggeredGridLayoutManager;
import tv.huan.tvecycler.widget.TvRecyclerView;
import tv.huan.tvecycler.widget.TwoWayLayoutManager;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Image;

/**
 * Description:人员相册的适配器
 */
public class DetailsPhotoAlbumAdapter extends RecyclerView.Adapter<DetailsPhotoAlbumAdapter.SimpleViewHolder> {

    private static final String TAG = DetailsPhotoAlbumAdapter.class.getSimpleName();
    private final Context mContext;
    private final TvRecyclerView mRecyclerView;
    private List<Image> imagesList;
    private Image images;

    public DetailsPhotoAlbumAdapter(Context context, List<Image> imagesList, TvRecyclerView recyclerView) {
        mContext = context;
        mRecyclerView = recyclerView;
        this.imagesList = imagesList;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.details_item_photo_album_layout, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder viewHolder, int position) {
        View itemView = viewHolder.itemView;
        // Padding positions land here. For example, with 8 images getItemCount returns 10, so
        // positions 8 and 9 take this branch. The item is hidden but keeps its size, and any image
        // from an earlier bind stays in the view.
        if (position > imagesList.size() - 1) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            images = imagesList.get(position);
            Glide.with(mContext)
                    .load(images.getPic())
                    .into(viewHolder.mDetailsPhotoAlbumImage);
            // Visibility is reset here because a recycled holder may have been hidden as a padding
            // slot.
            itemView.setVisibility(View.VISIBLE);
        }

        //设置宽高
        boolean isVertical = mRecyclerView.getOrientation() == TwoWayLayoutManager.Orientation.VERTICAL;
        int width = R.dimen.details_item_programme_width_160;
        int dimensionPixelSize = mContext.getResources().getDimensionPixelSize(width);
        // The cast needs the tvecycler StaggeredGridLayoutManager on the TvRecyclerView, otherwise
        // it throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        int span = 1;
        if (!isVertical) {
            layoutParams.span = span;
            layoutParams.width = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        } else {
            layoutParams.span = span;
            layoutParams.height = dimensionPixelSize;
            itemView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getItemCount() {
        /**
         * 人员详情 人员相册模块 5排显示 根据影集总数自动添加空图片填列 8 10 ……
         */
        return imagesList == null ? 0 : getListSize(imagesList.size());
    }

    private int getListSize(int listSize) {
        int mOriginalListSize = 5;//五排
        // Rounds up to the next multiple of five: 8 gives ((8 / 5) + 1) * 5 = 10, 10 stays 10, and
        // 0 stays 0 since 0 % 5 is 0.
        if (listSize % mOriginalListSize != 0) {
            listSize = ((listSize / mOriginalListSize) + 1) * mOriginalListSize;
        }
        return listSize;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mDetailsPhotoAlbumImage;


        public SimpleViewHolder(View view) {
            super(view);
            mDetailsPhotoAlbumImage = (ImageView) view.findViewById(R.id.details_item_photo_album_img);
        }
    }

}
