/*
 * Shows the list of wallpaper categories in a single-column RecyclerView, loaded with one POST
 * request when the view is built. onCreateView sets up the list, adapter and spinner, then calls
 * loadCategories. That method sends a TextRequest carrying the categories key, and on success
 * parseCategories fills the shared categories list that the adapter displays. On failure the
 * request is sent again after a growing delay, and onDestroy stops the queue. The options menu
 * offers the pro screen only to users who are not premium.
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

import com.prisanex.minimalpix.adapters.CategoryAdapter;
import com.prisanex.minimalpix.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    private View rootView;
    /**
     * Backing list handed to the adapter; parseCategories appends to it, so the adapter sees new
     * rows only after notifyDataSetChanged.
     */
    List<CategoryItem> categories;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * Created on the first load and reused by every retry; onDestroy stops it.
     */
    RequestQueue requestQueue;
    /**
     * Wait before a failed request is sent again; it doubles with each failure in a row and
     * starts over at 1 s once a response arrives.
     */
    long retryDelay = 1000;
    /**
     * Fixed endpoint; the key travels as a POST form parameter, not in the URL.
     */
    String categoryUrl = AppFile.baseUrl+"categoryList.php";


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // Premium users get no extra menu items from this fragment.
        if(!AppFile.isPremium){
            menuInflater.inflate(R.menu.pro_menu, menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true);
        categories = new ArrayList<CategoryItem>();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recentRecycler);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        recyclerView.setHasFixedSize(true);

        // A grid with one span behaves as a vertical single-column list.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter  = new CategoryAdapter(categories, getActivity());
        recyclerView.setAdapter(adapter);
        // Turns off the cross-fade RecyclerView plays when a row is reported changed, but only if
        // the default animator is in use.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // The spinner stays visible until the first response or error hides it.
        progressBar.setVisibility(View.VISIBLE);
        loadCategories();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the queue's threads, so a retry still pending sends nothing.
        if (requestQueue != null) requestQueue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent intent;

        switch (id){
            case R.id.pro_button:
                intent = new Intent(getContext(), Pro_details.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
            default:
                break;
        }
        // Returns true for every item, so a selection counts as handled even when no case matches.
        return  true;
    }

    /**
     * Adds a fixed Premium Collections entry first, then one entry per object in the category
     * array, reading its categoryimage and categoryname. A missing key or malformed object ends
     * the loop at that point and keeps the entries added so far. The adapter is notified either
     * way. Each call appends to the existing list rather than replacing it.
     */
    public void parseCategories(JSONObject response){
        try{
            JSONArray jsonArray = response.getJSONArray("category");

            CategoryItem headerItem = new CategoryItem();
            headerItem.setImage("1573472275-premium78tta.jpg");
            headerItem.setName("Premium Collections");
            categories.add(headerItem);

            for(int i = 0; i < jsonArray.length(); i++) {
                CategoryItem item = new CategoryItem();
                JSONObject data = jsonArray.getJSONObject(i);

                String categoryImage = data.getString("categoryimage");
                String categoryName = data.getString("categoryname");
                item.setImage(categoryImage);
                item.setName(categoryName);
                categories.add(item);
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
    }

    public void loadCategories()
    {
        // The listener parses the raw body as JSON; a body that is not a JSON object is only
        // logged, and the list stays as it was.
        TextRequest categoryRequest = new TextRequest(Request.Method.POST, categoryUrl, new Response.Listener<TextRequest.ResponseData>()
        {
            @Override
            public void onResponse(TextRequest.ResponseData response)
            {
                progressBar.setVisibility(View.GONE);
                retryDelay = 1000;
                try
                {
                    String bodyResponse =  response.body;
                    JSONObject jsonObject = new JSONObject(bodyResponse);
                    parseCategories(jsonObject);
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
                // On failure the same request is queued again after retryDelay, so loading repeats
                // until a response arrives.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCategories();
                    }
                }, retryDelay);
                // Example: failures in a row wait 1 s, then 2 s, then 4 s before the next attempt.
                retryDelay *= 2;
                progressBar.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", AppFile.categoriesKey);
                return params;
            }
        };
        // Volley's own policy comes first: the timeout starts at 30 s and, with multiplier 1.0,
        // grows by its own size on each of up to 30 internal retries (30 s, 60 s, 120 s, ...).
        // Only after that does the error listener run.
        categoryRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 30, 1.0f));
        // getActivity() must be non-null here; the queue is built once from the host activity and
        // reused.
        if(requestQueue==null) { requestQueue = Volley.newRequestQueue(getActivity()); }
        requestQueue.add(categoryRequest);
    }
}
