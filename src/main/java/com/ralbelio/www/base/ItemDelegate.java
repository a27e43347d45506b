package com.ralbelio.www.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The type parameter ties createViewHolder and bindViewHolder to the same holder class.
 */
public interface ItemDelegate<T extends RecyclerView.ViewHolder> {

	/**
	 * 创建ViewHolder
	 */
	T createViewHolder(ViewGroup parent);

	/**
	 * 获取标题
	 */
	String getTitle(int pos);

	/**
	 * 根据位置拿数据
	 * 
	 * @param holder
	 *            当前ViewHolder
	 * @param pos
	 *            当前Item位置
	 */
	void bindViewHolder(T holder, int pos);

	/**
	 * 获取数据数目
	 */
	int getCount();

}
