/*
 * Robolectric tests of each feed against the test wallpaper server: collections and their category
 * screens, the explore and trending pages with their ad rows, the premium originals, search, and
 * retry after an error answer. Counts are rows, wallpapers plus ad rows. A pro user's first page
 * shows 10 rows, so a page holds ten wallpapers, and 11 means ten wallpapers and one ad row.
 */
package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.prisanex.minimalpix.model.WallpaperItem;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends Host.WithServer {

    /**
     * Returns the count once it reaches atLeast, or whatever it is after await's 10 s. Callers
     * compare the result with an exact number, so extra rows fail as well.
     */
    static int loaded(RecyclerView list, int atLeast) {
        Host.await(() -> list.getAdapter().getItemCount() >= atLeast);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void collectionsListPremiumFirstThenCategoriesAndOpenTheirScreens() {
        MainActivity main = Host.start();
        CategoriesFragment collections = Host.page(main, 0);
        // Six rows: the premium entry first, then five categories.
        assertEquals(6, loaded(collections.recyclerView, 6));
        assertEquals("Premium Collections", collections.categories.get(0).getName());
        assertEquals("Nature", collections.categories.get(1).getName());

        // Position 2 is the second category, Abstract.
        collections.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        ViewCategory category = Host.next(main, ViewCategory.class);
        assertEquals("Abstract", ((TextView) category.findViewById(R.id.toolbar_titlex)).getText().toString());
        assertEquals(5, loaded(category.recyclerView, 5));
        // Every wallpaper on the category screen belongs to that category.
        for (WallpaperItem item : category.items) assertEquals("Abstract", item.getCategory());
    }

    @Test
    public void exploreLoadsPagesUpToThePagesHeaderWithAnAdRowBeforeEachSeventh() {
        ExploreFragment explore = Host.page(Host.start(), 1);
        RecyclerView list = explore.recyclerView;
        assertEquals(11, loaded(list, 11));
        // Row 6 is the ad row: six wallpapers come first, and the ad stands before the seventh.
        assertEquals(2, list.getAdapter().getItemViewType(6));
        // The ad spans both columns of the grid.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanSizeLookup().getSpanSize(6));
        assertEquals("24", explore.items.get(0).getId());

        // Scrolling to the end asks for the next page: ten more wallpapers and one more ad row, at
        // 17.
        Host.scrollToEnd(list);
        assertEquals(22, loaded(list, 22));
        assertEquals(2, list.getAdapter().getItemViewType(17));
        Host.scrollToEnd(list);
        // The third page adds only four wallpapers and no ad row, since no seventh wallpaper
        // follows: 26 rows in all.
        assertEquals(26, loaded(list, 26));
        Host.scrollToEnd(list);
        // A further scroll after the last page must fetch nothing: the count stays 26 and
        // currentPage stays 3.
        Host.idle(300);
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals(3, explore.currentPage);

        // A pager detaches a page beyond its limit and attaches it again: the feed restarts at page 1.
        explore.getParentFragmentManager().beginTransaction().detach(explore).commitNow();
        explore.getParentFragmentManager().beginTransaction().attach(explore).commitNow();
        // explore.recyclerView is read again because attaching builds the fragment's view anew.
        assertEquals(11, loaded(explore.recyclerView, 11));
        assertEquals("24", explore.items.get(0).getId());
    }

    @Test
    public void aProUserGetsNoAdRows() {
        // The store owns the product before start, so the app starts as pro.
        store.owned.add("adfree");
        ExploreFragment explore = Host.page(Host.start(), 1);
        assertEquals(10, loaded(explore.recyclerView, 10));
        // Extra time for any late ad insertion, which must not come.
        Host.idle(200);
        assertEquals(10, explore.recyclerView.getAdapter().getItemCount());
        for (WallpaperItem item : explore.items) assertEquals(1, item.getViewType());
    }

    @Test
    public void trendingShowsTheMostDownloadedFirstPageByPage() {
        TrendingFragment trending = Host.page(Host.start(), 2);
        assertEquals(11, loaded(trending.recyclerView, 11));
        Host.scrollToEnd(trending.recyclerView);
        assertEquals(22, loaded(trending.recyclerView, 22));
        // Starts at the maximum so the first wallpaper always passes; ad rows are skipped.
        int last = Integer.MAX_VALUE;
        for (WallpaperItem item : trending.items) {
            if (item.getViewType() != 1) continue;
            // downloads is a string and must parse as an int.
            assertTrue(Integer.parseInt(item.getDownloads()) <= last);
            last = Integer.parseInt(item.getDownloads());
        }
    }

    @Test
    public void originalsShowThePremiumWallpapers() {
        CategoriesFragment collections = Host.page(Host.start(), 0);
        loaded(collections.recyclerView, 6);
        // Position 0 is the premium entry.
        collections.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        WallpixOriginals originals = Host.next(collections.getActivity(), WallpixOriginals.class);
        assertEquals(6, loaded(originals.recyclerView, 6));
        // Every original carries pro 3.
        for (WallpaperItem item : originals.items) assertEquals(3, item.getPro());
    }

    @Test
    public void searchShowsMatchesAndANewQueryReplacesThem() {
        MainActivity main = Host.start();
        main.findViewById(R.id.search_button).performClick();
        search_activity search = Host.next(main, search_activity.class);
        SearchView field = Host.find(search.getWindow().getDecorView(), SearchView.class);
        // true submits the query, as the keyboard's search key would.
        field.setQuery("fox", true);
        assertEquals(1, loaded(search.recyclerView, 1));
        assertEquals("sleepy fox", search.items.get(0).getDescription());
        field.setQuery("nature", true);
        // "nature" matches the Nature category's five wallpapers, which replace the single fox row
        // instead of being added to it.
        Host.await(() -> search.items.size() == 5);
        for (WallpaperItem item : search.items) assertEquals("Nature", item.getCategory());
        field.setQuery("a", true);
        // A one-letter query must fill at least ten rows.
        assertEquals(10, loaded(search.recyclerView, 10));
        Host.idle(100);
        // the list is dragged while the next query's answer is on its way
        field.setQuery("fox", true);
        // The drag comes while the fox answer is on its way. The list must end with that one row
        // only, with no rows left from the previous query.
        search.recyclerView.scrollBy(0, 2000);
        assertEquals(1, loaded(search.recyclerView, 1));
    }

    @Test
    public void aFeedRetriesAfterAnErrorAnswerAfterAPauseWhileItsScreenIsOpen() throws Exception {
        String key = AppFile.apiKey;
        // An empty key makes the server answer with an error, so both the trending tab and the
        // category screen fail their first load.
        AppFile.apiKey = "";
        try {
            TrendingFragment trending = Host.page(Host.start(), 2);
            // A second feed, opened without the main screen, to check that retries stop once its
            // screen is gone.
            ActivityController<ViewCategory> category = Robolectric.buildActivity(ViewCategory.class, new Intent().putExtra("name", "Nature")).setup();
            // Both spinners gone means both first requests have been answered with the error.
            Host.await(() -> trending.progressBar.getVisibility() == View.GONE && category.get().progressBar.getVisibility() == View.GONE);
            // The category screen is closed before the key is restored.
            category.pause().stop().destroy();
            AppFile.apiKey = key;
            // Twenty short real-time pauses while the looper clock does not move: background work
            // can finish, but no retry is due yet, so trending stays empty.
            for (int i = 0; i < 20; i++) { Thread.sleep(20); Host.idle(0); }
            assertEquals(0, trending.items.size());
            // One second of looper time lets the trending retry run with the restored key.
            Host.idle(1000);
            assertEquals(11, loaded(trending.recyclerView, 11));
            // Plenty of looper time passes, but the destroyed screen must not retry, so its list
            // stays empty.
            for (int i = 0; i < 20; i++) { Thread.sleep(20); Host.idle(1000); }
            assertEquals(0, category.get().items.size());
        } finally {
            // Restored in finally as well, because AppFile is static and a failed assertion would
            // otherwise leave the empty key for the next test.
            AppFile.apiKey = key;
        }
    }
}
