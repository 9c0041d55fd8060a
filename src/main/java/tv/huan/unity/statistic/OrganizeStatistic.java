/*
 * Turns app-state, page-navigation and video-play events into StatisticBean records, buffers each
 * as one LitePal PushString row, and hands the buffered rows to StatisticalService as one
 * newline-joined batch. The public set methods build the bean and pass it to addStatistic, which
 * reads the row count, saves the new encoded record, then decides whether to start the service.
 * The single shared instance comes from getInstance; within this class only deleteAll empties the
 * buffer.
 */
package tv.huan.unity.statistic;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.crud.DataSupport;

import tv.huan.unity.App;
import tv.huan.unity.util.AESUtils;
import tv.huan.unity.util.Base64Utils;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.GJsonUtils;
import tv.huan.unity.util.Log;
import tv.huan.unity.util.SharedPreferencesUtils;

public class OrganizeStatistic {
	private static OrganizeStatistic mInstance = null;

	private OrganizeStatistic() {
	}

	/**
	 * Creates the instance lazily inside a class-level lock, so concurrent first calls still get
	 * the same object; every call takes the lock.
	 */
	public static OrganizeStatistic getInstance() {
		synchronized (OrganizeStatistic.class) {
			if (mInstance == null) {
				mInstance = new OrganizeStatistic();
			}
		}
		return mInstance;
	}

	/**
	 * Each event is stored as Base64 of its AES-256 encrypted JSON. When the row count reaches the
	 * max_size preference (default 30), or when priority is 1, it is stored and sent with the buffered rows.
	 * A non-numeric max_size throws NumberFormatException.
	 */
	private void addStatistic(StatisticBean stBean, int priority) {
		if (stBean != null) {
			// Counted before saveData, so when the batch branch runs the table holds size + 1
			// rows: with 30 rows buffered and maxSize 30, the new row makes 31 and all 31 are
			// sent.
			int size = this.getCount();
			String max_size = SharedPreferencesUtils.getString("max_size", "");
			if (TextUtils.isEmpty(max_size)) {
				max_size = "30";
			}
			int maxSize = Integer.parseInt(max_size.trim());
			Log.d(TAG, "current size:" + size + " maxSize:" + maxSize);
			String record = Base64Utils.encode(AESUtils.Aes256Encode(GJsonUtils.Object2Json(stBean),null));
			saveData(record);
			// 未满且非高优先级时只缓存，否则连同本条上报已缓存的全部数据
			if (size >= maxSize || priority == 1) {
				// The increment makes the loop cover the row just saved as well as the earlier
				// ones; it relies on findAll returning at least that many rows.
				size++;
				List<PushString> datas = getAllData();
				StringBuilder sBuilder = new StringBuilder(size);
				for (int i = 0; i < size; i++) {
					sBuilder.append(datas.get(i).getStr()).append("\n");
				}
				Log.d(TAG, "addStatistic reportData:" + sBuilder.toString());
				this.startStatisticalIntentService(sBuilder.toString(), priority);
			}
		}
	}

	/**
	 * Sends the joined records in the content extra and the caller's priority in the priority
	 * extra to StatisticalService through the application context.
	 */
	private void startStatisticalIntentService(String content, int priority) {
        Intent intent = new Intent(App.getContext(), StatisticalService.class);
		intent.putExtra("content", content);
		intent.putExtra("priority", priority);
        App.getContext().startService(intent);
    }

	public void setAppState(String eventType, String startTime, String endTime, int priority) {
		StatisticBean stBean = new StatisticBean();
		stBean.setEvent_type(eventType);
		stBean.setStart_time(startTime);
		stBean.setEnd_time(endTime);
		// event_time is the moment of this call, independent of the start and end times passed in.
		stBean.setEvent_time(DateUtils.getCurDateTime());

		Log.d(TAG, "stBean = " + stBean);
		this.addStatistic(stBean, priority);
	}

	public void setAccessPath(String eventType, String fromPage, String toPage,
			String startTime, String endTime, int priority) {
		StatisticBean stBean = new StatisticBean();
		stBean.setEvent_type("access_path");
		stBean.setEnd_time(DateUtils.getCurDateTime());
		stBean.setFrom_page(fromPage);
		stBean.setTo_page(toPage);
		stBean.setStart_time(startTime);
		stBean.setEnd_time(endTime);
		stBean.setEvent_time(startTime);
		Log.i(TAG, "stBean = " + stBean);
		this.addStatistic(stBean, priority);
	}

    /**
     * A null circleDataBean throws NullPointerException at the first getter; missing tag arrays
     * become "unknown".
     */
    public void setVideoPlay(CircleDataBean circleDataBean, int priority){

        //circle tag
        String[] circleTag = circleDataBean.getCircletag();
        String circleTagStr = setVideotagToString(circleTag);
        //video tag
        String[] videoTag = circleDataBean.getVideo_tag();
        String videoTagStr = setVideotagToString(videoTag);

        //video_play start time
        String videoStartTime = circleDataBean.getVideo_start_time();

        StatisticBean stBean = new StatisticBean();
        stBean.setEvent_type("video_play");//报文类型
        // Both event_time and video_start_time come from the bean's start time, so a null start
        // time leaves both null.
        stBean.setEvent_time(videoStartTime);//时间戳

        //视频数据
        stBean.setVideo_id(circleDataBean.getVideo_id());
        stBean.setVideo_name(circleDataBean.getVideo_name());
        stBean.setVideo_type(circleDataBean.getVideo_type());
        stBean.setVideo_source(circleDataBean.getVideo_source());
        stBean.setVideo_start_time(videoStartTime);
        stBean.setVideo_end_time(circleDataBean.getVideo_end_time());

        stBean.setVideo_tag(videoTagStr);

        //圈子数据
        stBean.setCircle_id(circleDataBean.getCircleid());
        stBean.setCircle_name(circleDataBean.getCirclename());
        stBean.setCircle_style(circleDataBean.getCirclestyle());
        stBean.setCircle_tag(circleTagStr);

        //其他数据
        stBean.setAttent(circleDataBean.isAttent());
        stBean.setLike(circleDataBean.isLike());

        // This JSON only feeds the log line; addStatistic serializes the bean again on its own.
        Gson gson = new Gson();
        String inf = gson.toJson(stBean);
        Log.d(TAG, "stBean" + inf);
        this.addStatistic(stBean, priority);
    }

    /**
     * Puts '-' between elements: {"a","b","c"} gives "a-b-c", one tag gives itself, an empty array
     * gives "", null gives "unknown", and a null element is appended as "null".
     */
    private String setVideotagToString(String[] tag) {
        String[] ttag = tag;

        if (ttag == null) {
            ttag = new String[]{"unknown"};//tag 字符数组  "tag1","tag2","tag3"
        }
        StringBuffer videoTagsBuffer = new StringBuffer();
        int index = 0;
        int len = ttag.length;
        for(String videotag : ttag){
            videoTagsBuffer.append(videotag);
            if (index != len - 1) {
                //"tag1-tag2-tag3"
                videoTagsBuffer.append('-');
            }
            index += 1;
        }
        return videoTagsBuffer.toString();
    }

	/**
	 * Stores one encoded record as a new PushString row through LitePal's save.
	 */
	private void saveData(String str) {
		PushString ps = new PushString();
		ps.setStr(str);
		ps.save();
	}

	private int getCount() {
		return DataSupport.count(PushString.class);
	}

	private List<PushString> getAllData() {
		return DataSupport.findAll(PushString.class);
	}

	/**
	 * Removes every buffered row and returns how many were deleted.
	 */
	public int deleteAll() {
		return DataSupport.deleteAll(PushString.class);
	}

	public static final String TAG = "OrganizeStatistic";

}
