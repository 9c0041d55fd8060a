/*
 * Shows one centred text cell per episode, with the label wording chosen by a category string.
 * setList stores a display name, the category and the episode list, and onBindViewHolder reads all
 * three for every row, so setList must run before any row is bound. setList does not notify the
 * adapter, so the caller has to refresh the view after changing data.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.EpInfo;

public class CircleDetailsTeleplayAdapter extends RecyclerView.Adapter<CircleDetailsTeleplayAdapter.ViewHold> {
    private Context context;
    private String name;
    private List<EpInfo> list;
    private String ctg;

    private static final String TAG = CircleDetailsTeleplayAdapter.class.getSimpleName();

    public CircleDetailsTeleplayAdapter(Context context) {
        this.context = context;
    }

    public void setList(String name, String ctg, List<EpInfo> list) {
        this.name = name;
        this.ctg = ctg;
        this.list = list;
    }

    @Override
    public CircleDetailsTeleplayAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_details_tag_item, parent, false);
        return new CircleDetailsTeleplayAdapter.ViewHold(view);
    }

    @Override
    public void onBindViewHolder(CircleDetailsTeleplayAdapter.ViewHold holder, int position) {
        EpInfo epInfo = list.get(position);
        int episode = epInfo.getEpisode();
        // ctg is the receiver of equals, so it must be non-null once the list has items. "tv"
        // gives "第 N 集"; "zongyi", "jilupian" and "movie" give "第 N 期". Any other category shows
        // the stored name, two spaces, then the number, so episode 3 becomes name + "  3".
        if (ctg.equals("tv")) {
            holder.mDetailsTagName.setText("第 " + episode + " 集");
        } else if (ctg.equals("zongyi")) {
            holder.mDetailsTagName.setText("第 " + episode + " 期");
        } else if (ctg.equals("jilupian")) {
            holder.mDetailsTagName.setText("第 " + episode + " 期");
        } else if (ctg.equals("movie")) {
            holder.mDetailsTagName.setText("第 " + episode + " 期");
        } else {
            holder.mDetailsTagName.setText(name + "  " + episode);
        }
        // Gravity is set again on every bind rather than once in the holder.
        holder.mDetailsTagName.setGravity(Gravity.CENTER);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setList is
        // called.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position. onCreateViewHolder ignores the type, so every row still inflates the same
        // layout.
        return position;
    }

    public class ViewHold extends RecyclerView.ViewHolder {
        public TextView mDetailsTagName;
        public View mDetailsTagSelect;

        public ViewHold(View itemView) {
            super(itemView);
            mDetailsTagName = (TextView) itemView.findViewById(R.id.details_tag_item_name);
            mDetailsTagSelect = itemView.findViewById(R.id.details_tag_item_name_select);
        }
    }

}
