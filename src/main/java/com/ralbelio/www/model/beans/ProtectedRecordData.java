/*
 * Maintenance record page: count, page and a list of PRecord entries, each with id, mileage,
 * arrival time and an array of appointment content.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 保养记录bean
 * 
 */
public class ProtectedRecordData implements Serializable
{

	private static final long	serialVersionUID	= -5566161660839656193L;
	
	public int count;
	public String page;
	public List<PRecord> list;

	public static class PRecord implements Serializable {

    	private static final long	serialVersionUID	= -6969784821679097282L;
    	public String id;
    	public String mileage;
    	public String arrival_time;
    	public String[] appoint_content;
    	
	    @Override
	    public boolean equals(Object o) {
	    	// Records compare by id only, so two records with the same id but different mileage
	    	// are equal.
	    	if (o == null || id == null)
	    		return false;
	    	return id.equals(((PRecord)o).id);
	    }
    }
}
