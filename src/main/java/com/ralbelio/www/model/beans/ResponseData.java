/*
 * Generic reply wrapper with a message, an int code that starts at -2 before any value is set, and
 * a typed data payload.
 */
package com.ralbelio.www.model.beans;

public class ResponseData<T> {
	
	public String msg;
	public int code = -2;
	
	public T data;
	
	@Override
	public boolean equals(Object o)
	{
		// Equality is handed to the payloads, so null data equals nothing.
		if(data == null){
			return false;
		}else {
			return data.equals(((ResponseData<T>)o).data);
		}
	}
}
