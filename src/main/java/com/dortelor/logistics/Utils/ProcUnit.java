/*
 * Static helpers that mostly report trouble through return values ("", null, false or the input
 * itself) instead of exceptions. mask is shared by the phone, certificate and name masking, and
 * GOODS_TYPES is read by both goods-type lookups. copyDBToSD is what DBManager uses to install the
 * area database. photoToBase64 and dip2px only delegate to library code.
 */
package com.dortelor.logistics.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dortelor.mylibrary.Utils.PxToDp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 通用处理：图片、脱敏、证件校验、MD5、时间、货物类型、文件
 */
public class ProcUnit {

    // 货物类型：代码与名称，与res/values/arrays.xml的goods_type同序
    public static final String[][] GOODS_TYPES = {
            {"1", "日用品"}, {"2", "食品"}, {"3", "服装鞋帽"}, {"4", "电子产品"}, {"5", "文件资料"},
            {"6", "机械配件"}, {"7", "建材五金"}, {"8", "药品"}, {"9", "农副产品"}, {"99", "其他"}};

    public static String photoToBase64(Bitmap oSrc, int iQuality) {
        return Base64Utils.photoToBase64(oSrc, iQuality);
    }

    // 保留前head位和后tail位，中间用*代替(至少一个*)
    private static String mask(String s, int head, int tail) {
        if (s == null || s.length() == 0) {
            return "";
        }
        int n = s.length();
        // When head and tail leave no room for a star, both shrink to (n-1)/3: "12345" with 3 and
        // 4 becomes 1***5, and a single character becomes *.
        if (head + tail >= n) {
            head = (n - 1) / 3;
            tail = (n - 1) / 3;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < n - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(n - tail)).toString();
    }

    // 138****1234
    public static String phoneNumEncryption(String phone) {
        return mask(phone, 3, 4);
    }

    public static String certNumEncryption(String certNo) {
        // An 18-character number keeps 4 and 4 with 10 stars between.
        return mask(certNo, 4, 4);
    }

    // 张* / 张*丰
    public static String printNameEncryption(String name) {
        if (name == null || name.length() <= 1) {
            return name == null ? "" : name;
        }
        // Two characters keep only the first; three or more keep the first and last, e.g. ABCD
        // becomes A**D.
        if (name.length() == 2) {
            return name.charAt(0) + "*";
        }
        return mask(name, 1, 1);
    }

    // 居民身份证号码校验：18位(出生日期及GB11643校验码)或15位旧号码
    public static boolean checkCertNo(String certNo) {
        if (certNo == null) {
            return false;
        }
        // Trimmed and uppercased so a lowercase x check character passes.
        String no = certNo.trim().toUpperCase();
        String birth;
        if (no.matches("\\d{17}[\\dX]")) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            // Only the first 17 characters, all digits here, enter the weighted sum; the 18th may
            // be X.
            for (int i = 0; i < 17; i++) {
                sum += (no.charAt(i) - '0') * weights[i];
            }
            // The sum modulo 11 picks the expected last character from the table: remainder 0
            // needs 1, and remainder 2 needs X.
            if ("10X98765432".charAt(sum % 11) != no.charAt(17)) {
                return false;
            }
            birth = no.substring(6, 14);
        } else if (no.matches("\\d{15}")) {
            // 15-digit numbers carry a two-digit year and no check character, so only the date is
            // checked and the century is taken as 19.
            birth = "19" + no.substring(6, 12);
        } else {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Non-lenient parsing rejects dates such as 19990230 instead of rolling them into
            // March.
            format.setLenient(false);
            Date date = format.parse(birth);
            // Future birth dates and years before 1900 fail, as does any parse error.
            return !date.after(new Date()) && Integer.parseInt(birth.substring(0, 4)) >= 1900;
        } catch (Exception e) {
            return false;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff maps negative bytes to 00 to ff, so each byte gives two lowercase hex
            // digits, 32 for an MD5 digest.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }

    // 文件内容的MD5，出错时返回""
    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Read in 8 KB chunks so a large file is never held in memory whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 在图片左下角加水印文字，返回新图；原图为null时返回null
    public static Bitmap drawText(Bitmap src, String text, int size) {
        if (src == null) {
            return null;
        }
        // Works on a mutable ARGB_8888 copy, which Canvas needs, so src is not changed.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setTextSize(size);
        // Text size is in pixels. The baseline sits 10 px above the bottom and 10 px from the
        // left, so descenders may reach lower.
        canvas.drawText(text == null ? "" : text, 10, bitmap.getHeight() - 10, paint);
        return bitmap;
    }

    public static Bitmap rotatePhoto(Bitmap src, int degree) {
        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotation with filtering; for 90 or 270 degrees the width and height swap in the result.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    // 当前unix时间(秒)
    public static long getUnixTimeByCalendar() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    // unix时间(秒)转"yyyy-MM-dd HH:mm"，不是数字时原样返回
    public static String getStrTime(String time) {
        try {
            // trim allows surrounding spaces; a null time fails inside the try and null is
            // returned.
            long seconds = Long.parseLong(time.trim());
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
        } catch (Exception e) {
            return time;
        }
    }

    // 货物类型代码转名称，未知代码原样返回
    public static String getGoodsType(String code) {
        for (String[] type : GOODS_TYPES) {
            // An unknown code, or null, comes back unchanged.
            if (type[0].equals(code)) {
                return type[1];
            }
        }
        return code;
    }

    // 货物类型名称(下拉框选项)转代码，未知名称为"其他"
    public static String getGoodType(String name) {
        for (String[] type : GOODS_TYPES) {
            if (type[1].equals(name)) {
                return type[0];
            }
        }
        // Any unmatched name, null included, maps to 99, the last entry.
        return "99";
    }

    public static int dip2px(Context context, float dpValue) {
        return PxToDp.dip2px(context, dpValue);
    }

    // 新建或覆盖文件(UTF-8)
    public static boolean writeNewFile(String path, String text) {
        Writer writer = null;
        try {
            File file = new File(path);
            // Missing parent directories are created, and append false replaces any existing
            // content.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            writer.write(text == null ? "" : text);
            writer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null) writer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 安装包的版本名，读不出时返回""
    public static String getVersionNameFromApk(Context context, String archiveFilePath) {
        try {
            // null info, for a file that is not a readable package, falls through to "".
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(archiveFilePath, 0);
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 把assets中的文件复制到dir目录(识别数据、地区数据库)，已存在时不复制
    public static boolean copyDBToSD(Context context, String dir, String name) {
        File file = new File(dir, name);
        // A non-empty file counts as already copied; an empty one is written again.
        if (file.exists() && file.length() > 0) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            // If the directory cannot be made, FileOutputStream fails and false is returned.
            new File(dir).mkdirs();
            in = context.getAssets().open(name);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Removing the partial file keeps the next call from seeing a non-empty file and
            // skipping the copy.
            file.delete();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
