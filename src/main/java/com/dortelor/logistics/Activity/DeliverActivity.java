/*
 * Collects a pickup record: waybill number, goods count, the picker's certificate and phone, the
 * shipper's name and phone, a remark and a certificate photo. It checks the record and posts it to
 * the receiver endpoint with the stored access token. The scan and photo buttons set
 * permissionCode and call checkPer(4). requestPerPass then opens the matching capture screen, and
 * onActivityResult fills a field or the photo from what comes back. The send buttons run
 * uploadOrder, whose confirm dialog leads to dialogOk. If the post fails or its reply can't be
 * read, saveJson writes the same fields to a JSON file instead.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.Globals;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.ImageDispose;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Views.LoadingDialog;
import com.dortelor.logistics.camera.CertCaptureActivity;
import com.dortelor.logistics.zxing.activity.CaptureActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 派货登记页面
 *
 */
public class DeliverActivity extends BaseActivity1 {
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private List<EditText> editTexts = new ArrayList<EditText>();

	private EditText etGoodsNum, etOrderNum, etEntrustCom,
			etEntrustPhone, etReceiverPhone, etReceiverCom, etCertNum,etMark;
	private TextView etCity;
	private ImageView ivCertScan, ivOrderScan, ivCertPic,ivCity;

	private Button btSend, btSendMore;
	private File temp;
	private LinearLayout llMain;
	private Spinner spCertType;

	/**
	 * uploadOrder copies these from the form, and dialogOk and saveJson read them later.
	 * entrustCertNum is the exception: the focus listener and onReadCert set it to the unmasked
	 * number, because the field itself shows only the masked text.
	 */
	private String orderCode, goodsNum, orderNum, entrustCertType, entrustCertNum,
					entrustName, entrustPhone, receiverPhone, receiverName, createTime,mark,toCity;
	/**
	 * True for the send-more button. After a successful post or a saved file the page stays open
	 * for the next entry instead of finishing.
	 */
	private boolean isSendMore;
	/**
	 * Sent as imgcert in Base64. When it is null, an empty string is sent.
	 */
	private Bitmap certPicBm = null;
	private DeliverActivity instance;
	/**
	 * Tells requestPerPass which screen to open once permission 4 passes: 0 is the waybill
	 * scanner, 1 the camera photo and 2 the certificate scanner.
	 */
	private int permissionCode;
	private LoadingDialog loadingDialog;
	private RadioGroup rgReceive;
	/**
	 * Set to 0 when the other-person radio button is checked. It is sent as is_arayacak.
	 */
	private int isSelfReceive = 1;    // isSelfReceive   1:本人领取


	@Override
	public void initTitleBar() {
		setTitle("派货登记");
		showForwardView(false, "");
		showBackwardView(true);
	}

	@Override
	public void initViews() throws Exception {
		instance = this;
		setContentView(R.layout.activity_deliver);
		loadingDialog = new LoadingDialog(instance);
		etCertNum = (EditText) findViewById(R.id.et_cert_num);
		etGoodsNum = (EditText) findViewById(R.id.et_goods_count);
		etEntrustCom = (EditText) findViewById(R.id.et_entrust_company);
		etEntrustPhone = (EditText) findViewById(R.id.et_entrust_num);
		etOrderNum = (EditText) findViewById(R.id.et_order_num);
		etReceiverCom = (EditText) findViewById(R.id.et_receiver_company);
		etReceiverPhone = (EditText) findViewById(R.id.et_receiver_num);
		ivCertScan = (ImageView) findViewById(R.id.iv_cert_scan);
		ivCertPic = (ImageView) findViewById(R.id.iv_cert_pic);
		ivOrderScan = (ImageView) findViewById(R.id.iv_order_scan);
		btSend = (Button) findViewById(R.id.bt_send);
		btSendMore = (Button) findViewById(R.id.bt_send_more);
		ivCity = (ImageView) findViewById(R.id.btncity);
		etCity = (TextView) findViewById(R.id.et_city);
		etMark = (EditText) findViewById(R.id.et_mark);
 		spCertType = (Spinner) findViewById(R.id.sp_cert_type);
		llMain = (LinearLayout) findViewById(R.id.ll_main);
		rgReceive = (RadioGroup) findViewById(R.id.rg_receive);
	}

	@Override
	public void initData() throws Exception {
	}

	@Override
	public void addListener() throws Exception {
		ivCertScan.setOnClickListener(instance);
		ivOrderScan.setOnClickListener(instance);
		btSend.setOnClickListener(instance);
		btSendMore.setOnClickListener(instance);
		ivCertPic.setOnClickListener(instance);
		ivCity.setOnClickListener(instance);
		etCity.setOnClickListener(instance);

		// When the field loses focus, the typed text is saved in entrustCertNum and replaced by
		// its masked form. Text that already holds '*' counts as masked, so the saved number is
		// kept. Gaining focus clears the field, so the number must be retyped whole, and leaving
		// it empty saves an empty number.
		etCertNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus){
					if (!etCertNum.getText().toString().contains("*")){
						entrustCertNum = etCertNum.getText().toString();
						etCertNum.setText(ProcUnit.certNumEncryption(entrustCertNum));
					}
				}else {
					etCertNum.setText("");
				}
			}
		});

		rgReceive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId){
					case R.id.rb_myself_receive:
						isSelfReceive = 1;
						break;

					case R.id.rb_other_receive:
						isSelfReceive = 0;
						break;
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Both city views open the same picker under request 99, and its result is handled in
		// onActivityResult.
		switch (v.getId()) {
			case R.id.iv_cert_scan:
				permissionCode = 2;
				checkPer(4);
				break;
			case R.id.iv_order_scan:
				permissionCode = 0;
				checkPer(4);
				break;
			case R.id.bt_send:
				isSendMore = false;
				uploadOrder();
				break;
			case R.id.bt_send_more:
				isSendMore = true;
				uploadOrder();
				break;
			case R.id.iv_cert_pic:
				permissionCode = 1;
				checkPer(4);
				break;
			case R.id.btncity://城市编码
				startActivityForResult(new Intent(this, SelectCityActivity.class), 99);
				break;
			case R.id.et_city://城市名
				startActivityForResult(new Intent(this, SelectCityActivity.class), 99);
				break;
		}
	}

	/**
	 * Request 4 is the permission asked by the scan and photo buttons. Request 7 is asked after a
	 * photo returns, before it is read from storage.
	 */
	@Override
	protected void requestPerPass(int requestCode) {
		if(requestCode == 4){
			if (permissionCode == 0){
				Intent oInt = new Intent(this, CaptureActivity.class);
				startActivityForResult(oInt, 1);
			}else if (permissionCode == 1){
				// saveImage later reads photo.jpg from this folder. Deleting it first stops a
				// picture from an earlier run from being shown.
				File oFile = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
				if (oFile.exists()) {
					oFile.delete();
				}
				Intent oInt = new Intent(this, CameraActivity.class);
				startActivityForResult(oInt, 2);
			}else if (permissionCode == 2){
				Intent intent = new Intent(instance, CertCaptureActivity.class);
				startActivityForResult(intent,100);
			}
		}else if(requestCode == 7){
			saveImage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are told apart by requestCode alone. For the scans and the city picker, a null
		// data intent leaves everything unchanged.
		switch (requestCode) {
			case 100:   // 身份证扫描
				if (data != null) {
					// The number comes from the "no" extra, but the image is read from photo.jpg.
					// decodeFile gives null when the file can't be decoded, and onReadCert gets
					// that null as is.
					Bitmap oCert = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/photo.jpg");
					String sNo = data.getStringExtra("no");
					onReadCert(sNo, oCert);
				}
				break;
			case 1: // 物流单扫描
				if (data != null) {
					orderCode = data.getStringExtra("result");
					// An empty scan result leaves the waybill number already in the field.
					if (orderCode.length() > 0) {
						etOrderNum.setText(orderCode);
					}
				}
				break;
			case 2:  // 身份证拍照
				// The photo is not taken from data. After permission 7 passes, requestPerPass
				// calls saveImage, which reads it from storage.
				if (hasSdcard()) {
					checkPer(7);
				} else {
					Toast.makeText(instance, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case 99:
				if (data != null){
					LogUtils.i("city == ",data.getStringExtra("city"));
					LogUtils.i("cityCode == ",data.getStringExtra("cityCode"));
					etCity.setText(data.getStringExtra("city"));
					// The view shows the city name while toCity keeps its code.
					toCity = data.getStringExtra("cityCode");
				}
				break;
		}
	}


	/**
	 * Decodes photo.jpg through caculateInSampleSize with 480 and 800, then passes it to
	 * rotatePhoto with 90 and to drawText with the photoword string and 40. It shows the result
	 * and deletes the file. The file is deleted only if the first decode gave a bitmap. Any
	 * exception becomes a toast with its message.
	 */
	private void saveImage(){
		try {

			String sPath = Environment.getExternalStorageDirectory() + "/photo.jpg";
			certPicBm = ImageDispose.caculateInSampleSize(sPath, 480, 800);
			if (certPicBm != null) {
				certPicBm = ProcUnit.rotatePhoto(certPicBm, 90);
				certPicBm = ProcUnit.drawText(certPicBm, getString(R.string.photoword), 40);
				if (certPicBm != null) {
					ivCertPic.setImageBitmap(certPicBm);
				}
				File oFile = new File(sPath);
				if (oFile.exists()) {
					oFile.delete();
				}
			}
		} catch (Exception e) {
			showToast("获取照片时候发生错误"+e.getMessage());
		}
	}
	/**
	 * 判断手机是否有SD卡。
	 *
	 * @return 有SD卡返回true，没有返回false。
	 */
	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}

	/**
	 * 保存照片到本地和手机相册里
	 */
	private void savaImage(String path) {
		// Writes a copy under the logistics folder, named after the current time, and broadcasts a
		// media scan for it. It then reloads the copy, stamps the photoword text at size 50,
		// deletes the copy and shows the stamped bitmap.
		String fileName = getMyFileNameDate();
		String PHOTO_COMM_NAME = Environment.getExternalStorageDirectory() + "/logistics/" + fileName + ".jpg";
		File dir = new File(Environment.getExternalStorageDirectory() + "/logistics/");
		if (!dir.exists()) { // 如果文件不存在，则创建
			dir.mkdir();
		}

		Bitmap bitmap = ImageDispose.caculateInSampleSize(path, 480, 800);

		ImageDispose.saveBitmapFile(PHOTO_COMM_NAME,bitmap);

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(PHOTO_COMM_NAME));
		intent.setData(uri);
		instance.sendBroadcast(intent);
		if (bitmap != null) {
			bitmap.recycle();
		}

		File oldFile = new File(path);
		if (oldFile.exists()) {

			Intent intent_delete = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri_delete = Uri.fromFile(oldFile);
			intent.setData(uri_delete);
			instance.sendBroadcast(intent_delete);
		}

		certPicBm = BitmapFactory.decodeFile(PHOTO_COMM_NAME);
		certPicBm = ProcUnit.drawText(certPicBm, getString(R.string.photoword), 50);

		File oFile = new File(PHOTO_COMM_NAME);
		if (oFile.exists()) {
			oFile.delete();
		}
		ivCertPic.setImageBitmap(certPicBm);
	}

	/**
	 * 根据系统时间产生一个文件名
	 */
	public String getMyFileNameDate(){
		// The pattern gives names to the second, so two saves within the same second get the same
		// name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");// 设置日期格式
		return sdf.format(new Date());
	}

	/**
	 * Keeps the raw number for upload and shows only the masked form. The scanned image is stamped
	 * at size 50, where saveImage uses 40.
	 */
	public void onReadCert(String sNo, Bitmap oCert) {

		entrustCertNum = sNo;         //身份证号码
		etCertNum.setText(ProcUnit.certNumEncryption(entrustCertNum));
		certPicBm = ProcUnit.drawText(oCert, getString(R.string.photoword), 50);
		ivCertPic.setImageBitmap(certPicBm);
	}

	@Override
	public void onForward(View forwardView) {
		// Works the same as the single send button.
		isSendMore = false;
		uploadOrder();
	}

	/**
	 * 点击发送按钮，验证参数
	 */
	private void uploadOrder() {
		// Turning focusability off drops focus from etCertNum if it has it. This fires its focus
		// listener, so a number still being typed is saved to entrustCertNum before it is checked.
		etCertNum.setFocusable(false);
		etCertNum.setFocusableInTouchMode(false);
		etCertNum.setFocusableInTouchMode(true);
		etCertNum.setFocusable(true);
		btSend.setFocusable(true);
		goodsNum = etGoodsNum.getText().toString();
		orderNum = etOrderNum.getText().toString();
		entrustCertType = spCertType.getSelectedItem().toString();
		// Only the part of the spinner item before the first '-' is kept as the type code. For
		// example, an item "11-x" gives "11".
		entrustCertType = entrustCertType.split("-")[0];
		entrustPhone = etEntrustPhone.getText().toString();
		entrustName = etEntrustCom.getText().toString();
		receiverPhone = etReceiverPhone.getText().toString();
		receiverName = etReceiverCom.getText().toString();
		mark = etMark.getText().toString();


		// Checks stop at the first failure and show one toast. The waybill number must be 2 to 49
		// characters, each name at least 2, and each phone at most 20. The goods count only has to
		// be non-empty.
		if (!textNotEmpty(orderNum)) {
			showToast("请输入运单编号");
		}else if (orderNum.length()<2) {
			showToast("运单编号长度过短");
		}else if (orderNum.length()>49){
			showToast("运单编号过长");
		}else if (!textNotEmpty(goodsNum)) {
			showToast("请输入货物件数");
		}else if (!textNotEmpty(entrustName)) {
			showToast("请输入提货人姓名");
		}else if (entrustName.length()<2) {
			showToast("提货人姓名长度过短");
		}else if (!textNotEmpty(entrustPhone)) {
			showToast("请输入提货人电话");
		}else if (entrustPhone.length()>20){
			showToast("提货人电话过长");
		}else{
			// Type "11" needs a number that passes ProcUnit.checkCertNo. Any other non-empty type
			// needs only a non-empty number. An empty type skips the certificate check.
			if(textNotEmpty(entrustCertType)){
				if (entrustCertType.equals("11")){
					if (textNotEmpty(entrustCertNum)){
						if (!ProcUnit.checkCertNo(entrustCertNum)){
							showToast("身份证号码格式有误");
							return;
						}
					}else{
						showToast("请输入身份证号码");
						return;
					}
				}else if (!textNotEmpty(entrustCertNum)){
					showToast("请输入证件号码");
					return;
				}
			}
			if (!textNotEmpty(receiverName)) {
				showToast("请输入托运人姓名");
			}else if (receiverName.length()<2) {
				showToast("托运人姓名长度过短");
			}else if (!textNotEmpty(receiverPhone)) {
				showToast("请输入托运人电话");
			}else if (receiverPhone.length()>20){
				showToast("托运人电话过长");
			}else{
				// Nothing is sent here. dialogOk runs when the dialog is confirmed.
				showDialog("提示信息", "确定发送信息吗？", "确定", "取消", 0);
			}
		}
	}

	@Override
	protected void dialogOk() {
		// Stamped when the dialog is confirmed and kept in a field, so saveJson stores the same
		// time if the post fails.
		createTime = ProcUnit.getUnixTimeByCalendar()+"";
		LogUtils.i(ProcUnit.getStrTime(createTime));
		loadingDialog.show("正在上传信息");
		Map<String, Object> map = new HashMap<>();
		map.put("billcode", orderNum);
		map.put("mancerttype", entrustCertType);
		map.put("mancertcode", entrustCertNum);
		map.put("manname", entrustName);
		map.put("manphone", entrustPhone);
		map.put("originname", receiverName);
		map.put("originphone", receiverPhone);
		map.put("createtime", createTime);
		map.put("number", goodsNum);
 		// Sent as an int, while the other values are strings.
 		map.put("is_arayacak", isSelfReceive);
		map.put("time", "0");
 		if (certPicBm != null) {
			map.put("imgcert", ProcUnit.photoToBase64(certPicBm, 40));
		} else {
			map.put("imgcert","");
		}
		if (mark!=null){
			map.put("mark",mark);
		}else {
			map.put("mark","");
		}
 		// The access token goes on the URL as a query parameter, and it is empty when none is
 		// stored.
 		QBHttp.post(instance, HttpUrlUtils.getHttpUrl().getReceiver()+"?access_token="+SPUtils.get(instance, "access_token", ""), map, new QBCallback() {
			@Override
			public void doWork(Map<?, ?> map) {
				LogUtils.i(map.toString());
				loadingDialog.dismiss();
				try {
					// A reply without "state", or a failed one without "mess", throws and lands in
					// the catch. That saves the record locally as if the post had failed.
					if (map.get("state").toString().equals(Globals.httpSuccessState)) {
						showToast("上传成功");
						if (isSendMore) {
							// Send-more clears only the waybill number. The people, phones,
							// certificate and photo stay for the next parcel.
							etOrderNum.setText("");
						} else {
							instance.finish();
						}
					} else {
						showToast(map.get("mess").toString());
					}
				} catch (Exception e) {
					saveJson();
					e.printStackTrace();
				}
			}

			@Override
			public void doError(Exception e, Map<?, ?> map) {
				loadingDialog.dismiss();
				try {
					saveJson();
					if (e != null) {
						e.printStackTrace();
					}
				} catch (Exception ee) {
					ee.printStackTrace();
				}
			}

			@Override
			public void reDoWork() {
			}
		});
	}

	/**
	 * Builds the same fields as dialogOk plus "ispost" set to "false" and stores them as JSON in
	 * the app's private files folder. On success the page closes unless isSendMore is set.
	 */
	private void saveJson() {
		Map<String, Object> map = new HashMap<>();
		map.put("ispost", "false");
		map.put("billcode", orderNum);
		map.put("number", goodsNum);
		map.put("is_arayacak", isSelfReceive);
		map.put("mancerttype", entrustCertType);
		map.put("mancertcode", entrustCertNum);
		map.put("manname", entrustName);
		map.put("manphone", entrustPhone);
		map.put("originname", receiverName);
		map.put("originphone", receiverPhone);
		map.put("createtime", createTime);
		map.put("time", "0");

		if (certPicBm != null) {
			map.put("imgcert", ProcUnit.photoToBase64(certPicBm, 40));
		} else {
			map.put("imgcert","");
		}
		if (mark!=null){
			map.put("mark",mark);
		}else {
			map.put("mark","");
		}
		String jsonStr = GsonUtil.GsonString(map);
		LogUtils.i(jsonStr);
		// The millisecond timestamp keeps records for the same name from overwriting each other. A
		// '/' in the name would point into a folder that doesn't exist.
		String fileName = "物流管理 -" + entrustName.replace("/", "_") + "-" + System.currentTimeMillis() + ".json";
		// The toasts report whether ProcUnit.writeNewFile returned true.
		if (ProcUnit.writeNewFile(instance.getFilesDir().getAbsolutePath() + "/" + fileName, jsonStr)) {
			showToast("保存数据成功，等待上传");
			if (!isSendMore) {
				finish();
			}
		} else {
			showToast("保存数据失败");
		}
	}
}
