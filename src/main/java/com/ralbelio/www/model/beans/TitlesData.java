/*
 * A titled group of Res entries, each holding one title; both the group and its entries compare by
 * title alone.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;

public class TitlesData implements Serializable {

    private static final long serialVersionUID = -2170733864622093327L;
    
    public String title;
    
    public Res[] res;
    
    public static class Res implements Serializable {
        
    	private static final long	serialVersionUID	= 7581418062065757731L;

		public String title;

	    @Override
	    public boolean equals(Object o) {
	    	if (o == null || title == null)
	    		return false;
	    	return title.equals(((Res)o).title);
	    }
    }
    
    @Override
    public boolean equals(Object o) {
    	// Two groups with the same title are equal even if their res arrays differ, and a null
    	// title matches nothing.
    	if (o == null || title == null)
    		return false;
    	return title.equals(((TitlesData)o).title);
    }

}
