/*
 * Message record that can also act as a page of messages through its list, page and count fields.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 消息数据Bean
 * 
 */
public class MessageData implements Serializable
{
	private static final long	serialVersionUID	= -3005613143909558504L;
	
	public String id;
	public String title;
	public String limit;
	public String content;
	public String msg;
	public String status;
	public String created_at;
	public int page;
	public int count;
	
	public List<MessageData> list;
	
	/**
	 * This is the only constructor, so code building one must supply id and title.
	 */
	public MessageData(String id,String title)
    {
		super();
	    this.id = id;
	    this.title = title;
    }

	@Override
	public boolean equals(Object o) {
		
		if (o == null || id == null) {
			return false;
		}
		
		// Ids must match first, and titles are compared only when both are non-null. For example,
		// id 3 with a null title equals id 3 with title "A".
		if(!id.equals(((MessageData)o).id)){
			return false;
		}else{
			if (title ==null || ((MessageData)o).title ==null) {
				return true;
			}else {
				return title.equals(((MessageData)o).title);
			}
			
		}
	}
}
