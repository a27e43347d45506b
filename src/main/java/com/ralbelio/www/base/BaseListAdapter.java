/*
 * List adapter over one internal ArrayList. Each mutation that changes data ends in
 * notifyDataSetChanged, which also tells an optional listener whether this change was meant to be
 * announced. Two merge methods add only the items beyond an overlap with the current list.
 * Rendering the last row asks the subclass to load more.
 */
package com.ralbelio.www.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	private final ArrayList<T> items = new ArrayList<T>();
	private DataChangedListener listener;
	/**
	 * One-shot flag: false applies only to the next notification passed to a listener, after which
	 * it returns to true. With no listener set it stays as set.
	 */
	private boolean notifyEnabled = true;

	public ArrayList<T> getItems() {
		return items;
	}

	public void add(T item) {
		if (item == null) {
			return;
		}
		items.add(item);
		notifyDataSetChanged();
	}

	public void addFirst(T item) {
		if (item == null) {
			return;
		}
		items.add(0, item);
		notifyDataSetChanged();
	}

	public void addAll(List<T> itemList) {
		if (itemList == null || itemList.size() == 0) {
			return;
		}
		items.addAll(itemList);
		notifyDataSetChanged();
	}

	public void addAllFirst(List<T> itemList) {
		if (itemList == null || itemList.size() == 0) {
			return;
		}
		items.addAll(0, itemList);
		notifyDataSetChanged();
	}

	// 只追加位于现有末项之后的新数据
	public void appendNewItems(List<T> newItems) {
		if (newItems == null || newItems.size() == 0) {
			return;
		}
		if (items.size() == 0) {
			items.addAll(newItems);
		} else {
			// The current last item marks where already-held data ends inside newItems. Example:
			// items [A,B,C], newItems [B,C,D,E]: index is 1, the loop removes B and C, and [D,E]
			// is appended. The caller's list is modified, so it must support remove.
			int index = newItems.indexOf(items.get(items.size() - 1));
			// newItems is [X] alone, so nothing is added and no notification fires.
			if (index == 0 && newItems.size() == 1) {
				return;
			} else if (index < 0) {
				items.addAll(newItems);
			} else {
				for (int i = 0; i <= index; ++i) {
					newItems.remove(0);
				}
				items.addAll(newItems);
			}
		}
		notifyDataSetChanged();
	}

	// 只在头部插入位于现有首项之前的新数据
	public void prependNewItems(List<T> newItems) {
		if (newItems == null || newItems.size() == 0) {
			return;
		}
		if (items.size() == 0) {
			items.addAll(0, newItems);
		} else {
			// Mirror case: everything from the current first item onward is dropped. Example:
			// items [C,D], newItems [A,B,C,X]: index is 2, the loop removes C and X, and [A,B] is
			// inserted at the front.
			int index = newItems.indexOf(items.get(0));
			if (index == 0) {
				return;
			} else if (index < 0) {
				items.addAll(0, newItems);
			} else {
				while (index < newItems.size()) {
					newItems.remove(index);
				}
				items.addAll(0, newItems);
			}
		}

		notifyDataSetChanged();
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		// A position past the end gives null instead of throwing.
		return position > items.size() - 1 ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs whenever the last row's view is requested, which can happen several times for the
		// same row while scrolling.
		if (position == getCount() - 1) {
			onLoadMore();
		}
		return newItemView(position, convertView, parent);
	}

	protected abstract void onLoadMore();

	protected abstract View newItemView(int position, View convertView, ViewGroup parent);

	public void setDataChangedListener(DataChangedListener listener) {
		this.listener = listener;
	}

	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (listener != null) {
			listener.onDataChanged(notifyEnabled);
			notifyEnabled = true;
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		if (listener != null) {
			listener.onDataChanged(notifyEnabled);
			notifyEnabled = true;
		}
	}

	public static interface DataChangedListener {
		void onDataChanged(boolean isEnabled);
	}

}
