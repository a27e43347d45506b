/*
 * RecyclerView adapter that maps view types to layouts through two parallel arrays. With no data
 * it shows a single empty row; otherwise it can add one load-more footer row after the items. The
 * footer's text and spinning image follow loadState, which is read whenever the footer view is
 * attached or detached. Subclasses set up views in onViewHolderCreated and fill them in
 * onBindItem, which gets null for rows without an item.
 */
package com.ralbelio.www.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelio.www.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * RecyclerAdapter基类
 *
 */
public abstract class BaseRecyclerAdapter<T> extends ListRecyclerAdapter<T> {
	// 默认类型为0
	protected static final int TYPE_DEFAULT = 0;
	// 加载更多的布局类型为负
	protected static final int TYPE_LOAD_MORE = -11;
	// 没有数据
	protected static final int TYPE_EMPTY = -12;

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_ALL_LOADED = 2;

	/**
	 * Holds one of the three STATE_ values; setLoadState rejects anything else. Subclass view
	 * types must not equal the negative TYPE_LOAD_MORE or TYPE_EMPTY.
	 */
	public int loadState = STATE_IDLE;

	private Animation loadingAnimation;

	protected final int[] layoutIds;
	protected final int[] itemTypes;
	public final boolean hasLoadMore;
	private final int loadMoreCount;

	protected Context context;

	public BaseRecyclerAdapter(Context context, int layoutId, boolean hasLoadMore) {
		this(context, new int[] { TYPE_DEFAULT }, new int[] { layoutId }, hasLoadMore);
	}

	/**
	 * itemTypes[i] is inflated with layoutIds[i], so the two arrays must line up. Both are copied,
	 * so later edits to the caller's arrays have no effect. A null itemTypes means the single type
	 * TYPE_DEFAULT.
	 */
	public BaseRecyclerAdapter(Context context, int[] itemTypes, int[] layoutIds, boolean hasLoadMore) {
		this.context = context;

		if (itemTypes != null) {
			this.itemTypes = Arrays.copyOf(itemTypes, itemTypes.length);
		} else {
			this.itemTypes = new int[] { TYPE_DEFAULT };
		}
		this.layoutIds = Arrays.copyOf(layoutIds, layoutIds.length);
		this.items = new ArrayList<>();
		this.hasLoadMore = hasLoadMore;
		if (this.hasLoadMore) {
			loadMoreCount = 1;
		} else {
			loadMoreCount = 0;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ItemViewHolder holder = null;

		if (hasLoadMore && viewType == TYPE_LOAD_MORE) {
			holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bottom_more, parent, false));
			final TextView footText = holder.findView(R.id.foot_text);
			ImageView remark = holder.findView(R.id.anim_remark);
			// The footer's look changes only here, on attach and detach, because onBindViewHolder
			// skips TYPE_LOAD_MORE rows. The image view is what gets shown, hidden and animated.
			remark.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

				@Override
				public void onViewAttachedToWindow(final View v) {
					updateLoadMoreView(v, footText, true);
				}

				@Override
				public void onViewDetachedFromWindow(final View v) {
					updateLoadMoreView(v, footText, false);
				}
			});
		} else if (viewType == TYPE_EMPTY) {
			holder = onCreateEmptyView(parent, viewType);
			// A subclass may supply its own empty view; the default returns null, so the no_data
			// layout is used.
			if (holder == null) {
				holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.no_data, parent, false));
			}
		} else {
			// Finds the index of viewType and inflates the layout at that index. Every path
			// through this method calls onViewHolderCreated exactly once.
			for (int i = 0; i < itemTypes.length; i++) {
				if (itemTypes[i] == viewType) {
					holder = new ItemViewHolder(LayoutInflater.from(context).inflate(layoutIds[i], parent, false), viewType);
					onViewHolderCreated(viewType, holder);
					return holder;
				}
			}
		}

		onViewHolderCreated(viewType, holder);
		return holder;
	}

	protected abstract void onViewHolderCreated(int viewType, ItemViewHolder holder);

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final int viewType = getItemViewType(position);
		ItemViewHolder holder = (ItemViewHolder) viewHolder;

		if (viewType == TYPE_EMPTY) {
			onBindItem(viewType, holder, null, position);
		} else if (viewType != TYPE_LOAD_MORE) {
			final int headerCount = getHeaderCount();
			// Example: 10 items, load-more on, no headers or footers. getItemCount() is 11 and this bound is
			// 10, so positions 0–9 get items 0–9.
			final int footerCount = getItemCount() - getFooterCount() - loadMoreCount;

			// Rows outside the item range, such as header or footer positions a subclass counts,
			// are bound with a null item.
			if (position >= headerCount && position < footerCount) {
				final T item = items.get(position - headerCount);
				onBindItem(viewType, holder, item, position);
			} else {
				onBindItem(viewType, holder, null, position);
			}
		}
	}

	protected abstract void onBindItem(int viewType, ItemViewHolder holder, T item, int position);

	private void updateLoadMoreView(View containerView, final TextView textView, boolean isVisible) {
		if (hasLoadMore) {
			// IDLE hides the image and shows pull_down_load_more. LOADING shows the image spinning
			// with pull_down_loading. ALL_LOADED hides the image and shows load_all. A detached
			// footer hides both views.
			if (isVisible) {
				textView.setVisibility(View.VISIBLE);
				if (loadState == STATE_IDLE) {
					containerView.setVisibility(View.GONE);
					textView.setText(R.string.pull_down_load_more);
					stopLoadingAnimation(containerView);
				} else if (loadState == STATE_LOADING) {
					containerView.setVisibility(View.VISIBLE);
					textView.setText(R.string.pull_down_loading);
					startLoadingAnimation(textView.getContext(), containerView);
				} else if (loadState == STATE_ALL_LOADED) {
					containerView.setVisibility(View.GONE);
					textView.setText(R.string.load_all);
					stopLoadingAnimation(containerView);
				}
			} else {
				textView.setVisibility(View.GONE);
				containerView.setVisibility(View.GONE);
				stopLoadingAnimation(containerView);
			}
		}
	}

	public void setLoadState(int state) {
		// Ignores repeats and values outside 0–2. getItemCount() - 1 is the footer position when there is
		// data, and the empty row when there is none.
		if (state != loadState && state >= STATE_IDLE && state <= STATE_ALL_LOADED) {
			loadState = state;
			notifyItemChanged(getItemCount() - 1);
		}
	}

	protected void startLoadingAnimation(Context context, View v) {
		v.clearAnimation();
		if (loadingAnimation == null) {
			loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.updating);
		}
		v.startAnimation(loadingAnimation);
	}

	protected void stopLoadingAnimation(View v) {
		v.clearAnimation();
	}

	@Override
	public int getHeaderCount() {
		// 顶部的header数量
		return 0;
	}

	public int getFooterCount() {
		// 底部的footer数量
		return 0;
	}

	@Override
	public int getItemCount() {
		// 条目总数（含加载更多）
		int count = 1;
		if (hasLoadMore) {
			// Example: 5 items with the footer give 6 rows, the last being TYPE_LOAD_MORE. 0 items
			// give 1 row in either mode, which getItemViewType marks TYPE_EMPTY, so no footer
			// shows without data.
			count = getDataCount() == 0 ? 1 : getDataCount() + 1;
		} else {
			count = getDataCount() == 0 ? 1 : (getDataCount());
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// 这里加了一个是否有无数据的判断
		return getDataCount() == 0 ? TYPE_EMPTY : hasLoadMore ? (position == getItemCount() - 1 ? TYPE_LOAD_MORE : super.getItemViewType(position)) : super.getItemViewType(position);
	}

	public int getDataCount() {
		return isEmpty() ? 0 : items.size();
	}

	@NonNull
	protected ItemViewHolder onCreateEmptyView(ViewGroup parent, int viewType) {
		return null;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		private View contentView;
		int viewType = -1;

		public ItemViewHolder(View itemView, int viewType) {
			super(itemView);
			this.contentView = itemView;
			// Tagging the view with its holder lets code that has only the view get the holder
			// back through getTag.
			contentView.setTag(this);
			this.viewType = viewType;
		}

		public ItemViewHolder(View itemView) {
			this(itemView, -1);
		}

		/**
		 * Unchecked cast: the view type comes from the caller's variable, so a mismatch throws
		 * ClassCastException at the caller.
		 */
		public <T extends View> T findView(int id) {
			return (T) contentView.findViewById(id);
		}

		public View getRootView() {
			return contentView;
		}
	}

}
