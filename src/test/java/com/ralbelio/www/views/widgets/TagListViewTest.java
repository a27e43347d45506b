/*
 * Checks TagListView's selection rules by clicking its child views: a cap on how many tags may be
 * selected, single choice that moves the selection, a rule that one tag must stay selected, and a
 * custom child that is not a tag. getTags joins the selected tags' texts with commas in position
 * order.
 */
package com.ralbelio.www.views.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralbelio.www.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagListViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each tag is the child view at its own position, so clicking that child selects or unselects
     * the tag.
     */
    private void tap(TagListView tags, int position) {
        tags.getChildAt(position).performClick();
    }

    @Test
    public void multipleChoiceStopsAtTheMaximum() {
        TagListView tags = new TagListView(context);
        tags.addTagsWithFlag(new String[]{"换机油", "换轮胎", "洗车"}, false, -1, null, 0, false);
        tags.setMaxSelected(2);

        tap(tags, 0);
        tap(tags, 2);
        // Two tags are already selected and the maximum is 2, so this third tap is refused.
        tap(tags, 1);
        assertEquals("换机油,洗车", tags.getTags());

        tap(tags, 0);
        // Unselecting position 0 frees a place, so position 1 can now be selected.
        tap(tags, 1);
        assertArrayEquals(new Integer[]{1, 2}, tags.getSelectedPositions());
    }

    @Test
    public void singleChoiceMovesTheSelectionAndKeepsOne() {
        TagListView tags = new TagListView(context);
        tags.setCanOnlySelectOne(true);
        tags.setMustSelectOne(true);
        // The third argument 0 makes the first tag start out selected.
        tags.addTagsWithFlag(new String[]{"钣金", "喷漆", "抛光"}, false, 0, null, 0, false);
        assertEquals("钣金", tags.getSelectedStr());

        tap(tags, 2);
        assertArrayEquals(new Integer[]{2}, tags.getSelectedPositions());
        // Tapping the only selected tag again leaves it selected, because one tag must stay
        // selected.
        tap(tags, 2);
        assertEquals("抛光", tags.getTags());
    }

    @Test
    public void theCountFollowsRepeatedAndDisabledSelections() {
        TagListView tags = new TagListView(context);
        tags.setMustSelectOne(true);
        tags.addTagsWithFlag(new String[]{"保养", "美容", "钣金"}, false, -1, null, 0, false);
        tags.setMaxSelected(2);
        tap(tags, 0);
        // The repeat tap leaves 保养 selected and does not count it twice; otherwise the tap on 美容
        // would be refused.
        tap(tags, 0);
        tap(tags, 1);
        tap(tags, 2);
        assertEquals("保养,美容", tags.getTags());

        tags.setTagListViewEnable(false);
        tags.setTagListViewEnable(true);
        // Turning the view off and on again cleared the earlier selection and its count, so 钣金 is
        // now the only tag selected.
        tap(tags, 2);
        assertEquals("钣金", tags.getTags());
    }

    @Test
    public void aCustomViewNeedNotBeATag() {
        TagListView tags = new TagListView(context);
        // addCustomView inflates the layout, adds it as a child and returns it, even though it is
        // not a tag.
        assertTrue(tags.addCustomView(R.layout.no_layout) instanceof FrameLayout);
        assertEquals(1, tags.getChildCount());
    }
}
