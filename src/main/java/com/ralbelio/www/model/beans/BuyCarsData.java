/*
 * One page of cars for sale, with page and count as ints and limit as a string, wrapping Res
 * entries that each carry a car's listing, price, spec and tag fields.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

public class BuyCarsData implements Serializable {


	private static final long serialVersionUID = 7958491951195033709L;

	public int page;
	public int count;
	public String limit;
    public List<Res> res;
    
    public static class Res implements Serializable {
    	/**
    	 * Of all these fields, only id is read by equals; the rest are plain data.
    	 */
    	public String id,title,advantage,vehicle_type,brand,manufacturer,model,register_time,production_time,displacement;
    	public String location,img,original_price,current_price;
    	public String tag[],vehicle_type_text,brand_text,vehicle_model,vehicle_model_text,gearbox,trip_distance;
    	public String max_horsepower,status,created_at,sort_top,sort,type;
    	public String[] type_text;
    	public String vehicle_age;
    	public String color_text;
    	public int is_new;
    	
	    @Override
	    public boolean equals(Object o) {
	    	// A null argument or a null id gives false; otherwise the ids are compared as strings.
	    	if (o == null || id == null)
	    		return false;
	    	return id.equals(((Res)o).id);
	    }
    }

}
