/*
 * Shows Category entries as text rows in a RecyclerView, each row showing the entry's title.
 * setList only stores the reference and does not notify, so new data shows once the RecyclerView
 * is told to refresh.
 */
package tv.huan.unity.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Category;

public class AllCategoryTagAdapter extends RecyclerView.Adapter<AllCategoryTagAdapter.ViewHold> {
    private List<Category> list;


    @Override
    public AllCategoryTagAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_all_category_tag_item, parent, false);

        return new ViewHold(view);
    }

    public void setList(List<Category> list) {
        this.list = list;
    }

    @Override
    public void onBindViewHolder(AllCategoryTagAdapter.ViewHold holder, int position) {
        // A null list or a null entry skips the bind, which leaves the row's text as inflated or
        // as an earlier bind set it.
        if (list != null && list.get(position) != null) {
            Category category = list.get(position);
            String name = category.getTitle();
            holder.mAllCategoryName.setText(name);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the same position
        // index.
        return position;
    }

    public class ViewHold extends RecyclerView.ViewHolder {
        public TextView mAllCategoryName;

        public ViewHold(View itemView) {
            super(itemView);
            mAllCategoryName = (TextView) itemView.findViewById(R.id.all_category_item_name);
        }
    }


}
