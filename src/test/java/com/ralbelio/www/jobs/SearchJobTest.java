/*
 * A Robolectric test covers car search opened from the Buy tab. It checks the hot words and the
 * brand hints while typing, then two searches handed to FavCarsListActivity, then the search
 * history. The helpers walk the view tree depth first: texts collects the shown texts of one id,
 * and withText finds a view by id and text. results checks the started intent and builds the
 * results screen from it. The history is checked twice: on the same screen after both searches,
 * and on a fresh SearchActivity built from the same opening intent.
 */
package com.ralbelio.www.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelio.www.JobTestBase;
import com.ralbelio.www.R;
import com.ralbelio.www.views.FavCarsListActivity;
import com.ralbelio.www.views.MainActivity;
import com.ralbelio.www.views.SearchActivity;
import com.ralbelio.www.views.fragments.BuyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: searching cars from the Buy tab. */
public class SearchJobTest extends JobTestBase {

    /** The shown texts of the views with that id, in layout order. */
    private static List<String> texts(View v, int id, List<String> out) {
        // Every view with the id is cast to TextView, so the id must belong only to text views;
        // hidden ones are skipped.
        if (v.getId() == id && v.isShown())
            out.add(((TextView) v).getText().toString());
        // The ViewGroup check in the loop condition ends the recursion at leaves.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            texts(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    /**
     * Unlike texts, visibility is ignored; the first match in layout order is returned, or null.
     */
    private static View withText(View v, int id, String text) {
        if (v.getId() == id && text.equals(((TextView) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), id, text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static Activity results(Activity search, String content) {
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(FavCarsListActivity.class.getName(), intent.getComponent().getClassName());
        // searchKind must be 0; -1 is the default when the extra is missing.
        assertEquals(0, intent.getIntExtra("searchKind", -1));
        assertEquals(content, intent.getStringExtra("searchContent"));
        return Robolectric.buildActivity(FavCarsListActivity.class, intent).setup().get();
    }

    @Test
    public void searchShowsHotWordsAndBrandHintsListsTheCarsFoundAndKeepsTheHistory() {
        MainActivity main = launchMain();
        waitFor("the home news", () -> shows(main, "夏季用车保养指南"));
        main.switchTab(1);
        // Clicks the title of the BuyFragment found among the fragments, which opens the search
        // screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BuyFragment)
                f.getView().findViewById(R.id.title).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        View rows = search.findViewById(R.id.recyclerView);
        waitFor("the hot words", () -> shows(search, "特斯拉 Model 3"));
        assertTrue(shows(search, "奥迪 A4L"));
        assertTrue(texts(rows, R.id.history_tv, new ArrayList<>()).isEmpty());

        SearchView searchView = search.findViewById(R.id.searchView);
        TextView field = searchView.findViewById(R.id.search_src_text);
        // Typed in Latin letters, baoma must still give the three 宝马 hints in this order.
        field.setText("baoma");
        waitFor("the brand hints", () -> texts(rows, R.id.hint_tv, new ArrayList<>()).equals(Arrays.asList("宝马", "宝马 3系", "宝马 X3")));
        field.setText("宝马 3");
        waitFor("the series hint", () -> texts(rows, R.id.hint_tv, new ArrayList<>()).equals(Arrays.asList("宝马 3系")));
        withText(rows, R.id.hint_tv, "宝马 3系").performClick();
        Activity found = results(search, "宝马 3系");
        waitFor("the cars found", () -> shows(found, "宝马3系 2021款 325Li M运动套装"));
        assertFalse(shows(found, "奥迪A4L"));
        // Picking a hint must clear the query field.
        assertEquals("", field.getText().toString());

        // a word no car has: the list says so
        searchView.setQuery("兰博基尼", true);
        Activity none = results(search, "兰博基尼");
        waitFor("no car found", () -> shows(none, "没有找到相关车辆，换个关键词试试"));
        settle();
        // Newest first: 兰博基尼 leads 宝马 3系, and a word with no result is still recorded.
        assertEquals(Arrays.asList("兰博基尼", "宝马 3系"), texts(rows, R.id.history_tv, new ArrayList<>()));

        // the history outlives the screen
        search.findViewById(R.id.subscription).performClick();
        waitFor("the screen closed", search::isFinishing);
        // Reuses the first opening intent; the history must come back in the same order, so it
        // outlives the closed screen.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        waitFor("the history", () -> texts(again.findViewById(R.id.recyclerView), R.id.history_tv, new ArrayList<>())
                .equals(Arrays.asList("兰博基尼", "宝马 3系")));
    }
}
