/*
 * One page of saved car items, each Res carrying a vehicle's id, title, image, price, owner uid
 * and creation time.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

public class FavCarItemData implements Serializable {


	private static final long serialVersionUID = 1934181384977704787L;

	public int page;
	public int count;
	public String limit;
    public List<Res> res;
    
    public static class Res implements Serializable {

    	private static final long	serialVersionUID	= 521201319480332834L;
    	public String vehicle_id,title,vehicle_img,price,uid,created_at;
    	public int is_new;
    	
	    @Override
	    public boolean equals(Object o) {
	    	// Entries compare by vehicle_id, and a null vehicle_id makes an entry equal to
	    	// nothing.
	    	if (o == null || vehicle_id == null)
	    		return false;
	    	return vehicle_id.equals(((Res)o).vehicle_id);
	    }
    }

}
