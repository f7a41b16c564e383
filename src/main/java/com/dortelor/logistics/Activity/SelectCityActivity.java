/*
 * Lets the user pick a province, then a city, then a district from the local SQLite table
 * fly_house_area, or find a city or district by typing its name, full pinyin or short pinyin. Rows
 * with ha_levletype 0, 1 and 2 feed the three columns, and each click listener fills the next
 * column from the row the user tapped. The listeners share one cursor field and the selection
 * fields district, distrctCode, cityCode and isSelectedCity. assignViews, run from initViews,
 * opens the database and sets that cursor, so it must run before any listener fires. Confirming
 * adds one to ha_count for cityCode and returns the chosen name and code with result code 99.
 */
package com.dortelor.logistics.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Adapter.AreaAdapter;
import com.dortelor.logistics.Adapter.CityResultAdapter;
import com.dortelor.logistics.Entity.Area;
import com.dortelor.logistics.R;
import com.dortelor.logistics.Utils.AnimationUtil;
import com.dortelor.logistics.Utils.DBManager;
import com.dortelor.logistics.Utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SelectCityActivity
 * @Description:选择城市
 */
public class SelectCityActivity extends BaseActivity1 implements View.OnClickListener {

    private ListView lvProvince;//左侧省份ListView
    private ListView lvCity;//中间城市ListView
    private ListView lvDistrict;//右侧区域ListView
    private ListView lvSerchResult;//搜索结果列表
    private TextView tvProvince;//省份名称
    private TextView tvCity;//城市名称
    private TextView tvDistrict;//区域名称
    private EditText etInput;//搜索输入框
    private AreaAdapter adapter;//列表适配器
    private AreaAdapter adapterHot;//热门城市列表适配器
    private ImageView ivDelete;//清空按钮

    private String province;
    private String city;//选中的城市名称
    private String district;
    /**
     * Holds the ha_id of the final choice as a string, returned to the caller under the "cityCode"
     * extra.
     */
    private String distrctCode;
    /**
     * The ha_id of the chosen city as a string; onForward adds one to ha_count for this row.
     */
    private String cityCode;


    public DBManager dbHelper;//数据库帮助类
    /**
     * Opened in assignViews and shared by every query here; closed in onDestroy.
     */
    SQLiteDatabase oDB;
    /**
     * Tells the city listener whether a position indexes hotCity or cityAreas; it starts true
     * because lvCity is first bound to adapterHot.
     */
    private boolean isHotCity = true;
    /**
     * Holds only the latest query result; each new query closes the one before it first.
     */
    Cursor cursor;


    /**
     * Position 0 is an added hot-city entry and the last position an added overseas entry, with
     * the database provinces in between.
     */
    private List<Area> pAreas = new ArrayList<Area>();//省份列表
    private List<Area> cityAreas = new ArrayList<Area>();//城市列表
    private List<Area> searchAreas = new ArrayList<Area>();//搜索结果列表
    private List<Area> hotCity = new ArrayList<Area>();//热门城市列表
    private List<Area> districtAreas = new ArrayList<Area>();//区域列表

    private boolean isSelectedCity = false;//是否已经正确选择到城市/区县
    private SelectCityActivity instance;
    private CityResultAdapter searchAdapter;
    private LinearLayout llCity;
    /**
     * Half the screen width, set in assignViews; it is the distance llCity slides to show the
     * district column.
     */
    private int translationX = 0;
    /**
     * True while llCity is slid over, so each slide animation runs only once per direction.
     */
    private boolean isMoveIn = false;

    @Override
    public void initTitleBar() {
        setTitle("城市选择");
        showBackwardView(true);
        // The forward button runs onForward, which returns the selection.
        showForwardView(true, "确定");
    }

    @Override
    public void initViews() throws Exception {
        // The layout must be set before assignViews looks up its views.
        setContentView(R.layout.city_selector_activity_layout);
        instance = SelectCityActivity.this;
        assignViews();
    }

    @Override
    public void initData() throws Exception {

    }

    @Override
    public void addListener() throws Exception {
        //省份列表监听
        lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //显示被选中的省份
                province = pAreas.get(position).getCity();
                tvProvince.setText(province);

                //处理港澳台等特殊区域
                if (pAreas.get(position).getCity().equals("海外城市")) {
                    isSelectedCity = true;
                    district = "海外城市";
                    distrctCode = "020000";
                }
                if (pAreas.get(position).getCity().equals("钓鱼岛")) {
                    isSelectedCity = true;
                    district = "钓鱼岛";
                    distrctCode = "010000";
                }
                if (pAreas.get(position).getCity().equals("香港特别行政区")) {
                    isSelectedCity = true;
                    district = "香港特别行政区";
                    distrctCode = "810000";
                }
                if (pAreas.get(position).getCity().equals("澳门特别行政区")) {
                    isSelectedCity = true;
                    district = "澳门特别行政区";
                    distrctCode = "820000";
                }
                if (pAreas.get(position).getCity().equals("台湾")) {
                    isSelectedCity = true;
                    district = "台湾";
                    distrctCode = "710000";
                }

                // Position 0 is the added hot-city entry, which has no database children, so the
                // ready-made hot-city adapter is shown instead of running a query.
                if (position == 0) {
                    //显示热门城市
                    lvCity.setAdapter(adapterHot);
                    isHotCity = true;
                } else {
                    isHotCity = false;
                    // Closing first keeps the shared cursor from leaving the previous result open
                    // when it is reassigned.
                    cursor.close();
                    // Loads the level-1 children of the tapped province; for a province with ha_id
                    // 5 the condition reads "ha_parentid =5".
                    cursor = oDB.rawQuery("SELECT * FROM fly_house_area WHERE ha_levletype = 1 AND ha_parentid =" + pAreas.get(position).getHa_id(), null);
                    cityAreas = new ArrayList<Area>();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        Area ar = new Area();
                        // Area fields are reused: district holds the pinyin, province the short
                        // pinyin, and location repeats the name.
                        ar.setParentId(cursor.getInt(cursor.getColumnIndex("ha_parentid")));
                        ar.setCity(cursor.getString(cursor.getColumnIndex("ha_name")));
                        ar.setZipCode(cursor.getString(cursor.getColumnIndex("ha_zipcode")));
                        ar.setDistrict(cursor.getString(cursor.getColumnIndex("ha_pinyin")));
                        ar.setProvince(cursor.getString(cursor.getColumnIndex("ha_jianpin")));
                        ar.setLocation(cursor.getString(cursor.getColumnIndex("ha_name")));
                        ar.setLevelType(cursor.getInt(cursor.getColumnIndex("ha_levletype")));
                        ar.setHa_id(cursor.getInt(cursor.getColumnIndex("ha_id")));

                        cityAreas.add(ar);
                    }
                    // A new adapter over a new list is bound on each click rather than the old one
                    // being updated.
                    adapter = new AreaAdapter(cityAreas, SelectCityActivity.this);
                    lvCity.setAdapter(adapter);
                }
            }
        });

        //城市列表监听
        lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //检测地级市的列表监听
                if (isHotCity) {
                    // These five ids are cities with no district level, so the choice ends at the
                    // city: for id 441900 both distrctCode and cityCode become "441900". The
                    // district column is emptied, and the return skips the slide and the district
                    // query.
                    if (hotCity.get(position).getHa_id() == 441900 || hotCity.get(position).getHa_id() == 442000 || hotCity.get(position).getHa_id() == 460300 || hotCity.get(position).getHa_id() == 460400 || hotCity.get(position).getHa_id() == 620200) {
                        showToast("该城市是地级市");
                        district = hotCity.get(position).getCity();
                        tvCity.setText(" --> " + district);
                        tvDistrict.setText("");
                        isSelectedCity = true;
                        distrctCode = hotCity.get(position).getHa_id() + "";
                        cityCode = distrctCode;
                        districtAreas = new ArrayList<Area>();
                        adapter = new AreaAdapter(districtAreas, SelectCityActivity.this);
                        lvDistrict.setAdapter(adapter);
                        return;
                    }
                } else {
                    if (cityAreas.get(position).getHa_id() == 441900 || cityAreas.get(position).getHa_id() == 442000 || cityAreas.get(position).getHa_id() == 460300 || cityAreas.get(position).getHa_id() == 460400 || cityAreas.get(position).getHa_id() == 620200) {
                        showToast("该城市是地级市");
                        district = cityAreas.get(position).getCity();
                        tvCity.setText(" --> " + district);
                        tvDistrict.setText("");
                        isSelectedCity = true;
                        distrctCode = cityAreas.get(position).getHa_id() + "";
                        cityCode = distrctCode;
                        districtAreas = new ArrayList<Area>();
                        adapter = new AreaAdapter(districtAreas, SelectCityActivity.this);
                        lvDistrict.setAdapter(adapter);
                        return;
                    }
                }
                // Slides llCity aside once so the district column becomes visible.
                if (!isMoveIn) {
                    distrctMoveIn();
                }
                //显示选中的城市
                if (isHotCity) {
                    // Hot-city rows do not carry their province, so the province label shows the
                    // hot-city heading instead.
                    tvProvince.setText("热门城市");
                    tvCity.setText(" --> " + hotCity.get(position).getCity());
                    city = hotCity.get(position).getCity();
                    cityCode = hotCity.get(position).getHa_id() + "";
                } else {
                    tvCity.setText(" --> " + cityAreas.get(position).getCity());
                    city = cityAreas.get(position).getCity();
                    cityCode = cityAreas.get(position).getHa_id() + "";
                }

                // A new city waits for its own district.
                isSelectedCity = false;
                //获取区域数据
                cursor.close();
                // Loads the level-2 children of the tapped city, matched by the cityCode set just
                // above.
                cursor = oDB.rawQuery("SELECT * FROM fly_house_area WHERE ha_levletype = 2 AND ha_parentid = '" + cityCode + "'", null);
                districtAreas = new ArrayList<Area>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    Area ar = new Area();
                    ar.setParentId(cursor.getInt(cursor.getColumnIndex("ha_parentid")));
                    ar.setCity(cursor.getString(cursor.getColumnIndex("ha_name")));
                    ar.setZipCode(cursor.getString(cursor.getColumnIndex("ha_zipcode")));
                    ar.setDistrict(cursor.getString(cursor.getColumnIndex("ha_pinyin")));
                    ar.setProvince(cursor.getString(cursor.getColumnIndex("ha_jianpin")));
                    ar.setLocation(cursor.getString(cursor.getColumnIndex("ha_name")));
                    ar.setLevelType(cursor.getInt(cursor.getColumnIndex("ha_levletype")));
                    ar.setHa_id(cursor.getInt(cursor.getColumnIndex("ha_id")));

                    districtAreas.add(ar);
                }
                adapter = new AreaAdapter(districtAreas, SelectCityActivity.this);
                lvDistrict.setAdapter(adapter);
            }
        });


        lvDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Completes the selection; cityCode keeps the value from the city click, so
                // onForward counts the parent city.
                district = districtAreas.get(position).getCity();
                tvDistrict.setText(" --> " + district);
                isSelectedCity = true;
                distrctCode = districtAreas.get(position).getHa_id() + "";
            }
        });


        //搜索结果列表
        lvSerchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String location = searchAreas.get(position).getLocation();
                // The found name is shown in the province label, since a search fills no city or
                // district label.
                tvProvince.setText(location);
                int leveltype = searchAreas.get(position).getLevelType();
                distrctCode = searchAreas.get(position).getHa_id() + "";
                district = searchAreas.get(position).getCity();
                // Derives the parent city by replacing the last two digits with "00", so 110105
                // gives "110100". This needs an id of at least four digits, or substring throws.
                cityCode = distrctCode.substring(0, 4) + "00";

                // The same five city-level ids as in the city listener count as a full selection
                // without a district.
                if (distrctCode.equals("441900") || distrctCode.equals("442000") || distrctCode.equals("460300") || distrctCode.equals("620200") || distrctCode.equals("460400")) {
                    isSelectedCity = true;
                    return;
                }

                // Only level-2 rows count as a selection. A level-1 result shows a toast and
                // clears isSelectedCity, since district and distrctCode now hold the city.
                if (leveltype != 2) {
                    showToast("请精确选择到区");
                    isSelectedCity = false;
                } else {
                    if (distrctCode != null) {
                        isSelectedCity = true;
                    }
                }
            }
        });


        //搜索监听
        etInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty input brings back the three-column panel and hides the result list.
                    if (etInput.getText().toString().isEmpty()) {
                        llCity.setVisibility(View.VISIBLE);
                        lvSerchResult.setVisibility(View.GONE);
                    } else {
                        if (!etInput.getText().toString().isEmpty() && etInput.getText().length() >= 1) {

                            //按名称、拼音、简拼模糊查询城市和区县
                            String keyword = "%" + etInput.getText().toString().trim() + "%";
                            cursor.close();
                            // Only levels 1 and 2 are searched, so provinces never appear in the
                            // results. The keyword is passed as bound arguments.
                            cursor = oDB.rawQuery("SELECT * FROM fly_house_area WHERE  (ha_levletype = 2 OR ha_levletype = 1) AND (ha_name LIKE ? OR ha_pinyin LIKE ? OR ha_jianpin LIKE ?) ", new String[]{keyword, keyword, keyword});

                            searchAreas = new ArrayList<Area>();
                            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                Area ar = new Area();
                                ar.setParentId(cursor.getInt(cursor.getColumnIndex("ha_parentid")));
                                ar.setCity(cursor.getString(cursor.getColumnIndex("ha_name")));
                                ar.setZipCode(cursor.getString(cursor.getColumnIndex("ha_zipcode")));
                                ar.setDistrict(cursor.getString(cursor.getColumnIndex("ha_pinyin")));
                                ar.setProvince(cursor.getString(cursor.getColumnIndex("ha_jianpin")));
                                ar.setLocation(cursor.getString(cursor.getColumnIndex("ha_name")));
                                ar.setLevelType(cursor.getInt(cursor.getColumnIndex("ha_levletype")));
                                ar.setHa_id(cursor.getInt(cursor.getColumnIndex("ha_id")));

                                searchAreas.add(ar);
                            }
                            llCity.setVisibility(View.GONE);
                            lvSerchResult.setVisibility(View.VISIBLE);
                            searchAdapter = new CityResultAdapter(searchAreas, SelectCityActivity.this);
                            lvSerchResult.setAdapter(searchAdapter);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both views are handled by this activity's onClick.
        ivDelete.setOnClickListener(this);
        tvProvince.setOnClickListener(this);
    }

    private void distrctMoveIn() {
        // The flag is set before the animation starts, so a quick second city click does not slide
        // llCity again.
        isMoveIn = true;
        AnimationUtil.translationOut(llCity, translationX);
    }

    private void distrctMoveOut() {
        isMoveIn = false;
        // Passes the same distance as distrctMoveIn, so llCity goes back to where it started.
        AnimationUtil.translationIn(llCity, translationX);
    }

    private void assignViews() {
        try {
            // The database is opened before the views are looked up, and the two queries below
            // fill pAreas and hotCity.
            dbHelper = new DBManager(this);
            dbHelper.openDatabase();
            oDB = dbHelper.getDatabase();
            cursor = oDB.rawQuery("SELECT * FROM fly_house_area WHERE ha_levletype = 0 ", null);
            // Adds the hot-city entry at position 0, which the province listener treats as the hot
            // list.
            pAreas.add(new Area(0, 0, "0", 0, "", "热门城市", "",""));
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Area ar = new Area();

                ar.setCity(cursor.getString(cursor.getColumnIndex("ha_name")));
                ar.setLocation(cursor.getString(cursor.getColumnIndex("ha_name")));
                ar.setHa_id(cursor.getInt(cursor.getColumnIndex("ha_id")));
                pAreas.add(ar);
            }

            //热门数据
            cursor.close();
            // Takes the 20 cities with the highest ha_count. onForward raises that count, so
            // cities chosen more often rise in this list.
            cursor = oDB.rawQuery("SELECT * FROM  fly_house_area WHERE ha_levletype = 1 ORDER BY ha_count desc limit 20", null);
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Area ar = new Area();
                ar.setCity(cursor.getString(cursor.getColumnIndex("ha_name")));
                ar.setZipCode(cursor.getString(cursor.getColumnIndex("ha_zipcode")));
                ar.setLocation(cursor.getString(cursor.getColumnIndex("ha_name")));
                // For hot cities the level field holds ha_count rather than the level.
                ar.setLevelType(cursor.getInt(cursor.getColumnIndex("ha_count")));
                ar.setHa_id(cursor.getInt(cursor.getColumnIndex("ha_id")));

                hotCity.add(ar);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        ivDelete = (ImageView) findViewById(R.id.iv_delete);

        tvCity = (TextView) findViewById(R.id.tv_selector_city);
        tvProvince = (TextView) findViewById(R.id.tv_province);
        tvDistrict = (TextView) findViewById(R.id.tv_selector_district);

        etInput = (EditText) findViewById(R.id.et_input);

        lvProvince = (ListView) findViewById(R.id.lv_province);
        lvCity = (ListView) findViewById(R.id.lv_city);
        lvSerchResult = (ListView) findViewById(R.id.lv_serch_result);
        lvDistrict = (ListView) findViewById(R.id.lv_district);

        // Added after the database rows, so the overseas entry is always the last province.
        pAreas.add(new Area(0, 0, "0", 0, "", "海外城市", "", ""));
        adapter = new AreaAdapter(pAreas, this);
        lvProvince.setAdapter(adapter);

        llCity = (LinearLayout) findViewById(R.id.ll_lvcity);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llCity.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // On a 1080-pixel-wide screen translationX is 540 and llCity is made 1620 pixels wide.
        translationX = dm.widthPixels / 2;
        LogUtils.i(translationX + "");
        lp.width = (int) (dm.widthPixels * 1.5);

        adapterHot = new AreaAdapter(hotCity, this);
        lvCity.setAdapter(adapterHot);

    }


    @Override
    public void onClick(View v) {
        // iv_delete clears the labels and the selection fields. Both cases slide llCity back if it
        // was moved.
        switch (v.getId()) {
            case R.id.iv_delete:
                tvProvince.setText("");
                tvCity.setText("");
                tvDistrict.setText("");
                cityCode = "";
                distrctCode = "";
                city = "";
                isSelectedCity = false;
                if (isMoveIn)
                    distrctMoveOut();

                break;
            case R.id.tv_province:
                if (isMoveIn)
                    distrctMoveOut();

                break;
        }
    }

    @Override
    public void onForward(View forwardView) {
        // Reads ha_count for cityCode and writes it back plus one: a count of 7 becomes 8. With no
        // matching row, count stays 0 and the update changes nothing.
        if (isSelectedCity) {
            int count = 0;
            cursor.close();
            cursor = oDB.rawQuery("SELECT * FROM fly_house_area WHERE ha_id =  '" + cityCode + "'", null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("ha_count"));
            }
            Log.i("count", count + "");
            count += 1;
            oDB.execSQL("update fly_house_area set ha_count = " + count + " where ha_id= '" + cityCode + "'");
            Intent intent = new Intent();
            // The "city" extra carries the district name and the "cityCode" extra carries
            // distrctCode, not the city fields.
            intent.putExtra("city", district);
            intent.putExtra("cityCode", distrctCode);
            Log.i("city", city + "----citycode = " + distrctCode);
            // The caller tells this result apart by result code 99.
            setResult(99, intent);
            finish();
        } else {
            showToast("请选择城市");
        }

    }

    @Override
    protected void onDestroy() {
        // Closes the last open cursor and then the database opened in assignViews.
        super.onDestroy();
        // This closes the cursor from the most recent query; each query closes the one before.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        if (oDB != null) {
            oDB.close();
        }
    }
}
