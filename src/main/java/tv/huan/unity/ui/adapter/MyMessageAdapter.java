/*
 * Maps rows to the list in reverse through getItem, which getView also uses. Any code that reads a
 * row by position must go through getItem rather than index the list. Recycled rows are reused,
 * but the title TextView is looked up on each bind.
 */
package tv.huan.unity.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Datas;

/**
 * 消息列表：倒序显示，第 0 行是列表的最后一条，与 MyMessageActivity 的点击下标一致。
 * setList 只替换引用，之后要调用 notifyDataSetChanged。
 */
public class MyMessageAdapter extends BaseAdapter {

    private List<Datas> list;

    public void setList(List<Datas> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Example: with 5 messages, position 0 reads index 4 and position 4 reads index 0.
        return list.get(list.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the displayed position, not the index in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.my_message_item_title);
        title.setText(((Datas) getItem(position)).getTitle());
        return convertView;
    }
}
