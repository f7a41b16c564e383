/*
 * Lists the logistics records saved as JSON files in the app's storage under a fixed name prefix,
 * and uploads them to the server one file per confirmation. initData parses every matching file
 * into an OrderDetail for the list adapter, and also sets localFile, the file that uploadFiles
 * will send. The forward button opens a confirmation dialog. When the user confirms, dialogOk runs
 * uploadFiles, which posts the file's fields to one of two endpoints depending on its "ispost"
 * value. An attempt counter, keyed by the file's MD5 and stored through SPUtils, goes out as
 * "time" and is raised on each failure. On success the file is deleted and the list is rebuilt.
 */
package com.dortelor.logistics.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.tencent.bugly.crashreport.CrashReport;
import com.dortelor.logistics.Adapter.WillSendAdapter;
import com.dortelor.logistics.Entity.OrderDetail;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.CheckNetwork;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The shared dialogType field decides what the OK button of the next dialog does, so each dialog
 * sets it before it is shown.
 */
public class WillSendActivity extends BaseActivity1 {
    //用于判断，对话框的点击事件进行执行
    private int dialogType;
    /**
     * Keeps the forward button so the dialog callbacks can re-enable it after onForward disables
     * it.
     */
    private View forwordV;
    /**
     * MD5 of the file being uploaded, used as the key of its attempt counter; it is a field
     * because the asynchronous callbacks read it after uploadFiles returns.
     */
    String hashKey;
    /**
     * Set in initViews and used as the Context for SPUtils and for the destroyed/finishing checks
     * inside the network callbacks.
     */
    private WillSendActivity instance;

    @Override
    public void initTitleBar() {
        setTitle("待发数据");
        showBackwardView(true);
        // The forward view is the upload trigger handled by onForward.
        showForwardView(true, "立即上传");
    }

    @Override
    public void initViews() {
        setContentView(R.layout.will_send_activity);
        // Must be set before any upload starts, because getUploadTime and the callbacks use
        // instance as their Context.
        instance = this;
        assignViews();
    }

    private ListView oList;
    private WillSendAdapter oAdapter;
    private ProgressDialog progressDialog;
    /**
     * The file uploadFiles sends. onForward sets it to the first matching file and initData to the
     * last one in listing order, so whichever ran most recently decides.
     */
    private File localFile = null;

    //初始化view,初始化了进度对话框
    private void assignViews() {
        // One dialog is reused for every upload; only its message changes in uploadFiles.
        progressDialog = new ProgressDialog(this);//创建ProgressDialog，设置为圆圈形式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("上传文件");
    }


    @Override
    public void onForward(View forwardView) {
        // Kept so the dismiss listener and dialogCancel can re-enable the same view.
        forwordV = forwardView;
        // Disabled until the dialog is closed, so repeated taps cannot stack dialogs or uploads.
        forwardView.setClickable(false);
        File oFiles[] = new File(instance.getFilesDir().getAbsolutePath()).listFiles();
        int iLen = 0;
        // Stops at the first matching file, so iLen can only be 0 or 1 here.
        for (int i = 0; i < oFiles.length; i++) {
            if (oFiles[i].getName().startsWith("物流管理")) {
                iLen++;
                localFile = oFiles[i];
                break;
            }
        }
        if (iLen == 0) {//如果等待发送的文件为空
            // Type 2 makes OK close the activity, since there is nothing to upload.
            dialogType = 2;
            showDialog("提示信息", "没有将要发送的数据", "确定", "", 0);
        } else {//否则弹出确认上传的对话框
            // Type 1 makes OK call uploadFiles with the localFile chosen above.
            dialogType = 1;
            AlertDialog dialog = showDialog("提示", "确定上传吗？", "确定", "取消", 0);
            // Re-enables the button however the dialog is closed, including by back or an outside
            // tap.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialogInterface) {
                    forwordV.setClickable(true);
                }
            });
        }
    }


    @Override
    public void initData() {
        try {
            orderDetails = new ArrayList<OrderDetail>();
            File oFiles[] = new File(appPath()).listFiles();
            int iLen = 0;
            // The first pass only counts matching files and remembers the last one; the second
            // pass parses them.
            for (int i = 0; i < oFiles.length; i++) {//oFiles.length  文件个数
                if (oFiles[i].getName().startsWith("物流管理")) {
                    localFile = oFiles[i];
                    iLen++;
                }
            }
            if (iLen > 0) {
                for (int i = 0; i < oFiles.length; i++) {
                    // Each matching file is read fully and parsed as a JSON object. A missing key
                    // makes toString throw, which the outer catch reports.
                    if (oFiles[i].getName().startsWith("物流管理")) {
                        //先获取文件转化成输入流
                        InputStream inputStream = new FileInputStream(oFiles[i]);
                        //再将输入流转化成字符串
                        String json = GsonUtil.getString(inputStream);
                        //将 字符串类型的数据 转化成 Map类型数据
                        Map<String, Object> maps = GsonUtil.JsonToMap(json);//至此，json数据已成功转换为map集合
                        //创建订单信息的实体对象，并将它存放至list数组中
                        OrderDetail orderDetail = new OrderDetail();
                        // "ispost" set to "true" marks a pickup record, where manname is the
                        // sender and destname the receiver. In a delivery record, originname is
                        // the sender and manname the receiver, so the same manname lands in
                        // opposite columns.
                        if (maps.get("ispost").toString().equals("true")) {
                            //揽货件
                            orderDetail.setFromName(maps.get("manname").toString());
                            orderDetail.setToName(maps.get("destname").toString());
                            orderDetail.setFromPhone(maps.get("manphone").toString());
                            orderDetail.setToPhone(maps.get("destphone").toString());
                            orderDetail.setIsPost(maps.get("ispost").toString());
                            orderDetails.add(orderDetail);

                        } else {
                            //派货件
                            orderDetail.setFromName(maps.get("originname").toString());
                            orderDetail.setToName(maps.get("manname").toString());
                            orderDetail.setFromPhone(maps.get("originphone").toString());
                            orderDetail.setToPhone(maps.get("manphone").toString());
                            orderDetail.setIsPost(maps.get("ispost").toString());
                            orderDetails.add(orderDetail);
                        }

                    }
                }

                // A new adapter is created on each reload instead of the old one being updated.
                oList = (ListView) findViewById(R.id.lv_will_send);
                oAdapter = new WillSendAdapter(this,orderDetails);
                oList.setAdapter(oAdapter);
            } else {
                // No pending files, so OK finishes the activity. After the last successful upload
                // this replaces the "upload next" dialog's type 1.
                dialogType = 2;
                showDialog("提示信息", "没有将要发送的数据", "确定", "", 0);
            }
        } catch (Exception e) {
            // dialogType is left as it was, so after a failure at startup, OK on this dialog does
            // nothing (type 0).
            showDialog("", e.getMessage(), "", "", 0);
        }
    }

    /**
     * Replaced by a fresh list at the start of every initData call.
     */
    private List<OrderDetail> orderDetails = new ArrayList<>();

    @Override
    public void addListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void dialogOk() {
        switch (dialogType) {
            case 1:
                // Re-enabled here because a later upload may start without going through onForward
                // again.
                forwordV.setClickable(true);
                uploadFiles();
                break;
            case 2:
                // Only reached when there is nothing left to send.
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Needs localFile to be set by onForward or initData before it is called.
     */
    private void uploadFiles() {
        if (!CheckNetwork.isNetworkAvailable(this)) {//判断当前的网络状态
            // No network means nothing is sent, the file is kept and its attempt counter is not
            // raised.
            showToast("网络未连接");
        } else {
            // The key is the MD5 of the file contents, so the counter follows the data, not the
            // file name.
            hashKey = ProcUnit.getFileMD5(localFile);
            LogUtils.i("hashKey", hashKey);
            try {
                progressDialog.setMessage("正在上传：" + localFile.getName());//提示上传中
                progressDialog.show();

                //先获取文件转化成输入流
                InputStream inputStream = new FileInputStream(localFile);
                //再将输入流转化成字符串
                String json = GsonUtil.getString(inputStream);
                //将 字符串类型的数据 转化成 Map类型数据
                Map<String, Object> maps = GsonUtil.JsonToMap(json);//至此，json数据已成功转换为map集合
                // A missing key throws NullPointerException here, before any request is made, and
                // the outer catch handles it.
                LogUtils.i("billcode", maps.get("billcode").toString());
                LogUtils.i("img", maps.toString());
                //区分揽货件和派货件，调用不同的接口
                if (maps.get("ispost").toString().equals("true")) {
                    // Pickup records go to the acceptance URL with the stored access token as a
                    // query parameter (empty if none is stored). Each of the connect, write and
                    // read timeouts is 40,000 ms.
                    OkHttpUtils.post()
                            .url(HttpUrlUtils.getHttpUrl().getAcceptance() + "?access_token=" + SPUtils.get(instance, "access_token", ""))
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
                            .addParams("time", getUploadTime(hashKey) + "")
                            .build()
                            .connTimeOut(40 * 1000)
                            .writeTimeOut(40 * 1000)
                            .readTimeOut(40 * 1000)
                            .execute(new StringCallback() {
                                // A network failure raises the attempt counter before anything
                                // else. A file that failed once is sent next time with "time" set
                                // to 2.
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    try {
                                        setUploadTime(hashKey);
                                        e.printStackTrace();
                                        dialogType = 0;
                                        progressDialog.dismiss();//关闭对话框
                                        CrashReport.postCatchedException(e);
                                        // Skips the dialog if the activity is going away while the
                                        // request was in flight.
                                        if (instance != null && !instance.isDestroyed() && !instance.isFinishing()) {
                                            showDialog("提示信息", "上传揽货数据异常" + e.toString(), "确定", "", 0);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        LogUtils.i("willResponse", response);
                                        Map<String, Object> map = GsonUtil.JsonToMap(response);
                                        LogUtils.i("上传返回的map==", map.toString());
                                        if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                                            localFile.delete();
                                            progressDialog.dismiss();//关闭对话框
                                            dialogType = 1;
                                            showDialog("提示信息", "上传成功，上传下一条？", "确定", "", 0);
                                            // Runs after the "upload next?" dialog is shown. If no
                                            // file is left, initData sets dialogType to 2 and
                                            // shows the "no data" dialog, so OK then closes the
                                            // activity.
                                            initData();
                                        } else {
                                            // The server rejected the record: the counter is
                                            // raised, and the server's "mess" text is shown.
                                            setUploadTime(hashKey);
                                            dialogType = 0;
                                            progressDialog.dismiss();//关闭对话框
                                            showDialog("提示信息", "上传揽货数据失败" + map.get("mess").toString(), "确定", "", 0);
                                        }
                                    } catch (Exception e) {
                                        // Covers a response that is not JSON or lacks "state" or
                                        // "mess"; it is counted as a failed attempt.
                                        e.printStackTrace();
                                        setUploadTime(hashKey);
                                        dialogType = 0;
                                        progressDialog.dismiss();//关闭对话框
                                        showDialog("提示信息", "上传揽货数据失败" + e.getMessage(), "确定", "", 0);
                                    }
                                }
                            });
                } else {
                    // Delivery records go to the receiver URL with a different field set,
                    // including is_arayacak, and use the same timeouts and attempt counter.
                    OkHttpUtils.post()
                            .url(HttpUrlUtils.getHttpUrl().getReceiver() + "?access_token=" + SPUtils.get(instance, "access_token", ""))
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
                            .addParams("time", getUploadTime(hashKey)+"")
                            .build()
                            .connTimeOut(40 * 1000)
                            .writeTimeOut(40 * 1000)
                            .readTimeOut(40 * 1000)
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Handled the same way as a pickup network failure: the
                                    // counter is raised, the error is reported, and the dialog
                                    // appears only if the activity is still alive.
                                    setUploadTime(hashKey);
                                    e.printStackTrace();
                                    dialogType = 0;
                                    progressDialog.dismiss();//关闭对话框
                                    CrashReport.postCatchedException(e);
                                    if (instance != null && !instance.isDestroyed() && !instance.isFinishing()) {
                                        showDialog("提示信息", "上传派货数据异常" + e.toString(), "确定", "", 0);
                                    }
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        Map<String, Object> map = GsonUtil.JsonToMap(response);
                                        LogUtils.i("上传返回的map==", map.toString());
                                        if (map.get("state").toString().equals(Globals.httpSuccessState)) {
                                            localFile.delete();
                                            progressDialog.dismiss();//关闭对话框
                                            dialogType = 1;
                                            showDialog("提示信息", "上传成功，上传下一条？", "确定", "", 0);
                                            initData();
                                        } else {
                                            setUploadTime(hashKey);
                                            dialogType = 0;
                                            progressDialog.dismiss();//关闭对话框
                                            showDialog("提示信息", "上传派货数据失败" + map.get("mess").toString(), "确定", "", 0);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        setUploadTime(hashKey);
                                        dialogType = 0;
                                        progressDialog.dismiss();//关闭对话框
                                        showDialog("提示信息", "上传派货数据失败" + e.getMessage(), "确定", "", 0);
                                    }
                                }
                            });
                }


            } catch (Exception ex) {
                // Failures while reading or parsing the file happen before any request, so the
                // attempt counter is left unchanged.
                ex.printStackTrace();
                dialogType = 0;
                progressDialog.dismiss();//关闭对话框
                showDialog("提示信息", "上传数据失败" + ex.toString(), "确定", "", 0);
            }
        }
    }

    /**
     * The counter is stored as a string, and "1" is the default. A file never tried before reports
     * 1, and after two failed attempts it reports 3.
     */
    private int getUploadTime(String hashcode){
        int time = Integer.parseInt(SPUtils.get(instance,hashcode,"1").toString());
        LogUtils.i("getUploadTime",time+"");
        return time;
    }
    private void setUploadTime(String hashcode){
        // Reads the current count and stores count + 1, still as a string.
        SPUtils.put(instance,hashcode, (getUploadTime(hashcode)+1)+"");
        LogUtils.i("setUploadTime", SPUtils.get(instance,hashcode,"1").toString());
    }
    @Override
    protected void dialogCancel() {
        forwordV.setClickable(true);
    }
}
