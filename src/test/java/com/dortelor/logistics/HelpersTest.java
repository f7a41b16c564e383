/*
 * Exercises app helpers directly under Robolectric, with no login. It checks XmlFormat's
 * well-formedness test on files in the app's files directory, CityCode's split of a code list into
 * provinces and cities, TareaSet's merging of row spans into connected areas, and SaveData's round
 * trip through SharedPreferences. The class does not extend AppTest, so no StubServer start or
 * permission grants happen here.
 */
package com.dortelor.logistics;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.dortelor.logistics.Utils.SaveData;
import com.dortelor.logistics.Utils.XmlFormat;
import com.dortelor.logistics.other.CityCode;
import com.dortelor.logistics.other.TareaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 25: the public helpers no screen uses. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * Writes UTF-8 text under the files directory, where XmlFormat looks the name up.
     */
    private static void write(String name, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void xmlFormatTellsACompleteFileFromABrokenOne() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package>\n"
                + "<ylcs_jdwlj pk=\"ydh\" pkvalue=\"YD1\"><ydh>YD1</ydh><wpmc>衣服</wpmc><jjrxm>张三</jjrxm><sjrxm>李四</sjrxm></ylcs_jdwlj>\n"
                + "<ylcs_jdwlj pk=\"ydh\" pkvalue=\"YD2\"><ydh>YD2</ydh><wpmc>书</wpmc></ylcs_jdwlj>\n</package>\n";
        write("whole.xml", xml);
        // The cut falls 20 characters into the second element's start tag, leaving that element
        // and the package unclosed.
        write("broken.xml", xml.substring(0, xml.indexOf("<ylcs_jdwlj pk=\"ydh\" pkvalue=\"YD2\">") + 20));
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(XmlFormat.IsCorrectXmlFormat(app, "whole.xml"));
        assertFalse(XmlFormat.IsCorrectXmlFormat(app, "broken.xml"));
        // A file that was never written reads as false rather than throwing.
        assertFalse(XmlFormat.IsCorrectXmlFormat(app, "missing.xml"));
    }

    @Test
    public void cityCodeSortsACodeList() {
        final String[] codes = {"610000-陕西省", "610100-西安市", "610113-雁塔区", "610200-铜川市",
                "440000-广东省", "441900-东莞市", "no code", "-无代码"};
        // getStringArray returns the list above for any id, so CityCode sees only these codes.
        Context withCodes = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                    @Override
                    public String[] getStringArray(int id) {
                        return codes;
                    }
                };
            }
        };
        CityCode city = new CityCode(withCodes, 1);
        // Provinces come from codes ending in 0000 and cities from the other codes ending in 00,
        // in list order. The district 610113 and the entries without a code appear in neither.
        assertEquals("610000-陕西省,440000-广东省", city.getProvince());
        assertEquals("610100-西安市,610200-铜川市,441900-东莞市", city.getAllCity());
        assertEquals("610100-西安市,610200-铜川市", city.getCity("610000"));
        // A one-digit code matches no city and gives an empty string, not every city starting with
        // 6.
        assertEquals("", city.getCity("6"));
    }

    @Test
    public void tareaSetJoinsSpansIntoAreas() {
        TareaSet set = new TareaSet();
        set.add(0, 2, 0, true);    // a mark touching the border
        set.add(5, 6, 1, false);   // two strokes
        set.add(10, 12, 1, false);
        set.add(1, 2, 2, false);   // an empty row under the mark: a new area
        // Four separate areas so far: the border mark, the two strokes, and the row that a gap
        // separates from the mark.
        assertEquals(4, set.count());
        set.add(6, 10, 2, false);  // the two strokes joined by the row below them
        set.add(11, 11, 3, false); // a diagonal neighbour
        set.add(20, 21, 4, false); // a separate dot
        // Still four, because the join removes one area, the diagonal adds none and the dot adds
        // one.
        assertEquals(4, set.count());
        set.Over();
        // Over drops one of the four areas. The first one left is closed, and index 3 is now past
        // the end, giving null rather than throwing.
        assertEquals(3, set.count());
        assertFalse(set.get(0).isOpen());
        assertNull(set.get(3));
    }

    @Test
    public void saveDataReadsBackWhatItSaved() {
        // A plain Activity is enough, because SaveData only needs it to reach SharedPreferences
        // through load.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SaveData data = new SaveData("settings");
        data.load(a);
        data.setValue("printer", "GP-58");
        data.setValue("area", "xian");
        // Setting printer twice keeps one key, holding the later value.
        data.setValue("printer", "GP-80");
        data.save();
        SaveData again = new SaveData("settings");
        again.load(a);
        assertEquals("GP-80", again.getValue("printer"));
        assertEquals("xian", again.getValue("area"));
        // A key never set reads back as an empty string, not null.
        assertEquals("", again.getValue("user"));
        // The file also keeps a "name" entry listing the keys comma-joined in first-set order.
        assertEquals("printer,area", a.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("name", null));
        // An empty file name falls back to the "expressTmp" preferences file.
        SaveData unnamed = new SaveData("");
        unnamed.load(a);
        unnamed.setValue("user", "staff01");
        unnamed.save();
        assertEquals("staff01", a.getSharedPreferences("expressTmp", Context.MODE_PRIVATE).getString("user", null));
    }
}
