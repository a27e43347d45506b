/*
 * Serializable banner entry with public string fields only, plus two type codes: 5 for the news
 * list and 6 for buying cars.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;

/**
 * banner 数据类
 * 
 */
public class BannerData implements Serializable
{
	/** 新闻列表 */
	public static final String	BANNER_NEWS	= "5";
	public static final String	BANNER_BUY_CAR	= "6";
	
    private static final long serialVersionUID = -7792848835891284015L;
    public String desc,img,name,url,group_id,id,title;
    
}
