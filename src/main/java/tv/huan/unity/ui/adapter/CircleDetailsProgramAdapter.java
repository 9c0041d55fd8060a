/*
 * Lists program air times in one of two modes, chosen by the type given to setList. With type 1,
 * position 0 is a header whose booking icon and label come from the first program's attention
 * flag, and each later position shows the program one index back as channel, day, time and
 * episode. With any other type, each position shows its own program as day, time and name, with
 * its own booking icon and label. Day and time strings come from DateUtils, and a parse failure
 * blanks that part but still shows the row.
 */
package tv.huan.unity.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.List;

import tv.huan.unity.App;
import tv.huan.unity.R;
import tv.huan.unity.api.bean.response.Program;
import tv.huan.unity.ui.view.ScrollForeverTextView;
import tv.huan.unity.util.DateUtils;

public class CircleDetailsProgramAdapter extends RecyclerView.Adapter<CircleDetailsProgramAdapter.ViewHold> {
    private static final String TAG = CircleDetailsProgramAdapter.class.getSimpleName();
    /**
     * Program count, 5, from which the last adapter item loses its top and bottom margins.
     */
    private static final int itemCount = 5;
    private List<Program> list;
    /**
     * Mode from setList: 1 adds the header item, and any other value lists programs directly. It
     * is 0 until setList is called.
     */
    private int type;

    @Override
    public CircleDetailsProgramAdapter.ViewHold onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.fragment_details_program_item, parent, false);

        return new ViewHold(view);
    }

    @Override
    public void onBindViewHolder(CircleDetailsProgramAdapter.ViewHold holder, int position) {

        if (this.type == 1) {
            if (position == 0) {
                // The header reads only the first program. A null or empty list, or a null first
                // entry, leaves the icon and label as inflated or as last bound.
                if (list != null && list.size() > 0) {
                    Program programs = list.get(0);
                    if (programs != null) {
                        // An attention flag of 1 means booked and gets the focus icon with the
                        // cancel-booking label. Any other value gets the unfocused icon and the
                        // book-and-follow label.
                        if (programs.getIsAttention() == 1) {
                            holder.mDetailsProgramWikiLogo.setImageResource(R.mipmap.details_order_focus);
                            holder.mDetailsProgramWikiText.setText("取消预约");
                        } else {
                            holder.mDetailsProgramWikiLogo.setImageResource(R.mipmap.details_order_unfocus);
                            holder.mDetailsProgramWikiText.setText("预约追剧");
                        }
                    }
                }

                // Only the header block shows at position 0; the program row container is hidden.
                holder.detailsProgramTips.setVisibility(View.VISIBLE);
                holder.detailsProgramList.setVisibility(View.GONE);
            } else {
                holder.detailsProgramTipsReal.setVisibility(View.GONE);
                holder.detailsProgramTips.setVisibility(View.GONE);
                holder.detailsProgramList.setVisibility(View.VISIBLE);
                // The header shifts positions by one: position 1 shows list item 0, and position n
                // shows item n - 1.
                Program program = list.get(position - 1);
                String startTime = program.getProgramStartTime();
                String channelName = program.getChannelName();
                String episoid = program.getEpisode();
                int focus_state = program.getIsAttention();
                // A non-empty episode gets the episode suffix, and null or empty becomes an empty
                // string, so no null text appears for that part.
                if (episoid != null && !episoid.equals("")) {
                    episoid = episoid + "集";
                } else {
                    episoid = "";
                }


                String week = "";
                try {
                    // A ParseException prints its trace and leaves week empty, so the row still
                    // shows with a blank day.
                    week = DateUtils.IsTodayOrTomorrow(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String time = "";
                try {
                    time = DateUtils.getTimeFormatString(startTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                holder.mDetailsProgramTipsContent.setGravity(Gravity.CENTER);
                // Parts are joined with three spaces. With no episode the text ends in three
                // trailing spaces, and an empty day or time leaves a six-space gap.
                holder.mDetailsProgramTipsContent.setText(channelName + "   " + week + "   " + time + "   " + episoid);
            }
        } else {

            holder.detailsProgramTips.setVisibility(View.GONE);
            holder.detailsProgramList.setVisibility(View.VISIBLE);

            Program program = list.get(position);
            String startTime = program.getProgramStartTime();
            String programName = program.getProgramName();
            int focus_state = program.getIsAttention();

            String week = "";
            try {
                week = DateUtils.IsTodayOrTomorrow(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String time = "";
            try {
                time = DateUtils.getTimeFormatString(startTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // This mode joins day, time and name with two spaces each and shows neither channel
            // nor episode.
            holder.mDetailsProgramTipsContent.setText(week + "  " + time + "  " + programName);

            // The booked test is the same as in the header, but the unbooked label here is the
            // shorter booking label.
            if (focus_state == 1) {
                holder.mDetailsProgramTipsImg.setImageResource(R.mipmap.details_order_focus);
                holder.mDetailsProgramTipsName.setText("取消预约");
            } else {
                holder.mDetailsProgramTipsImg.setImageResource(R.mipmap.details_order_unfocus);
                holder.mDetailsProgramTipsName.setText("预约");
            }
        }

        // size counts programs, not adapter items. With at least 5 programs, the last adapter item
        // (after the header, if any) gets top and bottom margins of 0, and left and right keep
        // their values.
        int size = list == null ? 0 : list.size();
        if (size >= itemCount) {
            // In type 1 getItemCount includes the header, so with 5 programs the item changed is
            // position 5, not 4. In plain mode it is position 4.
            if (position == getItemCount() - 1) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.rootView.getLayoutParams();
                int oldLeftM = layoutParams.leftMargin;
                int rightM = layoutParams.rightMargin;
                layoutParams.setMargins(oldLeftM, 0, rightM, 0);
                holder.rootView.setLayoutParams(layoutParams);
            }

        }
    }

    /**
     * Mode and data are set together, so the count and bind logic read a matching pair. Nothing is
     * notified, so the caller has to trigger a refresh.
     */
    public void setList(int type, List<Program> list) {
        this.type = type;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        if (type == 1) {
            // Header mode counts one extra item and reports 1 even for a null list, so the header
            // appears without any programs.
            return list == null ? 1 : list.size() + 1;
        } else {
            return list == null ? 0 : list.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class ViewHold extends RecyclerView.ViewHolder {
        private View rootView;

        private LinearLayout detailsProgramTips;
        private RelativeLayout detailsProgramList;

        private TextView mDetailsProgramTipsName;
        private TextView mDetailsProgramWikiText;
        private TextView mDetailsProgramWikiCorver;
        private ScrollForeverTextView mDetailsProgramTipsContent;
        private ImageView mDetailsProgramTipsImg;
        private ImageView mDetailsProgramWikiLogo;
        private RelativeLayout detailsProgramTipsReal;

        public ViewHold(View itemView) {
            super(itemView);
            rootView = itemView;

            detailsProgramTips = (LinearLayout) itemView.findViewById(R.id.details_program_item_tips_linear);
            detailsProgramList = (RelativeLayout) itemView.findViewById(R.id.details_program_item_list_linear);
            detailsProgramTipsReal = (RelativeLayout) itemView.findViewById(R.id.details_program_tips_real);

            mDetailsProgramTipsName = (TextView) itemView.findViewById(R.id.details_program_item_list_tips_title);
            mDetailsProgramWikiText = (TextView) itemView.findViewById(R.id.details_program_wiki_first_text);
            mDetailsProgramWikiCorver = (TextView) itemView.findViewById(R.id.details_pro_wiki_tips_cover);

            mDetailsProgramTipsContent = (ScrollForeverTextView) itemView.findViewById(R.id.details_program_item_list_tips_content);
            mDetailsProgramTipsImg = (ImageView) itemView.findViewById(R.id.details_program_item_list_tips_img);
            mDetailsProgramWikiLogo = (ImageView) itemView.findViewById(R.id.details_program_wiki_first_logo);
        }
    }
}
