/*
 * Serializable user profile: string fields such as openid, nickname and city, plus a privilege
 * list of strings, with no behaviour of its own.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class WXUserData implements Serializable {

    public String openid;
    public String nickname;
    public String sex;
    public String province;
    public String city;
    public String country;
    public String headimgurl;
    public ArrayList<String> privilege;
    public String unionid;

    public static final long serialVersionUID = -8612600963132024119L;

}
