/*
 * Builds server endpoint URLs by appending fixed paths to a base address chosen from
 * ExpressApp.area. A single shared instance is exposed through getHttpUrl().
 */
package com.dortelor.logistics.Utils;

public class HttpUrlUtils {
    /**
     * Created eagerly when the class loads. The instance holds no state, so sharing it needs no
     * locking.
     */
    private static HttpUrlUtils httpUrl = new HttpUrlUtils();
    public static HttpUrlUtils getHttpUrl() {

        return httpUrl;
    }
    /**
     * The base is chosen on every call, so a change to ExpressApp.area affects the next URL built.
     * "xian" and "quanguo" map to the same host. Any other value gives an empty base, so callers
     * get only the relative path.
     */
    public String getBaseUrl(){
        String strResult = "";
        if(ExpressApp.area.equals("xian")){
            strResult = "http://logistics-a.example:6080/";
        }else if(ExpressApp.area.equals("tongchuan")){
            strResult = "http://logistics-b.example:6080/";
        }else if(ExpressApp.area.equals("xinjiang")){
            strResult = "http://logistics-c.example:9050/";
        }else if(ExpressApp.area.equals("quanguo")){
            strResult = "http://logistics-a.example:6080/";
        }
        return strResult;
    }

    //登入
    public String getLoginUrl() {
        // Every getter below returns the base plus a fixed path. Trailing slashes vary between
        // paths and must be kept as they are.
        return getBaseUrl()+"staff/index/login";
    }
    //修改个人信息
    public String getUpdataUserinfoUrl() {
        return getBaseUrl()+"v1/staff/info/";
    }
    //实名认证
    public String getRealNameUrl() {
        return getBaseUrl()+"v1/staff/realyapply";
    }
    //重设密码
    public String getResetPswUrl() {
        return getBaseUrl()+"staff/index/updatepwd";
    }
    //找回密码
    public String getBackPswUrl() {
        return getBaseUrl()+"staff/index/backpwd/";
    }
    //手机验证码
    public String getVerCode() {
        return getBaseUrl()+"common/sendcode";
    }

    //我的订单
    public String getOrderUrl() {
        return getBaseUrl()+"v1/staff/collection/";
    }

    //用户中心
    public String getUserInfo() {
        return getBaseUrl()+"staff/info/";
    }

    //揽件列表
    public String getTransformInfo() {
        return getBaseUrl()+"staff/acceptance";
    }

    //缴费明细
    public String getPayInfo() {
        // Same path as getSpendingDetail, except that one ends with a slash.
        return getBaseUrl()+"staff/pay/paydetail";
    }

    //代领列表
    public String getReceiverInfo() {
        // Same path as getReceiver.
        return getBaseUrl()+"staff/delivery";
    }

    //数据统计
    public String getStatisticalData() {
        return getBaseUrl()+"staff/dashboard";
    }

    //意见反馈
    public String getUploadAdvise() {
        return getBaseUrl() + "v1/staff/feedback";
    }

    //查询锁的类型
    public String getLockType() {
        return getBaseUrl() + "v1/common/dict_data/101";
    }

    //运单查询
    public String getOrderList() {
        return getBaseUrl() + "v1/staff/order";
    }

    //支出明细
    public String getSpendingDetail() {
        return getBaseUrl() + "staff/pay/paydetail/";
    }

    //揽件详情
    public String getOrderDetail() {
        // Same path as getAcceptance.
        return getBaseUrl() + "staff/acceptance/";
    }

    //代领详情
    public String getReceiverOrderDetail() {
        return getBaseUrl() + "staff/delivery/";
    }

    //缴费
    public String getPayCash() {
        return getBaseUrl() + "v1/staff/pay/offlinepay/";
    }

    //在线缴费
    public String getPayOnline() {
        return getBaseUrl() + "staff/pay/onlinepay/";
    }

    //缴费结果
    public String getPayResult() {
        return getBaseUrl() + "staff/pay/orderstatus/";
    }

    //获取实名制信息
    public String getRealNameInfo() {
        return getBaseUrl() + "v1/staff/realyapply/";
    }

    //揽件
    public String getAcceptance() {
        // FileService appends "?access_token=..." directly after this trailing slash.
        return getBaseUrl() + "staff/acceptance/";
    }

    //代领
    public String getReceiver() {
        // FileService posts receiver uploads here, with the token appended as a query string.
        return getBaseUrl() + "staff/delivery";
    }

    //刷新token
    public String getrefreshToken() {
        return getBaseUrl() + "v1/index/token/refresh_token/";
    }

    //生成二维码
    public String getGenarationEncoding() {
        return getBaseUrl() + "staff/at_qrcode/";
    }

    //二维码验证
    public String getEncodingData() {
        return getBaseUrl() + "staff/at_get_qrcode/";
    }

    //上报线索
    public String getReportClue() {
        return getBaseUrl() + "v1/staff/securityclue";
    }

    //查询身份证信息
    public String getCheckUserInfo() {
        return getBaseUrl() + "v1/staff/population/check/";
    }

    //应用版本
    public String getAppVersion() {
        // Like every getter here, this returns only the relative path when the area is
        // unrecognized.
        return getBaseUrl() + "v1/staff/appupdate/";
    }

}
