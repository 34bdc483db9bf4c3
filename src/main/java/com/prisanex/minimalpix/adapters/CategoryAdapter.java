/*
 * Shows wallpaper categories in a RecyclerView: each row loads its thumbnail from the
 * CatThumbnails folder under AppFile.baseUrl with Glide and shows the category name. Each bind
 * stores the row's activity in the public activity field and gives the holder a fresh click
 * listener. The holder passes taps on its layout to that listener with its adapter position. The
 * listener opens WallpixOriginals for position 0 or ViewCategory for any other position, passes
 * the category name under "name", and fades between the screens.
 */
package com.prisanex.minimalpix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisanex.minimalpix.AppFile;
import com.prisanex.minimalpix.R;
import com.prisanex.minimalpix.ViewCategory;
import com.prisanex.minimalpix.WallpixOriginals;
import com.prisanex.minimalpix.model.CategoryItem;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    public Activity activity;
    /**
     * Backs every row and is kept as the caller's own list reference, so later changes to it show
     * only after the adapter is notified.
     */
    List<CategoryItem> categories;
    Context context;

    public CategoryAdapter(List<CategoryItem> item,Context ctx) {
        this.categories = item;
        this.context=ctx;
    }



    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.categories_row,parent,false);
        CategoryAdapter.CategoryViewHolder vh=new CategoryAdapter.CategoryViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(final CategoryViewHolder holder, final int position) {
        //current selected object
        activity = (Activity) holder.itemView.getContext();
        final CategoryItem item = categories.get(position);

        // The URL is baseUrl followed by CatThumbnails/ and the item's image name, and the
        // landplace drawable shows until the image loads.
        Glide.with(context).asBitmap()
                .load(AppFile.baseUrl + "CatThumbnails/" + item.getImage()).placeholder(R.drawable.landplace).into(holder.image);
        holder.title.setText(item.getName());
        // Each bind replaces the listener from the row's earlier item, so a recycled row opens the
        // category it now shows.
        holder.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //open new intent
                Intent i;
                // if 0 - go to Wallpix Originals
                if(position != 0) {
                    // Any position other than 0 leads here, including the -1 that
                    // getAdapterPosition() returns for a row no longer in the adapter.
                    i = new Intent(context, ViewCategory.class);
                }else{
                    i = new Intent(context, WallpixOriginals.class);
                }
                // pass in data
                i.putExtra("name",item.getName());
                context.startActivity(i);
                // activity is the one stored by the latest bind, and the fade replaces the default
                // animation for the activity just started.
                activity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        });


    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView image;
        public TextView title;
        public RelativeLayout layout;

        private ItemClickListener listener;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.layout);
            image = (ImageView) itemView.findViewById(R.id.categories_imageview);
            title = (TextView) itemView.findViewById(R.id.categories_textview);
            // Only the layout view passes taps on, and onClick ignores them until setListener has
            // given the holder a listener.
            layout.setOnClickListener(this);
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (listener != null){
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
