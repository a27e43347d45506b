/*
 * Reads and writes app and user settings in the private SharedPreferences file RALBELIO, through
 * one editor that the constructor creates and every setter shares. Most keys have the current uid
 * appended, for example headerUrl42, so each user keeps separate values. A new uid from setUid
 * hides the previous user's entries without deleting them, and until a uid is stored the suffix is
 * "0". Phone numbers, uid, client id, the login flag and the version fields are stored without a
 * suffix. Setters use apply, which writes in the background, while clear and saveSearchHistory use
 * commit.
 */
package com.ralbelio.www.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralbelio.www.model.beans.MessageData;
import com.ralbelio.www.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * sp读写
 */
public class UserPrefs {
    private String prefsName = "RALBELIO";

    private SharedPreferences prefs;
    /**
     * Every setter stages its change on this one editor and then applies or commits it.
     */
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public UserPrefs(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public void clear() {
        editor.clear();
        // commit writes synchronously, and clearing removes uid too, so getUid falls back to "0"
        // afterwards.
        editor.commit();
    }

    public ArrayList<String> getSearchHistory() {
        Gson gson = new Gson();
        String searchHistory = prefs.getString("SearchHistory"  + getUid(), null);
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        // With nothing stored, Gson returns null for a null string, so callers get null rather
        // than an empty list.
        return gson.fromJson(searchHistory, type);
    }

    public boolean saveSearchHistory(ArrayList<String> searchHistory){
        Gson gson = new Gson();
        if (searchHistory != null && !searchHistory.isEmpty()) {
            editor.putString("SearchHistory"  + getUid(), gson.toJson(searchHistory));
        }else {
            // Putting null removes the key in SharedPreferences, so an empty or null list erases
            // the saved history.
            editor.putString("SearchHistory"  + getUid(), null);
        }
        // Returns commit's result, true once the change has been written.
        return editor.commit();
    }

    //头像url
    public void setHeaderUrl(String headerUrl) {
        editor.putString("headerUrl"  + getUid(), headerUrl);
        editor.apply();
    }

    public String getHeaderUrl() {
        return prefs.getString("headerUrl"  + getUid(), null);
    }

    //username
    public void setUsername(String username) {
        editor.putString("username"  + getUid(), username);
        editor.apply();
    }

    public String getUsername() {
        return prefs.getString("username"  + getUid(), null);
    }

    //三方登陆的UnionId
    public void setThirdUnionId(String thirdunionid) {
        editor.putString("Thirdunionid"  + getUid(), thirdunionid);
        editor.apply();
    }

    public String getThirdUnionId() {
        return prefs.getString("Thirdunionid"  + getUid(), null);
    }

    public void setThirdToken(String value) {
        editor.putString("ThirdToken"  + getUid(), value);
        editor.apply();
    }

    public String getThirdToken() {
        return prefs.getString("ThirdToken"  + getUid(), "");
    }

    //三方登陆的昵称
    public void setThirdName(String thirdName) {
        editor.putString("ThirdName"  + getUid(), thirdName);
        editor.apply();
    }

    public String getThirdName() {
        return prefs.getString("ThirdName"  + getUid(), null);
    }

    //三方登陆的头像
    public void setAuthImg(String authImg) {
        editor.putString("AuthImg"  + getUid(), authImg);
        editor.apply();
    }

    public String getAuthImg() {
        return prefs.getString("AuthImg"  + getUid(), null);
    }

    //用来判断注册后，验证码获取间隔
    public void setRegisterTime(Long registerTime) {
        // registerTime is unboxed here, so a null Long throws NullPointerException.
        editor.putLong("registerTime"  + getUid(), registerTime);
        editor.apply();
    }

    public long getRegisterRemaining() {
        // A missing time reads as 0, which makes the elapsed time the whole clock value and leads
        // to -2.
        long times = System.currentTimeMillis() - prefs.getLong("registerTime"  + getUid(), 0);
        // Returns -2 once 60 s have passed, when nothing was stored, or when the stored time lies
        // in the future; otherwise it returns the whole seconds left, from 1 to 60. Example: a
        // time set 12,500 ms ago gives 60 - 12 = 48.
        if (times >= 60000 || times < 0) {
            return -2;
        } else {
            return (60 - times/1000);
        }
    }

    //用来判断忘记密码后，验证码获取间隔
    public void setForgetPswTime(Long registerTime) {
        editor.putLong("forgetPswTime"  + getUid(), registerTime);
        editor.apply();
    }

    public long getForgetPswRemaining() {
        // Same 60-second rule as getRegisterRemaining, over this uid's forgetPswTime key.
        long times = System.currentTimeMillis() - prefs.getLong("forgetPswTime"  + getUid(), 0);
        if (times >= 60000 || times < 0) {
            return -2;
        } else {
            return (60 - times/1000);
        }
    }

    //RoadTime访问时间，用来获取间隔时间
    public void setRoadTime(Long RoadTime) {
        editor.putLong("RoadTime"  + getUid(), RoadTime);
        editor.apply();
    }

    public long getRoadRemaining() {
        // Same 60-second rule as getRegisterRemaining, over this uid's RoadTime key.
        long times = System.currentTimeMillis() - prefs.getLong("RoadTime"  + getUid(), 0);
        if (times >= 60000 || times < 0) {
            return -2;
        } else {
            return (60 - times/1000);
        }
    }

    //PriceTime访问时间，用来获取间隔时间
    public void setPriceTime(Long PriceTime) {
        editor.putLong("PriceTime"  + getUid(), PriceTime);
        editor.apply();
    }

    public long getPriceRemaining() {
        // Same 60-second rule as getRegisterRemaining, over this uid's PriceTime key.
        long times = System.currentTimeMillis() - prefs.getLong("PriceTime"  + getUid(), 0);
        if (times >= 60000 || times < 0) {
            return -2;
        } else {
            return (60 - times/1000);
        }
    }

    //询价访问时间，用来获取间隔时间
    public void setConsultPriceTime(Long PriceTime) {
        editor.putLong("ConsultPriceTime"  + getUid(), PriceTime);
        editor.apply();
    }

    public long getConsultPriceRemaining() {
        // Same 60-second rule as getRegisterRemaining, over this uid's ConsultPriceTime key.
        long times = System.currentTimeMillis() - prefs.getLong("ConsultPriceTime"  + getUid(), 0);
        if (times >= 60000 || times < 0) {
            return -2;
        } else {
            return (60 - times/1000);
        }
    }

    //询价时的电话号码
    public void setConsultPricePhone(String phone) {
        // No uid suffix, so this number is shared by every user of the app on the device.
        editor.putString("consultPricePhone", phone);
        editor.apply();
    }

    public String getConsultPricePhone() {
        return prefs.getString("consultPricePhone", "");
    }

    //注册时的电话号码
    public void setRegisterPhone(String phone) {
        editor.putString("registerPhone", phone);
        editor.apply();
    }

    public String getRegisterPhone() {
        return prefs.getString("registerPhone", "");
    }

    public void setUid(String uid) {
        // Every per-user key is built from getUid at call time, so after this call reads and
        // writes go to the new user's entries.
        editor.putString("uid", uid);
        editor.apply();
    }

    public String getUid() {
        // The default "0" means per-user keys end in 0 before any uid is stored, for example
        // token0.
        return prefs.getString("uid", "0");
    }

    public void setClientId(String clientId) {
        editor.putString("clientID", clientId);
        editor.apply();
    }

    public String getClientId() {
        // null until setClientId has been called.
        return prefs.getString("clientID", null);
    }

    public void setToken(String value) {
        editor.putString("token"  + getUid(), value);
        editor.apply();
    }

    public String getToken() {
        // An empty string, not null, when no token is stored for this uid.
        return prefs.getString("token"  + getUid(), "");
    }

    public void setLogin(boolean isLogin) {
        editor.putBoolean("isLogin", isLogin);
        editor.apply();
    }

    public boolean isLogin() {
        // false when never set; one flag is shared across all uids.
        return prefs.getBoolean("isLogin", false);
    }

    public void setLoginPhone(String phone) {
        editor.putString("loginPhone", phone);
        editor.apply();
    }

    public String getLoginPhone() {
        return prefs.getString("loginPhone", "");
    }

    //忘记密码时的电话号码
    public void setForgetPswPhone(String phone) {
        editor.putString("forgetPswPhone", phone);
        editor.apply();
    }

    public String getForgetPswPhone() {
        return prefs.getString("forgetPswPhone", "");
    }

    public MessageData getCarInfoSelectedTitle() {
        String carInfo = prefs.getString("carInfoSelectedTitle"  + getUid(), null);
        if (carInfo != null) {
            // Uses the Gson from AppComponents, so AppComponents.getInstance must have run before
            // this is called.
            Gson gson = AppComponents.getGson();
            Type carInfoData = new TypeToken<MessageData>() {
            }.getType();
            return gson.fromJson(carInfo, carInfoData);
        }
        return null;
    }

    public void setCarInfoSelectedTitle(MessageData data) {
        if (data == null) {
            // Putting null removes the entry, so a later getCarInfoSelectedTitle returns null.
            editor.putString("carInfoSelectedTitle"  + getUid(), null);
        } else {
            Gson gson = AppComponents.getGson();
            Type carInfoData = new TypeToken<MessageData>() {
            }.getType();
            String carInfo = gson.toJson(data, carInfoData);
            editor.putString("carInfoSelectedTitle"  + getUid(), carInfo);
        }

        editor.apply();
    }

    public void setVersionCode(String versionCode) {
        editor.putString("version_code", versionCode);
        editor.apply();
    }

    public void setVersionName(String versionName) {
        editor.putString("version_name", versionName);
        editor.apply();
    }

    public String getVersionCode() {
        return prefs.getString("version_code", null);
    }

    public String getVersionName() {
        return prefs.getString("version_name", null);
    }

    /**
     * 取出sp存储的onlineVersionCode
     */
    public boolean isOutdated(Context context) {
        // Reads the same version_code key that setVersionCode writes.
        String onlineVersionCode = prefs.getString("version_code", null);
        if (onlineVersionCode != null) {
            // Parsed as a double, so "12" and "12.0" compare equal; a value that is not numeric
            // throws NumberFormatException.
            double code = Double.valueOf(onlineVersionCode);
            //得到当前版本号,与sp中存储的版本号比较，如果大于，则表示已过期
            if (!(AppUtils.getVersionCode(context) > code)) {
                return false;
            }
        }
        // Also reached when no version_code is stored, so a store without one reports true.
        return true;
    }
}
