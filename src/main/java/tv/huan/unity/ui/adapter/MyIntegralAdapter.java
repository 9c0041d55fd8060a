/*
 * Feeds a points list. Each new row inflates my_integral_item once and caches its two TextViews in
 * a ViewHolder stored as the row's tag, and recycled rows reuse that holder. The list is held by
 * reference and may be null, which gives zero rows.
 */
package tv.huan.unity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Datas;

/**
 * 我的积分列表：每行一条积分记录（名称和积分）。setList 只替换引用，之后要调用 notifyDataSetChanged。
 */
public class MyIntegralAdapter extends BaseAdapter {

    private Context context;
    private List<Datas> list;

    public MyIntegralAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Datas> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // The list must be non-null and position below its size, which holds whenever getCount has
        // reported rows.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing parent with attachToRoot false applies the XML layout params without adding
            // the row to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_integral_item, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.my_integral_item_title);
            holder.tvCredit = (TextView) convertView.findViewById(R.id.my_integral_item_credit);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no findViewById runs for it.
            holder = (ViewHolder) convertView.getTag();
        }
        Datas datas = list.get(position);
        holder.tvTitle.setText(datas.getTitle());
        // Converted with String.valueOf so a numeric credit shows as text; setText(int) would
        // treat the number as a string resource id.
        holder.tvCredit.setText(String.valueOf(datas.getCredit()));
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvCredit;
    }
}
