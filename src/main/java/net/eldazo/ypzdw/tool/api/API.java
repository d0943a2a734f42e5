/*
 * Builds the app's calls to a REST backend. Each public method packs its arguments into a fastjson
 * object, serializes it into the "args" form field next to the remote method name in "method", and
 * passes the map to one of three private senders that enqueue a request on the shared
 * RequestQueue. request sends without credentials. requestWithAuth and requestJsonPostWithAuth add
 * an "auth" header that getAuth signs with HmacSHA1 over the stored session, and they broadcast a
 * "logout" intent when a reply carries ErrorCode or result -1. Every reply is split into result,
 * msg and data for a ResponseListener, and getInstance must run first because the single instance
 * keeps the first context and queue it gets.
 */
package net.eldazo.ypzdw.tool.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.eldazo.ypzdw.temp.User;
import net.eldazo.ypzdw.tool.connect.JsonObjectRequest;
import net.eldazo.ypzdw.tool.connect.Request;
import net.eldazo.ypzdw.tool.connect.RequestQueue;
import net.eldazo.ypzdw.tool.connect.Response;
import net.eldazo.ypzdw.tool.connect.StringRequest;
import net.eldazo.ypzdw.tool.connect.UploadUtil;
import net.eldazo.ypzdw.tool.connect.VolleyError;
import net.eldazo.ypzdw.tool.util.LogUtil;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.util.StringUtil;

public class API {
    /**
     * Action codes for edit: 1, 2 and 3 select the contact, phone and street branches there, and
     * EDIT_PASSWORD (4) lands in edit's final else, which sends oldpwd and newpwd. The groups
     * below reuse the same numbers (FIX_PHONE is also 4 and FORGET_PWD is also 1), so two
     * constants from different groups cannot be told apart by value.
     */
    public static final int EDIT_ADDRESS = 3;
    public static final int EDIT_CONTACT = 1;
    public static final int EDIT_PASSWORD = 4;
    public static final int EDIT_PHONE = 2;
    public static final int FIX_PHONE = 4;
    public static final int FORGET_PWD = 1;
    public static final int FORGET_USER = 2;
    public static final int REGISTER = 3;

    public static final boolean SERVER = true;

    /**
     * Lazily created single instance that every caller shares after the first getInstance call.
     */
    private static API mAPI;
    /**
     * Base address that every request path and the image upload path are appended to with concat.
     * It is public, static and not final, so reassigning it redirects all later calls, and the
     * response callbacks read it again when they log the URL.
     */
    public static String url = "https://openapi.mall.example";

    /**
     * Form field names that every endpoint shares: METHOD carries the dotted remote method name
     * and ARGS carries the serialized JSON arguments.
     */
    private final String METHOD = "method";
    private final String ARGS = "args";
    /**
     * Requests are only added to this queue here; when they are sent and on which thread the
     * callbacks run is decided by the queue.
     */
    private RequestQueue mQueue;
    /**
     * Used only to send the "logout" broadcast from the authenticated senders.
     */
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context      上下文
     * @param requestQueue 所需的队列对象
     */
    private API(Context context, RequestQueue requestQueue) {
        mQueue = requestQueue;
        mContext = context;
    }

    /**
     * 只允许获取一个单例模式
     *
     * @param context      上下文
     * @param requestQueue 所需的队列对象
     */
    public static API getInstance(Context context, RequestQueue requestQueue) {
        // Only the first call's context and queue are kept. Later calls get the same instance and
        // their arguments are ignored, so the first caller fixes which context sends logout
        // broadcasts and which queue carries every request.
        if (mAPI == null) {
            mAPI = new API(context, requestQueue);
        }
        return mAPI;
    }

    /**
     * ypzdw.passport.pur.regist
     * 注册
     */
    public void register(User user, int areacode, ResponseListener listener) {
        // Unauthenticated passport call. The user's phone, name, password and type plus areacode
        // go into args, with the stored "imei" preference as key (empty when nothing was saved)
        // and a fixed entrance of 2.
        String request = "/passport/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", user.phone);
        jsonObject.put("uname", user.username);
        jsonObject.put("upwd", user.password);
        jsonObject.put("utype", user.type);
        jsonObject.put("areacode", areacode);
        jsonObject.put("key", PreferenceUtil.getString("imei", ""));
        LogUtil.i("IMEI", PreferenceUtil.getString("imei", ""));
        jsonObject.put("entrance", 2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.passport.pur.regist");
        params.put(ARGS, jsonObject.toJSONString());
        // Sent through request, so no auth header is attached and a reply containing ErrorCode
        // does not trigger the logout broadcast.
        request(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.passport.login
     * 登录
     */
    public void login(String username, String password, ResponseListener listener) {
        // Sends the same imei key and entrance value as register, so both passport calls carry
        // that device key alongside the credentials.
        String request = "/passport/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uname", username);
        jsonObject.put("upwd", password);
        jsonObject.put("key", PreferenceUtil.getString("imei", ""));
        LogUtil.i("imei", PreferenceUtil.getString("imei", ""));
        jsonObject.put("entrance", 2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.passport.login");
        params.put(ARGS, jsonObject.toJSONString());
        // The reply goes to the listener unchanged. Nothing in this class saves a session, yet
        // getAuth signs requests only once a non-empty "session" preference exists.
        request(Request.POST, request, params, listener);
    }

	/**
	 * ypzdw.passport.user.forget
	 * 忘记用户接口
	 */
    public void forgetUser(String umobile, String ucode, ResponseListener listener) {
        // Looks up a user by mobile number and verification code without authentication.
        // systemtype is fixed at 2, as in the other verification and password calls.
        String request = "/passport/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("umobile", umobile);
        jsonObject.put("ucode", ucode);
        jsonObject.put("systemtype", 2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.passport.user.forget");
        params.put(ARGS, jsonObject.toJSONString());
        request(Request.POST, request, params, listener);
    }

	/**
	 * ypzdw.passport.pwd.forget
	 * 忘记密码接口
	 */
    public void forgetPwd(String uname, String umobile, String ucode, String upwd, ResponseListener listener) {
        // Resets the password for uname. The mobile number and code go along with the new password
        // in the same unauthenticated request.
        String request = "/passport/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uname", uname);
        jsonObject.put("umobile", umobile);
        jsonObject.put("ucode", ucode);
        jsonObject.put("upwd", upwd);
        jsonObject.put("systemtype", 2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.passport.pwd.forget");
        params.put(ARGS, jsonObject.toJSONString());
        request(Request.POST, request, params, listener);
    }

	/**
	 * ypzdw.common.mobileverify.get
	 * 获取验证码接口
	 */
    public void verifyCode(String phone, int busitype, ResponseListener listener) {
        // Requests a verification code for phone. busitype is passed through unchanged, so the
        // caller decides which business flow the code belongs to, and checkCode must later send
        // the same busitype.
        String request = "/common/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("busitype", busitype);
        jsonObject.put("systemtype", 2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.common.mobileverify.get");
        params.put(ARGS, jsonObject.toJSONString());
        request(Request.POST, request, params, listener);
    }

	/**
	 * ypzdw.common.mobileverify.check
	 * 验证验证码接口
	 */
    public void checkCode(String phone, String code, int busitype, ResponseListener listener) {
        // Checks a code received through verifyCode. phone and busitype should match that earlier
        // request.
        String request = "/common/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("code", code);
        jsonObject.put("busitype", busitype);
        jsonObject.put("systemtype", 2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.common.mobileverify.check");
        params.put(ARGS, jsonObject.toJSONString());
        request(Request.POST, request, params, listener);
    }

	/**
	 * ypzdw.members.info.complete
	 * 信息补全
	 */
    public void complete(String company, String linkman, long areacode, String extendcode, int utype, ResponseListener listener) {
        // First of the authenticated calls. It fills in company, contact person and area code for
        // the logged-in account, and utype is sent as given.
        String request = "/member/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("company", company);
        jsonObject.put("linkman", linkman);
        jsonObject.put("areacode", areacode);
        // When StringUtil reports extendcode as empty, the key is left out of args rather than
        // sent with an empty value.
        if (StringUtil.isNotEmpty(extendcode))//可不填
            jsonObject.put("extendcode", extendcode);
        jsonObject.put("utype", utype);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.info.complete");
        params.put(ARGS, jsonObject.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    public void banner(ResponseListener listener) {
    }

    /**
     * Looks up an area code by name without authentication. Like the other public /common calls,
     * it also sends "session" and "format" as empty form fields.
     */
    public void areaCode(String name, ResponseListener listener) {
        String request = "/common/rest";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", name);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.common.getareacode");
        params.put("session", "");
        params.put("format", "");
        params.put(ARGS, jsonObject.toJSONString());
        request(Request.POST, request, params, listener);
    }

	/*
	========================================帐户信息 start===============================
	 */

	/**
	 * ypzdw.members.index.get
	 * 账户信息
	 */
    public void profile(ResponseListener listener) {
        // Sends an empty JSON object as args. Several other no-argument calls (profileDetail,
        // recommend, getCategory, getCartList, clearCart) leave the args field out instead.
        String request = "/member/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.index.get");
        params.put(ARGS, new JSONObject().toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * 获取订单的条数
     * @param listener
     */
    public void getOrderStatusCount(ResponseListener listener){
        // Asks the order service for counts per order status, with an empty args object and the
        // auth header.
        String request = "/order/rest";
        HashMap<String,String> params = new HashMap<>();
        params.put(METHOD,"ypzdw.order.status.count");
        params.put(ARGS,new JSONObject().toJSONString());
        requestWithAuth(Request.POST,request,params,listener);
    }

    /**
     * 我的钱包
     * @param listener
     */
    public void getMyWallet(ResponseListener listener){
        // Fetches the account's basic wallet data from the member service, with empty args.
        String request = "/member/rest";
        HashMap<String,String> params = new HashMap<>();
        params.put(METHOD,"ypzdw.members.account.basic");
        params.put(ARGS,new JSONObject().toJSONString());
        requestWithAuth(Request.POST,request,params,listener);
    }

    /**
     *
     * 获取收藏商品数量
     * @param listener
     */
    public void getCollectProductCount(ResponseListener listener){
        // Counts favorite goods for the logged-in user. Unlike collectProducts, no type is sent
        // here.
        String request = "/goods/rest";
        HashMap<String,String> params = new HashMap<>();
        params.put(METHOD,"ypzdw.goods.favorites.count");
        params.put(ARGS,new JSONObject().toJSONString());
        requestWithAuth(Request.POST,request,params,listener);
    }

    /**
     *
     * 获取店铺收藏数量
     * @param listener
     */
    public void getCollectShopCount(ResponseListener listener){
        // Counts favorite shops through the store service, with empty args.
        String request = "/store/rest";
        HashMap<String,String> params = new HashMap<>();
        params.put(METHOD,"ypzdw.store.shopcollect.count");
        params.put(ARGS,new JSONObject().toJSONString());
        requestWithAuth(Request.POST,request,params,listener);
    }

	/*
	========================================帐户信息 end===============================
	 */

	/*
	========================================个人信息 start===============================
	 */

    /**
     * ypzdw.members.info.get
     */
    public void profileDetail(ResponseListener listener) {
        // No ARGS entry is put into the map, so the form carries only the method name. The auth
        // header still identifies the account.
        String request = "/member/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.info.get");
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.members.info.edit
     *
     * @param
     * action 1:修改联系人（column:link）
     * 2:修改手机号（column:phone）
     * 3:修改街道编码（column:street）
     * 其他:修改密码（column:oldpwd，newpwd）
     */
    public void edit(int action, String link, String phone, String street, String oldpwd, String newpwd, ResponseListener listener) {
        // Builds args as {"action": n, "column": {...}}. Exactly one set of column fields is
        // chosen from the action value.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("action", action);
        JSONObject s = new JSONObject();
        // Only one branch runs. 1 sends link, 2 sends phone, 3 sends street, and any other value,
        // EDIT_PASSWORD among them, sends the oldpwd/newpwd pair, so an unexpected action becomes
        // a password change with whatever strings were passed.
        if (action == 1)
            s.put("link", link);
        else if (action == 2)
            s.put("phone", phone);
        else if (action == 3)
            s.put("street", street);
        else {
            s.put("oldpwd", oldpwd);
            s.put("newpwd", newpwd);
        }
        // column is nested as a JSON object, not as a string. With action 2 and phone P, args
        // carry action 2 and column {"phone":P}, and the other arguments are not sent.
        jsonArgs.put("column", s);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.info.edit");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

	/*
	========================================个人信息 end===============================
	 */

	/*
	========================================资质管理 start===============================
	 */

    /**
     * ypzdw.members.aptitude.get
     */
    public void qualifies(ResponseListener listener) {
        // Same remote method as qualify, but sent with empty args instead of typeid and aid.
        String request = "/member/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.aptitude.get");
        params.put(ARGS, new JSONObject().toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }


    /**
     * ypzdw.members.aptitude.get
     * 资质管理查看
     */
    public void qualify(long aid, int typeid, ResponseListener listener) {
        // Views one qualification record. typeid and aid are both sent, and aid is a long, so
        // large ids are not truncated to int.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("typeid", typeid);
        jsonArgs.put("aid", aid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.aptitude.get");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.members.aptitude.manage
     *
     * @param aid
     * @param typeid
     * @param pic
     * @param listener
     */
    public void editQualify(long aid, int typeid, String pic, ResponseListener listener) {
        // Manages a qualification record with aid, typeid and pic, using the remote method
        // aptitude.manage. pic is sent exactly as the caller supplies it.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("typeid", typeid);
        jsonArgs.put("aid", aid);
        jsonArgs.put("pic", pic);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.aptitude.manage");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.members.aptitude.address
     */
    public void postAddress(ResponseListener listener) {
        // Authenticated call with empty args, routed to the member service.
        String request = "/member/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.aptitude.address");
        params.put(ARGS, new JSONObject().toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

	/*
	========================================资质管理 end===============================
	 */

	/*
	========================================展示店铺 start===============================
	 */

    /**
     * ypzdw.store.list
     *
     * @param p     页数
     * @param count 当前展示项目个数
     */
    public void shops(int p, int count, ResponseListener listener) {
        // Paged shop list. The count parameter goes out under the key "gcount", and p is the page
        // number.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("p", p);
        jsonArgs.put("gcount", count);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.goods.getrecomgoods
     *
     * @param uid
     */
    public void shopProduct(int uid, ResponseListener listener) {
        // Recommended goods for the shop identified by uid, fetched from the goods service rather
        // than the store service.
        String request = "/goods/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("uid", uid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.goods.getrecomgoods");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * 展示店铺内产品列表
     *
     * @param uid
     * @param p
     */
    public void shopProductList(int uid, int p, int os, int op, int oa, ResponseListener listener) {
        // The page size is fixed at 10 here; callers choose only the page p and the os, op and oa
        // values, which are passed through unchanged.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("uid", uid);
        jsonArgs.put("size", 10);
        jsonArgs.put("p", p);
        jsonArgs.put("os", os);
        jsonArgs.put("op", op);
        jsonArgs.put("oa", oa);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.goods.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.store.info
     */
    public void shopDetail(int uid, ResponseListener listener) {
        // Shop information for uid through the store service.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("uid", uid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.info");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * 展示店铺活动接口
     *
     * @param uid
     * @param listener
     */
    public void shopEvent(int uid, ResponseListener listener) {
        // Shop promotions for uid. The args object holds only the uid.
        String request = "/store/rest";

        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("uid", uid);

        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.promo");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

	/*
	========================================展示店铺 end===============================
	 */

	/*
	========================================限时秒杀 start===============================
	 */

    /**
     * ypzdw.promotions.miaosha
     */
    public void killToday(int action, int p, ResponseListener listener) {
        // Flash-sale list. action and page p are sent as given, so the caller picks which list the
        // action selects.
        String request = "/promotions/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("p", p);
        jsonArgs.put("action", action);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.promotions.miaosha");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

	/*
	========================================限时秒杀 end===============================
	 */

	/*
	========================================商品列表 start===============================
	 */

    /**
     * ypzdw.product.recommend.list
     */
    public void recommend(ResponseListener listener) {
        // No ARGS field is sent, only the method name.
        String request = "/product/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.product.recommend.list");
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.product.category.list
     */
    public void getCategory(ResponseListener listener) {
        // Category list, also without an ARGS field.
        String request = "/product/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.product.category.list");
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * Attribute list for one category code. Its results can feed the attrs string of getProducts.
     */
    public void getCategoryAttr(int catecode, ResponseListener listener) {
        String request = "/product/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("catecode", catecode);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.product.attr.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.goods.favorites.add
     */
    public void collectProduct(int goodsid, ResponseListener listener) {
        // Adds one goods id to favorites. type is fixed at 1, the same value collectProducts uses
        // when it lists them.
        String request = "/goods/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsid", goodsid);
        jsonArgs.put("type", 1);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.goods.favorites.add");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.goods.favorites.list
     */
    public void collectProducts(int p, ResponseListener listener) {
        // Pages through favorite goods with the same fixed type 1.
        String request = "/goods/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("p", p);
        jsonArgs.put("type", 1);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.goods.favorites.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params, listener);
    }

    /**
     * ypzdw.goods.favorites.delete
     */
    public void delCollectProducts(int[] goodsids, ResponseListener listener) {
        // Joins the ids with '|' by prefixing each one. For {12, 34}, gid goes "" to "|12" to
        // "|12|34".
        String request = "/goods/rest";
        String gid = "";
        for (int goodsid : goodsids)
            gid = String.format("%s|%d", gid, goodsid);
        JSONObject jsonArgs = new JSONObject();
        // Drops the leading '|' to give "12|34". goodsids must hold at least one id: with none,
        // gid stays empty and substring(1, 0) throws before anything is queued.
        jsonArgs.put("goodsid", gid.substring(1, gid.length()));
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.goods.favorites.delete");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.store.shopcollect.add
     */
    public void collectShop(int uid, ResponseListener listener) {
        // Adds the shop uid to the user's favorite shops.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("uid", uid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.shopcollect.add");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.store.shopcollect.list
     */
    public void collectShops(int p, ResponseListener listener) {
        // Pages through favorite shops with page p only.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("p", p);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.shopcollect.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.store.shopcollect.delete
     */
    public void delCollectShop(int[] uids, ResponseListener listener) {
        // Same '|' joining as delCollectProducts. For {5, 7}, this builds "|5|7".
        String request = "/store/rest";
        String uid = "";
        for (int id : uids)
            uid = String.format("%s|%d", uid, id);

        JSONObject jsonArgs = new JSONObject();
        // Sent as "5|7" under the key "id". An empty uids array throws at substring here as well.
        jsonArgs.put("id", uid.substring(1, uid.length()));
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.shopcollect.delete");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

	/*
	========================================商品列表 end===============================
	 */

	/*
	========================================我的订单 start===============================
	 */

    /**
     * ypzdw.order.buyer.list
     *
     * @param status
     * @param keyword
     * @param p
     */
    public void getOrder(int status, String keyword, int p, ResponseListener listener) {
        // Buyer order list filtered by status, with page p.
        String request = "/order/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("status", status);
        // The keyword is included only when it is non-null and non-empty, so a blank search sends
        // no keyword key at all.
        if (keyword != null && keyword.length() != 0)
            jsonArgs.put("keyword", keyword);
        jsonArgs.put("p", p);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.order.buyer.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.order.add
     */
    public void addOrder(String goodsids, String coupons,
                         int attrid, String note, int systemtype, ResponseListener listener) {
        // Creates an order from the given goods and coupon strings, which are sent exactly as
        // formatted by the caller. Unlike the cart calls, systemtype comes from the caller instead
        // of being fixed.
        String request = "/order/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsids", goodsids);
        jsonArgs.put("coupons", coupons);
        jsonArgs.put("attrid", attrid);
        jsonArgs.put("note", note);
        jsonArgs.put("systemtype", systemtype);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.order.add");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.order.close
     */
    public void closeOrder(String ordercode, String remark, ResponseListener listener) {
        // Closes the order identified by ordercode, with a remark.
        String request = "/order/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("ordercode", ordercode);
        jsonArgs.put("remark", remark);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.order.close");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

	/*
	========================================我的订单 end===============================
	 */

	/*
	========================================我的地址 start===============================
	 */

    /**
     * ypzdw.members.address.list
     */
    public void getAddressList(ResponseListener listener) {
        // Lists saved addresses, with an empty args object.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.address.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.members.address.delete
     */
    public void delAddress(int id, ResponseListener listener) {
        // Deletes the address with this id.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("id", id);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.address.delete");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.members.address.default
     */
    public void setDefaultAddr(int id, ResponseListener listener) {
        // Marks the address with this id as the default.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("id", id);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.address.default");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.pay.orderview
     */
    public void setPayData(String orders, ResponseListener listener) {
        // Sends the orders string to the pay service's orderview method.
        String request = "/Pay/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("orders", orders);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.pay.orderview");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.pay.orderpay
     */
    public void orderPay(String orders, int useredpacket, int useaccount,
                         int useonline, int onlinetype, ResponseListener listener) {
        // Payment request. The three use flags and onlinetype come from the caller, while
        // payterminal is fixed at 2.
        String request = "/Pay/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("orders", orders);
        jsonArgs.put("useredpacket", useredpacket);
        jsonArgs.put("useaccount", useaccount);
        jsonArgs.put("useonline", useonline);
        jsonArgs.put("onlinetype", onlinetype);
        jsonArgs.put("payterminal", 2);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.pay.orderpay");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.pay.billstatus
     */
    public void orderPayOk(String billcode, ResponseListener listener) {
        // Queries the status of a bill by billcode, using the billcode that the payment flow
        // produced.
        String request = "/Pay/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("billcode", billcode);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.pay.billstatus");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

	/*
	========================================我的地址 end===============================
	 */

	/*
	========================================添加修改地址 start===============================
	 */

    /**
     * ypzdw.members.address.add
     */
    public void addAddress(String uname, String phone, String address, int isdefault, int area, ResponseListener listener) {
        // Adds an address. isdefault and area are ints sent as given.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("uname", uname);
        jsonArgs.put("phone", phone);
        jsonArgs.put("address", address);
        jsonArgs.put("isdefault", isdefault);
        jsonArgs.put("area", area);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.address.add");
        params.put(ARGS, jsonArgs.toJSONString());

        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.members.address.edit
     */
    public void updateAddress(int id, String uname, String phone, String address,
                              int isdefault, int area, ResponseListener listener) {
        // Same fields as addAddress plus the id of the address being edited.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("id", id);
        jsonArgs.put("uname", uname);
        jsonArgs.put("phone", phone);
        jsonArgs.put("address", address);
        jsonArgs.put("isdefault", isdefault);
        jsonArgs.put("area", area);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.address.edit");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

	/*
	========================================添加修改地址 end===============================
	 */

	/*
	========================================我的购物车 start===============================
	 */

    /**
     * ypzdw.cart.add
     *
     * @param goodsid    商品ID
     * @param num        购买值
     * @param listener
     */
    public void addToCart(int goodsid, int num, ResponseListener listener) {
        // Adds num units of goodsid to the cart, with systemtype fixed at 2.
        String request = "/cart/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsid", goodsid);
        jsonArgs.put("num", num);
        jsonArgs.put("systemtype", 2);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.add");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.cart.list
     */
    public void getCartList(ResponseListener listener) {
        // Cart contents, with no ARGS field.
        String request = "/cart/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.list");
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.cart.update
     */
    public void updateProductCount(int goodsid, int num, ResponseListener listener) {
        // Sets the cart quantity for goodsid to num. The value sent is the new quantity, not a
        // change to add.
        String request = "/cart/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsid", goodsid);
        jsonArgs.put("num", num);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.update");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.cart.delete
     */
    public void delProducts(String goodsid, ResponseListener listener) {
        // goodsid is a string that the caller has already formatted, unlike the int arrays joined
        // in delCollectProducts.
        String request = "/cart/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsid", goodsid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.delete");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.cart.clearsalercart
     */
    public void clearSalerCart(int salerid, ResponseListener listener) {
        // Clears only the cart lines of one seller.
        String request = "/cart/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("salerid", salerid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.clearsalercart");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.cart.clearcart
     */
    public void clearCart(ResponseListener listener) {
        // Empties the whole cart, with no ARGS field.
        String request = "/cart/rest";
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.clearcart");
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.cart.settle
     */
    public void getCartSettle(String goodsid, ResponseListener listener) {
        // The parameter named goodsid is sent under the key "goodsids".
        String request = "/cart/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsids", goodsid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.cart.settle");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.order.detail
     */
    public void getOrderDetail(String ordercode, ResponseListener listener) {
        // Order detail for one ordercode.
        String request = "/order/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("ordercode", ordercode);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.order.detail");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

	/*
	========================================我的购物车 end===============================
	 */

    /**
     * ypzdw.order.buyerorderreceive
     */
    public void getBuyerorderreceive(String order, String glist,
                                     ResponseListener listener) {
        // Confirms receipt. order and glist are passed through as strings.
        String request = "/order/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("order", order);
        jsonArgs.put("glist", glist);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.order.buyerorderreceive");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.goods.detail
     */
    public void getGoodsDetail(int goodsid, ResponseListener listener) {
        // Detail for one goods id, from the goods service.
        String request = "/goods/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("goodsid", goodsid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.goods.detail");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.product.detail
     */
    public void getProductDetail(int specbindid, ResponseListener listener) {
        // Product detail keyed by specbindid, from the product service.
        String request = "/product/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("specbindid", specbindid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.product.detail");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.product.salers.list
     */
    public void getProductSalersList(int specbindid, ResponseListener listener) {
        // Sellers offering the product with this specbindid.
        String request = "/product/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("specbindid", specbindid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.product.salers.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.product.list
     */
    public void getProducts(int catecode, String attr, int p, ResponseListener listener) {
        // Product list by category. The attr parameter is sent as "attrs", next to catecode and
        // page p.
        String request = "/product/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("catecode", catecode);
        jsonArgs.put("attrs", attr);
        jsonArgs.put("p", p);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.product.list");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.search.products
     */
    public void searchProducts(String keyword, int p, ResponseListener listener) {
        // Product search by keyword, with page p.
        String request = "/search/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("keyword", keyword);
        jsonArgs.put("p", p);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.search.products");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.search.store
     */
    public void searchShops(String keyword, int p, ResponseListener listener) {
        // Shop search. The keyword goes under the key "k", and gcount is fixed at 3 here, while
        // shops lets the caller choose it.
        String request = "/search/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("p", p);
        jsonArgs.put("k", keyword);
        jsonArgs.put("gcount", 3);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.search.store");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.promotions.activitys
     */
    public void getActivitys(ResponseListener listener) {
        // Active promotions, with an empty args object.
        String request = "/promotions/rest";
        JSONObject jsonArgs = new JSONObject();
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.promotions.activitys");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.promotions.miaosha.item
     */
    public void killActivity(int activityid, int p, ResponseListener listener) {
        // Items of one flash-sale activity. activityid is sent as "aid", with page p.
        String request = "/promotions/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("p", p);
        jsonArgs.put("aid", activityid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.promotions.miaosha.item");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * 上传错误日志
     */
    public void uploadErrorLog(String brands,String mode,String sysVersion,String appVersion,String content,String time,ResponseListener listener){
        // Uploads a client error report without authentication. The mode parameter is sent under
        // the key "model".
        String request = "/common/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("brands", brands);
        jsonArgs.put("model", mode);
        jsonArgs.put("sysversion", sysVersion);
        jsonArgs.put("appversion", appVersion);
        jsonArgs.put("content", content);
        jsonArgs.put("time",time);

        Map<String, String> params = new HashMap<>();
        // The literal "method" is the same key as METHOD.
        params.put("method", "ypzdw.common.clientlog");
        params.put(ARGS, jsonArgs.toJSONString());
        params.put("session","");
        params.put("format","");
        request(Request.POST, request, params, listener);
    }

    /**
     * 上传图片
     */
    public void uploadImage(File file, final ResponseListener listener) {
        // The file is posted as the multipart field "pic". Results arrive through the callbacks
        // below instead of through the RequestQueue.
        String fileKey = "pic";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(int responseCode, String message) {
                // The reply counts as an error whenever the message text contains "Error"
                // anywhere, even in a successful payload.
                if (message.contains("Error")) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(message);
                        // The "Errors" value is URL-encoded in UTF-8 before it reaches
                        // onErrorResponse. If parsing fails or that field is missing, the catch
                        // reports a fixed server-error text instead.
                        listener.onErrorResponse(URLEncoder.encode(jsonObject.getString("Errors"), "UTF-8"));
                    } catch (Exception e) {
                        listener.onErrorResponse("服务器出错");
                    }
                } else {
                    try {
                        JSONObject jsonObject = JSON.parseObject(message);
                        String data = jsonObject.getString("data");
                        LogUtil.i("Data", data);
                        // The reply is read the same way as in request: result defaults to 0 when
                        // absent, and data is the raw JSON text of the "data" field.
                        listener.onResponse(jsonObject.getIntValue("result"), jsonObject.getString("msg"), data);
                    } catch (Exception e) {
                        // A malformed reply is reported as result -200, the same code the
                        // queue-based senders use for parse failures.
                        listener.onResponse(-200, "JSON解析异常", null);
                    }
                }

            }

            @Override
            public void onUploadProcess(int uploadSize) {
                LogUtil.i("UpLoad Size", uploadSize);
            }

            @Override
            public void initUpload(int fileSize) {
                LogUtil.i("File Size", fileSize);
            }
        });
        // Starts the upload to url plus "/common/imageupload". The listener must already be set
        // before this call, so the two statements cannot be swapped.
        uploadUtil.uploadFile(file, fileKey, url.concat("/common/imageupload"), null);
    }

    /**
     * 请求例子
     *
     * @param method  请求方式（1 为 POST，0 为 GET）
     * @param request 接口地址
     * @param params  请求参数
     */
    private void request(int method, final String request, final Map<String, String> params, final ResponseListener listener) {
        // Unauthenticated sender. The method code, full URL and form map go into a StringRequest,
        // and the reply is reduced to result, msg and data.
        mQueue.add(new StringRequest(method,
                url.concat(request),
                params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getIntValue gives 0 when "result" is missing, and data is the raw
                            // JSON text of the "data" field, so the listener parses it itself.
                            JSONObject jsonObject = JSON.parseObject(response);
                            String data = jsonObject.getString("data");
                            String msg = jsonObject.getString("msg");
                            LogUtil.i("Url", url.concat(request));
                            LogUtil.i("Method", params.get(METHOD));
                            LogUtil.i("Message", msg);
                            LogUtil.i("Data", data);
                            // The listener call sits inside the try, so an exception thrown by the
                            // listener is caught too and causes a second onResponse with -200.
                            listener.onResponse(
                                    jsonObject.getIntValue("result"),
                                    msg,
                                    data
                            );
                        } catch (Exception e) {
                            // Any failure while parsing or logging becomes result -200 with a
                            // generic failure message and null data.
                            listener.onResponse(-200, "操作失败", null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport-level failures skip JSON parsing entirely and pass only the queue's
                // error text to onErrorResponse.
                LogUtil.i("Error", error.errorMsg());
                listener.onErrorResponse(error.errorMsg());
            }
        })
        );
    }

    /**
     * 带 auth 头的请求，返回 ErrorCode 时视为登录失效并广播 logout
     */
    private void requestWithAuth(int method, final String request, final HashMap<String, String> params, final ResponseListener listener) {
        // Authenticated form sender. It parses like request but adds the auth header and treats an
        // error reply as a lost login.
        mQueue.add(new StringRequest(method, url.concat(request), params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response);
                            String data = jsonObject.getString("data");
                            String msg = jsonObject.getString("msg");
                            int result = jsonObject.getIntValue("result");
                            // The check runs on the raw text, so "ErrorCode" anywhere in the body
                            // forces result -1 and replaces msg with the "Errors" field.
                            if (response.contains("ErrorCode")) {
                                result = -1;
                                msg = jsonObject.getString("Errors");
                            }

                            LogUtil.i("Url", url.concat(request));
                            // params is null for the GET coupon calls, which carry their arguments
                            // in the URL, so logging the method name is skipped for them.
                            if (params != null) {
                                LogUtil.i("Method", params.get(METHOD));
                            }
                            LogUtil.i("Message", msg + "\n");
                            LogUtil.i("Data", data);
                            // The listener is called before the broadcast, so it sees result -1
                            // first and the "logout" intent follows.
                            listener.onResponse(result, msg, data);
                            // Both an ErrorCode reply and a server that returns result -1 itself
                            // lead to the broadcast.
                            if (result == -1) {
                                Intent intent = new Intent();
                                intent.setAction("logout");
                                mContext.sendBroadcast(intent);
                            }
                        } catch (Exception e) {
                            // As in request, an exception from the listener itself also ends up
                            // here.
                            listener.onResponse(-200, "操作失败", null);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.i("Error", error.errorMsg());
                        listener.onErrorResponse(error.errorMsg());
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("auth", getAuth());
                return map;
            }
        });
    }

    /**
     * @param requestMethod      地址
     * @param jsonBodyParams         传送的json字符串
     * @param listener
     */
    private void requestJsonPostWithAuth(final String requestMethod,
                                            final String jsonBodyParams, final ResponseListener listener) {
        // Same reply handling and auth header as requestWithAuth, but the body is a JSON string
        // sent by JsonObjectRequest instead of form fields.
        mQueue.add(new JsonObjectRequest(Request.POST, url.concat(requestMethod), jsonBodyParams, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Logs the raw reply with Android's Log before parsing, unlike the other senders,
                // which log only parsed fields.
                Log.i("onResponse",response);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String data = jsonObject.getString("data");
                    String msg = jsonObject.getString("msg");
                    int result = jsonObject.getIntValue("result");
                    if (response.contains("ErrorCode")) {
                        result = -1;
                        msg = jsonObject.getString("Errors");
                    }

                    LogUtil.i("Url", url.concat(requestMethod));
                    // For acquireCouponList, this logs a body such as {"coupon_id":N}.
                    if (jsonBodyParams != null) {
                        LogUtil.i("jsonBodyParams", jsonBodyParams);
                    }
                    LogUtil.i("Message", msg + "\n");
                    LogUtil.i("Data", data);
                    listener.onResponse(result, msg, data);
                    // The logout broadcast follows the same rule as in requestWithAuth.
                    if (result == -1) {
                        Intent intent = new Intent();
                        intent.setAction("logout");
                        mContext.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    listener.onResponse(-200, "操作失败", null);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.i("Error", volleyError.errorMsg());
                listener.onErrorResponse(volleyError.errorMsg());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("auth", getAuth());
                return map;
            }
        });
    }

    /**
     * 生成 auth 头：未登录时为空，否则拼接参数并以 session 为密钥做 HmacSHA1 签名
     */
    private String getAuth() {
        // Builds the auth header from the stored session. An empty string is returned when there
        // is no session or when signing fails.
        String auth;
        String session = PreferenceUtil.getString("session", "");
        // No session means no signature: the header is sent with an empty value.
        if (StringUtil.isEmpty(session))
            auth = "";
        else {
            StringBuilder preAuth = new StringBuilder();
            // The parts are joined in a fixed order, with the timestamp in milliseconds. The
            // server side has to rebuild the text in this same order to check the sign.
            preAuth.append("app=android").append("&v=1.0")
                    .append("&timestamp=").append(System.currentTimeMillis() + "")
                    .append("&session=").append(session)
                    .append("&").append("key=").append(PreferenceUtil.getString("imei", ""));

            // The signed text is the header with every '&' removed. For example,
            // "app=android&v=1.0&timestamp=T&session=S&key=K" is signed as
            // "app=androidv=1.0timestamp=Tsession=Skey=K". An '&' inside the session or the stored
            // imei is also dropped from the signed text, but the header keeps it.
            String needSignData = preAuth.toString().replace("&", "");
            try {
                // The session is both part of the signed text and the HMAC key.
                String signData = getSignature(needSignData, session);
                preAuth.append("&").append("sign=").append(signData);
            } catch (Exception e) {
                LogUtil.i("Sign", "加密错误");
                // On a signing exception, the header is left empty instead of sending it unsigned.
                return "";
            }

            // The result has the form "app=android&v=1.0&timestamp=T&session=S&key=K&sign=H",
            // where H is 40 hex characters.
            auth = preAuth.toString();
        }
        return auth;
    }

    /**
     * Computes HmacSHA1 of data keyed with secret and returns it as lowercase hex. The 20 raw
     * bytes become 40 characters.
     */
    private String getSignature(String data, String secret) throws Exception {
        // getBytes() without a charset uses the platform default, both for the key here and for
        // the data below.
        byte[] bytes = secret.getBytes();
        SecretKeySpec signingKey = new SecretKeySpec(bytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);
        // doFinal signs the whole text in one step, so the Mac instance is not reused across
        // calls.
        byte[] rawHmac = mac.doFinal(data.getBytes());
        StringBuilder hexString = new StringBuilder();
        for (byte b : rawHmac) {
            hexString.append(byteToHexString(b));
        }
        return hexString.toString();
    }

    /**
     * Converts one byte into exactly two lowercase hex digits, keeping leading zeros. For example,
     * 0x0A becomes "0a" and 0x1A becomes "1a".
     */
    private String byteToHexString(byte ib) {
        char[] Digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        char[] ob = new char[2];
        // The byte is widened to int with sign extension, and the mask keeps only the four bits
        // needed. For -1 (0xFF), (ib >>> 4) & 0x0F is 15 and ib & 0x0F is 15, giving "ff".
        ob[0] = Digit[(ib >>> 4) & 0X0F];
        ob[1] = Digit[ib & 0X0F];
        return new String(ob);
    }

    /*
    ========================================店铺详细 start===============================
     */

    /**
     * ypzdw.store.intro
     *
     * @param sid 商家ID
     */
    public void getShopDesc(int sid, ResponseListener listener) {
        // Store introduction for seller sid, with the auth header.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("sid", sid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.intro");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.store.aptitude
     *
     * @param sid      商家ID
     * @param listener
     */
    public void getShopTitude(int sid, ResponseListener listener) {
        // Qualification documents that the store publishes for seller sid.
        String request = "/store/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("sid", sid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.store.aptitude");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }
    /*
    ========================================店铺详细 end===============================
     */


    /*========================================资质管理 start===============================*/

    /**
     * ypzdw.members.aptitude.delete
     *
     * @param typeid
     * @param listener
     */
    public void deleteQuaily(long typeid, ResponseListener listener) {
        // The parameter named typeid is sent under the key "aid", the same key that qualify and
        // editQualify use for the record id.
        String request = "/member/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("aid", typeid);
        HashMap<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.members.aptitude.delete");
        params.put(ARGS, jsonArgs.toJSONString());
        requestWithAuth(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.common.appversion
     * 检测版本
     */
    public void checkVersion(ResponseListener listener){
        // Version check without authentication. type is fixed at 2, with the empty session and
        // format fields of the public /common calls.
        String request = "/common/rest";
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("type",2);
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.common.appversion");
        params.put("session","");
        params.put("format","");
        params.put(ARGS, jsonArgs.toJSONString());
        request(Request.POST, request, params,
                listener);

    }

    /**
     * ypzdw.common.area
     *
     * @param listener
     */
    public void getOpenAreaList(ResponseListener listener){
        // Open-area list without authentication.
        String request = "/common/rest";
        Map<String, String> params = new HashMap<>();
        params.put(METHOD, "ypzdw.common.area");
        params.put("session","");
        params.put("format","");
        // ARGS is an empty string here rather than the "{}" that the other argument-free calls
        // send.
        params.put(ARGS, "");
        request(Request.POST, request, params,
                listener);
    }

    /**
     * ypzdw.common.openareacount
     *
     * @param listener
     */
    public void getOpenAreaCount(ResponseListener listener){
        // Count of open areas, sent the same way as getOpenAreaList.
        String request = "/common/rest";
        Map<String,String> params = new HashMap<>();
        params.put(METHOD,"ypzdw.common.openareacount");
        params.put("session","");
        params.put("format","");
        params.put(ARGS,"");
        request(Request.POST,request,params,listener);
    }

    /*----------------coupon-----------------*/

    /**
     * get /coupon/getshopcouponlist
     * params: vendor_id
     */
    public void getCouponList(int vendorId,ResponseListener listener) {
        // Arguments travel in the query string. vendorId is an int, so no encoding is needed; for
        // 8, the path becomes "/coupon/getshopcouponlist?vendor_id=8".
        StringBuilder sb = new StringBuilder();
        sb.append("/coupon/getshopcouponlist").append("?").append("vendor_id=").append(vendorId);

        // GET through requestWithAuth with null params. That sender skips the method-name log when
        // params is null.
        requestWithAuth(Request.GET, sb.toString(), null, listener);
    }

    /**
     * get /coupon/getmycoupon
     * params: page  type
     */
    public void getUserCouponList(int page,int type,ResponseListener listener) {
        // For page 2 and type 1, the path becomes "/coupon/getmycoupon?page=2&type=1".
        StringBuilder sb = new StringBuilder();
        sb.append("/coupon/getmycoupon").append("?").append("page=").append(page).append("&type=").append(type);

        requestWithAuth(Request.GET, sb.toString(), null, listener);
    }

    /**
     * post /coupon/acquireshopcoupon
     */
    public void acquireCouponList(int coupon_id,ResponseListener listener) {
        // The JSON object itself is the request body, not an args field inside a form.
        JSONObject jsonArgs = new JSONObject();
        jsonArgs.put("coupon_id", coupon_id);

        // Uses the JSON-body sender, so the reply is handled the same way, logout broadcast
        // included.
        requestJsonPostWithAuth("/coupon/acquireshopcoupon", jsonArgs.toString(), listener);
    }

    /**
     * Callback pair that every public call reports through.
     */
    public interface ResponseListener {
        /**
         * result is the server's code, -1 after an ErrorCode reply, or -200 when the reply could
         * not be parsed. data is raw JSON text or null.
         */
        void onResponse(int result, String msg, String data);

        /**
         * Receives the transport error text, or for uploadImage a URL-encoded error message or a
         * fixed server-error text.
         */
        void onErrorResponse(String errorStatus);
    }
}
