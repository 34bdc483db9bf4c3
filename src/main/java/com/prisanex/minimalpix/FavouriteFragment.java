/*
 * Shows the saved favourite wallpapers in a two-column grid, read from FavoritesDatabase.
 * onCreateView sets up the views and calls loadFavourites. onResume and setUserVisibleHint first
 * clear the shared items list and then call it again, so each visit rebuilds the grid from the
 * store. loadFavourites copies each stored entry into a new WallpaperItem, switches the
 * empty-state layout and attaches a fresh WallpaperAdapter over items. The options menu can add a
 * pro entry that opens Pro_details.
 */
package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prisanex.minimalpix.adapters.WallpaperAdapter;
import com.prisanex.minimalpix.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment {

    private View rootView;
    /**
     * Backing list for the adapter; callers clear it before loadFavourites, because that method
     * only appends.
     */
    List<WallpaperItem> items;
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * Empty-state view, shown when there are no favourites.
     */
    LinearLayout emptyLayout;
    FavoritesDatabase favouriteStore;

    public FavouriteFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The pro menu entry is offered only while AppFile.isPremium is false.
        if (!AppFile.isPremium) {
            menuInflater.inflate(R.menu.pro_menu, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_favourite, viewGroup, false);
        // Without this the fragment's onCreateOptionsMenu is never called, so the pro entry would
        // not appear.
        setHasOptionsMenu(true);
        // Must exist before loadFavourites runs below, since that method reads from it.
        favouriteStore = new FavoritesDatabase(getActivity());

        emptyLayout = rootView.findViewById(R.id.fav);
        items = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.recentRecycler);
        progressBar = rootView.findViewById(R.id.progressBar1);
        RelativeLayout loadingLayout = rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations stops items from cross-fading each time
        // notifyDataSetChanged rebinds them.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // loadFavourites hides the bar again as its first step, because the database read happens
        // on this thread.
        progressBar.setVisibility(View.VISIBLE);
        loadFavourites();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.pro_button) {
            Intent intent = new Intent(getContext(), Pro_details.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        // Returns true for every item, so any selection counts as handled here.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Depends on items and adapter already set up by onCreateView.
        if (visible) {
            items.clear();
            loadFavourites();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads all favourites from favouriteStore and appends copies to items without clearing it, so
     * two calls with no clear() in between list each entry twice. The second empty check looks at
     * items, so it also counts entries left from before.
     */
    public void loadFavourites() {
        progressBar.setVisibility(View.GONE);
        List<WallpaperItem> favoritesList = favouriteStore.getFavorites();
        if (favoritesList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        for (WallpaperItem wallpaperItem : favoritesList) {
            Log.d("ddd", wallpaperItem.getCategory());
            WallpaperItem item = new WallpaperItem();
            item.setImage(wallpaperItem.getImage());
            item.setCategory(wallpaperItem.getCategory());
            item.setDescription(wallpaperItem.getDescription());
            item.setDownloads(wallpaperItem.getDownloads());
            item.setSize(wallpaperItem.getSize());
            // String.valueOf turns whatever getId returns into the string form that setId takes.
            item.setId(String.valueOf(wallpaperItem.getId()));
            item.setPro(wallpaperItem.getPro());
            item.setResolution(wallpaperItem.getResolution());
            item.setUser(wallpaperItem.getUser());
            items.add(item);
        }
        if (items.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter replaces the previous one on every call.
        adapter = new WallpaperAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first because loadFavourites only appends.
        items.clear();
        loadFavourites();
        adapter.notifyDataSetChanged();
    }
}
