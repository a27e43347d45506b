/*
 * Holds the item list for a RecyclerView adapter and provides add, replace and merge helpers. Most
 * of them call notifyDataSetChanged, while clearItems reports a removed range that starts after
 * the headers the subclass counts.
 */
package com.ralbelio.www.base;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ListRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected List<T> items = new ArrayList<T>();

	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	public void setData(List<T> dataList, boolean refresh) {
		if (dataList == null) {
			if (refresh) {
				notifyDataSetChanged();
			}
			return;
		}
		// Copies the given list, so later changes to dataList do not reach the adapter. A null
		// list keeps the current items.
		items = new ArrayList<T>(dataList);
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	public void addItem(T itm) {
		if (itm == null) {
			return;
		}
		items.add(itm);
		notifyDataSetChanged();
	}

	// 已有的数据原位替换，新数据追加到末尾
	public void updateItems(List<T> newData, boolean needRefresh) {
		if (newData == null || newData.size() == 0) {
			return;
		}
		// Items equal to an existing one replace it at the same index; the rest are appended.
		// Example: items [A,B], newData [B2,C] with B2.equals(B) gives [A,B2,C]. Indices found in
		// items stay valid because a replacement keeps the size.
		final LinkedList<T> newDataList = new LinkedList<T>(items);
		for (T item : newData) {
			if (!items.contains(item)) {
				newDataList.add(item);
			} else {
				final int index = items.indexOf(item);
				newDataList.add(index, item);
				newDataList.remove(index + 1);
			}
		}
		items.clear();
		items.addAll(newDataList);
		if (needRefresh) {
			notifyDataSetChanged();
		}
	}

	public void addItemFirst(T itm) {
		if (itm == null) {
			return;
		}
		items.add(0, itm);
		notifyDataSetChanged();
	}

	public void addAllItems(List<T> itmList) {
		if (itmList == null || itmList.size() == 0) {
			return;
		}
		items.addAll(itmList);
		notifyDataSetChanged();
	}

	public void addAllItemsFirst(List<T> itmList) {
		if (itmList == null || itmList.size() == 0) {
			return;
		}
		items.addAll(0, itmList);
		notifyDataSetChanged();
	}

	public void clearItems() {
		final int length = items.size();
		if (length > 0) {
			items.clear();
		}
		// length is read before clearing, so an empty list reports a zero-length range.
		notifyItemRangeRemoved(getHeaderCount(), length);
	}

	protected abstract int getHeaderCount();
}
