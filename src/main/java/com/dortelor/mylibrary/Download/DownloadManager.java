package com.dortelor.mylibrary.Download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files by url on a worker thread with OkHttp. A paused download resumes from the
 * length already on disk with an HTTP Range request; cancel deletes the partial file. Listener
 * calls are posted to the main thread.
 */
public class DownloadManager {

    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int CANCELED = 3;

    private static DownloadManager mInstance;

    private OkHttpClient mClient = new OkHttpClient();
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // one worker: a restarted download waits until the stopped one has let go of the file
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private Map<String, Task> mTasks = new HashMap<>();

    private static class Task {
        String url;
        File file;
        DownloadListner listener;
        volatile int state = IDLE;
        volatile int run;       // bumped by each download(), so a stopped worker knows it is stale
        volatile Call call;
    }

    public static synchronized DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
        }
        return mInstance;
    }

    /**
     * Registers url to be saved as dir/fileName. Adding the same url again replaces its entry.
     */
    public synchronized void add(String url, String dir, String fileName, DownloadListner listener) {
        Task old = mTasks.get(url);
        if (old != null && old.state == RUNNING) {
            stop(old, PAUSED);
        }
        Task task = new Task();
        task.url = url;
        task.file = new File(dir, fileName);
        task.listener = listener;
        mTasks.put(url, task);
    }

    /**
     * Starts the download of an added url, or resumes it after a pause.
     */
    public synchronized void download(String url) {
        final Task task = mTasks.get(url);
        if (task == null || task.state == RUNNING) {
            return;
        }
        task.state = RUNNING;
        final int run = ++task.run;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                work(task, run);
            }
        });
    }

    public synchronized void pause(String url) {
        Task task = mTasks.get(url);
        if (task != null && task.state == RUNNING) {
            stop(task, PAUSED);
        }
    }

    /**
     * Stops a running download and deletes the partial file. onCancel follows.
     */
    public synchronized void cancel(String url) {
        Task task = mTasks.get(url);
        if (task != null && task.state == RUNNING) {
            stop(task, CANCELED);
        }
    }

    public synchronized boolean isDownloading(String url) {
        Task task = mTasks.get(url);
        return task != null && task.state == RUNNING;
    }

    // the worker sees the state when its read fails or at the next buffer
    private void stop(Task task, int state) {
        task.state = state;
        Call call = task.call;
        if (call != null) {
            call.cancel();
        }
    }

    private void work(Task task, int run) {
        if (task.run != run) {
            return;
        }
        File file = task.file;
        Response response = null;
        boolean finished = false;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long done = file.exists() ? file.length() : 0;
            Request.Builder builder = new Request.Builder().url(task.url);
            if (done > 0) {
                builder.header("Range", "bytes=" + done + "-");
            }
            task.call = mClient.newCall(builder.build());
            if (task.state != RUNNING) {
                task.call.cancel();
            }
            response = task.call.execute();
            if (response.code() == 416 && done > 0) {
                // the file on disk is already whole
                finished = true;
            } else if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            } else {
                ResponseBody body = response.body();
                boolean append = response.code() == 206;
                if (!append) {
                    done = 0;
                }
                long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
                InputStream in = body.byteStream();
                FileOutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    int lastPercent = -1;
                    while (task.state == RUNNING && (len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        done += len;
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                post(task, RUNNING, (float) done / total);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
                finished = task.state == RUNNING;
            }
        } catch (IOException e) {
            // a pause or cancel closes the connection on purpose
            if (task.state == RUNNING) {
                e.printStackTrace();
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }
        synchronized (this) {
            if (task.run != run) {
                return;
            }
            task.call = null;
            if (finished) {
                task.state = IDLE;
                post(task, IDLE, 1f);
            } else if (task.state == CANCELED) {
                file.delete();
                post(task, CANCELED, 0);
            } else {
                // paused, or failed: the part on disk stays for a later resume
                task.state = PAUSED;
                post(task, PAUSED, 0);
            }
        }
    }

    // IDLE here means finished
    private void post(final Task task, final int what, final float progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListner listener = task.listener;
                if (what == RUNNING) {
                    listener.onProgress(progress);
                } else if (what == IDLE) {
                    listener.onProgress(1f);
                    listener.onFinished();
                } else if (what == PAUSED) {
                    listener.onPause();
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}
