/*
 * Shows the wallpapers of one category in a two-column grid, fetched page by page from the server.
 * onCreate applies the saved color theme, builds the grid and a FeedAdapter around the items list,
 * and calls fetchPage for the first page. fetchPage posts the API key, takes the page count from
 * the "pages" response header and passes the JSON body to parseItems. parseItems appends entries
 * to items, refreshes the adapter and adds the scroll listener. That listener asks for the next
 * page when the last entry comes into view and pages remain, and a failed request is resent after
 * retryDelay.
 */
package com.prisanex.minimalpix;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.prisanex.minimalpix.adapters.FeedAdapter;
import com.prisanex.minimalpix.model.WallpaperItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewCategory extends AppCompatActivity  {



    /**
     * Holds wallpaper entries (view type 1) and, for non-premium users, extra entries of view type
     * 2; it is created in onCreate before the adapter that renders it.
     */
    List<WallpaperItem> items;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    FeedAdapter adapter;
    /**
     * Refreshed from the layout manager on every onScrolled call and read only by the end-of-list
     * test there.
     */
    int firstVisibleItem, totalItemCount;
    String categoryName;
    GridLayoutManager layoutManager;
    /**
     * Address of the first page; later pages use the same path with a currentpage parameter added
     * in the scroll listener.
     */
    String baseUrl = AppFile.baseUrl+"viewCategory.php";
    /**
     * fetchPage reads this field each time it runs, so a delayed retry resends whatever page URL
     * was set last.
     */
    String requestUrl;
    int visibleCount;
    /**
     * Set from the "pages" header on every response; while it is still 0 the test totalPages >
     * currentPage fails, so no next page is requested before a response.
     */
    int totalPages = 0;
    /**
     * Number of the newest page requested; the first request sends no currentpage parameter and
     * counts as page 1 here.
     */
    int currentPage = 1;
    String themeColor;
    RequestQueue requestQueue;
    /**
     * Wait before a failed request is sent again; it doubles with each failure in a row and
     * starts over at 1 s once a response arrives.
     */
    long retryDelay = 1000;
    SharedPreferences preferences;
    /**
     * Lets the end-of-list test fire once per drag: onScrolled clears it on reaching the end, and
     * a new drag sets it again.
     */
    private  boolean canLoadMore = true;

    Resources resources;



    /**
     * Adds a listener that compares the visible range with the item count on each scroll and
     * starts the next page request at the end of the list.
     */
    private void setupScrollListener(){
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    canLoadMore = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with first visible position 10, 6 attached children and 16 items, 10 +
                // 6 equals 16 and the end is reached.
                visibleCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list has been reached
                if(canLoadMore){
                    if((firstVisibleItem + visibleCount) == totalItemCount){
                        // Cleared even when no page remains, so repeated scroll callbacks at the
                        // bottom do nothing until the next drag.
                        canLoadMore = false;
                        // With totalPages 3 the second and third pages are requested in turn; at
                        // currentPage 3 the condition fails and nothing more is fetched.
                        if(totalPages > currentPage){
                            currentPage += 1;
                            // The category name is URL-encoded so spaces or symbols in it don't
                            // break the query string.
                            requestUrl = AppFile.baseUrl+"viewCategory.php?query="+Uri.encode(categoryName)+"&currentpage="+currentPage;
                            fetchPage();
                            // Shown below the grid while the page loads; both fetchPage listeners
                            // hide it again.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Converts the "lists" array of one response into WallpaperItem entries, appends them to items
     * and tells the adapter the data changed.
     */
    public void parseItems(JSONObject response){
        // items is the same list the adapter holds, so each page is appended after the earlier
        // ones rather than replacing them.

        try {
            JSONArray jsonArray = response.getJSONArray("lists");
            for(int i = 0; i < jsonArray.length(); i++){
                WallpaperItem item;
                // Example: for a 10-entry page a non-premium user gets 11 entries appended, the
                // view type 2 entry just before the seventh wallpaper; a page of six or fewer
                // entries gets no extra entry.
                if(i == 6){
                    // Non-premium users get an extra entry of view type 2 at this position
                    if(!AppFile.isPremium){
                        item = new WallpaperItem();
                        item.setViewType(2);
                        items.add(item);
                    }
                    // The wallpaper at index 6 is read with the same fields as every other index.
                    item = new WallpaperItem();
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String imgUrl = obj.getString("img");
                    String category = obj.getString("category");
                    String downloads = obj.getString("downloads");
                    String description = obj.getString("description");
                    String size = obj.getString("size");
                    String id = obj.getString("id");
                    // Read as an int, unlike the other fields; a value that can't be read as a
                    // number throws JSONException.
                    int isImgPro = obj.getInt("pro");
                    String res = obj.getString("res");
                    String addedby = obj.getString("user");

                    item.setImage(imgUrl);
                    item.setCategory(category);
                    item.setDescription(description);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setId(id);
                    item.setPro(isImgPro);
                    item.setViewType(1);
                    item.setResolution(res);
                    item.setUser(addedby);
                    items.add(item);
                } else {
                    item = new WallpaperItem();
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String imgUrl = obj.getString("img");
                    String category = obj.getString("category");
                    String downloads = obj.getString("downloads");
                    String description = obj.getString("description");
                    String size = obj.getString("size");
                    String id = obj.getString("id");
                    int isImgPro = obj.getInt("pro");
                    String res = obj.getString("res");
                    String addedby = obj.getString("user");

                    item.setImage(imgUrl);
                    item.setCategory(category);
                    item.setDescription(description);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setId(id);
                    item.setResolution(res);
                    item.setPro(isImgPro);
                    item.setViewType(1);
                    item.setUser(addedby);
                    items.add(item);
                }



            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the grid shows whatever was appended.
        adapter.notifyDataSetChanged();
        // The first call happens only after the first page has arrived, so no end-of-list test
        // runs on the empty grid.
        setupScrollListener();
    }

    /**
     * Sends one POST to requestUrl; a success feeds parseItems and a failure schedules another
     * call of this method.
     */
    public void fetchPage(){
        Request<TextRequest.ResponseData> request = new TextRequest(Request.Method.POST, requestUrl, new Response.Listener<TextRequest.ResponseData>() {
            @Override
            public void onResponse(TextRequest.ResponseData response) {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // A response ends a run of failures, so the next failure waits 1 s again.
                retryDelay = 1000;
                try {
                    // The page count comes from a response header, not from the JSON body.
                    String pageCount = response.headers.get("pages");
                    totalPages = Integer.parseInt(pageCount);
                    JSONObject responseObj = new JSONObject(response.body);
                    parseItems(responseObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retry the request on any error, after retryDelay
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchPage();
                    }
                }, retryDelay);
                // Doubled after scheduling, so the retry just posted uses the old value.
                retryDelay *= 2;
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", AppFile.apiKey);
                return params;
            }
        };
        // Volley itself retries up to 3 times with a 30 s timeout each, kept at 30 s by the
        // backoff multiplier of 1; the error listener runs only after those attempts fail.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,  3, 1f));
        // Created on the first call and reused by later pages and retries.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        resources = getResources();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to "black"; any other stored value matches no branch and leaves the theme
        // unchanged.
        themeColor = preferences.getString("color", "black");
        if(themeColor.equals("grey")){
            setTheme(R.style.AppThemeGrey_main);
            // setNavigationBarColor exists from API 21, so older devices keep their default bar
            // color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimary));
            }
        }else if(themeColor.equals("blue")){
            setTheme(R.style.AppThemeBlue_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlue));
            }
        }else if(themeColor.equals("black")){
            setTheme(R.style.AppThemeBlack_main);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                getWindow().setNavigationBarColor(resources.getColor(R.color.colorPrimaryBlack));
            }
        }

        // Comes after setTheme so the layout is inflated with the chosen theme.
        setContentView(R.layout.activity_view_category);

        Toolbar toolbar = findViewById(R.id.toolbarx);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_titlex);
        // This extra is both the toolbar title and the query value of every page request, which
        // carries it encoded.
        categoryName = getIntent().getStringExtra("name");
        toolbarTitle.setText(categoryName);

        // Hides the action bar's own title; the name appears in the toolbar's title view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        requestUrl = baseUrl+"?query="+Uri.encode(categoryName);

        items = new ArrayList<>();

        recyclerView = findViewById(R.id.recentRecycler);
        progressBar = findViewById(R.id.progressBar1);
        loadingLayout = findViewById(R.id.loadItemsLayout_recyclerView);
        loadingLayout.setVisibility(View.GONE);


        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        // Items of view type 1 take one column, everything else spans the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // adapter is assigned further down; the lookup is called during layout, which
                // happens after setAdapter.
                int t = adapter.getItemViewType(i);
                if(t == 1){
                    return 1;
                }
                return 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Given the same list that parseItems appends to, so notifyDataSetChanged is enough to
        // show new pages.
        adapter = new FeedAdapter(items, getApplicationContext());
        recyclerView.setAdapter(adapter);

        // With change animations off, the full refresh after each page doesn't cross-fade existing
        // entries.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Hidden by either fetchPage listener when the first attempt finishes.
        progressBar.setVisibility(View.VISIBLE);
        fetchPage();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, so a retry still pending sends nothing.
        requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
