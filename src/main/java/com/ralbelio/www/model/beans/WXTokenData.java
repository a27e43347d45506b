/*
 * Serializable holder for an access-token response, plus two longs, accessTime and refreshTime,
 * that this class never sets.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;

public class WXTokenData implements Serializable {

	public String access_token;
	public long expires_in;
	public String refresh_token;
	public String openid;
	public String scope;
	public String unionid;

	public long accessTime;
	public long refreshTime;

	public static final long serialVersionUID = 7564093439987767200L;

}
