/*
 * Stores task records by inserting one row per insertTask call into a content provider whose URI
 * path is this process's name. The name is looked up by pid once, in the constructor. Provider
 * failures are caught and printed, so callers never see them.
 */
package com.syvovio.chusercenter.taskmonitor.tool;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * 进程操作任务量监控调用工具类，用于本地存储操作任务量。进程在执行任何操作任务时，需直接调用本类insertTask()方法，直接将操作任务信息
 * 存储入库
 */
public final class TasksDataManager {
    private final String TAG="TasksDataManager, ";
    private Context context = null;
    private String processName = null;//缓存当前进程名称
    private Uri tasksUri = null;

    public TasksDataManager(Context context) {
        this.context = context;
        // If no running process matches this pid, getProcessName returns null and the path ends in
        // the text "null".
        this.tasksUri = Uri.parse("content://com.syvovio.chusercenter.tasksmonitor/" + getProcessName(context));
    }


    /**
     * 向本地数据库中保存任务量信息
     *
     * @param opeCode
     * @param accomplish
     */
    public final void insertTask(String opeCode,int accomplish, String opePkgName,String taskDesc1,String taskDesc2,String taskDesc3,String taskDesc4){
        ContentValues cv = new ContentValues();
        cv.put("opeCode", opeCode);
        cv.put("accomplish", accomplish);
        cv.put("opePkgName", opePkgName);
        cv.put("taskDesc1", taskDesc1);
        cv.put("taskDesc2", taskDesc2);
        cv.put("taskDesc3", taskDesc3);
        cv.put("taskDesc4", taskDesc4);
        try {
            // Any exception from the resolver or the provider is caught here, so a failed insert
            // is lost silently apart from the stack trace.
            context.getContentResolver().insert(tasksUri, cv);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取进程名字，通过进程ID返回
     *
     * @param context
     * @return
     */
    private String getProcessName(Context context) {
        // The name is cached per instance after the first successful match.
        if (processName != null) {
            return processName;
        }
        int processId = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == processId) {
                processName = appProcess.processName;
                return processName;
            }
        }
        return processName;
    }


}
