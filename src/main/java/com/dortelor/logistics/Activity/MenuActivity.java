/*
 * Serves as the main menu after login: it wires the feature tiles to their screens, shows six
 * server-side counts and checks the app version on start. Every tile except settings and exit
 * first passes through checkForceUpdate, which blocks navigation while FbForceUpdate is set.
 * FileService is started with an "iswork" extra of true on each resume and of false just before
 * some screens open. Each dialog is tagged by setting FiDialogType before showDialog, and dialogOk
 * and dialogCancel branch on that value. The version check runs through the Update callbacks,
 * first onGetVsersion and then onGetVsersionContent.
 */
package com.dortelor.logistics.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dortelor.logistics.R;
import com.dortelor.logistics.Service.FileService;
import com.dortelor.logistics.Utils.ActivityController;
import com.dortelor.logistics.Utils.CheckNetwork;
import com.dortelor.logistics.Utils.GsonUtil;
import com.dortelor.logistics.Utils.HttpUrlUtils;
import com.dortelor.logistics.Utils.LogUtils;
import com.dortelor.logistics.Utils.ProcUnit;
import com.dortelor.logistics.Utils.QBCallback;
import com.dortelor.logistics.Utils.QBHttp;
import com.dortelor.logistics.Utils.SPUtils;
import com.dortelor.logistics.zxing.activity.CaptureActivity;
import com.dortelor.mylibrary.Utils.Update;

import java.io.File;
import java.util.Map;

@SuppressWarnings("unused")
public class MenuActivity extends BaseActivity implements Update.OnGetVsersion{

	int todayCount = 0 ,yCount = 0 , lCount = 0 ,sevenCount = 0 , hCount = 0 ,mCount = 0;
	protected String FsUrl = "", FsUser = "", FsRet = "";
	protected AlertDialog FoWait = null;
	protected String FsFile = "";
	protected ProgressBar FoBar = null;
	protected String FsVersion = "", au_version = "";
	protected boolean FbUpdate = false, FbForceUpdate = false;
	private SQLiteDatabase oDB;
	private Button btClose;
	private Button btUpdate;
	private TextView tvUpdateInfo,tvToday,tvYesterday,tvBefore,tvSeven,tvHalf,tvMonth;
	private AlertDialog oDialog;
	/**
	 * Local path of a downloaded package; checkApk tests whether it exists and compares its
	 * version, and installApk opens it.
	 */
	private String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/fy8848/expressApp.apk";
	private Intent serviceIntent;
	private String sVersion = "";
	private String nickName;
	private String company;
	/**
	 * onResume fetches the statistics only while this is true; the delivery and pickup tiles set
	 * it before leaving so the counts reload on return.
	 */
	private boolean needRefreshData = true;

	/**
	 * 记录退出时的状态，默认不退出
	 */
	private boolean isQuit = false;
	/**
	 * The message is sent 2000 ms after the first back press; clearing isQuit here closes the
	 * double-press window.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isQuit = false;

		}
	};
	/**
	 * Set in onCreate and used as the Context inside anonymous listeners and callbacks, where this
	 * would be the inner object.
	 */
	private MenuActivity instance;
	private SharedPreferences sp;
	private Update updata;
	private String fileUrl;
	private String fileName;
	private String updateType;
	private String forceUpdata;
	private String versionInfo;
	private String versionTime;
	private String SHARE_APP_TAG = "isChoose";


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before serviceIntent is built, because the intent uses it as its
		// context.
		instance = this;
		ActivityController.addActivity(this);
		// One intent is reused for every start; each caller overwrites the "iswork" extra before
		// startService, so the last put wins.
		serviceIntent = new Intent(instance, FileService.class);
		//设置状态栏颜色
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.color_title_menu));
		}
		setContentView(R.layout.activity_menu);
		//投递
		LinearLayout oMenu1 = (LinearLayout) findViewById(R.id.ivarrive);
		//待收件
		LinearLayout oMenu2 = (LinearLayout) findViewById(R.id.ivright);
		//消费结算
		LinearLayout oMenu3 = (LinearLayout) findViewById(R.id.ivpass);
		//待投递
		LinearLayout oMenu4 = (LinearLayout) findViewById(R.id.ivupdate);
		//已发件
		LinearLayout oMenu5 = (LinearLayout) findViewById(R.id.ivsend);
		//修改密码
		LinearLayout oMenu6 = (LinearLayout) findViewById(R.id.ivwill);
		//收件
		ImageView oMenu7 = (ImageView) findViewById(R.id.ivpost);
		//设置
		LinearLayout oMenu8 = (LinearLayout) findViewById(R.id.ivset);
		//退出
		ImageView oMenu9 = (ImageView) findViewById(R.id.ivclose);
		//个人中心
		ImageView oMenu10 = (ImageView) findViewById(R.id.ivuser);
		//派件
		ImageView oMenu11 = (ImageView) findViewById(R.id.ivdelivery);
		TextView view = (TextView)findViewById(R.id.tv_city);




		 tvToday = (TextView)findViewById(R.id.tv);
		 tvYesterday = (TextView)findViewById(R.id.tv2);
		 tvBefore = (TextView)findViewById(R.id.tv4);
		 tvSeven = (TextView)findViewById(R.id.tv5);
		 tvHalf = (TextView)findViewById(R.id.tv6);
		 tvMonth = (TextView)findViewById(R.id.tv7);



		// One listener serves all eleven views and dispatches on the view id; settings has no
		// checkForceUpdate guard and exit opens its own confirmation, so both stay usable under a
		// forced update.
		View.OnClickListener oOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent oInt;
				switch (v.getId()) {
					case R.id.ivarrive:
						if (!checkForceUpdate()){
							Log.i("onclick","点击了投递等级");
							oInt = new Intent();
							oInt.setClass(MenuActivity.this, ReportActivity.class);
							startActivity(oInt);
						}
						break;
					case R.id.ivclose:
						// Type 0 makes dialogOk stop FileService and finish this screen.
						FiDialogType = 0;
						showDialog("确定", "将要退出系统，是否确定？", "确定", "取消", 0);
						break;
					case R.id.ivdelivery:
						if (!checkForceUpdate()){
							// Starting the service with iswork false before leaving is the
							// counterpart of the true value sent in onResume.
							needRefreshData = true;
							serviceIntent.putExtra("iswork", false);
							startService(serviceIntent);
							oInt = new Intent();
							oInt.setClass(MenuActivity.this, DeliverActivity.class);
							startActivity(oInt);
						}
						break;
					case R.id.ivpass:
						if (!checkForceUpdate()){
							oInt = new Intent();
							oInt.setClass(MenuActivity.this, SpendingActivity.class);
							startActivity(oInt);
						}
						break;
					case R.id.ivpost:
						if (!checkForceUpdate()){
							needRefreshData = true;
							serviceIntent.putExtra("iswork", false);
							startService(serviceIntent);
							oInt = new Intent();
							oInt.setClass(MenuActivity.this, PostActivity.class);
							startActivity(oInt);
						}
						break;
					case R.id.ivright:
						if (!checkForceUpdate()){
							checkPer(4);
						}
						break;
					case R.id.ivsend:
						if (!checkForceUpdate()){
							oInt = new Intent();

							oInt.setClass(MenuActivity.this, SendActivity0329.class);
							startActivity(oInt);
						}
						break;
					case R.id.ivset:
						oInt = new Intent();
						oInt.setClass(MenuActivity.this, SettingActivity.class);
						startActivity(oInt);
						break;
					case R.id.ivupdate:
						if (!checkForceUpdate())
								{
								serviceIntent.putExtra("iswork", false);
								startService(serviceIntent);
								oInt = new Intent();
								oInt.setClass(MenuActivity.this, WillSendActivity.class);
								startActivity(oInt);
							}
						break;
					case R.id.ivuser:
						if (!checkForceUpdate()){
							oInt = new Intent();
							oInt.setClass(MenuActivity.this, SysConfigActivity.class);
							startActivity(oInt);
						}
						break;
					case R.id.ivwill:
						if (!checkForceUpdate()){
							oInt = new Intent();
							oInt.setClass(MenuActivity.this, ModiPassActivity.class);
							startActivity(oInt);
						}
						break;
					default:
						break;
				}
			}
		};
		oMenu1.setOnClickListener(oOnClick);
		oMenu2.setOnClickListener(oOnClick);
		oMenu3.setOnClickListener(oOnClick);
		oMenu4.setOnClickListener(oOnClick);
		oMenu5.setOnClickListener(oOnClick);
		oMenu6.setOnClickListener(oOnClick);
		oMenu7.setOnClickListener(oOnClick);
		oMenu8.setOnClickListener(oOnClick);
		oMenu9.setOnClickListener(oOnClick);
		oMenu10.setOnClickListener(oOnClick);
		oMenu11.setOnClickListener(oOnClick);


		//判断第一次登陆，给出提示信息，如果用户还是原始密码，跳转到修改密码界面
        String psw = (String)SPUtils.get(instance,"userPsw","");
		// The count is stored as a string and defaults to "1" when absent, so a missing value
		// counts as a first login; only then, and only if the stored password equals the fixed
		// value, is ModiPassActivity opened on top of the menu.
		String loginCount = (String)SPUtils.get(instance,"staff_logincount","1");
		if(loginCount.equals("1")){
			if(psw.equals("123456")){
				showMess("初次登录，请尽快修改初始密码",true);
				startActivity(new Intent(instance,ModiPassActivity.class));
			}
		}

		//版本更新的弹窗
		AlertDialog.Builder oBuilder = new AlertDialog.Builder(instance);
		LayoutInflater oInflater = getLayoutInflater();
		View oLayout = oInflater.inflate(R.layout.updata_dialog, null ,false);
		oBuilder.setView(oLayout);
		oDialog = oBuilder.create();
		//不可点Dialog区域外取消
		oDialog.setCanceledOnTouchOutside(false);
		//圆角属性
		oDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tvUpdateInfo = (TextView)oLayout.findViewById(R.id.tv_updateinfo);
		btUpdate = (Button)oLayout.findViewById(R.id.bt_updata);
		btClose = (Button)oLayout.findViewById(R.id.bt_updata_cancle);

		// Runs last so the views and the update dialog exist before any version callback arrives.
		checkVersion();
	}



	/**
	 * Returns "" when the lookup fails, unlike the static overload below, which returns null.
	 */
	public  String getVersionName() {
		String versionName = "";
		try {
			PackageInfo pi=getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName =  pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Skipped entirely when checkNetwork reports no connection; the result then arrives through
	 * onGetVsersion, because this activity is registered as the listener.
	 */
	private void checkVersion() {
		//更新Dialog 传入当前界面的Activity  以及 app类型
		if(checkNetwork()) {
			updata = new Update(instance, 7);

			updata.clikCheck(false);
			updata.setOnReturnedValue(instance);
		}

	}

	/**
	 * Opens the scanner with request code 0; the scanned text is handled in onActivityResult.
	 */
	protected void requestPerPass(int piPerType) {

		Intent oInt = new Intent();
		oInt.setClass(this, CaptureActivity.class);
		startActivityForResult(oInt, 0);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts the service with iswork true on every return to the menu, including after the
		// first creation.
		serviceIntent.putExtra("iswork", true);
		startService(serviceIntent);
		TextView oUser = (TextView)findViewById(R.id.tvusername);
		if(oUser!=null){
			// Both labels fall back to fixed text when the stored value is empty.
			nickName = SPUtils.get(this,"staff_realname","").toString();
			if(nickName.isEmpty()){
				oUser.setText("暂无昵称");
			}else{
				oUser.setText(nickName);
			}
		}

		TextView oCompany = (TextView)findViewById(R.id.tv_user_company);
		if(oCompany!=null){
			 company = SPUtils.get(this,"st_name","").toString();
			if(company.isEmpty()){
				oCompany.setText("暂无门店");
			}else{
				oCompany.setText(company);
			}
		}

     if(needRefreshData){
		getStatisticalData();
	  }
	}

	private void getStatisticalData() {
		// The request is made only with a network; the access token is read from SPUtils and
		// appended as a query parameter.
		if (CheckNetwork.isNetworkAvailable(instance)) {
			QBHttp.get(
					this,
					HttpUrlUtils
							.getHttpUrl()
							.getStatisticalData()
							+"?access_token="
							+SPUtils.get(instance,"access_token",""),
					null,
					new QBCallback() {
						@Override
						public void doWork(Map<?, ?> map) {
							// The first three cy_ fields fill tvToday, tvYesterday and tvBefore,
							// and the yd_ fields fill the other three; a missing key makes get
							// return null, and the exception stops the updates, so if "cy_tendays"
							// is absent only the first two views change.
							LogUtils.i(map.toString());
						try {
							tvToday.setText(map.get("cy_today").toString());
							tvYesterday.setText(map.get("cy_yesterday").toString());
							tvBefore.setText(map.get("cy_tendays").toString());
							tvSeven.setText(map.get("yd_today").toString());
							tvHalf.setText(map.get("yd_yesterday").toString());
							tvMonth.setText(map.get("yd_tendays").toString());
						}catch (Exception e){
                          e.printStackTrace();
						}
						}

						// Both failure callbacks are empty, so on error the counts keep their
						// previous text.
						@Override
						public void reDoWork() {

						}

						@Override
						public void doError(Exception oE, Map<?, ?> moRet) {

						}
					});
		}
	}

	// 创建菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items inflated shows an empty options menu.
		return true;
	}

	@Override
	public void onBackPressed(){
		// The first press sets the flag, shows a toast and schedules the reset; a second press
		// within 2000 ms finishes and then ends the process with System.exit(0).
		if(!isQuit) {
			isQuit =true;
			Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0,2000);

		}else{
			finish();
			System.exit(0);
		}
	}


	@Override
	protected void dialogOk(){
		// 0 exits, 1 checks the local package and 2 installs it; type 100 from checkForceUpdate
		// falls to default, so confirming it does nothing more.
		switch (FiDialogType){
			case 0:
				stopService(serviceIntent);
				finish();
				break;
			case 1:
				checkApk();//检查本地升级包版本信息
				break;
			case 2://安装
				installApk();
				break;
			default:
				break;
		}
	}

	@Override
	protected void dialogCancel(){
		// For type 2 the negative button is the download choice, so cancel starts a download
		// instead of a local install.
		switch (FiDialogType){
			case 2://下载apk
				downVersion();
				break;
			default:
				break;
		}
	}

	private void installApk() {
		// 安装
		File oFile = new File(filePath);
		Intent oInt = new Intent(Intent.ACTION_VIEW);
		// Passes a file Uri with the package MIME type; FLAG_ACTIVITY_NEW_TASK starts the
		// installer in its own task.
		oInt.setDataAndType(Uri.fromFile(oFile), "application/vnd.android.package-archive");
		oInt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(oInt);
	}
	
	private void checkApk() {
		// 本地存在较新的安装包时提示安装，否则下载服务器上的安装包
		File appFile = new File(filePath);
		if (appFile.exists()) {
			String sApkVersion = ProcUnit.getVersionNameFromApk(
					getApplicationContext(), filePath);
			sVersion = getVersionName();
			// The comparison is per character, not numeric: "1.2.0".compareTo("1.10.0") is
			// positive, so downVersion runs; an empty installed name from getVersionName compares
			// below any non-empty name and offers the local install.
			if (sVersion.compareTo(sApkVersion) < 0) {
				FiDialogType = 2;
				showDialog("更新提示", "本地检测到新版本，是否安装", "本地安装", "下载安装", 0);
			} else {
				downVersion();
			}
		} else {
			downVersion();
		}
	}
	
	protected void downVersion() {
		// Hands the download URL and target file name to UpdateActivity as extras.
		Intent oInt = new Intent();
		oInt.setClass(this, UpdateActivity.class);
		oInt.putExtra("url", "http://update.example/expresscn.apk");
		oInt.putExtra("file", "expresscn.apk");
		startActivity(oInt);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				// Only request code 0, the scanner, is handled; the text after the first "=" is
				// forwarded, so "a=b=c" sends "b=c", and a result without "=" does nothing.
				if (data != null) {
					String or_code = data.getStringExtra("result");
					if (or_code.length() > 0 && or_code.contains("=")) {
						or_code = or_code.substring(or_code.indexOf("=") + 1);
						Intent i = new Intent(instance, EncodingDataActivity.class);
						i.putExtra("or_code", or_code);
						startActivity(i);
					}
				}
				break;
			default:
				break;
		}

		//重新检查更新
		if(resultCode == 888){
				checkVersion();
		}
	}

	/**
	 * Callers skip their navigation when this returns true; the dialog gets type 100, which
	 * dialogOk ignores.
	 */
	protected boolean checkForceUpdate() {
		boolean lbRet = false;
		if (FbForceUpdate) {
			FiDialogType = 100;
			showDialog("更新提示", "请你及时更新,保证软件正常运行！", "确定", "", 0);
			lbRet = true;
		}
		return lbRet;
	}

	@Override
	public void onGetVsersion(String s) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = GsonUtil.JsonToMap(s);
		Log.i("map1",map.toString());
		if(map.get("mess").equals("success")) {

				updata.checkVerdionContent(getVersionName(instance), map.get("data").toString());//用来判断是否有升级版本

		}

	}

	@Override
	public void onGetVsersionContent(String s) {
		@SuppressWarnings("unchecked")
		Map<String, Object> map2 = GsonUtil.JsonToMap(s);
		Log.i("map2",map2.toString());
		if(map2.get("mess").equals("success")) {
			// Each av_ field must be present, since toString is called on every value; they are
			// passed in the order name, content, download URL, force flag, file name and id.
			updata.setDialogContent(16, 0, map2.get("av_content").toString());
			updata.setVersionNewContent(map2.get("av_name").toString(), map2.get("av_content").toString(), map2.get("av_downurl").toString(),
					                    map2.get("av_is_force").toString(), map2.get("av_file_name").toString(),
					                    map2.get("av_id").toString());
		}
	}

	//获取当前应用的版本名
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		// Stays null when the package lookup throws NameNotFoundException, and onGetVsersion then
		// passes null on.
		String name = null;
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			name = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}




	@SuppressWarnings("unchecked")
	@Override
	protected void onDestroy() {
		// Stops FileService and removes this activity from ActivityController, pairing the
		// addActivity call in onCreate.
		super.onDestroy();
		stopService(serviceIntent);
		ActivityController.removeActivity(this);
	}

}
