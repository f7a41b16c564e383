/*
 * Part of the server stand-in (see StubServer): the logistics platform's store and answers,
 * in memory. Paths come without leading or trailing '/', parameters from query and form.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Platform {

    private static final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
    private static final Map<String, Map<String, String>> tokens = new HashMap<String, Map<String, String>>();
    private static final Map<String, Map<String, String>> refreshTokens = new HashMap<String, Map<String, String>>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, String> cities = new HashMap<String, String>();
    private static final List<String[]> versions = new ArrayList<String[]>();
    private static final Random random = new Random();

    static synchronized void reset() {
        tables.clear();
        for (String name : new String[]{"staff", "acceptance", "delivery", "pay", "clue", "feedback", "realyapply"}) {
            tables.put(name, new ArrayList<Map<String, String>>());
        }
        tokens.clear();
        refreshTokens.clear();
        codes.clear();
        cities.clear();
        versions.clear();
        for (String[] f : StubServer.read("staff.txt")) {
            Map<String, String> staff = new LinkedHashMap<String, String>();
            staff.put("staff_id", String.valueOf(tables.get("staff").size() + 1));
            staff.put("staff_account", f[0]);
            staff.put("staff_pwd", f[1]);
            staff.put("staff_realname", f[2]);
            staff.put("staff_mp", f[3]);
            staff.put("st_name", f[4]);
            staff.put("ep_name", f[5]);
            staff.put("com_name", f[5]);
            staff.put("staff_headpic", "");
            staff.put("staff_logincount", "0");
            staff.put("staff_isreal", "0");
            tables.get("staff").add(staff);
        }
        for (String[] f : StubServer.read("cities.txt")) {
            cities.put(f[0], f[1]);
        }
        versions.addAll(StubServer.read("versions.txt"));
    }

    static synchronized void expireTokens() {
        tokens.clear();
    }

    static synchronized List<Map<String, String>> stored(String table) {
        List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : tables.get(table)) {
            copy.add(new LinkedHashMap<String, String>(row));
        }
        return copy;
    }

    static synchronized List<String[]> versions() {
        return new ArrayList<String[]>(versions);
    }

    static synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    static synchronized Map<String, Object> answer(String path, boolean post, Map<String, String> p, String host) {
        String[] s = path.split("/");
        String last = s[s.length - 1];
        if (path.equals("staff/index/login")) {
            Map<String, String> staff = find("staff", "staff_account", p.get("user"));
            if (staff == null || !staff.get("staff_pwd").equals(p.get("pwd"))) {
                return fail("账号或密码错误");
            }
            staff.put("staff_logincount", String.valueOf(Integer.parseInt(staff.get("staff_logincount")) + 1));
            Map<String, Object> r = staffReply(staff);
            r.put("access_token", newToken(tokens, staff));
            r.put("refresh_token", newToken(refreshTokens, staff));
            return r;
        }
        if (path.startsWith("v1/index/token/refresh_token")) {
            Map<String, String> staff = refreshTokens.get(s.length > 4 ? s[4] : "");
            return staff == null ? fail("登录已过期，请重新登录")
                    : ok("access_token", newToken(tokens, staff), "refresh_token", s[4]);
        }
        if (path.equals("common/sendcode")) {
            if (find("staff", "staff_mp", p.get("mp")) == null) {
                return fail("该手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(p.get("mp"), code);
            // The code is only printed to standard output; no SMS is sent.
            System.out.println("[SMS stand-in] to " + p.get("mp") + ": 验证码 " + code);
            return ok("mess", "验证码已发送");
        }
        if (path.equals("staff/index/backpwd")) {
            Map<String, String> staff = find("staff", "staff_mp", p.get("mp"));
            if (staff == null || p.get("code") == null || !p.get("code").equals(codes.get(p.get("mp")))) {
                return fail("验证码错误");
            }
            if (empty(p.get("pwd"))) {
                return fail("请输入新密码");
            }
            codes.remove(p.get("mp"));
            staff.put("staff_pwd", p.get("pwd"));
            return ok("mess", "密码已重置");
        }

        Map<String, String> staff = tokens.get(p.get("access_token"));
        if (staff == null) {
            Map<String, Object> r = fail("登录已过期");
            r.put("state", "10");
            return r;
        }
        String me = staff.get("staff_id");
        if (path.equals("staff/index/updatepwd")) {
            if (!staff.get("staff_pwd").equals(p.get("oldpwd"))) {
                return fail("原密码错误");
            }
            if (empty(p.get("newpwd"))) {
                return fail("请输入新密码");
            }
            staff.put("staff_pwd", p.get("newpwd"));
            return ok("mess", "修改成功");
        }
        if (path.equals("staff/acceptance") || path.equals("staff/delivery")) {
            String table = s[1], pre = table.equals("acceptance") ? "at_" : "dv_";
            return post ? save(table, pre, p, me) : page(table, me, p.get("p"));
        }
        if (s.length == 3 && (path.startsWith("staff/acceptance/") || path.startsWith("staff/delivery/"))) {
            return record(find(s[1], s[1].equals("acceptance") ? "at_id" : "dv_id", last));
        }
        if (path.startsWith("staff/at_qrcode/")) {
            Map<String, String> order = find("acceptance", "at_id", last);
            return order == null ? fail("订单不存在") : ok("url", "http://" + host + "/order/verify?code=" + order.get("at_code"));
        }
        if (path.startsWith("staff/at_get_qrcode/")) {
            return record(find("acceptance", "at_code", last));
        }
        if (path.startsWith("v1/staff/population/check/")) {
            for (int i = tables.get("acceptance").size() - 1; i >= 0; i--) {
                Map<String, String> r = tables.get("acceptance").get(i);
                if (last.equals(r.get("at_manphone"))) {
                    return ok("pop_name", r.get("at_manname"), "pop_code", r.get("at_mancertcode"), "pop_phone", last);
                }
            }
            for (int i = tables.get("delivery").size() - 1; i >= 0; i--) {
                Map<String, String> r = tables.get("delivery").get(i);
                if (last.equals(r.get("dv_manphone"))) {
                    return ok("pop_name", r.get("dv_manname"), "pop_code", r.get("dv_mancertcode"), "pop_phone", last);
                }
            }
            return fail("未查询到有效数据");
        }
        if (path.equals("staff/dashboard")) {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            long today = c.getTimeInMillis() / 1000, day = 24 * 3600;
            Map<String, Object> r = ok();
            for (String[] t : new String[][]{{"cy_", "acceptance", "at_"}, {"yd_", "delivery", "dv_"}}) {
                int[] n = new int[3];
                for (Map<String, String> row : tables.get(t[1])) {
                    long time = Long.parseLong(row.get(t[2] + "createtime"));
                    if (me.equals(row.get("staff_id"))) {
                        n[0] += time >= today ? 1 : 0;
                        n[1] += time >= today - day && time < today ? 1 : 0;
                        n[2] += time >= today - 9 * day ? 1 : 0;
                    }
                }
                r.put(t[0] + "today", String.valueOf(n[0]));
                r.put(t[0] + "yesterday", String.valueOf(n[1]));
                r.put(t[0] + "tendays", String.valueOf(n[2]));
            }
            return r;
        }
        if (path.equals("v1/staff/securityclue") && post) {
            return add("clue", p, me, "mess", "上报成功");
        }
        if (path.equals("staff/pay/paydetail")) {
            return page("pay", me, p.get("p"));
        }
        if (path.startsWith("staff/pay/paydetail/")) {
            return record(find("pay", "pay_id", last));
        }
        if (path.startsWith("v1/staff/pay/offlinepay/") || path.startsWith("staff/pay/onlinepay/")
                || path.startsWith("staff/pay/orderstatus/")) {
            Map<String, String> order = find("acceptance", "at_id", last);
            if (order == null) {
                return fail("订单不存在");
            }
            if (path.startsWith("staff/pay/orderstatus/")) {
                return ok("at_paystatus", order.get("at_paystatus"));
            }
            if (order.get("at_paystatus").equals("01")) {
                return fail("此订单已经支付过");
            }
            if (path.startsWith("staff/pay/onlinepay/")) {
                // the payment provider is a billing service: the link is answered, nothing pays it
                return ok("url", "http://" + host + "/pay/online?code=" + order.get("at_code") + "&fee=" + order.get("at_price"),
                        "at_paystatus", order.get("at_paystatus"));
            }
            Map<String, String> pay = new LinkedHashMap<String, String>();
            pay.put("pay_id", String.valueOf(tables.get("pay").size() + 1));
            pay.put("at_id", order.get("at_id"));
            pay.put("at_code", order.get("at_code"));
            pay.put("at_billcode", order.get("at_billcode"));
            pay.put("pay_price", order.get("at_price"));
            pay.put("pay_way", "1");
            pay.put("pay_time", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("staff_id", me);
            tables.get("pay").add(pay);
            order.put("at_paystatus", "01");
            return ok("mess", "缴费成功", "pay_id", pay.get("pay_id"), "at_paystatus", "01");
        }
        if (path.equals("staff/info")) {
            return staffReply(staff);
        }
        if (path.equals("v1/staff/info") && post) {
            for (String key : new String[]{"staff_realname", "staff_mp", "staff_headpic"}) {
                if (!empty(p.get(key))) {
                    staff.put(key, p.get(key));
                }
            }
            return ok("mess", "修改成功");
        }
        if (path.equals("v1/staff/realyapply")) {
            if (!post) {
                return ok("staff_isreal", staff.get("staff_isreal"));
            }
            if (staff.get("staff_isreal").equals("1") || staff.get("staff_isreal").equals("2")) {
                return fail(staff.get("staff_isreal").equals("1") ? "已通过实名认证" : "实名认证审核中");
            }
            if (empty(p.get("staff_realname")) || empty(p.get("staff_idcard"))) {
                return fail("请填写姓名和身份证号");
            }
            staff.put("staff_isreal", "2");
            return add("realyapply", p, me, "staff_isreal", "2");
        }
        if (path.equals("v1/staff/feedback") && post) {
            return empty(p.get("content")) ? fail("请输入反馈内容") : add("feedback", p, me, "mess", "提交成功");
        }
        return null;
    }

    // A pickup (at_*) or delivery (dv_*) record; a known upload key is never stored twice.
    private static Map<String, Object> save(String table, String pre, Map<String, String> p, String me) {
        List<Map<String, String>> rows = tables.get(table);
        if (!empty(p.get("key"))) {
            Map<String, String> same = find(table, pre + "key", p.get("key"));
            if (same != null) {
                return ok("id", same.get(pre + "id"), "code", same.get(pre + "code"), "mess", "已上传");
            }
        }
        if (empty(p.get("billcode"))) {
            return fail("运单编号不能为空");
        }
        Map<String, String> r = new LinkedHashMap<String, String>();
        String id = String.valueOf(rows.size() + 1);
        r.put(pre + "id", id);
        r.put(pre + "code", (pre.equals("at_") ? "WL" : "PJ") + new SimpleDateFormat("yyyyMMdd").format(new Date())
                + String.format("%06d", rows.size() + 1));
        for (String key : (pre.equals("at_") ? "type name destname destphone destcity weight xray_record img imgbill " : "originname originphone is_arayacak ")
                .concat("billcode mancerttype mancertcode manname manphone createtime number mark imgcert key time").split(" ")) {
            r.put(pre + key, "");
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!Arrays.asList("access_token", "id", "code").contains(e.getKey())) {
                r.put(pre + e.getKey(), e.getValue());
            }
        }
        if (!r.get(pre + "createtime").matches("\\d+")) {
            r.put(pre + "createtime", String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (!r.get(pre + "number").matches("\\d+")) {
            r.put(pre + "number", "1");
        }
        if (pre.equals("at_")) {
            String city = cities.get(r.get("at_destcity"));
            r.put("ha_name", city == null ? "" : city);
            r.put("at_price", String.format("%.2f", 5.0 * Integer.parseInt(r.get("at_number")))); // 5 yuan a piece
            r.put("at_paystatus", "00");
        } else if (empty(r.get("dv_is_arayacak"))) {
            r.put("dv_is_arayacak", "1");
        }
        r.put("staff_id", me);
        rows.add(r);
        return ok("id", id, "code", r.get(pre + "code"), "mess", "上传成功");
    }

    private static Map<String, Object> add(String table, Map<String, String> p, String me, String key, String value) {
        Map<String, String> r = new LinkedHashMap<String, String>(p);
        r.remove("access_token");
        r.put("id", String.valueOf(tables.get(table).size() + 1));
        r.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        r.put("staff_id", me);
        tables.get(table).add(r);
        return ok(key, value, "id", r.get("id"));
    }

    // The staff's rows, 10 a page, newest first: table, page (number of pages), curr.
    private static Map<String, Object> page(String table, String me, String p) {
        List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
        List<Map<String, String>> rows = tables.get(table);
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (me.equals(rows.get(i).get("staff_id"))) {
                mine.add(rows.get(i));
            }
        }
        int curr = p != null && p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
        List<Map<String, String>> page = new ArrayList<Map<String, String>>();
        for (int i = (curr - 1) * 10; i < Math.min(mine.size(), curr * 10); i++) {
            Map<String, String> row = new LinkedHashMap<String, String>(mine.get(i));
            row.keySet().removeAll(Arrays.asList("at_img", "at_imgcert", "at_imgbill", "dv_imgcert"));
            page.add(row);
        }
        Map<String, Object> r = ok("page", String.valueOf((mine.size() + 9) / 10), "curr", String.valueOf(curr));
        r.put("table", page);
        return r;
    }

    private static Map<String, Object> record(Map<String, String> row) {
        if (row == null) {
            return fail("记录不存在");
        }
        Map<String, Object> r = ok();
        r.putAll(row);
        return r;
    }

    private static Map<String, Object> staffReply(Map<String, String> staff) {
        Map<String, Object> r = ok();
        r.putAll(staff);
        r.remove("staff_pwd");
        return r;
    }

    private static String newToken(Map<String, Map<String, String>> store, Map<String, String> staff) {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.put(token, staff);
        return token;
    }

    private static Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> row : tables.get(table)) {
            if (value != null && value.equals(row.get(key))) {
                return row;
            }
        }
        return null;
    }

    static Map<String, Object> ok(String... keyValues) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("state", "0");
        r.put("mess", "成功");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            r.put(keyValues[i], keyValues[i + 1]);
        }
        return r;
    }

    static Map<String, Object> fail(String mess) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("state", "1");
        r.put("mess", mess);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
