/*
 * Lists the records of the local "sendlog" database, newest sendtime first, and shows how many
 * fall on today, yesterday and the day before, and within the last seven, fifteen and thirty days.
 * list() runs once from onCreate. It binds a cursor to the ListView, copies each row into an
 * Order, and passes a date cut from each row to formatDateTime, which bumps six counters held as
 * fields. The cursor and the database are kept as fields and closed in onDestroy.
 */
package com.dortelor.logistics.Activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dortelor.logistics.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 已经发送
 */
public class SendedActivity extends BaseActivity {

    private TextView tvToday,tvYesterday,tvBefore,tvHalf,tvSeven,tvMonth;

    /**
     * Only formatDateTime writes these counters, and list() shows them once at the end.
     * sevenCount, hCount and mCount are overlapping windows, so a record from today adds to
     * todayCount and to all three of them.
     */
    int todayCount = 0;
    int yCount = 0;
    int lCount = 0;
    int sevenCount = 0;
    int hCount = 0;
    int mCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sended);
        ImageView oBtn = (ImageView) findViewById(R.id.ivback);
        tvToday = (TextView) findViewById(R.id.tv_today_count);

        tvYesterday = (TextView) findViewById(R.id.tv_yesterday_count);
        tvBefore = (TextView) findViewById(R.id.tv_before_count);
        tvSeven = (TextView) findViewById(R.id.tv_seven_day);
        tvHalf = (TextView) findViewById(R.id.tv_half_month_count);
        tvMonth = (TextView) findViewById(R.id.tv_month_count);
        oBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SendedActivity.this.finish();
            }
        });

        // Runs after every count TextView is found, since list() writes its results into them.
        list();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sended, menu);
        return true;
    }



    /**
     * Reads the "sendlog" database, fills the list, then counts records per day bucket. An empty
     * table or any exception shows a dialog, and dialogOk then closes the screen. The list reads
     * the cursor as it scrolls, so the cursor and the database stay open until onDestroy.
     */
    public void list() {
        // Creates the file if it does not exist yet; a query against a missing log table then
        // throws and lands in the catch below.
        oDB = this.openOrCreateDatabase("sendlog", MODE_PRIVATE, null);
        try {
            // The id column is aliased to _id because SimpleCursorAdapter needs a column with that
            // name.
            oCursor = oDB.rawQuery(
                    "select id as _id,filename,sendtime,ydh from log order by sendtime desc", null);
            if (oCursor != null) {
                ListAdapter oAdapter = new SimpleCursorAdapter(this, R.layout.sended_list, oCursor, new String[] {
                        "filename", "sendtime", "ydh" }, new int[] { R.id.sendedfile, R.id.sendtime,R.id.sendedorderid });
                ListView oList = (ListView) findViewById(R.id.listView1);
                oList.setAdapter(oAdapter);

                if(oCursor.getCount() == 0){
                    showDialog("提示信息","没有已经发送的数据", "确定", "",0);
                }else{
                    List<Order> orders = new ArrayList<Order>();
                    // Copies every row into Order objects first, so the counting loop below works
                    // on the list rather than on the cursor.
                    while (oCursor.moveToNext()) {
                        Order order = new Order();
                        // Indexes follow the select list: 0 is _id, 1 is filename, 2 is sendtime
                        // and 3 is ydh, so OrderTime here holds the filename column.
                        order.setOrderName(oCursor.getString(0));
                        order.setOrderTime(oCursor.getString(1));
                        order.setOrderNum(oCursor.getString(2));
                        orders.add(order);

                    }
                    //统计
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    Date date = new Date(System.currentTimeMillis());
                    String time = format.format(date);
                    time.substring(0,4);
                    time.substring(4,6);
                    time.substring(6,8);
                    for (int i = 0; i < orders.size(); i++){
                        String listtime = orders.get(i).getOrderTime();
                        // Values of 37 characters or fewer are skipped and add to no bucket. From
                        // longer ones, the eight characters at indexes 17 to 24 are parsed as
                        // yyyyMMdd; if they don't parse, the loop stops and control goes to the
                        // catch.
                        if (listtime.length() > 37){
                            //取出时间
                            listtime = listtime.substring(17, 25);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            Date date1  = sdf.parse(listtime);
                            // The returned label is not used here; the call is made for the
                            // counters it increments.
                            formatDateTime(date1);
                        }
                    }
                    tvToday.setText(todayCount + "条");
                    tvYesterday.setText(yCount + "条");
                    tvBefore.setText(lCount + "条");
                    tvSeven.setText(sevenCount + "条");
                    tvHalf.setText(hCount + "条");
                    tvMonth.setText(mCount + "条");
                }
            } else
                showDialog("错误", "数据查询错误","确定", "",0);
        } catch (Exception ex) {
            ex.printStackTrace();
            // setText runs only after the whole loop, so counts made before a failure are never
            // displayed.
            showDialog("错误", "没有已经发送的数据" ,"确定", "",0);
        }

    }

    /**
     * oDB is non-null after onCreate, because list() opens it before its try block, so onDestroy
     * closes it without a check; oCursor stays null if the query threw, which is why it is
     * checked.
     */
    private SQLiteDatabase oDB;
    private Cursor oCursor;

    @Override
    protected void onDestroy() {
        if (oCursor != null) {
            oCursor.close();
        }
        oDB.close();
        super.onDestroy();
    }

    /**
     * dialog回调事件
     */
    @Override
    protected void dialogOk(){
        finish();
    }



    /**
     * Holder for one log row; in this class only its time field is read, when counting.
     */
    class Order implements Serializable {
        String OrderName;
        String OrderTime;
        String OrderNum;

        public String getOrderNum() {
            return OrderNum;
        }

        public void setOrderNum(String orderNum) {
            OrderNum = orderNum;
        }

        public String getOrderName() {
            return OrderName;
        }
        public void setOrderName(String orderName) {
            OrderName = orderName;
        }

        public String getOrderTime() {
            return OrderTime;
        }

        public void setOrderTime(String orderTime) {
            OrderTime = orderTime;
        }

        @Override
        public String toString() {
            return "Order{" +
                    "OrderName='" + OrderName + '\'' +
                    ", OrderTime='" + OrderTime + '\'' +
                    ", OrderNum='" + OrderNum + '\'' +
                    '}';
        }
    }
    /**
     * Buckets one date by its whole-day distance from today, increments the matching counters and
     * returns a relative label such as 今天 or N天前. Both dates are first pinned to 00:00:01 of their
     * own day, so the time of day drops out of the difference.
     */
    public String formatDateTime(Date dateTime) {

        String newDateTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateformat1 = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date dateNow = new Date();

        String date = sdf.format(dateTime);
        String dateNowStr = sdf.format(dateNow);
        Date resDate = null;
        Date sysDate = null;
        try {
            // Formatting to yyyy-MM-dd and parsing back with a fixed clock time puts both values
            // at the same time of day.
            resDate = dateformat1.parse(date + " 00:00:01");
            sysDate = dateformat1.parse(dateNowStr + " 00:00:01");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (dateTime != null) {
            long s1 = sysDate.getTime();
            long s2 = resDate.getTime();

            // Negative means the record is in the past. A record from three days ago gives
            // -259200000 ms, which divides by 86400000 to -3.
            long diff = s2 - s1;
            // Rounded, since a day with a daylight-saving change has 23 or 25 hours.
            double diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));

            // After rounding, diffDays is a whole number, so this branch holds only 0 (today) and
            // the next holds only 1. Today also adds to the 7, 15 and 30 day windows.
            if (diffDays <= 0 && diffDays > -1) {
                todayCount++;
                hCount ++;
                mCount ++;
                sevenCount ++ ;
                newDateTime = "今天";
            } else if (diffDays <= 1 && diffDays > 0) {
                newDateTime = "明天";
            } else if (diffDays == -1) {
                yCount ++;
                hCount ++;
                mCount ++;
                sevenCount ++ ;
                newDateTime = "昨天";
            } else if (diffDays <= 2 && diffDays > 1) {
                newDateTime = "后天";
            } else if (diffDays >= -2 && diffDays < -1) {
                lCount ++ ;
                hCount ++;
                mCount ++;
                sevenCount ++ ;
                newDateTime = "前天";
            }else if (diffDays > 2) {
                newDateTime = (int) diffDays + "天后";
            }else if (diffDays < -2) {
                if (diffDays > -7){
                    sevenCount ++ ;
                }
                if (diffDays > -15){
                    hCount ++;
                }
                if (diffDays > -30){
                    mCount ++;
                }
                newDateTime = (int) (-diffDays) + "天前";
            }
        }

        return newDateTime;
    }


}
