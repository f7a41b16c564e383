/*
 * Holds name/value string pairs in two parallel lists backed by an Android SharedPreferences file.
 * load reads a comma-joined list of names stored under the key "name", then reads each named
 * value. setValue edits the lists in memory and marks them changed, and save writes every pair
 * plus the rebuilt name list. load must run first, because save does nothing until load has stored
 * the preferences handle.
 */
package com.dortelor.logistics.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SaveData {
    protected String FsName = "";           // 文件名字
    protected boolean FbSave = false;       // 是否保存
    protected ArrayList<String> FoData = new ArrayList<>();   // 数据
    protected ArrayList<String> FoName = new ArrayList<>();   // 名字
    protected SharedPreferences FoPref = null;                // load 打开的文件，save 写回

    /**
     * An empty name falls back to the shared file "expressTmp".
     */
    public SaveData(String sName) {
        FsName = sName;
        if (FsName.length() == 0) {
            FsName = "expressTmp";
        }
    }

    public void load(Activity oAct) {
        SharedPreferences sharedPref = oAct.getSharedPreferences(FsName, Context.MODE_PRIVATE);
        String name = sharedPref.getString("name", "");
        String [] aName = name.split(",");
        FoPref = sharedPref;
        FoName.clear();
        FoData.clear();
        for (String sItem : aName) {
            // Empty pieces are skipped, so a missing index loads nothing ("" splits into one empty
            // piece), and "a,,b" loads a and b.
            if (sItem.length() > 0) {
                FoName.add(sItem);
                FoData.add(sharedPref.getString(sItem, ""));
            }
        }
        FbSave = false;
    }
    public void save() {
        // Nothing is written unless setValue has run since the last load or save.
        if (!FbSave || FoPref == null) {
            return;
        }
        SharedPreferences.Editor oEdit = FoPref.edit();
        StringBuilder sName = new StringBuilder();
        for (int i = 0; i < FoName.size(); i++) {
            if (i > 0) {
                sName.append(",");
            }
            sName.append(FoName.get(i));
            oEdit.putString(FoName.get(i), FoData.get(i));
        }
        oEdit.putString("name", sName.toString());
        oEdit.commit();
        FbSave = false;
    }
    public String getValue(String sName) {
        int i = FoName.indexOf(sName);
        if (i >= 0) {
            return FoData.get(i);
        }
        return "";
    }
    public void setValue(String sName, String sValue) {
        int i = FoName.indexOf(sName);
        if (i >= 0) {
            FoData.set(i, sValue);
        } else {
            FoName.add(sName);
            FoData.add(sValue);
        }
        FbSave = true;
    }
}
