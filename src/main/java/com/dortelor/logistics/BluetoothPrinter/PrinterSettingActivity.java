/*
 * Shows a print preview for one order and sends it to a Bluetooth printer. initData fetches the
 * order detail. Its success callback fills the text view and only then requests the QR URL, which
 * is turned into a 220×220 bitmap. Print checks for a saved default device, then queues reset
 * commands, the GBK-encoded preview text and the QR raster on PrintQueue. A PRINT_COMPLETE event
 * opens a dialog whose OK re-enables Print, and the shared dialogType field decides whether
 * dialogOk does that or leaves for PayActivity.
 */
package com.dortelor.logistics.BluetoothPrinter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Activity.PayActivity;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.Utils.ZXingUtils;

import java.util.ArrayList;
import java.util.Map;

public class PrinterSettingActivity extends BluetoothActivity implements View.OnClickListener{
	
	/**
	 * Request code checked in onActivityResult: OK re-runs MainController.init, cancel shows a
	 * toast and closes the screen.
	 */
	static final int OPEN_BLUETOOTH_REQUEST = 100;
	private PrinterSettingActivity instance;
	public BluetoothAdapter mAdapter;
	
	int mSelectedPosition = -1;
	public Button btSelectDevice;
	public Button btPrint;
	public Button btJump;
	private TextView tvPrintText;
	private ImageView ivPrintEncoding;
	private ListView mLvPairedDevices;
	
	private Bitmap bitmapPrint;
	
	private String goodsType;
	private String goodsName;
	private String atName;
	private String atPhone;
	private String destName;
	private String destPhone;
	private String toCity;
	private String createTime;
	private String orderId;
	/**
	 * When true, initData hides both the skip action and the jump button, so this screen offers no
	 * route to PayActivity.
	 */
	private boolean isDetail;
	
	private String orderCode;
	private String orderBillcode;
	/**
	 * Pixel size handed to ZXingUtils.createQRImage, both after the QR request and in the fallback
	 * build in onClick.
	 */
	private int width = 220;
	private int hight = 220;
	/**
	 * Set only by a successful QR request, so it is still null if Print is pressed before that
	 * reply arrives.
	 */
	private String encodingUrl;
	
	@Override
	public void initTitleBar() {
		setTitle("打印预览");
		showBackwardView(true);
		showForwardView(true, "跳过");
	}
	/**
	 * Picks what dialogOk does: 0 re-enables Print after the completion dialog, 1 leaves for
	 * PayActivity after the skip dialog. Each caller sets it just before showDialog because both
	 * dialogs share one dialogOk.
	 */
	private int dialogType;
	@Override
	public void initViews() {
		setContentView(R.layout.bluetooth_print);
		// Assigned before data loading because the HTTP callbacks and MainController.init use it
		// as the context.
		instance = this;
		assignViews();
	}
	
	private void assignViews() {
		btSelectDevice = (Button) findViewById(R.id.bt_select_divece);
		btPrint = (Button) findViewById(R.id.bt_print);
		btJump = (Button) findViewById(R.id.bt_jump);
		tvPrintText = (TextView) findViewById(R.id.tv_print_text);
		ivPrintEncoding = (ImageView) findViewById(R.id.iv_print_encoding);
	}
	
	@Override
	public void onForward(View forwardView) {
		dialogType = 1;
		showDialog("提示", "确定跳过打印二维码吗？", "确定", "取消", 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the controller is bound again after the user returns from
		// BondBtActivity.
		MainController.init(instance);
	}

	@Override
	public void initData() throws Exception {
		
		Intent i = getIntent();
		// The same id is put into the detail URL and the QR URL, and is forwarded to PayActivity.
		orderId = i.getStringExtra("or_id");
		isDetail = i.getBooleanExtra("isDetail", false);
		if(isDetail){//是否是从订单详情来
			showForwardView(false, "跳过");
			btJump.setVisibility(View.GONE);
		}
		
		// The stored access_token defaults to an empty string. Both error hooks are empty, so a
		// failed request leaves the preview blank and no QR is built.
		QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getOrderDetail() + orderId + "?access_token=" + SPUtils.get(instance, "access_token", ""), null, new QBCallback() {
			
			@Override
			public void doWork(Map<?, ?> map) {
				LogUtils.i(map.toString());
				goodsType = ProcUnit.getGoodsType(map.get("at_type").toString());
				goodsName = map.get("at_name").toString();
				orderBillcode = map.get("at_billcode").toString();
				orderCode = map.get("at_code").toString();
				// Names are passed through printNameEncryption as soon as they arrive. Phones are
				// kept raw and masked only when the text is built in showOrderData.
				atName = ProcUnit.printNameEncryption(map.get("at_manname").toString());
				atPhone = map.get("at_manphone").toString();
				destName = ProcUnit.printNameEncryption(map.get("at_destname").toString());
				destPhone = map.get("at_destphone").toString();
				// ha_name is optional; toCity keeps its previous value, initially null, when the
				// key is absent.
				if(map.get("ha_name") != null) toCity = map.get("ha_name").toString();
				
				createTime = ProcUnit.getStrTime(map.get("at_createtime").toString());
				
				// The QR request is chained from here, so it starts only after the detail has
				// loaded.
				showOrderData();
			}

			@Override
			public void reDoWork() { }

			@Override
			public void doError(Exception e, Map<?, ?> map) {}
		});
	
	}
	
	/**
	 * The text assembled here is exactly what printBitmapTest later encodes and sends, so a label
	 * change also changes the printed output.
	 */
	private void showOrderData(){
		StringBuffer sb = new StringBuffer();
		sb.append("货物类型：" + goodsType + "\n");
		sb.append("货物名称：" + goodsName + "\n");
		sb.append("物流编码：" + orderCode + "\n");
		sb.append("运单号："  + orderBillcode + "\n");
		sb.append("托运人：" + atName + "\n");
		sb.append("托运电话：" + ProcUnit.phoneNumEncryption(atPhone) + "\n");
		sb.append("提货人：" + destName + "\n");
		sb.append("提货电话：" + ProcUnit.phoneNumEncryption(destPhone) + "\n");
		sb.append("发往城市：" + toCity + "\n");
		sb.append("创建时间：" + createTime + "\n");

		tvPrintText.setText(sb.toString());
		genarationEncoding();
	}
	
	private void genarationEncoding(){
		LogUtils.i(HttpUrlUtils.getHttpUrl().getGenarationEncoding() + orderId);
		QBHttp.get(instance, HttpUrlUtils.getHttpUrl().getGenarationEncoding() + orderId + "&access_token=" + SPUtils.get(instance, "access_token", ""), null, new QBCallback() {
			
			@Override
			public void doWork(Map<?, ?> map) {
				try {
					LogUtils.i(map.toString());
					encodingUrl = map.get("url").toString();
					// If building the QR fails, the exception is caught and bitmapPrint stays
					// null, so Print tries the build again from encodingUrl.
					bitmapPrint = ZXingUtils.createQRImage(encodingUrl, width, hight);
					ivPrintEncoding.setImageBitmap(bitmapPrint);
				} catch (Exception e) {
					e.printStackTrace();
					showToast("打印数据异常，请稍后再试");
				}
			}

			@Override
			public void reDoWork() {
				
			}

			@Override
			public void doError(Exception e, Map<?, ?> map) {
			}
		});
	}

	@Override
	public void addListener() throws Exception {
		btSelectDevice.setOnClickListener(this);
		btPrint.setOnClickListener(this);
		btJump.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_jump:
			// Finishing first keeps the preview off the back stack; dialogOk's skip path does the
			// same.
			finish();
			Intent i = new Intent(instance, PayActivity.class);
			i.putExtra("or_id", orderId);
			startActivity(i);
			break;

		case R.id.bt_select_divece:
			startActivity(new Intent(getApplicationContext(), BondBtActivity.class));
			break;
			
		case R.id.bt_print:
			
			// An address that is null or empty means no device has been chosen yet in
			// BondBtActivity.
			if(BluetoothUtil.getDefaultBluethoothDeviceAddress(instance) != null && !BluetoothUtil.getDefaultBluethoothDeviceAddress(instance).equals("")){
				// The bitmap is still null if the QR request hasn't finished; it is then built
				// from encodingUrl as it stands. Without a QR nothing is printed.
				if(bitmapPrint == null){
					bitmapPrint = ZXingUtils.createQRImage(encodingUrl, width, hight);
					ivPrintEncoding.setImageBitmap(bitmapPrint);
				}
				if(bitmapPrint == null){
					showToast("打印数据异常，请稍后再试");
				}else{
					printBitmapTest(bitmapPrint);
				}
			}else{
				showToast("请选择蓝牙设备");
			}
			
			break;
		default:

			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OPEN_BLUETOOTH_REQUEST && resultCode == RESULT_OK) {
			MainController.init(this);
			// 用户选择开启 Bluetooth，Bluetooth 会被开启
		} else if (requestCode == OPEN_BLUETOOTH_REQUEST && resultCode == RESULT_CANCELED) {
			// 用户拒绝打开 Bluetooth
			showToast("您已拒绝使用蓝牙");
			finish();
		}
	}
	/**
	 * 打印图片函数
	 * 
	 * @param b
	 */
	private void printBitmapTest(Bitmap b) {
		// Print stays disabled until the user confirms the print-complete dialog, so one job is
		// queued at a time. A job that cannot be built enables it again.
		btPrint.setEnabled(false);
		try {
			
			// Commands are queued in this order: reset, print, text mode, text bytes, image
			// raster, then two more print commands.
			ArrayList<byte[]> bytes = new ArrayList<byte[]>();
			byte[] bytesPrint;
			String message = tvPrintText.getText().toString();
			bytes.add(GPrinterCommand.reset);// 初始化打印机
			bytes.add(GPrinterCommand.print);
			bytes.add(GPrinterCommand.print_text);
			
			// The text is sent as GBK bytes for the printer. An encoding failure lands in the
			// catch block below.
			bytesPrint = message.getBytes("gbk");
			bytes.add(bytesPrint);
			
			// PrintPic is a shared instance: init must load this bitmap before printDraw turns it
			// into raster bytes.
			PrintPic pg = PrintPic.getInstance();
			pg.init(b);//二维码图片打印
			byte[] bytesImage = pg.printDraw();
			Log.e("BtService", "image bytes size is :" + bytesImage.length);
			
			bytes.add(bytesImage);
			bytes.add(GPrinterCommand.print);
			bytes.add(GPrinterCommand.print);
			
			// Completion comes back asynchronously as a PrintMsgEvent handled in
			// onEventMainThread.
			PrintQueue.getQueue(getApplicationContext()).add(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			btPrint.setEnabled(true);
			showToast("打印数据异常，请稍后再试");
		}
	}

	@Override
	protected void dialogOk() {
		super.dialogOk();
		switch (dialogType) {
		case 0:
			btPrint.setEnabled(true);
			break;

		case 1:
			finish();
			Intent i = new Intent(instance, PayActivity.class);
			i.putExtra("or_id", orderId);
			startActivity(i);
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The QR bitmap is recycled unless it already has been, and the field is cleared in both
		// cases.
		if(bitmapPrint != null)
		{
			if(bitmapPrint.isRecycled())
				bitmapPrint = null;
			else
			{
				bitmapPrint.recycle();
				bitmapPrint = null;
			}
		}
		
	}
	/**
	 * Receives printer events on the main thread. Toast messages are shown and completion opens
	 * the OK dialog; any other type, such as MESSAGE_STATE_CHANGE, is ignored.
	 */
	public void onEventMainThread(PrintMsgEvent event) {
		if(event.type == PrinterMsgType.MESSAGE_TOAST){
			showToast(event.msg);
		}else if(event.type == PrinterMsgType.PRINT_COMPLETE){
			// Setting 0 means confirming this dialog re-enables the Print button that
			// printBitmapTest disabled.
			dialogType = 0;
			showDialog("提示", "打印指令已执行完毕，请查看打印设备", "确定", "", 0);
		}
	}
}
