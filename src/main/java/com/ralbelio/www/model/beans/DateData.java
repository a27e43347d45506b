/*
 * Date-range record with status, station and count fields that also nests a list of itself, so one
 * type holds both a reply and its items.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 日期数据Bean
 *
 */
public class DateData implements Serializable
{
	private static final long serialVersionUID = -8483705367327837343L;
	
	public String start_date, end_date,feedback_info,timeShow;
	public int status,station_number,count;
	
	public List<DateData> list;
}
