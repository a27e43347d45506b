/*
 * One page of vehicle models, each Res tying a model id and name to its brand, year and image,
 * compared by id.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

public class ModelData implements Serializable {

    private static final long serialVersionUID = -4718917584768258127L;
    
    public int page;
    public String count;
    public String limit;
    public List<Res> res;
    
    public static class Res implements Serializable
    {
    	private static final long	serialVersionUID	= -3419061118337745524L;
    	/**
    	 * vehicle_model_id is kept apart from id, and only id drives equality.
    	 */
    	public String vehicle_model_id;
    	public String brand_id;
    	public String brand_name;
    	public String vehicle_name;
    	public String id;
    	public String model_name;
    	public String year;
    	public String img;
    	/**
    	 * This is the only constructor; it sets id and model_name, and Res has no no-argument
    	 * constructor.
    	 */
    	public Res(String id, String model_name)
		{
			super();
			this.id = id;
			this.model_name = model_name;
		}
    	
    	@Override
        public boolean equals(Object o) {
        	if (o == null || id == null)
        		return false;
        	return id.equals(((Res)o).id);
        }
    }
}
