/*
 * One page of a brand list: page number, count and limit around a list of Res entries, each a
 * brand with id, name, image and pinyin.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

public class BrandListData implements Serializable {

    private static final long serialVersionUID = 4622541402895416522L;
    
    public int page;
    public String count;
    public String limit;
    public List<Res> res;
    
    public static class Res implements Serializable
    {
    	private static final long	serialVersionUID	= 7715424662663302514L;
    	public String id;
    	public String brand_name;
    	public String img;
        public String pinyin;
        
		/**
		 * Builds an entry from id and name only, so img and pinyin stay null.
		 */
		public Res(String id, String brand_name)
		{
			super();
			this.id = id;
			this.brand_name = brand_name;
		}
		public Res(String id, String brand_name,String pinyin)
		{
			super();
			this.id = id;
			this.brand_name = brand_name;
			this.pinyin = pinyin;
		}
		
	    @Override
	    public boolean equals(Object o) {
	    	// Entries compare by id alone, and a null id makes an entry equal to nothing.
	    	if (o == null || id == null)
	    		return false;
	    	return id.equals(((Res)o).id);
	    }
		
    }
}
