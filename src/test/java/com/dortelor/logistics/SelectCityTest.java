/*
 * Drives the destination picker through its province, city and district lists, its search box and
 * its 确定 button. items reads each row's text1 label through the adapter, and pick clicks the row
 * with a given label, failing if there is none. The tests check when a pick counts as complete and
 * that the result uses code 99 with the code in "cityCode". A completed pick raises the city's
 * ha_count, so the next picker lists it first among the hot cities.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortelor.logistics.Activity.SelectCityActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dortelor.logistics.PostTest.open;
import static com.dortelor.logistics.PostTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the destination city picker (SelectCityActivity over the area database). */
public class SelectCityTest extends AppTest {

    @Test
    public void picksADistrictForThePickup() throws Exception {
        Activity post = open(R.id.ivpost);
        click(post, R.id.et_city);
        Activity picker = next(post);
        pick(picker, R.id.lv_province, "陕西省");
        pick(picker, R.id.lv_city, "西安市");
        pick(picker, R.id.lv_district, "碑林区");
        // Choosing another city discards the district, so 确定 is refused with a toast until a
        // district of the new city is picked.
        pick(picker, R.id.lv_city, "宝鸡市"); // another city: the district picked before no longer counts
        click(picker, R.id.base_tv_forward);
        assertEquals("请选择城市", toast());
        pick(picker, R.id.lv_city, "西安市");
        pick(picker, R.id.lv_district, "雁塔区");
        Intent result = done(picker);
        // The result carries the district's code, not the city's.
        assertEquals("610113", result.getStringExtra("cityCode"));
        // Forwarding the result with code 99 makes the form show the district name in et_city.
        shadowOf(post).receiveResult(picker.getIntent(), 99, result);
        assertEquals("雁塔区", text(post, R.id.et_city));
    }

    @Test
    public void provincesHotCitiesAndCitiesWithoutDistricts() throws Exception {
        Activity picker = start(SelectCityActivity.class);
        List<String> provinces = items(picker, R.id.lv_province);
        // The province list opens with the hot-city entry and ends with the overseas entry.
        assertEquals("热门城市", provinces.get(0));
        assertEquals("海外城市", provinces.get(provinces.size() - 1));
        // The hot entry lists 15 cities, ordered by ha_count.
        assertEquals(15, items(picker, R.id.lv_city).size()); // hot: every city, by ha_count
        click(picker, R.id.base_tv_forward);
        assertEquals("请选择城市", toast());
        pick(picker, R.id.lv_province, "陕西省");
        assertEquals(Arrays.asList("西安市", "铜川市", "宝鸡市", "咸阳市", "渭南市", "延安市", "汉中市", "榆林市",
                "安康市", "商洛市"), items(picker, R.id.lv_city));
        pick(picker, R.id.lv_province, "热门城市");
        pick(picker, R.id.lv_city, "东莞市");
        // A city with no districts toasts and counts as a complete pick.
        assertEquals("该城市是地级市", toast());
        assertEquals("441900", done(picker).getStringExtra("cityCode"));
        // A fresh picker reads ha_count again, so the pick made in the other activity moves 东莞市 to
        // the top.
        assertEquals("东莞市", items(start(SelectCityActivity.class), R.id.lv_city).get(0)); // the pick raised its ha_count

        // Taiwan and Macau are complete with the province pick alone, giving 710000 and 820000.
        Activity taiwan = start(SelectCityActivity.class);
        pick(taiwan, R.id.lv_province, "台湾");
        assertEquals("710000", done(taiwan).getStringExtra("cityCode"));
        Activity macau = start(SelectCityActivity.class);
        pick(macau, R.id.lv_province, "澳门特别行政区");
        assertEquals("820000", done(macau).getStringExtra("cityCode"));
    }

    @Test
    public void searchesByNamePinyinAndInitialsAndRanksPickedCities() throws Exception {
        Activity picker = start(SelectCityActivity.class);
        // The Chinese name, the full pinyin and the initials must each find exactly this one
        // district.
        for (String word : new String[]{"雁塔", "yantaqu", "ytq"}) {
            type(picker, R.id.et_input, word);
            assertEquals(Arrays.asList("雁塔区"), items(picker, R.id.lv_serch_result));
        }
        pick(picker, R.id.lv_serch_result, "雁塔区"); // a district, then a city: the city is not taken
        // Picking a search result hides the city list panel.
        assertEquals(View.GONE, picker.findViewById(R.id.ll_lvcity).getVisibility());
        type(picker, R.id.et_input, "xa");
        pick(picker, R.id.lv_serch_result, "西安市");
        // A city that has districts, chosen from the search, is refused, and 确定 then does not
        // finish the screen.
        assertEquals("请精确选择到区", toast());
        click(picker, R.id.base_tv_forward);
        assertFalse(picker.isFinishing());
        type(picker, R.id.et_input, "zs");
        pick(picker, R.id.lv_serch_result, "中山市");
        assertEquals("442000", done(picker).getStringExtra("cityCode"));
        // the pick raised 中山市's ha_count, so it now leads the hot cities
        Activity again = start(SelectCityActivity.class);
        assertEquals("中山市", items(again, R.id.lv_city).get(0));
        // Emptying the search box brings the list panel back.
        type(again, R.id.et_input, "");
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_lvcity).getVisibility());
    }

    /** Taps 确定 and answers the result (code 99, the name in "city"). */
    private static Intent done(Activity picker) {
        // Checks that the screen finishes with code 99 before handing over its result intent.
        click(picker, R.id.base_tv_forward);
        assertTrue(picker.isFinishing());
        assertEquals(99, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    private static List<String> items(Activity a, int list) {
        ListView lv = (ListView) a.findViewById(list);
        List<String> texts = new ArrayList<String>();
        // A null adapter yields an empty list. getView with no convertView builds a fresh row, so
        // rows off screen are read as well.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            texts.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(android.R.id.text1)).getText().toString());
        }
        return texts;
    }

    private static void pick(Activity a, int list, String item) {
        ListView lv = (ListView) a.findViewById(list);
        int i = items(a, list).indexOf(item);
        assertTrue(item, i >= 0);
        ListAdapter adapter = lv.getAdapter();
        // Clicks with the row's view, position and id, as a tap would, so the activity's item
        // listener runs.
        lv.performItemClick(adapter.getView(i, null, lv), i, adapter.getItemId(i));
    }
}
