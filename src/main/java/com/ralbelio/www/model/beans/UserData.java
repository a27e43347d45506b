/*
 * Serializable user record in which every field is a String. The SerializedName annotations give
 * Gson the JSON key for each camelCase field, and the other fields use their own names as keys.
 */
package com.ralbelio.www.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserData implements Serializable {

    public String id;
    public String username;
    public String phone;
    public String img;
    public String push_night;
    public String push_status;
    public String qr_code;
    public String vip;
    public String done;
    public String undone;
    public String arrive_count;

    @SerializedName("wallet_vlume")
    public String walletVlume;
    @SerializedName("wallet_paint")
    public String walletPaint;
    @SerializedName("wallet_maintain")
    public String walletMaintain;
    @SerializedName("wallet_birthday")
    public String walletBirthday;
    @SerializedName("account_wx")
    public String accountWx;
    @SerializedName("wx_token")
    public String wxToken;
    @SerializedName("account_wb")
    public String accountWb;
    @SerializedName("wb_token")
    public String wbToken;

    // 用户积分
    public String integral;
    public String status;
    // 注册时间
    @SerializedName("reg_time")
    public String regTime;

    private static final long serialVersionUID = -8934298793719230835L;

    @Override
    public boolean equals(Object o) {
        // Equality rests on id alone: a record with a null id is never equal to anything, and the
        // other object is read as a UserData.
        return o != null && id != null && id.equals(((UserData) o).id);
    }

}
