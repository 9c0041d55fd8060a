/*
 * Shows the name of each HomePageMenu as a one-line text row, inflating rows with the application
 * context and reading the list set by setMenus on every bind.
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
import tv.huan.unity.api.bean.response.HomePageMenu;

public class PageHomeLeftTabAdapter extends RecyclerView.Adapter<PageHomeLeftTabAdapter.ViewHold> {

    private List<HomePageMenu> menus;

    /**
     * Only replaces the reference; the caller must notify the adapter for the rows to refresh.
     */
    public void setMenus(List<HomePageMenu> menus) {
        this.menus = menus;
    }


    @Override
    public PageHomeLeftTabAdapter.ViewHold onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.activity_home_page_three_menu_item, viewGroup, false);
        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(PageHomeLeftTabAdapter.ViewHold holder, int positon) {
        // A null list or null entry binds nothing, so the row keeps whatever text its holder last
        // showed.
        if (menus != null && menus.get(positon) != null) {
            HomePageMenu homePageMenu = menus.get(positon);
            String name = homePageMenu.getName();
            holder.mTvName.setText(name);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return menus == null ? 0 : menus.size();
    }


    public class ViewHold extends RecyclerView.ViewHolder {
        public TextView mTvName;

        public ViewHold(View itemView) {
            super(itemView);

            mTvName = ((TextView) itemView.findViewById(R.id.tv_name));
        }


    }
}
