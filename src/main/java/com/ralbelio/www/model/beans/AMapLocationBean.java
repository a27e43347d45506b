/*
 * Holds one place record, with its name, address, area fields and coordinates all as strings. It
 * also holds the status, info, infocode, count and pois fields of a response envelope, so one type
 * can carry a whole response whose pois list holds further instances. Equality and hashing read
 * only id.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class AMapLocationBean implements Serializable
{
	private static final long serialVersionUID = -8540296060625784119L;
	public static final String AMAP_DATA = "amap_data";
	public static final String AMAP_LOCATION = "amap_location";

	public String	id;
	public String	name;
	public String	address;
	public String	location;
	public String	pname;			// 省市名称
	public String	citycode;
	public String	cityname;
	public String	adname;
	public String	detailAddress;
	public String	longitude;		// 经度
	public String	latitude;		// 纬度
	
	//---------json中的通用属性-------------
	public String status;
	public String info;
	public String infocode;
	public String count;
	public ArrayList<AMapLocationBean> pois;
	
	public AMapLocationBean(String id, String name, String address,
			String location, String pname, String citycode, String cityname,
			String adname, String detailAddress, String longitude,
			String latitude)
	{
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.location = location;
		this.pname = pname;
		this.citycode = citycode;
		this.cityname = cityname;
		this.adname = adname;
		this.detailAddress = detailAddress;
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	public AMapLocationBean()
	{
		super();
	}

	@Override
	public boolean equals(Object o)
	{
		// An instance with a null id equals nothing, not even itself, so equals-based lookups such
		// as List.contains never find it.
		if (!(o instanceof AMapLocationBean) || this.id == null)
			return false;
		return this.id.equals(((AMapLocationBean)o).id);
	}

	@Override
	public int hashCode()
	{
		// A null id hashes to 0, and equal ids give equal hashes, so hashCode stays consistent
		// with equals.
		return id == null ? 0 : id.hashCode();
	}

}
