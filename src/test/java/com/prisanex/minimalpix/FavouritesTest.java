/*
 * Robolectric tests of favourites. The first test follows heart taps from the explore tab through
 * the database to the trending and favourites tabs, and then back again. The second exercises
 * FavoritesDatabase on its own. The first runs against the test wallpaper server set up by
 * Host.WithServer, so ids such as 23 and 24 come from that server's data.
 */
package com.prisanex.minimalpix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends Host.WithServer {

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for a row that is not
     * laid out; the idle lets that layout pass run.
     */
    static ImageView heart(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.favButton);
    }

    /**
     * The resource id the heart's drawable was created from, which tells the filled heart from the
     * outline.
     */
    static int icon(ImageView heart) {
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void heartsAddAndRemoveFavouritesThatEveryTabFollows() {
        MainActivity main = Host.start();
        RecyclerView explore = ((ExploreFragment) Host.page(main, 1)).recyclerView;
        TrendingFragment trending = Host.page(main, 2);
        FavouriteFragment favourites = Host.page(main, 3);
        // Waits until explore has at least two rows and trending at least five, the positions used
        // below.
        Host.await(() -> explore.getAdapter().getItemCount() > 1 && trending.items.size() > 4);
        // Trending position 4 holds wallpaper 24, the same wallpaper as explore position 0, so one
        // heart tap must show on both tabs.
        assertEquals("24", trending.items.get(4).getId());
        // Explore position 1 is wallpaper 23; it is favourited first, then 24.
        heart(explore, 1).performClick();
        heart(explore, 0).performClick();
        assertEquals(R.drawable.ic_favorite_active_24dp, icon(heart(explore, 0)));
        FavoritesDatabase db = new FavoritesDatabase(main);
        // Both taps reached the database, counted by the numeric wallpaper id.
        assertEquals(1, db.countFavorite(24));
        assertEquals(1, db.countFavorite(23));

        Host.select(main, 2);
        // The trending tab shows the filled heart after the tab switch, without a tap of its own.
        assertEquals(R.drawable.ic_favorite_active_24dp, icon(heart(trending.recyclerView, 4)));
        Host.select(main, 3);
        assertEquals(View.GONE, favourites.emptyLayout.getVisibility());
        // 24 was added after 23 yet is listed first, so the favourites tab shows the newest first.
        assertEquals("24", favourites.items.get(0).getId());
        assertEquals("23", favourites.items.get(1).getId());

        // This tap takes 24 out from the favourites tab; the idle lets the list drop the row
        // before it is read.
        heart(favourites.recyclerView, 0).performClick();
        Host.idle(500);
        assertEquals(1, favourites.items.size());
        // The remaining favourite, 23, is now at position 0.
        heart(favourites.recyclerView, 0).performClick();
        assertEquals(0, db.getFavoriteCount());

        Host.select(main, 1);
        // Each tab shows the outline heart again once it is revisited.
        assertEquals(R.drawable.ic_favorite_24dp, icon(heart(explore, 0)));
        Host.select(main, 2);
        assertEquals(R.drawable.ic_favorite_24dp, icon(heart(trending.recyclerView, 4)));
        Host.select(main, 3);
        // With no favourites left, the empty layout replaces the list.
        assertEquals(View.VISIBLE, favourites.emptyLayout.getVisibility());
    }

    @Test
    public void aFavouriteIsStoredOnceAndCountedByWallpaperId() {
        // Only the database is needed here, so no screen is started.
        FavoritesDatabase db = new FavoritesDatabase(RuntimeEnvironment.getApplication());
        db.insertFavorite("a.png", "Space", "moon", "3", "1 MB", 7, 3, "1080x1920", "anna");
        // The same wallpaper inserted twice is stored once.
        db.insertFavorite("a.png", "Space", "moon", "3", "1 MB", 7, 3, "1080x1920", "anna");
        assertEquals(1, db.getFavoriteCount());
        assertEquals(1, db.countFavorite(7));
        // An id that was never inserted counts 0.
        assertEquals(0, db.countFavorite(1));
        assertEquals("7", db.getFavorites().get(0).getId());
        // Deleting takes the id as a string, while counting takes it as an int.
        db.deleteFavorite("7");
        assertEquals(0, db.countFavorite(7));
    }
}
