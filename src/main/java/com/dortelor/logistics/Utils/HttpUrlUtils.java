package com.dortelor.logistics.Utils;

public class HttpUrlUtils {
    private static HttpUrlUtils httpUrl = new HttpUrlUtils();
    public static HttpUrlUtils getHttpUrl() {

        return httpUrl;
    }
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
        String strLoginUrl = getBaseUrl()+"staff/index/login";
        return strLoginUrl;
    }
    //修改个人信息
    public String getUpdataUserinfoUrl() {
        String strUpdataUrl = getBaseUrl()+"v1/staff/info/";
        return strUpdataUrl;
    }
    //实名认证
    public String getRealNameUrl() {
        String strRealNameUrl = getBaseUrl()+"v1/staff/realyapply";
        return strRealNameUrl;
    }
    //重设密码
    public String getResetPswUrl() {
        String strResetPswUrl = getBaseUrl()+"staff/index/updatepwd";
        return strResetPswUrl;
    }
    //找回密码
    public String getBackPswUrl() {
        String strBackPswUrl = getBaseUrl()+"staff/index/backpwd/";
        return strBackPswUrl;
    }
    //手机验证码
    public String getVerCode() {
        String strVerCode = getBaseUrl()+"common/sendcode";
        return strVerCode;
    }

    //我的订单
    public String getOrderUrl() {
        String strOrderUrl = getBaseUrl()+"v1/staff/collection/";
        return strOrderUrl;
    };

    //用户中心
    public String getUserInfo() {
        String strUserInfo = getBaseUrl()+"staff/info/";
        return strUserInfo;
    };

    //揽件列表
    public String getTransformInfo() {
        String strTransformInfo = getBaseUrl()+"staff/acceptance";
        return strTransformInfo;
    };

    //缴费明细
    public String getPayInfo() {
        String strPayInfo = getBaseUrl()+"staff/pay/paydetail";
        return strPayInfo;
    };

    //代领列表
    public String getReceiverInfo() {
        String strReceiverInfo = getBaseUrl()+"staff/delivery";
        return strReceiverInfo;
    };

    //数据统计
    public String getStatisticalData() {
        String strStatisticalData = getBaseUrl()+"staff/dashboard";
        return strStatisticalData;
    };

    //意见反馈
    public String getUploadAdvise() {
        String strUploadAdvise = getBaseUrl() + "v1/staff/feedback";
        return strUploadAdvise;
    };

    //查询锁的类型
    public String getLockType() {
        String strLockType = getBaseUrl() + "v1/common/dict_data/101";
        return strLockType;
    };

    //运单查询
    public String getOrderList() {
        String strOrderList = getBaseUrl() + "v1/staff/order";
        return strOrderList;
    };

    //支出明细
    public String getSpendingDetail() {
        String strSpendingDetail = getBaseUrl() + "staff/pay/paydetail/";
        return strSpendingDetail;
    };

    //揽件详情
    public String getOrderDetail() {
        String strOrderDetail = getBaseUrl() + "staff/acceptance/";
        return strOrderDetail;
    };

    //代领详情
    public String getReceiverOrderDetail() {
        String strReceiverOrderDetail = getBaseUrl() + "staff/delivery/";
        return strReceiverOrderDetail;
    };

    //缴费
    public String getPayCash() {
        String strPayCash = getBaseUrl() + "v1/staff/pay/offlinepay/";
        return strPayCash;
    };

    //在线缴费
    public String getPayOnline() {
        String strPayOnline = getBaseUrl() + "staff/pay/onlinepay/";
        return strPayOnline;
    };

    //缴费结果
    public String getPayResult() {
        String strPayResult = getBaseUrl() + "staff/pay/orderstatus/";
        return strPayResult;
    };

    //获取实名制信息
    public String getRealNameInfo() {
        String strRealNameInfo = getBaseUrl() + "v1/staff/realyapply/";
        return strRealNameInfo;
    };

    //揽件
    public String getAcceptance() {
        String strAcceptance = getBaseUrl() + "staff/acceptance/";
        return strAcceptance;
    }

    //代领
    public String getReceiver() {
        String strReceiver = getBaseUrl() + "staff/delivery";
        return strReceiver;
    }

    //刷新token
    public String getrefreshToken() {
        String strRefreshToken = getBaseUrl() + "v1/index/token/refresh_token/";
        return strRefreshToken;
    };

    //生成二维码
    public String getGenarationEncoding() {
        String strGenarationEncoding = getBaseUrl() + "staff/at_qrcode/";
        return strGenarationEncoding;
    };

    //二维码验证
    public String getEncodingData() {
        String strEncodingData = getBaseUrl() + "staff/at_get_qrcode/";
        return strEncodingData;
    };

    //上报线索
    public String getReportClue() {
        String strReportClue = getBaseUrl() + "v1/staff/securityclue";
        return strReportClue;
    };

    //查询身份证信息
    public String getCheckUserInfo() {
        String strCheckUserInfo = getBaseUrl() + "v1/staff/population/check/";
        return strCheckUserInfo;
    };

    //应用版本
    public String getAppVersion() {
        String strAppVersion = getBaseUrl() + "v1/staff/appupdate/";
        return strAppVersion;
    };

}
