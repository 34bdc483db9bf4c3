/*
 * Shows trending wallpapers from the server in a two-column grid and loads further pages as the
 * user scrolls. onCreateView resets the list and page, then fetchTrending POSTs the API key to
 * url. Its response sets totalPages from the "pages" header and passes the body to parseTrending,
 * which appends wallpapers, plus an ad slot for non-premium users, and attaches a scroll listener.
 * That listener raises currentPage, rewrites url and calls fetchTrending again when the last row
 * comes into view. Failed requests are re-sent after a growing delay, and a change in the
 * FavoritesDatabase count decides whether the grid is redrawn when the tab is shown.
 */
package com.prisanex.minimalpix;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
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

public class TrendingFragment extends Fragment {
    private View rootView;
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    List<WallpaperItem> items;
    /**
     * Page 1 carries no currentpage parameter; later pages get ?currentpage=N from the scroll
     * listener.
     */
    String url= AppFile.baseUrl+"trending.php";
    int currentPage=1;
    /**
     * Stays 0 until the first response arrives, so the scroll listener cannot ask for page 2
     * before the page count is known.
     */
    int totalPages=0;
    FeedAdapter adapter;
    /**
     * Cleared once a page load is triggered and set again only when the user drags, so one scroll
     * gesture requests at most one page.
     */
    private boolean loadingMore = true;
    int firstVisibleItem, visibleItemCount, totalItemCount;
    private RelativeLayout loadItemsLayout;
    ProgressBar progressBar;
    RequestQueue requestQueue;
    /**
     * Wait before a failed request is sent again; it doubles with each failure in a row and
     * starts over at 1 s once a response arrives.
     */
    long retryDelay = 1000;
    FavoritesDatabase favoritesDb;
    /**
     * lastFavoriteCount holds the count seen at view creation or at the last detected change;
     * currentFavoriteCount is the fresh reading compared against it.
     */
    int lastFavoriteCount,currentFavoriteCount;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_popular, container, false);
        setHasOptionsMenu(true);
        favoritesDb = new FavoritesDatabase(getActivity());
        // Read before the first load, so the first tab switch compares against the count at
        // creation.
        lastFavoriteCount = favoritesDb.getFavoriteCount();
        items = new ArrayList();
        // A new view shows the list from page 1 again.
        currentPage = 1;
        url = AppFile.baseUrl+"trending.php";
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recentRecycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);
        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        // Wallpaper items take one column, ad items span the full row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Reads adapter, which is assigned below before any layout pass can query this
                // lookup.
                if (adapter.getItemViewType(i) == 1) return 1;
                return 2;
            }
        });


        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new FeedAdapter(items,getActivity());
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change notifications then rebind rows in place, without the cross-fade the default
        // animator would play.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // Hidden again by the first response or error in fetchTrending.
        progressBar.setVisibility(View.VISIBLE);
        fetchTrending();
        return rootView;
    }

    private void attachScrollListener() {
        // Every parsed page adds one more listener. They share loadingMore and currentPage, so the
        // first listener to see the end clears loadingMore and the rest skip that event.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // If scroll state is touch scroll then set loadingMore to true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    loadingMore = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Check if the gridview scroll has reached the last item on the screen and there is some more
                // items on server database
                visibleItemCount = gridLayoutManager.getChildCount();
                totalItemCount = gridLayoutManager.getItemCount();
                firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                if (loadingMore) {
                    // True when the last adapter position is on screen, e.g. first visible 10 plus
                    // 6 visible children equals 16 items. Ad rows count as items too.
                    if (firstVisibleItem+visibleItemCount == totalItemCount) {
                        loadingMore = false;
                        // With totalPages 3, loading stops after page 3 has been requested.
                        if (totalPages>currentPage){
                            currentPage=currentPage + 1;

                            url = AppFile.baseUrl+"trending.php?currentpage=" + currentPage;
                            fetchTrending();
                            // Hidden by the next response or error.
                            loadItemsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

    }


    public void parseTrending(JSONObject response)
    {
        try {

            // A missing "trending" key or field throws JSONException, which ends the loop. Rows
            // added before it stay, and the adapter is still notified below.
            JSONArray array = response.getJSONArray("trending");
            for (int i=0;i<array.length();i++)
            {
                // Index 6 is counted within each page's array, so every page with seven or more
                // entries gets its own ad slot; a non-premium page of 10 entries appends 11 items.
                if (i==6){
                    // Insert an ad slot (view type 2) before the seventh wallpaper
                    if (!AppFile.isPremium){
                        WallpaperItem adItem = new WallpaperItem();
                        adItem.setViewType(2);
                        items.add(adItem);
                    }
                    // Reads the same fields as the else branch; the two branches differ only in
                    // the ad slot added above.
                    WallpaperItem item = new WallpaperItem();
                    JSONObject object = array.getJSONObject(i);
                    String img = object.getString("img");
                    String category = object.getString("category");
                    String downloads = object.getString("downloads");
                    String description = object.getString("description");
                    String size = object.getString("size");
                    String id = object.getString("id");
                    int pro = object.getInt("pro");
                    String res = object.getString("res");
                    String user = object.getString("user");
                    item.setImage(img);
                    item.setCategory(category);
                    item.setDescription(description);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setPro(pro);
                    item.setId(id);
                    item.setResolution(res);
                    item.setViewType(1);
                    item.setUser(user);
                    items.add(item);
                }else {
                    WallpaperItem item = new WallpaperItem();
                    JSONObject object = array.getJSONObject(i);
                    String img = object.getString("img");
                    String category = object.getString("category");
                    String downloads = object.getString("downloads");
                    String description = object.getString("description");
                    String size = object.getString("size");
                    int pro = object.getInt("pro");
                    String res = object.getString("res");
                    String id = object.getString("id");
                    String user = object.getString("user");
                    item.setImage(img);
                    item.setCategory(category);
                    item.setDescription(description);
                    item.setDownloads(downloads);
                    item.setSize(size);
                    item.setId(id);
                    item.setResolution(res);
                    item.setPro(pro);
                    item.setUser(user);
                    item.setViewType(1);
                    items.add(item);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        attachScrollListener();


    }
    /**
     * POSTs the API key to the current url. Any error hides both progress indicators and re-sends
     * the same request to the same url after retryDelay.
     */
    public void fetchTrending()
    {


        Request<TextRequest.ResponseData> trendingRequest = new TextRequest(Request.Method.POST, url,
                new Response.Listener<TextRequest.ResponseData>() {
                    @Override
                    public void onResponse(TextRequest.ResponseData responseData) {
                        // Both indicators are hidden before parsing, so they disappear even when
                        // the body fails to parse.
                        loadItemsLayout.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        retryDelay = 1000;

                        try {
                            // The page count comes from a response header rather than the body; a
                            // value of "5" lets the scroll listener go up to page 5.
                            String lastPage = responseData.headers.get("pages");
                            totalPages = Integer.parseInt(lastPage);
                            String jsonString = responseData.body;

                            JSONObject response = new JSONObject(jsonString);
                            parseTrending(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Posting through recyclerView runs the retry on the main thread, where the view
                // updates in the other callbacks also run.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchTrending();
                    }
                }, retryDelay);
                retryDelay *= 2;
                loadItemsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams supplies the POST body, so the API key travels as a form field.
                params.put("key",AppFile.apiKey);

                return params;
            }
        };
        // For timed-out attempts, Volley retries up to 30 times, starting from a 30 s timeout,
        // before the error listener above runs and the fragment's own delayed retry begins.
        trendingRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                30,
                1.0F));
        // One queue is created on first use and reused for every later page and retry, so
        // onDestroy has a single queue to stop.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        requestQueue.add(trendingRequest);
    }

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Premium users get no menu, so the pro_button branch below is never reached for them.
        if (!AppFile.isPremium){
        inflater.inflate(R.menu.pro_menu,menu);
        }
    super.onCreateOptionsMenu(menu, inflater);
}



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every row each time the fragment returns to the foreground.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, so a retry still pending sends nothing.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * When the tab is shown, compares the favourite count with the last one seen and refreshes
     * only when it changed. Equal counts count as no change, so removing one favourite and adding
     * another in between triggers nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MainActivity activity = (MainActivity) getActivity();
            // getActivity() can be null once the fragment is detached; the database is then not read.
            if (activity != null) {
                currentFavoriteCount = favoritesDb.getFavoriteCount();
                if (lastFavoriteCount!=currentFavoriteCount){
                    lastFavoriteCount = currentFavoriteCount;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so a selection never reaches other handlers.
        if (item.getItemId()==R.id.pro_button){
            Intent intent = new Intent(getContext(),Pro_details.class);
            startActivity(intent);
            // Runs right after startActivity, so the fade replaces the default transition for that
            // launch.
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
