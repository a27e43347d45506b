/*
 * Result of one image upload: its index, url, filename and a list of callback url strings.
 */
package com.ralbelio.www.model.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadImgData implements Serializable
{
	private static final long	serialVersionUID	= -8832431611185936038L;
	
	public int index;
	public String url;
	public String filename;
	public ArrayList<String>	upImageCallbackUrls;
}
