/*
 * Describes one data field by its display name, XML tag, type code and bounds. setValue checks a
 * string against the type and bounds, stores it only if it passes, and returns an error message or
 * an empty string. addXml then writes the stored value as one XML element.
 */
package com.dortelor.logistics.other;

import android.app.Activity;

import org.xmlpull.v1.XmlSerializer;

public class DictItem {
    public String FsName = "";          // 名字
    public String FsField = "";         // 字段名
    public String FsXmlName = "";       // Xml 名
    /**
     * Codes other than 1, 2, 6, 8 and 9 are stored without any check.
     */
    public int FiType = 1;              // 类型 1=Int 2=Double 6/8/9=按长度校验 9=base64
    public int FiSubType = 0;           // 子类型
    public double FfMax = 0d;           // 最大值/最大长度
    /**
     * For types 1 and 2, equal bounds switch the range check off, but for 6, 8 and 9 they do not:
     * with both bounds at 0, only the empty string is accepted.
     */
    public double FfMin = 0d;           // 最小值/最小长度
    public boolean FbEnable = true;     // 数据是否启用
    public String FsValue = "";              // 数据

    public void ini(Activity oForm) {
        if (!FbEnable) {
            if (oForm != null) {

            }
        }
    }

    /**
     * 赋值
     * @param sValue
     * @return
     */
    public String setValue(String sValue) {
        try {
            switch (FiType) {
                case 1:
                    // Text that is not a decimal integer throws, and the catch below returns the
                    // exception message, so callers must treat any non-empty result as failure.
                    int iData = Integer.parseInt(sValue, 10);
                    if (FfMax != FfMin) {
                        if (iData > FfMax) {
                            return FsName + "超过最大值";
                        }
                        if (iData < FfMin) {
                            return FsName + "小于最小值";
                        }
                    }
                    break;
                case 2:
                    double fData = Double.parseDouble(sValue);
                    if (FfMax != FfMin) {
                        if (fData > FfMax) {
                            return FsName + "超过最大值";
                        }
                        if (fData < FfMin) {
                            return FsName + "小于最小值";
                        }
                    }
                    break;
                case 6:
                case 8:
                case 9:
                    if (sValue.length() > FfMax) {
                        return FsName + "的长度 超过最大值";
                    } else if (sValue.length() < FfMin) {
                        // This branch is reached only when FfMin is above 0, so an empty value
                        // passes when FfMin is 0.
                        if (sValue.length() == 0) {
                            return FsName + "不能为空";
                        }
                        return FsName + "的长度不够";
                    }
                    break;
            }
            // A failed check leaves the previous FsValue in place.
            FsValue = sValue;
            return "";
        } catch (Exception E) {
            return E.getMessage();
        }
    }

    /**
     * 输出到 Xml里面去
     * @param oXml
     */
    public void addXml(XmlSerializer oXml) {
        if (oXml != null) {
            try {
                oXml.startTag(null, FsXmlName);
                if (FiType == 9) {
                    oXml.attribute(null, "type", "base64");
                }
                oXml.text(FsValue);
                oXml.endTag(null, FsXmlName);
            } catch (Exception E) {

            }
        }
    }
}
