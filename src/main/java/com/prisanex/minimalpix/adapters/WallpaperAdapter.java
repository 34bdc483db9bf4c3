/*
 * Lists wallpapers with one row type for every item and shows no ads. Each bind syncs the item's
 * favourite flag from FavoritesDatabase, loads its thumbnail with Glide, and tints a colour bar
 * from it. It also sets a favourite toggle and a tap that opens WallpaperPreview with the item's
 * fields as extras. Unfavouriting deletes the record and removes the row through removeItem, so
 * the list shrinks as favourites are dropped. activity, favorites and animation are shared fields
 * that are overwritten on every bind.
 */
package com.prisanex.minimalpix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisanex.minimalpix.AppFile;
import com.prisanex.minimalpix.FavoritesDatabase;
import com.prisanex.minimalpix.MainActivity;
import com.prisanex.minimalpix.R;
import com.prisanex.minimalpix.WallpaperPreview;
import com.prisanex.minimalpix.model.WallpaperItem;

import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.ExpandViewHolder> {
    /**
     * The caller's list itself is kept rather than a copy, so removeItem shrinks the list the
     * caller holds as well.
     */
    List<WallpaperItem> items;
    Context context;
    public Activity activity;
    FavoritesDatabase favorites;
    boolean favorited;
    Animation animation;


    public WallpaperAdapter(List<WallpaperItem> item,Context ctx) {
        this.items = item;
        this.context=ctx;
    }

    @Override
    public ExpandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.expanditem_row,parent,false);
        ExpandViewHolder vh=new ExpandViewHolder(v);
        return vh;

    }


    /**
     * Removes the item from the backing list, then notifies the adapter. The range change rebinds
     * rows from position onward so their captured positions refresh. Example: removing index 2
     * from five items leaves four and notifies (2, 4). position must be a valid index, or
     * List.remove throws.
     */
    public void removeItem(int position) {
        //remove from list and update changes to recyclerview
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    //get count
    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(final ExpandViewHolder holder,  final int position) {

        // current selected object
        activity = (Activity) holder.itemView.getContext();
        final WallpaperItem item=items.get(position);
        // A new database helper and animation are made on each bind and kept in fields that every
        // row's toggle reads, so all toggles use the ones from the latest bind.
        favorites = new FavoritesDatabase(context);
        animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

        // check if current selected object is in the Favorites Database
        // and mark it as favorite accordingly
        if(favorites.countFavorite(Integer.parseInt(item.getId())) > 0){
            // The lookup needs the id to parse as an int, or Integer.parseInt throws. The item's
            // flag is reset from the stored state on every bind.
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_active_24dp);
            item.setFavorite(Boolean.TRUE);
        } else {
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_24dp);
            item.setFavorite(false);
        }

        //url for thumbnail uri
        String url = AppFile.baseUrl + "Thumbnails/"+item.getImage();
        //Load Thumbnail
        Glide.with(context).asBitmap().load(url)
                .placeholder(R.drawable.place).into(new BitmapImageViewTarget
                (holder.thumbnail) {
            // Shows the bitmap, then scales it to one pixel. That pixel's colour, after
            // brightenIfLight, tints the bar and is kept in the item for the preview's color
            // extra.
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                holder.thumbnail.setImageBitmap(bitmap);
                // Obtain color
                Bitmap colorBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                int dominantColor = colorBitmap.getPixel(0, 0);
                colorBitmap.recycle();
                // Set proper contrast
                dominantColor = brightenIfLight(dominantColor);
                // Store color in item
                item.setColor(dominantColor);
                // Set color
                holder.colorBar.setBackgroundColor(dominantColor);
            }
        });

        // set title
        holder.userName.setText(item.getUser());
        holder.title.setText(item.getCategory());

        // if it is a premium wallpaper then show its label
        if(item.getPro() == 3){
            // Only a pro value of exactly 3 shows the premium label; any other value removes it
            // from the layout with GONE.
            holder.excerpt.setVisibility(View.VISIBLE);
        } else {
            holder.excerpt.setVisibility(View.GONE);
        }

        // when favorite button is tapped - toggle favorite state
        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            // Both branches end by setting MainActivity.adFreeSession, so any toggle here marks
            // the session as ad free.
            @Override
            public void onClick(View view) {
                if (item.isFavorite()){

                    holder.favoriteButton.startAnimation(animation);
                    favorites.deleteFavorite(item.getId());
                    // This uses the row's current position, and it removes the row from this list
                    // as well as from the database.
                    removeItem(holder.getAdapterPosition());

                    // The icon and flag are still reset after the row leaves the list, so the view
                    // shows the unfavourited state if it is reused.
                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite_24dp);

                    item.setFavorite(Boolean.FALSE);
                    favorited = false;
                } else {

                    holder.favoriteButton.startAnimation(animation);

                    // Saves the fields needed to rebuild the item in the favourites list, with the
                    // id parsed as an int.
                    favorites.insertFavorite(item.getImage(),item.getCategory(),item.getDescription(),item.getDownloads(),item.getSize(),Integer.parseInt(item.getId()), item.getPro(), item.getResolution(), item.getUser());

                    holder.favoriteButton.setImageResource(R.drawable.ic_favorite_active_24dp);

                    item.setFavorite(Boolean.TRUE);
                    favorited = true;

                }
                //set ads free session to true
                MainActivity.adFreeSession = true;
            }
        });

        // Ignores its position argument and sends the item captured at this bind; each bind
        // replaces the listener, so a recycled row opens its current item.
        holder.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                //open new intent
                Intent i;
                i = new Intent(context, WallpaperPreview.class);
                // pass in data
                i.putExtra("img",item.getImage());
                i.putExtra("category",item.getCategory());
                i.putExtra("desc",item.getDescription());
                i.putExtra("size",item.getSize());
                i.putExtra("downloads",item.getDownloads());
                i.putExtra("id",item.getId());
                // Holds the colour the thumbnail callback stored, so its value depends on that
                // load having finished.
                i.putExtra("color",item.getColor());
                i.putExtra("user", item.getUser());
                i.putExtra("res", item.getResolution());
                i.putExtra("pro", item.getPro());
                // start preview activity for selected wallpaper
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);

            }
        });

    }

    // if contrast is too high then lessen it
    private int brightenIfLight(int color) {
        // Same test as in FeedAdapter: a weighted brightness above 230 is darkened to 80%; for
        // example, 240,240,240 scores 240 and becomes 192,192,192.
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        if ((r * 0.2126 + g * 0.7152 + b * 0.0722) > 230) {
            return scaleColor(color, 0.8f);
        } else {
            return color;
        }
    }

    /**
     * Scales each RGB channel by factor with rounding and keeps alpha; at 0.8, a channel of 255
     * becomes 204.
     */
    private int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a,
                Math.min(r, 255),
                Math.min(g, 255),
                Math.min(b, 255));
    }

    /**
     * Uses the same layout ids as FeedAdapter.RowViewHolder. Only the container passes taps on,
     * with the current adapter position, and only once setListener has run.
     */
    class ExpandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView thumbnail;
        public ImageView favoriteButton;
        public TextView title, userName, excerpt;
        public FrameLayout container;
        public RelativeLayout colorBar;

        private ItemClickListener listener;

        public ExpandViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.item);
            thumbnail = (ImageView) itemView.findViewById(R.id.expandRowImage);
            title = (TextView) itemView.findViewById(R.id.rowText);
            colorBar = (RelativeLayout) itemView.findViewById(R.id.color);
            favoriteButton = (ImageView) itemView.findViewById(R.id.favButton);
            excerpt = (TextView) itemView.findViewById(R.id.exc);
            userName = (TextView) itemView.findViewById(R.id.user);

            container.setOnClickListener(this);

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
