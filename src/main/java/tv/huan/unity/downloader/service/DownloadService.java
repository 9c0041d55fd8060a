/*
 * onStartCommand sends each intent to add or pause according to its operate extra, and mTasks
 * links each running url to its OkHttp call. add, pause and finishTask hold the service's lock
 * around that map, while the download itself runs in OkHttp's callback thread through save.
 * DownloadDao records 1 when a download starts, 2 when it is done, and 3 when it is paused or
 * fails. finishTask drops the call from the map and stops the service once the map is empty.
 */
package tv.huan.unity.downloader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.huan.unity.downloader.db.DownloadDao;
import tv.huan.unity.downloader.error.DownloadException;
import tv.huan.unity.downloader.utils.NetworkUtils;
import tv.huan.unity.downloader.utils.StorageUtils;
import tv.huan.unity.util.Log;

/**
 * 下载服务：把地址下载到 StorageUtils.getFileRoot()，进度和结果以广播
 * "tv.huan.unity.downloader.receiver" 发出（type 0 进度，1 完成，5 开始下载，6 失败）。
 * 下载中写入 文件名.tmp，暂停后再次下载从已下载的位置续传，完成后才改成正式文件名。
 * 没有任务时服务自行停止。
 */
public class DownloadService extends Service {

    private static final String TAG = DownloadService.class.getSimpleName();

    public static final String ACTION_RECEIVER = "tv.huan.unity.downloader.receiver";
    static final String EXTRA_URL = "url";
    static final String EXTRA_OPERATE = "operate";
    static final int OPERATE_ADD = 0;
    static final int OPERATE_PAUSE = 1;

    private final OkHttpClient mClient = new OkHttpClient();
    /**
     * A url is in the map only while its call runs, so a second add of a running url is ignored.
     */
    private final Map<String, Call> mTasks = new HashMap<>();
    private DownloadDao mDao;

    @Override
    public void onCreate() {
        super.onCreate();
        mDao = new DownloadDao(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String url = intent.getStringExtra(EXTRA_URL);
            // An intent without the operate extra counts as an add.
            if (intent.getIntExtra(EXTRA_OPERATE, OPERATE_ADD) == OPERATE_PAUSE) {
                pause(url);
            } else {
                add(url);
            }
        }
        // The system does not restart the service after its process is killed. The .tmp file
        // stays, so a later add resumes from it.
        return START_NOT_STICKY;
    }

    private synchronized void add(final String url) {
        if (mTasks.containsKey(url)) {
            return;
        }
        final File target = new File(StorageUtils.getFileRoot() + NetworkUtils.getFileNameFromUrl(url));
        final File temp = new File(target.getPath() + ".tmp");
        Request.Builder builder = new Request.Builder().url(url);
        // File.length is 0 for a missing file; with 5000 bytes already saved, the request asks for
        // bytes=5000-.
        if (temp.length() > 0) {
            builder.header("Range", "bytes=" + temp.length() + "-");
        }
        Call call = mClient.newCall(builder.build());
        // The call is registered before it is queued, so a pause that arrives at once can still
        // find and cancel it.
        mTasks.put(url, call);
        mDao.saveStatus(url, 1);
        sendState(url, 5);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onError(call, url, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(url, response, target, temp);
                    mDao.saveStatus(url, 2);
                    // The status is saved as 2 only after save has renamed the file, and the
                    // response is closed on every path.
                    finishTask(call, url);
                    sendState(url, 1);
                } catch (Exception e) {
                    onError(call, url, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(String url, Response response, File target, File temp) throws IOException, DownloadException {
        if (!response.isSuccessful()) {
            throw new DownloadException("HTTP " + response.code() + " " + url);
        }
        // 206 表示服务器接受续传，接在已下载部分之后写；否则从头写
        boolean append = response.code() == 206;
        long done = append ? temp.length() : 0;
        // contentLength is -1 when the size is unknown; total then stays negative, so progress is
        // sent as 0. With 5000 bytes resumed and a 15000-byte body, total is 20000.
        long total = response.body().contentLength();
        if (total >= 0) {
            total += done;
        }
        temp.getParentFile().mkdirs();
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(temp, append);
        try {
            byte[] buffer = new byte[8192];
            long lastTime = System.currentTimeMillis();
            long lastDone = done;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                long now = System.currentTimeMillis();
                // 每秒发一次进度
                if (now - lastTime >= 1000) {
                    // Progress is computed in long to avoid overflow, so 15000 of 20000 gives 75.
                    // Speed is the bytes since the last report per elapsed second, in KB, so
                    // 2048000 bytes over 1000 ms gives 2000.
                    sendProgress(url, total > 0 ? (int) (done * 100 / total) : 0,
                            (done - lastDone) * 1000 / (now - lastTime) / 1024);
                    lastTime = now;
                    lastDone = done;
                }
            }
        } finally {
            out.close();
        }
        // The rename runs only after the stream is closed, so the final name appears only for a
        // complete body.
        if (!temp.renameTo(target)) {
            throw new DownloadException("rename failed: " + target);
        }
    }

    private void onError(Call call, String url, Exception e) {
        // 暂停时取消的请求不算失败
        if (call.isCanceled()) {
            return;
        }
        Log.e(TAG, "download failed: " + url, e);
        // A failure is stored as 3 like a pause, so the next add resumes from the .tmp file.
        mDao.saveStatus(url, 3);
        finishTask(call, url);
        Intent intent = new Intent(ACTION_RECEIVER);
        intent.putExtra("type", 6);
        intent.putExtra("url", url);
        intent.putExtra("error_info", e.toString());
        sendBroadcast(intent);
    }

    private synchronized void pause(String url) {
        Call call = mTasks.get(url);
        if (call != null) {
            call.cancel();
            mDao.saveStatus(url, 3);
            finishTask(call, url);
        }
    }

    private synchronized void finishTask(Call call, String url) {
        // 暂停后又重新开始的同一地址已是新的任务，不能移除
        if (mTasks.get(url) == call) {
            mTasks.remove(url);
        }
        // This also runs after a pause, so pausing the last running url stops the service.
        if (mTasks.isEmpty()) {
            stopSelf();
        }
    }

    private void sendProgress(String url, int progress, long speedKb) {
        Intent intent = new Intent(ACTION_RECEIVER);
        intent.putExtra("type", 0);
        intent.putExtra("url", url);
        intent.putExtra("process_progress", String.valueOf(progress));
        intent.putExtra("process_speed", speedKb + "KB/s");
        sendBroadcast(intent);
    }

    private void sendState(String url, int type) {
        Intent intent = new Intent(ACTION_RECEIVER);
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        sendBroadcast(intent);
    }
}
