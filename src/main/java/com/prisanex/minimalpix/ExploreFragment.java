/*
 * Shows a paged feed of wallpapers in a two-column grid, with an extra full-width entry inserted
 * for users who are not premium. onCreateView resets paging to page 1, sets up the grid and calls
 * loadExplore, which POSTs the explore key to exploreUrl. The response's pages header sets
 * totalPages, and parseExplore turns the JSON body into items and attaches the scroll listener.
 * Scrolling to the end of the list advances currentPage, rewrites exploreUrl and loads the next
 * page into the same list. Failed requests are sent again after a doubling delay, and onDestroy
 * stops the queue.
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

public class ExploreFragment extends Fragment {

    private View rootView;
    /**
     * Shared list behind the FeedAdapter; every page is appended to it, and it is replaced only
     * when the view is rebuilt.
     */
    List<WallpaperItem> items;
    RecyclerView recyclerView;
    FeedAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * Held only to hide the pro button for premium users.
     */
    MenuItem proMenuItem;
    ProgressBar progressBar;
    private RelativeLayout loadItemsLayout;
    RequestQueue requestQueue;
    /**
     * Target of the next request: the plain endpoint for page 1, then rewritten with a currentpage
     * query parameter by the scroll listener.
     */
    String exploreUrl = AppFile.baseUrl+"explore.php";
    /**
     * Snapshot of the grid's layout state, refreshed on every scroll event.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    /**
     * Page count from the server's pages header; it stays 0 until the first response, which blocks
     * any next-page load.
     */
    int totalPages = 0;
    int currentPage = 1;
    /**
     * Gate that lets one scroll to the end trigger a page check; it starts true, so reaching the
     * end for the first time counts.
     */
    private boolean isLoading = true;
    /**
     * Wait before a failed request is sent again; it doubles with each failure in a row and
     * starts over at 1 s once a response arrives.
     */
    long retryDelay = 1000;


    /**
     * Registers the listener that loads the next page. The check fires when the first visible
     * position plus the number of visible children equals the total item count, which means the
     * last item is on screen.
     */
    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);

                // Re-arming only on a drag allows at most one page request per drag.
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) isLoading = true;

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Example: with 20 items and positions 14 to 19 on screen, 14 + 6 = 20, so the end
                // is reached.
                if (isLoading && firstVisibleItem + visibleItemCount == totalItemCount) {

                    isLoading = false;

                    // Example: with totalPages 3 and currentPage 1, page 2 is requested from
                    // explore.php?currentpage=2; at currentPage 3 nothing more is loaded.
                    if(totalPages > currentPage){
                        currentPage = currentPage+1;
                        exploreUrl = AppFile.baseUrl+"explore.php?currentpage="+currentPage;
                        loadExplore();
                        // The bottom loading row shows until the response or error listener hides
                        // it.
                        loadItemsLayout.setVisibility(View.VISIBLE);
                    }

                }

            }
        });
    }

    /**
     * Turns each object in the explore array into a view-type-1 WallpaperItem and appends it to
     * items, reading its img, category, downloads, description, size, id, res, user and pro
     * fields. A missing field or bad object stops the loop there, and items already added stay.
     * The adapter is notified either way.
     */
    public void parseExplore(JSONObject response){
        try{
            JSONArray jsonArray = response.getJSONArray("explore");

            for(int i = 0; i < jsonArray.length(); i++) {
                // non-pro users get an extra entry of view type 2 before the seventh wallpaper
                if(i == 6){
                    if(!AppFile.isPremium){
                        WallpaperItem adItem = new WallpaperItem();
                        // View type 2 carries no wallpaper data; the span lookup makes it fill the
                        // whole row.
                        adItem.setViewType(2);
                        items.add(adItem);
                    }

                    // The seventh wallpaper is built here with the same fields as the general
                    // path, and continue keeps it from being added twice.
                    WallpaperItem wallpaperItem = new WallpaperItem();
                    JSONObject data = jsonArray.getJSONObject(i);

                    String imgUrl = data.getString("img");
                    String categoryName = data.getString("category");
                    String downloads = data.getString("downloads");
                    String description = data.getString("description");
                    String size = data.getString("size");
                    String id = data.getString("id");
                    String resolution = data.getString("res");
                    String wallpaperUser = data.getString("user");
                    int pro = data.getInt("pro");

                    wallpaperItem.setImage(imgUrl);
                    wallpaperItem.setCategory(categoryName);
                    wallpaperItem.setDescription(description);
                    wallpaperItem.setDownloads(downloads);
                    wallpaperItem.setSize(size);
                    wallpaperItem.setId(id);
                    wallpaperItem.setResolution(resolution);
                    wallpaperItem.setPro(pro);
                    wallpaperItem.setViewType(1);
                    wallpaperItem.setUser(wallpaperUser);
                    items.add(wallpaperItem);

                    continue;
                }

                // wallpaper
                WallpaperItem item = new WallpaperItem();
                JSONObject data = jsonArray.getJSONObject(i);

                String imgUrl = data.getString("img");
                String categoryName = data.getString("category");
                String downloads = data.getString("downloads");
                String description = data.getString("description");
                String size = data.getString("size");
                String resolution = data.getString("res");
                String id = data.getString("id");
                int pro = data.getInt("pro");
                String wallpaperUser = data.getString("user");

                item.setImage(imgUrl);
                item.setCategory(categoryName);
                item.setDescription(description);
                item.setDownloads(downloads);
                item.setSize(size);
                item.setId(id);
                item.setResolution(resolution);
                item.setPro(pro);
                item.setUser(wallpaperUser);
                item.setViewType(1);
                items.add(item);

            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        addScrollListener();
    }

    public void loadExplore()
    {
        TextRequest exploreRequest = new TextRequest(Request.Method.POST, exploreUrl, new Response.Listener<TextRequest.ResponseData>()
        {
            @Override
            public void onResponse(TextRequest.ResponseData response)
            {
                // Both indicators are hidden, whether this was the first page or a later one.
                loadItemsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                retryDelay = 1000;
                try
                {
                    Map<String, String> headers = response.headers;
                    // The total page count comes from a response header, not the JSON body;
                    // Integer.parseInt needs it present and numeric.
                    String pages = headers.get("pages");
                    totalPages = Integer.parseInt(pages);
                    String bodyResponse =  response.body;
                    JSONObject jsonObject = new JSONObject(bodyResponse);
                    parseExplore(jsonObject);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The failed page is requested again through the current exploreUrl, after
                // retryDelay.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadExplore();
                    }
                }, retryDelay);
                // Example: three failures in a row wait 1 s, 2 s and 4 s before the page is
                // requested again.
                retryDelay *= 2;
                loadItemsLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.exploreKey);
                return params;
            }
        };
        // Same Volley policy as the categories list: a 30 s first timeout and up to 30 internal
        // retries before the error listener's own retry loop starts.
        exploreRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1.0f));
        if(requestQueue==null) { requestQueue = Volley.newRequestQueue(getActivity()); }
        requestQueue.add(exploreRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // The search and pro buttons both come from this menu; for premium users the pro button is
        // hidden, not left out.
        menuInflater.inflate(R.menu.toolbar_search, menu);
        if(AppFile.isPremium){
            proMenuItem = menu.findItem(R.id.pro_button);
            proMenuItem.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);
        setHasOptionsMenu(true);
        items = new ArrayList<WallpaperItem>();
        // A new view shows the feed from page 1 again.
        currentPage = 1;
        // exploreUrl is reset too, since the scroll listener may have left a later page's URL in
        // it.
        exploreUrl = AppFile.baseUrl+"explore.php";
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recentRecycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        loadItemsLayout = (RelativeLayout) rootView.findViewById(R.id.loadItemsLayout_recyclerView);

        recyclerView.setHasFixedSize(true);
        // Two spans per row. The lookup below gives view type 1 one span, so wallpapers sit two
        // per row, while any other type fills the whole row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 1 : 2;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        adapter  = new FeedAdapter(items, getActivity());

        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        progressBar.setVisibility(View.VISIBLE);
        loadExplore();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, so a retry still pending sends nothing.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Only when the tab becomes visible while attached and MainActivity.adFreeSession is set
        // are all rows rebound. Clearing the flag makes this happen once, not on every later
        // visibility change.
        if (isVisibleToUser && getActivity() != null && MainActivity.adFreeSession){
            adapter.notifyDataSetChanged();
            MainActivity.adFreeSession = false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent intent;

        // Both handled items open an activity with a fade transition; true is returned for every
        // item regardless.
        switch (id){
            case R.id.pro_button:
                intent = new Intent(getContext(), Pro_details.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            case R.id.search_button:
                intent = new Intent(getContext(), search_activity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            default:
                break;
        }
        return  true;
    }
}
