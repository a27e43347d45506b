/*
 * A single tag that toggles its own selected state on click. It shows that state either through
 * the title view's selected state or by swapping fixed drawables and text colors. It must be
 * attached to a TagListView before use: attach finds the title view and stores the list, and
 * select and deselect use that list to check the selection limit and update the selected count.
 * After each click the tag reports its final state to its OnTagSelectListener.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbelio.www.R;

/**
 * A button like view that provides tag feature.
 */
public class TagViewLite extends RelativeLayout implements View.OnClickListener {

    private boolean selected = false;
    private TextView titleView;
    private OnDelClickListener onDelClickListener;
    private TagListView tagListView;
    // 区别 按住和抬起状态  true 通过控件自身的选中状态来实现 false 通过两个drawable来实现
    private boolean pressOrNormalChangeWithViewSelf = false;
    private boolean initiallySelected = selected;

    public TagViewLite(Context context) {
        super(context);
    }

    public TagViewLite(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public TagViewLite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before any title, color or selection method, because those methods use the
     * titleView and tagListView set here.
     */
    public void attach(TagListView tagListView) {
        this.tagListView = tagListView;
        if (titleView == null) {
            titleView = findViewById(R.id.tag_text);
        }
        setOnClickListener(this);
    }

    public void findTitleView() {
        if (titleView == null) {
            titleView = findViewById(R.id.tag_text);
        }
    }

    public void setTextViewBackgroundResource(int background) {
        // Once this is set, select and deselect no longer change the look, the selected flag or
        // the list's count.
        backgroundSet = true;
        titleView.setBackgroundResource(background);
    }

    public void setTextViewColor(int titleColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleView.setTextColor(getResources().getColor(titleColor, null));
        } else {
            titleView.setTextColor(getResources().getColor(titleColor));
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setPressOrNormalChangeWithViewSelf(boolean change) {
        pressOrNormalChangeWithViewSelf = change;
    }

    boolean backgroundSet = false;

    /**
     * Does not check whether the tag is already selected, so each call adds one to the list's
     * count; callers such as onClick check isSelected first. When the list's limit is reached,
     * nothing changes.
     */
    public void select() {
        if (!backgroundSet) {
            if (tagListView.isMaxSelectedReached()) {
                return;
            }

            // When true, the title's selected state drives its selector background; otherwise the
            // fixed selected drawable and white text are applied.
            if (pressOrNormalChangeWithViewSelf) {
                titleView.setSelected(true);
            } else {
                titleView.setBackgroundResource(R.drawable.tag_sel);
                titleView.setTextColor(Color.WHITE);
            }
            selected = true;
            tagListView.updateSelectedNum(true);
        }
    }

    public void deselect() {
        if (!backgroundSet) {
            // Only a tag that was selected lowers the count, so repeated deselects do not
            // undercount.
            if (selected) {
                tagListView.updateSelectedNum(false);
            }
            if (pressOrNormalChangeWithViewSelf) {
                titleView.setSelected(false);
            } else {
                titleView.setBackgroundResource(R.drawable.tag_nor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    titleView.setTextColor(getResources().getColor(R.color.ff646464,null));
                } else {
                    titleView.setTextColor(getResources().getColor(R.color.ff646464));
                }
            }
            selected = false;
        }
    }

    public void setTitleEnable (boolean titleEnable){
        titleView.setEnabled(titleEnable);
        setEnabled(titleEnable);
        // Disabling shows the disabled drawable and clears the selection directly, lowering the
        // count if needed. Enabling goes through deselect, so the tag also ends up unselected.
        if (!titleEnable ) {
            titleView.setBackgroundResource(R.drawable.tag_disable);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                titleView.setTextColor(getResources().getColor(R.color.ff646464, null));
            } else {
                titleView.setTextColor(getResources().getColor(R.color.ff646464));
            }
            if (selected) {
                tagListView.updateSelectedNum(false);
            }
            selected = false;
        } else {
            deselect();
        }
    }


    @Override
    public boolean isSelected() {
        return selected;
    }

    public void onSelected() {
    }

    public boolean isDeletable() {
        return false;
    }

    public void onDeselected() {
    }

    public void setOnDelClickListener(OnDelClickListener onDelClickListener) {
        this.onDelClickListener = onDelClickListener;
    }

    public interface OnDelClickListener {
        void onDelClick(View tagView);
    }


    private boolean mustSelectOne;
    public void setMustSelectOne(boolean mustSelectOne) {
        this.mustSelectOne = mustSelectOne;
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            // Example: with mustSelectOne set, clicking a selected tag keeps it selected and
            // reports true again. When the list's limit is reached, select does nothing and the
            // listener receives false.
            if (selected && !mustSelectOne) {
                deselect();
            } else {

                if (!selected) {
                    select();
                }

                // 当设置为只能选中一个的时候，选中一个其他的撤销选择
                if (tagListView.isCanOnlySelectOne()) {
                    tagListView.deselectOthers(this);
                }
            }

            // Reports the state after the click, even when the click changed nothing; a disabled
            // tag ignores clicks entirely.
            if (onTagClickListener != null) {
                onTagClickListener.onTagSelected(tagListView, this, titleView
                        .getText().toString(), selected);
            }
        }
    }

    private OnTagSelectListener onTagClickListener;

    public void setOnTagClickListner(OnTagSelectListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public OnTagSelectListener getOnTagClickListner() {
        return onTagClickListener;
    }

    public interface OnTagSelectListener {
        void onTagSelected(View view, TagViewLite tagView, String text, boolean checked);
    }
}
