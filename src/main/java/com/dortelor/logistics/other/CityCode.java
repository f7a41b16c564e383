/*
 * Loads a string-array resource whose entries look like "code-name" and splits each at its first
 * hyphen into parallel key and value lists. From these it builds comma-joined "code-name" lists by
 * matching characters of the keys. Keys are read as six-character codes, and shorter keys make the
 * substring calls throw.
 */
package com.dortelor.logistics.other;

import android.content.Context;

import java.util.ArrayList;

public class CityCode {
    protected ArrayList<String> FoKey = new ArrayList<>();          // 代码
    protected ArrayList<String> FoValue = new ArrayList<>();        // 名称
    public CityCode(Context oCon, int iRes) {
        String [] aData = oCon.getResources().getStringArray(iRes);
        int i;
        for (i = 0; i < aData.length; i++) {
            int iPos = aData[i].indexOf("-");
            // iPos > 0 skips entries with no hyphen or with a leading one; e.g. "110000-A-B" gives
            // key "110000" and value "A-B".
            if (iPos > 0) {
                String sKey = aData[i].substring(0, iPos);
                String sValue = aData[i].substring(iPos + 1);
                FoKey.add(sKey);
                FoValue.add(sValue);
            }
        }
    }

    /**
     * 取得省份代码
     * @return
     */
    public String getProvince() {
        StringBuilder oStr = new StringBuilder();
        int i;
        for (i = 0; i < FoKey.size(); i++) {
            // Characters three to six must all be "0": "110000" matches but "110100" does not.
            if (FoKey.get(i).substring(2, 6).compareTo("0000") == 0) {
                if (oStr.length() > 0) {
                    oStr.append(",");
                }
                oStr.append(FoKey.get(i) + "-" + FoValue.get(i));
            }
        }
        return oStr.toString();
    }

    /**
     * 全部城市清单
     * @return
     */
    public String getAllCity() {
        StringBuilder oStr = new StringBuilder();
        int i;
        for (i = 0; i < FoKey.size(); i++) {
            // The middle pair must be non-zero and the last pair "00": "110100" matches, while
            // "110000" and "110101" do not.
            if (FoKey.get(i).substring(2, 6).compareTo("0000") != 0 && FoKey.get(i).substring(4, 6).compareTo("00") == 0) {
                if (oStr.length() > 0) {
                    oStr.append(",");
                }
                oStr.append(FoKey.get(i) + "-" + FoValue.get(i));
            }
        }
        return oStr.toString();
    }

    /**
     * 取得省份城市清单
     * @param sPro 省份编号
     * @return
     */
    public String getCity(String sPro) {
        // Only the first two characters are compared, so "11" and "110000" select the same cities.
        if (sPro.length() < 2) {
            return "";
        }
        String sTmp = sPro.substring(0, 2);
        StringBuilder oStr = new StringBuilder();
        int i;
        for (i = 0; i < FoKey.size(); i++) {
            if (FoKey.get(i).substring(0, 2).compareTo(sTmp) == 0
                && FoKey.get(i).substring(4, 6).compareTo("00") == 0
                && FoKey.get(i).substring(2, 6).compareTo("0000") != 0) {
                if (oStr.length() > 0) {
                    oStr.append(",");
                }
                oStr.append(FoKey.get(i) + "-" + FoValue.get(i));
            }
        }
        return oStr.toString();
    }
}
