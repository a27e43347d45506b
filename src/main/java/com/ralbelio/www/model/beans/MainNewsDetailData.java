/*
 * Full content of one news article, with snake_case JSON keys bound through @SerializedName and
 * instances compared by id.
 */
package com.ralbelio.www.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 首页新闻
 *
 */
public class MainNewsDetailData implements Serializable
{
	private static final long	serialVersionUID	= 4742620175796536428L;
	
	public String	id;
	public String	title;
	@SerializedName("category_id")
	public String	categoryId;
	@SerializedName("cover_url")
	public String	coverUrl;
	@SerializedName("cover_small_url")
	public String	coverSmallUrl;
	public String	content;
	public String	view;
	public String	author;
	/**
	 * type and typeText are separate lists, read from the keys type and type_text.
	 */
	public List<String> type;
	@SerializedName("type_text")
	public List<String> typeText;

	@Override
	public boolean equals(Object o)
	{
		// A null id makes the object equal to nothing; otherwise articles with the same id are
		// equal.
		if (o == null || id == null)
			return false;
		return id.equals(((MainNewsDetailData) o).id);
	}

}
