/*
 * One page of car listings, read with @SerializedName binding snake_case keys to camelCase fields.
 * Res is declared as an inner class, not a static one, so code that creates a Res needs an
 * enclosing MainBuyListData instance, as in outer.new Res(). Entries compare by id, and a null id
 * matches nothing.
 */
package com.ralbelio.www.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MainBuyListData implements Serializable {

    private static final long serialVersionUID = -6446715110475909027L;
    
    public int page;
    public String count;
    public String limit;
    public List<Res> res;
    
    public class Res implements Serializable
    {
    	
    	private static final long	serialVersionUID	= 2601595675400240673L;
    	public String id;
    	public String title;
    	public String advantage;
    	public String brand;
    	public String manufacturer;
    	public String model;
    	@SerializedName("register_time")
    	public String registerTime;
    	@SerializedName("production_time")
    	public String productionTime;
    	public String displacement;
    	public String location;
    	@SerializedName("original_price")
    	public String originalPrice;
    	@SerializedName("current_price")
    	public String currentPrice;
		/**
		 * tag and type are lists of strings here, whereas BuyCarsData holds tag as a String array.
		 */
		public List<String> tag;
    	public List<String> type;
    	@SerializedName("vehicle_type_text")
    	public String vehicleTypeText;
    	@SerializedName("vehicle_type")
    	public String vehicleType;
    	@SerializedName("vehicle_model")
    	public String vehicleModel;
    	public String gearbox;
    	@SerializedName("trip_distance")
    	public String tripDistance;
    	@SerializedName("max_horsepower")
    	public String maxHorsepower;
    	public String status;
    	@SerializedName("created_at")
    	public String createdAt;
    	@SerializedName("sort_top")
    	public String sortTop;
    	public String sort;
    	@SerializedName("vehicle_age")
    	public String vehicleAge;
    	public String img;
    	/**
    	 * isNew is an int read from is_new, unlike the string fields around it.
    	 */
    	@SerializedName("is_new")
    	public int isNew;
    	
	    @Override
	    public boolean equals(Object o) {
	    	// A null argument or a null id gives false; otherwise two listings with the same id
	    	// are equal.
	    	if (o == null || id == null)
	    		return false;
	    	return id.equals(((Res)o).id);
	    }
    }
}
