package com.dortelor.logistics.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Settings kept in one SharedPreferences file, named by FsName.
 */
public class SaveData {
    protected String FsName = "";           // 文件名字
    protected boolean FbSave = false;       // 是否保存
    protected ArrayList<String> FoData = new ArrayList<>();   // 数据
    protected ArrayList<String> FoName = new ArrayList<>();   // 名字

    /**
     * sName must not be null. An empty name falls back to "expressTmp".
     */
    public SaveData(String sName) {
        FsName = sName;
        if (FsName.length() == 0) {
            FsName = "expressTmp";
        }
    }

    /**
     * Reads the "name" entry as a comma-separated list. A missing entry reads as "", which split
     * turns into one empty element.
     */
    public void load(Activity oAct) {
        SharedPreferences sharedPref = oAct.getSharedPreferences(FsName, Context.MODE_PRIVATE);
        String name = sharedPref.getString("name", "");
        String [] aName = name.split(",");
    }
    public void save() {
    }
    public String getValue(String sName) {
        return "";
    }
    public void setValue(String sName, String sValue) {
    }
}
