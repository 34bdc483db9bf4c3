/*
 * Shows a paged two-column grid of wallpapers from the originalsx.php endpoint, with no category
 * filter in the request. onCreate applies the saved theme, sets the toolbar title from the "name"
 * extra, builds the grid and a FeedAdapter around the items list, then calls fetchPage. fetchPage
 * posts the API key, takes totalPages from the "pages" response header and gives the JSON body to
 * parseItems, which appends entries and adds the scroll listener. Reaching the end of the grid
 * requests page currentPage + 1 while pages remain, and a failed request is resent after a delay
 * that doubles with each failure in a row.
 */
package com.prisanex.minimalpix;

import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class WallpixOriginals extends AppCompatActivity  {


    /**
     * Shared with the adapter: wallpaper entries of view type 1 plus, for non-premium users,
     * entries of view type 2.
     */
    List<WallpaperItem> items;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    private RelativeLayout loadingLayout;
    FeedAdapter adapter;
    /**
     * Recomputed from the layout manager in each onScrolled call and used only for the end-of-list
     * test.
     */
    int firstVisibleItem, totalItemCount;
    /**
     * Used only as the toolbar title here; no page URL carries it.
     */
    String categoryName;
    GridLayoutManager layoutManager;
    /**
     * First-page address; later pages append a currentpage parameter to the same path.
     */
    String baseUrl = AppFile.baseUrl+"originalsx.php";
    /**
     * Read by fetchPage at each call, so a pending retry sends the most recently set page URL.
     */
    String requestUrl;
    int visibleCount;
    /**
     * Updated from the "pages" header of every response; at 0 no further page can be requested.
     */
    int totalPages = 0;
    /**
     * Page number of the latest request, counting the first, parameterless request as page 1.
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
     * Stops repeated next-page requests while the list sits at its end; a new drag re-enables the
     * test.
     */
    private  boolean canLoadMore = true;

    Resources resources;



    /**
     * Adds a listener that requests the next page once the last entry is on screen and pages
     * remain.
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
                // Example: first visible position 20, 4 attached children, 24 items gives 20 + 4 =
                // 24, so the end is reached.
                visibleCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list has been reached
                if(canLoadMore){
                    if((firstVisibleItem + visibleCount) == totalItemCount){
                        // Cleared before the page check, so at the last page further scroll
                        // callbacks skip the test until the user drags again.
                        canLoadMore = false;
                        // Example: after a response with "pages" 2 at currentPage 1, page 2 is
                        // requested and then no more.
                        if(totalPages > currentPage){
                            currentPage += 1;
                            requestUrl = AppFile.baseUrl+"originalsx.php?currentpage="+currentPage;
                            fetchPage();
                            // Made visible for the pending page; the response and error listeners
                            // both hide it.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns the "lists" array of one response into WallpaperItem entries, appends them after
     * earlier pages and refreshes the adapter.
     */
    public void parseItems(JSONObject response){
        // items is the adapter's own list, so pages accumulate in order.

        try {
            JSONArray jsonArray = response.getJSONArray("lists");
            for(int i = 0; i < jsonArray.length(); i++){
                WallpaperItem item;
                // Example: a non-premium user gets 9 entries from an 8-entry page, the view type 2
                // entry placed just ahead of the seventh wallpaper; pages with six or fewer
                // entries get none.
                if(i == 6){
                    // Non-premium users get an extra entry of view type 2 at this position
                    if(!AppFile.isPremium){
                        item = new WallpaperItem();
                        item.setViewType(2);
                        items.add(item);
                    }
                    // Index 6 is parsed with the same fields as the other indexes.
                    item = new WallpaperItem();
                    JSONObject obj = jsonArray.getJSONObject(i);

                    String imgUrl = obj.getString("img");
                    String category = obj.getString("category");
                    String downloads = obj.getString("downloads");
                    String description = obj.getString("description");
                    String size = obj.getString("size");
                    String id = obj.getString("id");
                    // The only field read as an int; a value that can't be read as a number throws
                    // JSONException.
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
                    item.setUser(addedby);
                    item.setViewType(1);
                    items.add(item);
                }



            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called after a parse error too, so partial pages still appear.
        adapter.notifyDataSetChanged();
        // Adds the listener only once a page has been parsed, so the end test never runs on an
        // empty grid.
        setupScrollListener();
    }

    /**
     * Posts requestUrl once; success passes the body to parseItems, failure schedules another call
     * to this method.
     */
    public void fetchPage(){
        Request<TextRequest.ResponseData> request = new TextRequest(Request.Method.POST, requestUrl, new Response.Listener<TextRequest.ResponseData>() {
            @Override
            public void onResponse(TextRequest.ResponseData response) {
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Any response resets the backoff to 1 s.
                retryDelay = 1000;
                try {
                    // The total page count is taken from this response header.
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
                // Doubled after posting, so the retry just scheduled keeps the current wait.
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
        // 30 s timeout, up to 3 retries inside Volley with no timeout growth (multiplier 1),
        // before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,  3, 1f));
        // Built lazily on the first request and reused afterwards.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        resources = getResources();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "black"; an unknown value leaves the theme unchanged.
        themeColor = preferences.getString("color", "black");
        if(themeColor.equals("grey")){
            setTheme(R.style.AppThemeGrey_main);
            // setNavigationBarColor needs API 21 or later.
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
        // Inflated after setTheme so the chosen theme styles the layout.
        setContentView(R.layout.activity_wallpix_originals);

        Toolbar toolbar = findViewById(R.id.toolbarx);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_titlex);
        categoryName = getIntent().getStringExtra("name");
        toolbarTitle.setText(categoryName);

        // The action bar's own title is hidden; the toolbar's title view shows the name.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The first request carries no page parameter.
        requestUrl = baseUrl;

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
                // adapter is set further down; this lookup runs during layout, after setAdapter.
                int t = adapter.getItemViewType(i);
                if(t == 1){
                    return 1;
                }
                return 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Shares the items list with parseItems, so new pages show after notifyDataSetChanged.
        adapter = new FeedAdapter(items, getApplicationContext());
        recyclerView.setAdapter(adapter);

        // Turning off change animations keeps the full refresh after each page from cross-fading
        // entries.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Stays visible until the first response or error.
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
