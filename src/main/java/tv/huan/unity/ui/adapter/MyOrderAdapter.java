/*
 * Backs an AdapterView list of DetailsProgrammeTable rows, showing each row's channel name, start
 * time and programme title. The caller supplies the data through setList. getView inflates a row
 * once, keeps a ViewHolder in the view's tag, and reuses it whenever the list hands back a
 * recycled view.
 */
package tv.huan.unity.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.db.table.DetailsProgrammeTable;

public class MyOrderAdapter extends BaseAdapter {

    private List<DetailsProgrammeTable> list;

    /**
     * Stores the reference only, so the caller must notify the list of the change before it
     * redraws.
     */
    public void setList(List<DetailsProgrammeTable> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not reached before setList
        // supplies data.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getContext()).inflate(R.layout.my_order_item, null);
            ViewHolder holder = new ViewHolder(convertView);
            holder.tvChannelName = ((TextView) convertView.findViewById(R.id.my_order_item_tv_channelname));
            holder.tvDate = ((TextView) convertView.findViewById(R.id.my_order_item_tv_date));
            holder.tvProgramName = ((TextView) convertView.findViewById(R.id.my_order_item_tv_programname));
            holder.tvFlag = ((TextView) convertView.findViewById(R.id.my_order_item_tv_flag));
            convertView.setTag(holder);
        }
        // Reads the holder back from the tag for both newly inflated and recycled views.
        ViewHolder holder = (ViewHolder) convertView.getTag();

        DetailsProgrammeTable datas = list.get(position);

        // A null field leaves its TextView untouched, so a recycled row keeps the text from the
        // entry it showed before.
        if (null != datas.getProgramStartTime()) {
            holder.tvDate.setText(datas.getProgramStartTime());
        }
        if (null != datas.getChannelName()) {
            holder.tvChannelName.setText(datas.getChannelName());
        }
        if (null != datas.getProgramTitle()) {
            holder.tvProgramName.setText(datas.getProgramTitle());
        }
        return convertView;
    }

    public final class ViewHolder {
        View view;
        public TextView tvChannelName;
        public TextView tvDate;
        public TextView tvProgramName;
        public TextView tvFlag;

        public ViewHolder(View view) {
            this.view = view;
        }

        /**
         * If no flag view is assigned yet, it is looked up lazily from the stored row view.
         */
        public TextView getTvFlag() {
            if (null == tvFlag) {
                tvFlag = (TextView) view.findViewById(R.id.my_order_item_tv_flag);
            }
            return tvFlag;
        }
    }
}
