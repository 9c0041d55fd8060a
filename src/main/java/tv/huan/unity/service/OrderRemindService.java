/*
 * Schedules an on-screen reminder for a stored reserved programme. Each start command clears
 * pending messages, drops past entries from the stored reservation list, sorts the rest by start
 * time and posts one delayed message to a static handler on the main looper. When that message
 * fires, the handler shows a ScheduleTips popup and posts a close message 15 seconds later.
 * Closing restarts the service through BroadcastManager, so the next start command picks the next
 * reservation and the cycle repeats.
 */
package tv.huan.unity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;

import java.util.List;

import tv.huan.unity.db.dao.DetailsProgrammeDao;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.receiver.BroadcastManager;
import tv.huan.unity.ui.view.ScheduleTips;
import tv.huan.unity.util.DateUtils;
import tv.huan.unity.util.Tools;

//只保留一个service来管理活动定时提醒
//一个handler来处理message
public class OrderRemindService extends Service {

	/**
	定时器提醒消息
	 */
	public static final int TIPS_COMEON_DELAY_EVENT = 0x101;
	public static final int CLOSE_DIALOG = 1;
	public static final String TAG = OrderRemindService.class.getSimpleName();


	/**
	 * Static so that isHandler and removeMessage can reach it without an instance; it is created
	 * once on the main looper and cleared in onDestroy.
	 */
	public static Handler mHandler = null;

	/**
	 * Created lazily on the first reminder and reused for later ones.
	 */
	ScheduleTips mAcrTips = null;

	DetailsProgrammeTable detailsProgramme = null;

	//定义一个延迟时间
	long delayTime;


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// A handler left over from an earlier creation is kept, not replaced.
		if (!isHandler()) {
			mHandler = new TipsHandler(getApplication().getMainLooper());
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing is scheduled while no network is available.
		if (Tools.isNetworkAvailable(getApplicationContext())) {
			// Removing both message kinds first leaves only the reminder posted below pending, so
			// repeated start commands do not stack reminders.
			doCleanUp();    //先清除再添加
			detailsProgramme = getRecentOrderProgram();
			if (detailsProgramme!=null){
				String startTime = detailsProgramme.getProgramStartTime();
				long stTimeLong = DateUtils.getTimeInMillis(startTime);//活动开始时间
				long curTimeLong = DateUtils.getNowDateTimeLong();  //当前时间
				delayTime =  stTimeLong - curTimeLong;
				Message message = new Message();
				message.what = TIPS_COMEON_DELAY_EVENT;
				message.obj = detailsProgramme;
				// Worked example: a start 10 minutes from now gives delayTime 600000 ms, and the
				// message is posted at 660000 ms, one minute after the programme starts.
				mHandler.sendMessageDelayed(message, delayTime+60000);
			}
		}

		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}



	/**
	 * 从备用表中找出最新的可预约活动
	 */
	private DetailsProgrammeTable getRecentOrderProgram(){
		DetailsProgrammeTable orderProgram = null;
		int size = 0;
		List<DetailsProgrammeTable> list = DetailsProgrammeDao.getInstance(this).getOrderProgramList();
		List<DetailsProgrammeTable> orderTempList = null;
		// A null or empty list leaves size at 0, so null is returned and onStartCommand schedules
		// nothing.
		if (list!=null&&list.size()>0){
			List<DetailsProgrammeTable> curOList = delExpiredOrderProgram(list);
			//对list排序
			orderTempList = sortList(curOList);
			size = sortList(orderTempList).size();
		}
		if (size>0){
			// Index 0 holds the entry that sortList places first.
			orderProgram = orderTempList.get(0);
		}
		return orderProgram;
	}

	/**
	 * 排序
	 * @param list
	 * @return
	 */
	private List<DetailsProgrammeTable> sortList(List<DetailsProgrammeTable> list) {
		// Binary insertion sort done in place. For each element, a binary search over the sorted
		// prefix 0..i-1 finds its slot, then the prefix tail shifts right by one. An element goes
		// before mid only when getDiff of its start time against mid's is negative, so equal times
		// keep their original order. Example: prefix A,C and new B, with a non-negative diff
		// against A and a negative one against C; the search ends at low=1, C moves to index 2 and
		// B goes to 1.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			DetailsProgrammeTable temp = list.get(i);// 取出待插入的元素
			int low = 0, high = i - 1;// 初始化low和high的值
			while (low <= high) {
				int mid = (low + high) / 2;// 折半
				String sTime = temp.getProgramStartTime();
				String midTime = list.get(mid).getProgramStartTime();
				long diff = DateUtils.getDiff(sTime, midTime);
				if (diff < 0) {
					high = mid - 1;
				} else {
					low = mid + 1;
				}
			}
			for (int j = i - 1; j >= low; j--) {
				list.set(j + 1, list.get(j));// 将low~j之间的元素依次向后移动一个位置
			}
			// When low equals i the element is already in its slot and nothing was shifted.
			if (low != i) {
				list.set(low, temp);
			}
		}
		return list;
	}

	/**
	 * 删除已过去的活动
	 * @param orderProgramList
	 */
	private List<DetailsProgrammeTable> delExpiredOrderProgram(List<DetailsProgrammeTable> orderProgramList) {
		// Walking backwards means remove(i) only shifts entries that were already visited.
		for (int i =orderProgramList.size()-1;i>-1;i--){
			DetailsProgrammeTable orderProgram = orderProgramList.get(i);
			String sTime = orderProgram.getProgramStartTime();
			String curTime = DateUtils.getCurDateTime();
			long diff = DateUtils.getDiff(sTime, curTime);
			// An entry whose getDiff against the current time is zero or negative is removed from
			// the list and deleted from the database in one step, because remove returns the
			// removed entry.
			if (diff<=0){
				DetailsProgrammeDao.getInstance(getBaseContext()).delOrderProgramFromDB(orderProgramList.remove(i));
			}
		}
		return orderProgramList;
	}

	/**
	 * 清除所有消息
	 */
	private void doCleanUp() {
		mHandler.removeMessages(TIPS_COMEON_DELAY_EVENT);
		mHandler.removeMessages(CLOSE_DIALOG);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		doCleanUp();
		// Nulling the static handler lets a later onCreate build a fresh one through init.
		mHandler = null;
		mAcrTips = null;

		//最后关闭app（退出）
		System.exit(0);
	}

	/**
	 * Bound to the main looper, so showing and hiding the popup happen on the UI thread.
	 */
	class TipsHandler extends Handler {

		public TipsHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_DIALOG:
				mAcrTips.hide();
				// Restarting the service delivers a new start command, which schedules the next
				// reservation.
				acrTipsBack();
				break;
			case TIPS_COMEON_DELAY_EVENT:
				// The object is the programme attached in onStartCommand.
				DetailsProgrammeTable orderProgram = (DetailsProgrammeTable) msg.obj;
				showAcrTips(orderProgram);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 判断是否实例化handler
	 * @return
	 */
	public static boolean isHandler() {
		return mHandler != null;
	}

	/**
	 * 清除指定消息
	 * @param mes
	 */
	public static void removeMessage(int mes) {
		if (isHandler())
			mHandler.removeMessages(mes);
	}

	/**
	 * 重新回到计算最新活动的方法上
	 */
	private void acrTipsBack(){
		// startService on a service that is already running only delivers onStartCommand again; it
		// does not run onCreate.
		BroadcastManager.sendBroadcastToTipsService(this);
	}



	/**
	 * 显示画面提示
	 * @param orderProgram
	 */
	private void showAcrTips(DetailsProgrammeTable orderProgram) {
		if (mAcrTips == null) {
			LayoutInflater mInflater = (LayoutInflater) getBaseContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAcrTips = new ScheduleTips(getBaseContext(), mInflater);
			mAcrTips.setScheduleTipsListener(new ScheduleTips.ScheduleTipsListener() {

				@Override
				public void onHideTips() {
				}

				@Override
				public void onClickTips(Object obj) {
				}
			});
		}
		String programTitle = orderProgram.getProgramTitle();
		String channelName = orderProgram.getChannelName();
		// Channel name and title are joined with no separator.
		String name = channelName + programTitle;
		mAcrTips.setImage("",
				name);
		mAcrTips.show();
		Message messageClose = new Message();
		messageClose.what = CLOSE_DIALOG;
		// This close message, sent 15 seconds after showing, drives the hide-and-reschedule step
		// in TipsHandler.
		mHandler.sendMessageDelayed(messageClose, 15 * 1000);
	}

}
