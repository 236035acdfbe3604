/*
 * Builds, once per instance, the request addresses for a remote server, each from the same base
 * address plus a fixed path. Most of them end in an open query parameter, so the caller appends
 * that parameter's value directly. The getters only return these stored strings, and nothing
 * reassigns the fields. A caller therefore builds a request by taking one getter's result and
 * appending its values in the order that string expects.
 */
package com.sellevel.one;

public class All_URLs {

    /**
     * This must stay above the fields below. Java rejects an initializer that reads a field
     * declared later. The URLs are built once per instance, so changing domain afterwards leaves
     * them unchanged. The system property "payments.domain" points it at another server.
     */
    String domain = System.getProperty("payments.domain", "https://payments-host.example/");

    private String change_pass = domain+"api2/resetpassword?_token=";
    private String balance = domain+"api/balance?_token=";
    private String charge_to = domain+"api2/chargepos?_token=";
    /**
     * Unlike most fields, this one opens with amount= instead of _token=, so the amount must be
     * the first value appended.
     */
    private String charge_excute = domain+"api2/chargeexcute?amount=";
    private String android_help = domain+"api2/androidhelp?_token=";
    /**
     * This and the next field take an id or telephone value first and carry no _token parameter in
     * the prefix.
     */
    private String forget_pass = domain+"api3/forgetpassword?id=";
    private String new_account = domain+"api3/req?telephone=";
    private String ets_payment = domain+"api/etisalatpayment?_token=";
    private String orng_payment = domain+"api/mobinilpayment?_token=";
    private String voda_payment = domain+"api/vodafonepayment?_token=";
    private String tedata_payment = domain+"api/tedatapayment?_token=";
    private String eg_payment = domain+"api/egypyttelepayment?_token=";
    private String adsl_payment = domain+"api/adslpayment?_token=";
    /**
     * This field has no "?" or trailing "/", so a value appended directly would run into the path
     * itself. Any request data must go beyond this string.
     */
    private String login = domain+"android-login";
    private String all_issues = domain+"api2/allissues?_token=";
    private String new_issu = domain+"api2/sendissue?_token=";
    /**
     * This field ends at a bare "?", so the caller must supply complete name=value pairs, joined
     * with "&".
     */
    private String report = domain+"api2/processreport?";
    /**
     * The start date must be appended first, and any later parameters need "&" separators.
     */
    private String profit = domain+"api2/profits?start_date=";
    private String ets_inquary = domain+"api/etisalatinquiry?_token=";
    private String voda_inquary = domain+"api/vodafoneinquiry?_token=";
    private String orng_inquary = domain+"api/mobinilinquiry?_token=";
    private String ets_voucher = domain+"api/etisalatvoucher?_token=";
    private String voda_voucher = domain+"api/vodafonevoucher?_token=";
    private String orng_voucher = domain+"api/mobinilvoucher?_token=";
    private String silk_voucher = domain+"api/silkroadvoucher?_token=";
    private String cash_voucher = domain+"api/cashuvoucher?_token=";
    private String en_wolfteam = domain+"api/wolfteamenvoucher?_token=";
    private String ar_wolfteam = domain+"api/wolfteamarvoucher?_token=";
    private String konq_voucher = domain+"api/konkarvoucher?_token=";
    private String cross_fire = domain+"api/crossfirevoucher?_token=";
    private String tahdi_voucher = domain+"api/tahdivoucher?_token=";
    private String facebook_voucher = domain+"api/facebookvoucher?_token=";
    private String onecard_voucher = domain+"api/onecardvoucher?_token=";
    private String tedata_inquary = domain+"api/tedatainquiry?_token=";
    private String eg_inquary = domain+"api/egyptteleinquiry?_token=";
    private String adsl_inquary = domain+"api/adslinquiry?_token=";
    private String website_topup = domain+"api/websitestopup?_token=";
    private String ets_topup = domain+"api/etisalattopup?_token=";
    private String voda_topup = domain+"api/vodafonetopup?_token=";
    private String link_topup = domain+"api/linkdsltopup?_token=";
    private String orng_topup = domain+"api/mobiniltopup?_token=";
    /**
     * This field ends in "/", so the appended value becomes a path segment rather than a query
     * value.
     */
    private String notification = domain+"updatedevicetoken/";

    /**
     * Each getter returns its field exactly as it was built at construction.
     */
    public String getNotification() {
        return notification;
    }

    public String getOrng_topup() {
        return orng_topup;
    }

    public String getLink_topup() {
        return link_topup;
    }

    public String getVoda_topup() {
        return voda_topup;
    }

    public String getEts_topup() {
        return ets_topup;
    }

    public String getWebsite_topup() {
        return website_topup;
    }

    public String getAdsl_inquary() {
        return adsl_inquary;
    }

    public String getEg_inquary() {
        return eg_inquary;
    }

    public String getTedata_inquary() {
        return tedata_inquary;
    }

    public String getOnecard_voucher() {
        return onecard_voucher;
    }

    public String getFacebook_voucher() {
        return facebook_voucher;
    }

    public String getTahdi_voucher() {
        return tahdi_voucher;
    }

    public String getCross_fire() {
        return cross_fire;
    }

    public String getKonq_voucher() {
        return konq_voucher;
    }

    public String getAr_wolfteam() {
        return ar_wolfteam;
    }

    public String getEn_wolfteam() {
        return en_wolfteam;
    }

    public String getCash_voucher() {
        return cash_voucher;
    }

    public String getSilk_voucher() {
        return silk_voucher;
    }

    public String getOrng_voucher() {
        return orng_voucher;
    }

    public String getVoda_voucher() {
        return voda_voucher;
    }

    public String getEts_voucher() {
        return ets_voucher;
    }

    public String getOrng_inquary() {
        return orng_inquary;
    }

    public String getVoda_inquary() {
        return voda_inquary;
    }

    public String getEts_inquary() {
        return ets_inquary;
    }

    public String getProfit() {
        return profit;
    }

    public String getReport() {
        return report;
    }

    public String getNew_issu() {
        return new_issu;
    }

    public String getAll_issues() {
        return all_issues;
    }

    public String getLogin() {
        return login;
    }

    public String getAdsl_payment() {
        return adsl_payment;
    }

    public String getEg_payment() {
        return eg_payment;
    }

    public String getTedata_payment() {
        return tedata_payment;
    }

    public String getVoda_payment() {
        return voda_payment;
    }

    public String getOrng_payment() {
        return orng_payment;
    }

    public String getEts_payment() {
        return ets_payment;
    }

    public String getNew_account() {
        return new_account;
    }

    public String getForget_pass() {
        return forget_pass;
    }

    public String getAndroid_help() {
        return android_help;
    }

    public String getCharge_excute() {
        return charge_excute;
    }

    public String getCharge_to() {
        return charge_to;
    }

    public String getChange_pass() {
        return change_pass;
    }

    /**
     * The returned string is complete only after a token is appended, because the field ends in
     * "?_token=".
     */
    public String getBalance() {
        return balance;
    }
}
