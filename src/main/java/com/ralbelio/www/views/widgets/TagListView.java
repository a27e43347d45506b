/*
 * Holds a wrapping set of tag views and tracks which ones are selected. Tags are inflated from a
 * layout, attached to this list and kept in tagViews in insertion order, so positions given to
 * select, deselect and the query methods are indices into that list. Each tag handles its own
 * clicks and calls back into this list to read canOnlySelectOne, to deselect the others and to
 * update the selected count against maxSelected. Queries read each tag's live selected state and
 * title text, so they reflect user clicks without extra bookkeeping.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralbelio.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for {@link TagViewLite} that enables tag selection.
 */
public class TagListView extends FlowLayout implements TagViewLite.OnDelClickListener,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * separator used to group selected tag titles when {@link #getTags()} is called.
     */
    public static final String SEPARATOR = ",";
    private static final int DEFAULT_MAX_LINES = 8;
    private static final int DEFAULT_MAX_COLUMNS = 6;
    private static final String SPACE = " ";
    /**
     * Tag views in the order they were added; a tag's index here is its position for select,
     * deselect and the query methods. Views added through addCustomView are not in this list.
     */
    private final List<TagViewLite> tagViews = new ArrayList<>();
    private OnAddTagListener onAddTagListener;
    /**
     * Limit on selected tags. Any negative value means no limit, and while it is negative
     * selectedNum is not tracked at all.
     */
    private int maxSelected = -1;
    /**
     * Kept from the constructor and used to inflate each tag's layout.
     */
    private Context context;

    public TagListView(Context context) {
        super(context);
        setContext(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置所有tag的可点击性
     * @param enabled true--可点击 false--不可点击
     */
    public void setTagListViewEnable(boolean enabled) {
        this.setEnabled(enabled);

        if (tagViews != null) {
            // Enabling a tag goes through deselect, and disabling clears its selection directly,
            // so either way every tag ends up unselected and the count drops to match.
            for (TagViewLite tagview : tagViews){
                tagview.setTitleEnable(enabled);
            }
        }
    }

    /**
     * Listeners hear only about changes: true for the chosen tag if it was not already selected,
     * and false for each other tag that was selected, which is cleared only when canOnlySelectOne
     * is set. An out-of-range position only enables the list.
     */
    public void selectDeselectingOthers(int position) {
        this.setEnabled(true);
        if (tagViews != null && position >= 0 && position <= tagViews.size()-1) {
            for (int pos = 0 ; pos < tagViews.size() ; ++ pos) {
                TagViewLite tv = tagViews.get(pos);
                TagViewLite.OnTagSelectListener listener = tv.getOnTagClickListner();

                if (pos == position) {
                    if (!tv.isSelected()) {
                        tv.select();

                        if (listener != null) {
                            listener.onTagSelected(this, tv, tv.getTitle(), true);
                        }
                    }
                } else {
                    if (canOnlySelectOne) {
                        // The state is read before deselect clears it, so only tags that actually
                        // change get a false callback.
                        boolean wasSelected = tv.isSelected();
                        tv.deselect();
                        if (wasSelected && listener != null) {
                            listener.onTagSelected(this, tv, tv.getTitle(), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects one tag without touching the others; its listener fires only if the tag was
     * unselected beforehand. Out-of-range positions are ignored.
     */
    public void select(int position) {
        this.setEnabled(true);

        if (tagViews != null && position >= 0 && position <= tagViews.size()-1) {
            TagViewLite tv = tagViews.get(position);
            TagViewLite.OnTagSelectListener listener = tv.getOnTagClickListner();

            if (!tv.isSelected()) {
                tv.select();

                if (listener != null) {
                    listener.onTagSelected(this, tv, tv.getTitle(), true);
                }
            }
        }
    }

    /**
     * Mirror of select: clears one tag and notifies its listener with false only if it was
     * selected.
     */
    public void deselect(int position) {
        this.setEnabled(true);

        if (tagViews != null && position >= 0 && position <= tagViews.size()-1) {
            TagViewLite tv = tagViews.get(position);
            TagViewLite.OnTagSelectListener listener = tv.getOnTagClickListner();

            if (tv.isSelected()) {
                tv.deselect();

                if (listener != null) {
                    listener.onTagSelected(this, tv, tv.getTitle(), false);
                }
            }
        }
    }

    /**
     * Read by TagViewLite.onClick and by selectDeselectingOthers to decide whether selecting one
     * tag clears the rest.
     */
    private boolean canOnlySelectOne = false;

    public void setCanOnlySelectOne(boolean canOnlySelectOne) {
        this.canOnlySelectOne = canOnlySelectOne;
    }

    public boolean isCanOnlySelectOne() {
        return canOnlySelectOne;
    }

    /**
     * Copied into each tag when it is created, so changing it later affects only tags added
     * afterwards.
     */
    private boolean mustSelectOne;
    /**
     * 必须要选中一个，已选中的标签点击时不能被取消选中
     * @param mustSelectOne
     */
    public void setMustSelectOne(boolean mustSelectOne) {
        this.mustSelectOne = mustSelectOne;
    }

    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
    }

    public boolean isMaxSelectedReached() {
        // Example: with maxSelected 2 and selectedNum 2 this returns true, and TagViewLite.select
        // then refuses further selections; with maxSelected -1 it is always false.
        return maxSelected < 0 ? false : selectedNum >= maxSelected;
    }

    private int selectedNum = 0;

    public int getSelectedNum() {
        return selectedNum;
    }

    /**
     * Called by TagViewLite on each select and on each deselect of a selected tag. It only counts
     * while a limit is set, so selections made before setMaxSelected are not counted.
     */
    public void updateSelectedNum(boolean isSelected) {
        if (maxSelected < 0) {
            return;
        }

        if (isSelected) {
            ++selectedNum;
        } else {
            --selectedNum;
        }
        // Keeps the count within [0, maxSelected]: with maxSelected 3, a fourth increment leaves
        // it at 3, and a decrement from 0 stays at 0.
        if (selectedNum > maxSelected) {
            selectedNum = maxSelected;
        } else if (selectedNum < 0) {
            selectedNum = 0;
        }
    }


    /**
     * Trimmed titles of the added tags, kept alongside tagViews.
     */
    private List<String> tagTitles = new ArrayList<>();

    /**
     * <p>a method to create and setup a tag view.</p>
     * @param title      title text of the tag
     * @param selected   initial selected status
     * @param titleDisabled   whether the title is disabled
     * @param tagListener  tag click listner
     * @param tagLayoutId custom layout resource id
     * @param background resource id of background of the tag
     * @param titleColor resource id of tag text color
     * @param pressOrNormalChangeWithViewSelf press and normal change with view selfs
     */
    private void createTagView(String title, boolean selected, boolean titleDisabled, TagViewLite.OnTagSelectListener tagListener, int tagLayoutId,
                               int background, int titleColor, boolean pressOrNormalChangeWithViewSelf) {
        TagViewLite tv = null;
        // A positive layout id replaces the default item_tag layout. Either layout's root must be
        // a TagViewLite containing a tag_text TextView, or the cast and the calls after it fail.
        if (tagLayoutId > 0) {
            tv = (TagViewLite)View.inflate(context, tagLayoutId, null);
        } else {
            tv = (TagViewLite)View.inflate(context, R.layout.item_tag, null);
        }
        // attach must come first: it finds the title view and links the tag back to this list, and
        // setTitle, select and deselect rely on both.
        tv.attach(this);
        tv.setTitle(title);
        tv.setMustSelectOne(mustSelectOne);
        tagTitles.add(title.trim());
        if (tagListener != null) {
            tv.setOnTagClickListner(tagListener);
        }
        tv.setPressOrNormalChangeWithViewSelf(pressOrNormalChangeWithViewSelf);

        if (titleColor > 0) {
            tv.setTextViewColor(titleColor);
        }
        // A custom background marks the tag so later select and deselect calls do nothing, which
        // is why the initial selection is not applied in that case.
        if (background > 0) {
            tv.setTextViewBackgroundResource(background);
        } else {
            if (!selected) {
                tv.deselect();
            } else {
                tv.select();
            }
        }
        // The enabled state is applied only to unselected tags, so a tag added as selected ignores
        // titleDisabled. Enabling calls deselect again, which keeps the normal look.
        if (!selected) {
            tv.setTitleEnable(!titleDisabled);
        }

        tagViews.add(tv);
        addView(tv);
    }

    /**
     * remove all tag views;
     */
    @Override
    public void removeAllViews() {
        // Clears the bookkeeping lists together with the child views, so tag indices start again
        // from zero.
        super.removeAllViews();
        tagTitles.clear();
        tagViews.clear();
    }

    /**
     * Removes only the first tag whose displayed title equals title exactly; nothing happens when
     * none matches.
     */
    public void removeTag(String title) {
        for (int i = 0; i < tagViews.size(); i++) {
            TagViewLite tagViewLite = tagViews.get(i);
            if (tagViewLite.getTitle().equals(title)) {
                removeView(tagViews.get(i));
                tagViews.remove(i);
                tagTitles.remove(title);
                break;
            }
        }
    }

    public void addSelectedTag(String tag) {
        addTag(tag, true);
    }

    public void addTag(String tagStr, boolean selected) {
        addTagWithClick(tagStr, selected, null, -1);
    }

    public void addTagWithClick(String title, boolean selected, TagViewLite.OnTagSelectListener tagListener, int background) {
        addTagWithStyle(title, selected, tagListener, -1, background, -1);
    }

    public void addTagWithTextColor(String tag, boolean selected, TagViewLite.OnTagSelectListener tagListener, int titleColor) {
        addTagWithStyle(tag, selected, tagListener, -1, -1, titleColor);
    }

    public void addTagWithBackground(String tag, boolean selected, TagViewLite.OnTagSelectListener tagListener, int background, int textColor) {
        addTagWithStyle(tag, selected, tagListener, -1, background, textColor);
    }

    public void addTagWithStyle(String tag, boolean selected, TagViewLite.OnTagSelectListener tagListener, int tagLayoutId, int background, int titleColor) {
        addTagInternal(tag, selected, false, tagListener, tagLayoutId, background, titleColor, false);
    }

    public void addTags(String[] tags, boolean selected, int selectIndex, TagViewLite.OnTagSelectListener tagListener, int tagLayoutId, int background, int textColor) {
        // With a negative selectIndex every tag takes the selected flag; otherwise selected is
        // ignored and only the tag at selectIndex starts selected. For example, tags {"a","b","c"}
        // with selectIndex 1 select only "b".
        if(selectIndex < 0) {
            for (int i = 0; i < tags.length; i++) {
                addTagWithStyle(tags[i], selected, tagListener, tagLayoutId, background, textColor);
            }
        } else {
            for (int i = 0; i < tags.length; i++) {
                addTagWithStyle(tags[i], i == selectIndex, tagListener, tagLayoutId, background, textColor);
            }
        }
    }

    /**
     * the parameters have same effect as {@link #addTags(String[], boolean, int, TagViewLite.OnTagSelectListener, int, int, int)}
     * @param tags
     * @param selected
     * @param selectIndex
     * @param listener
     * @param tagLayoutId
     * @param pressOrNormalChangeWithViewSelf
     */
    public void addTagsWithFlag(String[] tags, boolean selected, int selectIndex, TagViewLite.OnTagSelectListener listener, int tagLayoutId, boolean pressOrNormalChangeWithViewSelf) {
        // Chooses the initial selection the same way as addTags, but uses no custom background or
        // text color.
        if(selectIndex < 0) {
            for (int i = 0; i < tags.length; i++) {
                addTagInternal(tags[i], selected, false, listener, tagLayoutId, -1, -1, pressOrNormalChangeWithViewSelf);
            }
        } else {
            for (int i = 0; i < tags.length; i++) {
                addTagInternal(tags[i], i == selectIndex, false, listener, tagLayoutId, -1, -1, pressOrNormalChangeWithViewSelf);
            }
        }
    }

    public void addTagsFromList(ArrayList<String> mList, boolean selected, int selectIndex, TagViewLite.OnTagSelectListener listener, int tagLayoutId, boolean pressOrNormalChangeWithViewSelf){
        if(selectIndex < 0) {
            for (int i = 0; i < mList.size(); i++) {
                addTagInternal(mList.get(i), selected, false, listener, tagLayoutId, -1, -1, pressOrNormalChangeWithViewSelf);
            }
        } else {
            for (int i = 0; i < mList.size(); i++) {
                addTagInternal(mList.get(i), i == selectIndex, false, listener, tagLayoutId, -1, -1, pressOrNormalChangeWithViewSelf);
            }
        }

    }

    /**
     *
     * @param mList  标签列表
     * @param tagsDisable  设置不可点击的标签 的 位置
     * @param selected
     * @param selectIndex
     * @param listener
     * @param tagLayoutId
     * @param pressOrNormalChangeWithViewSelf
     */
    public void addTagsWithMarks(ArrayList<String> mList, ArrayList<String> tagsDisable, boolean selected, int selectIndex,
                                 TagViewLite.OnTagSelectListener listener, int tagLayoutId, boolean pressOrNormalChangeWithViewSelf) {
        boolean disabled = false;
        if (selectIndex < 0 ) {
            for (int i = 0; i < mList.size(); i++) {
                // tagsDisable holds positions as decimal strings, so "0" and "2" disable the first
                // and third tags. Disabling takes effect only on tags that start unselected.
                disabled = tagsDisable.contains(String.valueOf(i));
                addTagInternal(mList.get(i), selected, disabled, listener, tagLayoutId, -1, -1, pressOrNormalChangeWithViewSelf);
            }
        } else {
            for (int i = 0; i < mList.size(); i++) {
                disabled = tagsDisable.contains(String.valueOf(i));
                addTagInternal(mList.get(i), i == selectIndex, disabled, listener, tagLayoutId, -1, -1, pressOrNormalChangeWithViewSelf);
            }
        }
    }

    private void addTagSimple(String tagStr, boolean selected, TagViewLite.OnTagSelectListener tagListener, int tagLayoutId) {
        addTagSimple(tagStr, selected, tagListener, -1);
    }

    /**
     *
     * @param tagStr  标签名字
     * @param selected   是否选中
     * @param disabled    是否不可点击
     * @param tagListener
     * @param tagLayoutId
     * @param background
     * @param titleColor
     * @param pressOrNormalChangeWithViewSelf
     */
    public void addTagInternal(String tagStr, boolean selected, boolean disabled, TagViewLite.OnTagSelectListener tagListener, int tagLayoutId, int background, int titleColor,
                               boolean pressOrNormalChangeWithViewSelf) {
        // Null, empty and whitespace-only titles are skipped, so no view is created and the
        // indices of later tags are not shifted.
        if (tagStr == null || tagStr.trim().equals("") || TextUtils.isEmpty(tagStr)) {
            return;
        }

        createTagView(tagStr, selected, disabled, tagListener, tagLayoutId, background, titleColor, pressOrNormalChangeWithViewSelf);

        // Empty hook run after each tag added through this method.
        onTagAdded();
    }

    private void addTagWithColors(String tag, boolean selected, TagViewLite.OnTagSelectListener tagListener, int tagLayoutId, int background, int titleColor) {
        createTagView(tag, selected, false, tagListener, tagLayoutId, background, titleColor, false);
    }

    /**
     * a method call when after a tag is added
     */
    private void onTagAdded() {
    }

    public View addCustomView(int layoutId) {
        View tv = null;
        // Adds a child for display only. It is not put into tagViews, so it is not counted,
        // selected or searched. Returns null and adds nothing when layoutId is not positive.
        if (layoutId > 0) {
            tv = View.inflate(getContext(), layoutId, null);
            addView(tv);
        }
        return tv;
    }

    @Override
    public void onDelClick(View source) {
    }

    //**************************************************************************************************/
    public void setOnAddTagListener(OnAddTagListener onAddTagListener) {
        this.onAddTagListener = onAddTagListener;
    }

    @Override
    public void onClick(View v) {
        // Forwards any click delivered to this listener to the add-tag listener, if one is set.
        if (onAddTagListener != null) {
            onAddTagListener.onAddTag();
        }
    }

    //**********************************************************************************/
    public interface OnAddTagListener {
        void onAddTag();
    }

    public interface OnTagClickListener {
        void onTagClick(View tag);
    }
    //**********************************************************************************/

    @Override
    public boolean onLongClick(View tagView) {
        // The cast requires the long-pressed view to be a TagViewLite. With TagViewLite's own
        // isDeletable, which returns false, a long press selects the tag. Returning true consumes
        // the event so no click follows.
        TagViewLite tv = (TagViewLite) tagView;
        if (tv.isDeletable()) {
            tv.deselect();
            tv.onDeselected();
        } else {
            tv.select();
            tv.onSelected();
        }
        return true;
    }

    /**
     * Does nothing when excludeTag is not in tagViews. Unlike selectDeselectingOthers(), it does not notify
     * the deselected tags' listeners.
     */
    public void deselectOthers(TagViewLite excludeTag) {
        // Uses the position of excludeTag so that every other tag is cleared, including disabled
        // ones; the count drops through deselect.
        int index = tagViews.indexOf(excludeTag);
        if (index >= 0) {
            for(int i = 0; i < tagViews.size(); i++) {
                if (i == index)
                    continue;
                TagViewLite tv = tagViews.get(i);
                if (tv.isSelected()) {
                    tv.deselect();
                }
            }
        }
    }

    /**
     * get selected tag titles, the titles are separated by the separator{@link TagListView#SEPARATOR}.
     * @return selected tag titles.
     */
    public String getTags() {
        // Joins the tag_text of each selected tag. For example, with "a" and "c" selected this
        // builds "a,c,", and the trailing separator is then removed to give "a,c". With no
        // selection the result is "".
        StringBuffer strBuffer = new StringBuffer();
        for (int i = 0; i < tagViews.size(); i++) {
            TagViewLite tv = tagViews.get(i);
            if (tv.isSelected()) {
                TextView textView = tv.findViewById(R.id.tag_text);
                strBuffer.append(textView.getText().toString()).append(SEPARATOR);
            }
        }
        if (strBuffer.length() > 0) {
            strBuffer.deleteCharAt(strBuffer.length() - 1);
        }
        return strBuffer.toString();
    }

    public String getTagTitle(int index) {
        // Throws IndexOutOfBoundsException for an index outside [0, getTagCount()).
        TagViewLite tv = tagViews.get(index);
        return tv.getTitle();
    }

    public String getSelectedStr() {
        // Uses the first selected tag only, which is the whole selection when canOnlySelectOne
        // holds.
        int idx = getSelectedPosition();

        if (idx < 0) {
            return "";
        }

        return getTagTitle(idx);
    }

    public boolean isTagSelected(String tagStr) {
        if (tagViews != null && tagViews.size() > 0) {
            for (int i = 0; i < tagViews.size(); i++) {
                TagViewLite tv = tagViews.get(i);
                // Compares the displayed text exactly, so the first tag with that title decides
                // the result; a title that is not present gives false.
                TextView tag_text = tv.findViewById(R.id.tag_text);
                String text = tag_text.getText().toString();
                if (text.equals(tagStr)) {
                    return tv.isSelected();
                }
            }
        }
        return false;
    }

    public boolean containsTag(String tagStr) {
        if (tagViews != null && tagViews.size() > 0) {
            for (int i = 0; i < tagViews.size(); i++) {
                TagViewLite tv = tagViews.get(i);
                TextView tag_text = tv.findViewById(R.id.tag_text);
                String text = tag_text.getText().toString();
                if (text.equals(tagStr)) {
                    return true;
                }
            }
        }
        return false;
    }

    public int indexOfTag(String tagStr) {
        if (tagViews != null && tagViews.size() > 0) {
            for (int i = 0; i < tagViews.size(); i++) {
                TagViewLite tv = tagViews.get(i);
                TextView tag_text = tv.findViewById(R.id.tag_text);
                String text = tag_text.getText().toString();
                // Returns the first exact, case-sensitive match, or -1 when no tag matches.
                if (text.equals(tagStr)) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int getSelectedPosition() {
        if (tagViews != null && tagViews.size() > 0) {
            for (int i = 0; i < tagViews.size(); i++) {
                TagViewLite tv = tagViews.get(i);
                // Returns the lowest selected index, or -1 when nothing is selected or the list is
                // empty.
                if (tv.isSelected()) {
                    return i;
                }
            }
        }

        return -1;
    }

    public Integer[] getSelectedPositions() {
        ArrayList<Integer> ids = new ArrayList<>();

        if (tagViews != null && tagViews.size() > 0) {
            for (int i = 0; i < tagViews.size(); i++) {
                TagViewLite tv = tagViews.get(i);
                // Indices are added in ascending order; the array is empty when nothing is
                // selected.
                if (tv.isSelected()) {
                    ids.add(i);
                }
            }
        }

        Integer[] idsarr = new Integer[ids.size()];
        ids.toArray(idsarr);
        return idsarr;
    }

    public int getTagCount() {
        return tagViews.size();
    }
}
