/*
 * One page of news items, with page and count as ints. Each Res holds a story's id, title, link,
 * small cover, author, status, creation time and view count as strings, and compares by id. Res is
 * a non-static inner class, so code that creates one needs an enclosing MainNewsData.
 */
package com.ralbelio.www.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MainNewsData implements Serializable {

    private static final long serialVersionUID = -8973292567917978638L;
    
    public int page;
    public int count;
    public String limit;
    public List<Res> res;
    
    public class Res implements Serializable
    {
    	private static final long	serialVersionUID	= -5605886064099547871L;
    	public String id;
    	public String title;
    	public String url;
    	@SerializedName("cover_small_url")
    	public String coverSmallUrl;
    	public String author;
    	public String status;
    	@SerializedName("created_at")
    	public String createdAt;
    	/**
    	 * view is kept as a string even though it reads as a count.
    	 */
    	public String view;
    	
	    @Override
	    public boolean equals(Object o) {
	    	if (o == null || id == null)
	    		return false;
	    	return id.equals(((Res)o).id);
	    }
    }
    
}
