package tv.huan.unity.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.Stack;

/**
 * 管理打开的 Activity，退出应用时全部关闭
 */
public class AppActivityManager {
    private static final String TAG = AppActivityManager.class.getSimpleName();

    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppActivityManager instance;

    private AppActivityManager() {
    }

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 移出栈并关闭
     */
    public synchronized void killActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭该类的所有实例
     */
    public synchronized void killActivity(Class<?> cls) {
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public synchronized void killAllActivity() {
        for (Activity activity : activityStack) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 退出应用：在主线程关闭所有 Activity 并结束进程
     */
    public void appExit(Context context) {
        Log.d(TAG, "appExit");
        Runnable exit = new Runnable() {
            @Override
            public void run() {
                killAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            exit.run();
        } else {
            new Handler(Looper.getMainLooper()).post(exit);
        }
    }
}
