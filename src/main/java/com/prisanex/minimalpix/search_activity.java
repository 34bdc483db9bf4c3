/*
 * Searches wallpapers on the server and shows the results in a two-column grid with paging.
 * Submitting a query resets the paging state and builds url. fetchSearchResults posts that url
 * through a Volley queue, the response's pages header sets totalPages, and parseResults appends
 * the JSON entries to items. The scroll listener asks for the next page, rebuilding url with
 * currentpage, once the last item is visible. Failed requests are sent again after retryDelay, and
 * the fields url, query, currentPage and totalPages carry the state between these steps.
 */
package com.prisanex.minimalpix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.prisanex.minimalpix.adapters.WallpaperAdapter;
import com.prisanex.minimalpix.model.WallpaperItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class search_activity extends AppCompatActivity {

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    WallpaperAdapter adapter;
    List<WallpaperItem> items;
    SharedPreferences preferences;
    String theme;
    ProgressBar progressBar;
    Resources resources;
    /**
     * Starts as the bare endpoint; onCreate copies it to baseUrl, and later assignments add the
     * query and page parameters.
     */
    String url = AppFile.baseUrl+"search.php";
    String baseUrl;
    /**
     * Page count from the latest response's pages header; paging stops once currentPage reaches
     * it.
     */
    int totalPages = 0;
    int currentPage = 1;
    /**
     * Already URI-encoded at submit time, so it goes straight into the url.
     */
    String query;
    int totalItemCount,firstVisibleItem,visibleItemCount;
    RequestQueue requestQueue;
    /**
     * Wait before a failed request is sent again; it doubles with each failure in a row and
     * starts over at 1 s once a response arrives.
     */
    long retryDelay = 1000;
    /**
     * Stops one scroll gesture from requesting several pages. It is cleared when a page request
     * starts and set again when a new drag begins.
     */
    private boolean canLoadMore = true;
    private RelativeLayout loadingLayout;

    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items loaded, first visible position 14 and 6 children on
                // screen, 14 + 6 equals 20, so the end is reached and page 2 is requested if
                // totalPages is above 1.
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // request the next page once the end of the list is reached
                if (canLoadMore && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Cleared even when no page is left, so further scrolling in the same gesture
                    // does nothing.
                    canLoadMore = false;
                    if (totalPages > currentPage) {
                        currentPage++;
                        // Built from AppFile.baseUrl plus search.php, the same endpoint that
                        // baseUrl holds.
                        url = AppFile.baseUrl+"search.php?query="+query+"&currentpage="+currentPage;
                        fetchSearchResults();
                        // The footer spinner stays visible until the success path or the error
                        // path hides it.
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Turns each entry of the search array into a WallpaperItem; every field is read as a string
     * except pro, which is an int. A missing key throws JSONException and ends the loop, but the
     * items already added stay and the adapter is still notified.
     */
    public void parseResults(JSONObject response) {
        try {
            JSONArray results = response.getJSONArray("search");
            for (int i = 0; i < results.length(); i++) {
                WallpaperItem wallpaperItem = new WallpaperItem();
                JSONObject entry = results.getJSONObject(i);
                String image = entry.getString("img");
                String category = entry.getString("category");
                String downloads = entry.getString("downloads");
                String description = entry.getString("description");
                String size = entry.getString("size");
                String id = entry.getString("id");
                int pro = entry.getInt("pro");
                String resolution = entry.getString("res");
                String user = entry.getString("user");
                wallpaperItem.setImage(image);
                wallpaperItem.setCategory(category);
                wallpaperItem.setDescription(description);
                wallpaperItem.setDownloads(downloads);
                wallpaperItem.setSize(size);
                wallpaperItem.setId(id);
                wallpaperItem.setPro(pro);
                wallpaperItem.setResolution(resolution);
                wallpaperItem.setUser(user);
                items.add(wallpaperItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // The listener is attached only after a response has been parsed, so paging cannot start
        // before results exist.
        attachScrollListener();
    }

    /**
     * Queues one request for whatever url holds when this runs, so a delayed retry uses the url
     * current at that moment.
     */
    public void fetchSearchResults() {
        // POST sends the API key as a form parameter.
        TextRequest textRequest = new TextRequest(Request.Method.POST, url, new Response.Listener<TextRequest.ResponseData>() {
            @Override
            public void onResponse(TextRequest.ResponseData response) {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // A successful response resets the backoff.
                retryDelay = 1000;
                try {
                    // The total page count comes from the pages response header, not from the
                    // body.
                    String pages = response.headers.get("pages");
                    totalPages = Integer.parseInt(pages);
                    JSONObject jsonObject = new JSONObject(response.body);
                    parseResults(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Backoff example: failures in a row wait 1 s, then 2 s, then 4 s before each
                // resend; posting on recyclerView runs the retry on the main thread.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchSearchResults();
                    }
                }, retryDelay);
                retryDelay *= 2;
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.apiKey);
                return params;
            }
        };
        // Each attempt starts with a 30 s timeout, and Volley makes up to 3 further attempts
        // before onErrorResponse runs.
        textRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));
        // Created on the first fetch and reused after that; onDestroy stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(textRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        resources = getResources();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored value the theme is black; a value other than grey, blue or black keeps
        // the manifest theme. setTheme must come before setContentView to affect the inflated
        // views.
        theme = preferences.getString("color", "black");
        if (theme.equals("grey")) {
            setTheme(R.style.AppTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
            }
        } else if (theme.equals("blue")) {
            setTheme(R.style.AppThemeBlue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
            }
        } else if (theme.equals("black")) {
            setTheme(R.style.AppThemeBlack);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
            }
        }
        setContentView(R.layout.activity_search_activity);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Keeps the bare endpoint, so every new search builds its url from it rather than from a
        // paged url.
        baseUrl = url;
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.recentRecycler);
        progressBar = findViewById(R.id.progressBar1);
        loadingLayout = findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the items list itself, so later appends show up after
        // notifyDataSetChanged.
        adapter = new WallpaperAdapter(items, getApplicationContext());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.searchview, menu);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.app_bar_search));
        // Opens the search field right away, so the user can start typing at once.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // A new search starts again from page 1 and empties the grid before its first page
                // arrives.
                totalPages = 0;
                currentPage = 1;
                items.clear();
                adapter.notifyDataSetChanged();
                searchView.clearFocus();
                progressBar.setVisibility(View.VISIBLE);
                // Example: "blue sky" is encoded as blue%20sky.
                query = Uri.encode(s);
                url = baseUrl+"?query="+query;
                fetchSearchResults();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, so a retry still pending sends nothing.
        if (requestQueue != null) requestQueue.stop();
    }
}
