/*
 * Runs a started background service whose single worker thread ticks every 100 ms and, about every
 * 1201 ticks when the network is up, scans the app's private files directory for files whose names
 * start with "物流管理" and uploads each one. Each file holds JSON, and its "ispost" field picks one
 * of two endpoints, each with its own parameter set. A reply of HTTP 200 whose "state" equals
 * Globals.httpSuccessState deletes the file. Any other reply raises a retry count stored in
 * SPUtils under the file's MD5, and that count is sent as "time" on the next try. The loop runs
 * while FbRun is true, and onDestroy or a start intent with "iswork" false clears it.
 */
package com.dortelor.logistics.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.dortelor.logistics.Utils.CheckNetwork;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

/**
 * 后台执行服务
 */
public class FileService extends Service {

    /**
     * Loop condition of the worker thread, read at the top of each tick, so a stop takes effect
     * only after the current sleep or upload finishes.
     */
    private boolean FbRun = true;          //运行状态
    private boolean isLoop = true;
    /**
     * Counts 100 ms ticks. It starts at 1200 rather than 0, so the first scan runs on the second
     * tick (about 200 ms after start) instead of after a full interval.
     */
    private int FiCounter = 1200;       //计数器
    /**
     * Kept so a repeated start can check isAlive() and reuse the running thread instead of
     * starting a second one.
     */
    private Thread countThread = null;  //计数线程
    /**
     * Last file handed to uploadFile; it is written only by the worker thread.
     */
    private File upFile;                //文件
    private Thread uploadThread;

    private String UPLOAD_URL = Environment.getExternalStorageDirectory() + "/QBLogistics/";
    /**
     * The counter must be strictly greater than this value. After a reset to 0 and the increment
     * in finally, the scan runs when the count reaches 1201, roughly 120 s plus upload time later.
     */
    private int interruptTime = 1200;

    /**
     * 跟活动交互中使用
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service can only be driven through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 服务销毁时回调
     */
    @Override
    public void onDestroy() {
        // The worker thread is not interrupted. It leaves its loop on the next check of FbRun.
        this.FbRun = false;
        isLoop = false;
        super.onDestroy();
    }

    /**
     * startService会回调
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra defaults to true, so a start intent without it starts the worker or keeps it
        // running. Only an explicit false stops it.
        boolean iswork = intent.getBooleanExtra("iswork", true);
        // A start while the thread still runs keeps that one thread going.
        if (iswork && countThread != null && countThread.isAlive()) {
            // If a stop was requested but the thread has not yet left its loop, setting FbRun
            // again keeps that same thread running.
            FbRun = true;
        } else if (iswork) {
            FbRun = true;
            // A new thread is created only when none exists or the previous one has ended.
            countThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (FbRun) {
                        try {
                            Thread.sleep(100);
                            // Example: after a reset the counter goes 0 → 1 in finally, and this
                            // check first passes when it holds 1201.
                            if (FiCounter > interruptTime) {//大于一定时间上传文件
                                // The counter is reset before the network check, so an offline
                                // tick also waits a full interval before the next try.
                                FiCounter = 0;
                                if (CheckNetwork.isNetworkAvailable(FileService.this)) {

                                    // listFiles returns null when the directory can't be read,
                                    // which the null check below covers.
                                    File [] oFiles = new File(getFilesDir().getAbsolutePath()).listFiles();

                                    if (oFiles != null) {
                                        for (int i = 0; i < oFiles.length; i++) {
                                            if (oFiles[i].getName().startsWith("物流管理")) {
                                                try {
                                                    upFile = oFiles[i];
                                                    Log.i("times", "执行第" + i);
                                                    // Files are uploaded one after another on this
                                                    // thread. An exception for one file is caught here,
                                                    // so the remaining files are still tried.
                                                    uploadFile(upFile);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    //无网络时跳过本次，下次计时到了再上传
                                    continue;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        } finally {
                            // This runs on every tick, including the continue taken when offline,
                            // so the counter always advances.
                            FiCounter++;
                        }
                    }
                }
            });
            countThread.start();

        } else {
            // The worker is stopped by flag only, and any upload in progress still completes.
            FbRun = false;
        }

        // If the system kills the process, it restarts the service and redelivers the last intent,
        // so the "iswork" value is applied again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * 上传文件
     */
    private void uploadFile(File file) {

        //文件MD5作为上传标识
        String hashKey = ProcUnit.getFileMD5(file);
        // The MD5 of the content keys the retry count, so identical content shares one count
        // across scans and restarts.
        LogUtils.i("hashKey",hashKey);

        try {
            //读取文件内容并解析
            InputStream inputStream = new FileInputStream(file);
            String json = GsonUtil.getString(inputStream);
            // Every field below is read with maps.get(...).toString(). A missing key throws, the
            // outer catch swallows it, and the file stays in place with its retry count unchanged.
            Map<String, Object> maps = GsonUtil.JsonToMap(json);
            LogUtils.i("billcode",maps.get("billcode").toString());
            LogUtils.i("img",maps.toString());
            Response response = null;

            //揽件或代领
            if (maps.get("ispost").toString().equals("true")) {
                // The token comes from SPUtils and defaults to an empty string. The "time"
                // parameter carries the stored attempt number, which is 1 on the first try.
                response = OkHttpUtils.post()
                        .url(HttpUrlUtils.getHttpUrl().getAcceptance()+"?access_token="+SPUtils.get(FileService.this,"access_token",""))
                        .addParams("type", maps.get("type").toString())
                        .addParams("name", maps.get("name").toString())
                        .addParams("billcode", maps.get("billcode").toString())
                        .addParams("mancerttype", maps.get("mancerttype").toString())
                        .addParams("mancertcode", maps.get("mancertcode").toString())
                        .addParams("manname", maps.get("manname").toString())
                        .addParams("manphone", maps.get("manphone").toString())
                        .addParams("destname", maps.get("destname").toString())
                        .addParams("destphone", maps.get("destphone").toString())
                        .addParams("imgcert", maps.get("imgcert").toString())
                        .addParams("createtime", maps.get("createtime").toString())
                        .addParams("mark", maps.get("mark").toString())
                        .addParams("destcity", maps.get("destcity").toString())
                        .addParams("number", maps.get("number").toString())
                        .addParams("weight", maps.get("weight").toString())
                        .addParams("xray_record", maps.get("xray_record").toString())
                        .addParams("img", maps.get("img").toString())
                        .addParams("imgbill", maps.get("imgbill").toString())
                        .addParams("key",hashKey)
                        .addParams("time",getUploadTime(hashKey)+"")
                        .build()
                        .connTimeOut(40000)
                        .writeTimeOut(40000)
                        .readTimeOut(40000)
                        .execute();

                // The body is read before the status check, so it is logged even for non-200
                // replies.
                String res = response.body().string();
                LogUtils.i("response",res);

                if (response.code() == 200) {
                    Map<String,Object> map = GsonUtil.JsonToMap(res);
                    LogUtils.i("map",map.toString());

                    // A success reply has "state" equal to "0" (Globals.httpSuccessState).
                    if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                        // The file is deleted only on success. Otherwise it is found and re-sent
                        // on the next scan.
                        file.delete();//删除本地保存的文件
                        isLoop = true;
                        // This sets FbRun to true again, so a stop requested during this upload is
                        // overridden and the loop keeps running.
                        FbRun = true;
                    }else{
                        // The server answered, but not with success. The stored attempt number
                        // rises by one for the next try.
                        setUploadTime(hashKey);
                    }
                }else{
                    setUploadTime(hashKey);
                }
            } else {
                // Any "ispost" value other than "true" goes to the receiver endpoint, whose fields
                // differ (originname, originphone, is_arayacak) and which sends no images.
                response = OkHttpUtils.post()
                        .url(HttpUrlUtils.getHttpUrl().getReceiver()+"?access_token="+SPUtils.get(FileService.this,"access_token",""))
                        .addParams("billcode", maps.get("billcode").toString())
                        .addParams("mancerttype", maps.get("mancerttype").toString())
                        .addParams("number", maps.get("number").toString())
                        .addParams("is_arayacak", maps.get("is_arayacak").toString())
                        .addParams("mancertcode", maps.get("mancertcode").toString())
                        .addParams("manname", maps.get("manname").toString())
                        .addParams("manphone", maps.get("manphone").toString())
                        .addParams("originname", maps.get("originname").toString())
                        .addParams("originphone", maps.get("originphone").toString())
                        .addParams("imgcert", maps.get("imgcert").toString())
                        .addParams("createtime", maps.get("createtime").toString())
                        .addParams("mark", maps.get("mark").toString())
                        .addParams("key",hashKey)
                        .addParams("time",getUploadTime(hashKey)+"")
                        .build()
                        .connTimeOut(40000)
                        .writeTimeOut(40000)
                        .readTimeOut(40000)
                        .execute();

                String res = response.body().string();
                LogUtils.i("response",res);

                // The reply handling below matches the first branch: delete on success, otherwise
                // increase the attempt number.
                if (response.code() == 200) {
                    Map<String,Object> map = GsonUtil.JsonToMap(res);
                    LogUtils.i("map",map.toString());

                    if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                        file.delete();//删除本地保存的文件
                        isLoop = true;
                        FbRun = true;
                    }else{
                        setUploadTime(hashKey);
                    }
                }else{
                    // A non-200 status also counts as a failed attempt.
                    setUploadTime(hashKey);
                }
            }


        } catch (Exception e) {
            // Exceptions from reading, parsing or the network are only printed. They do not
            // increase the attempt number.
            e.printStackTrace();
        }

    }

    private int getUploadTime(String hashcode){
        LogUtils.i("getUploadTime",SPUtils.get(FileService.this,hashcode,"1").toString());
        // The count is stored as a string with a default of "1" and parsed back to an int here.
        return Integer.parseInt(SPUtils.get(FileService.this,hashcode,"1").toString());
    }

    private void setUploadTime(String hashcode){
        // Read, increment and write back. Example: with nothing stored, 1 becomes "2", and the
        // next upload sends time=2.
        SPUtils.put(FileService.this,hashcode,(getUploadTime(hashcode)+1)+"");
        LogUtils.i("setUploadTime",SPUtils.get(FileService.this,hashcode,"1").toString());
    }

}
