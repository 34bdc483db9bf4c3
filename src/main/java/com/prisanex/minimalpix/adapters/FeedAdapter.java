/*
 * Backs a wallpaper feed that mixes wallpaper rows with native ad rows, chosen for each item by
 * its view type (1 for a row, 2 for an ad). Binding a row reads its favourite state from
 * FavoritesDatabase, loads the thumbnail with Glide and tints a colour bar from it, and sets up a
 * favourite toggle and a tap that opens WallpaperPreview. An ad row starts its request when its
 * holder is built, and a loaded ad reaches populateAdView. activity, adContainer, favorites,
 * animation and the prefs fields are shared by all rows and hold whatever the latest bind or ad
 * holder set.
 */
package com.prisanex.minimalpix.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.prisanex.minimalpix.AppFile;
import com.prisanex.minimalpix.FavoritesDatabase;
import com.prisanex.minimalpix.MainActivity;
import com.prisanex.minimalpix.R;
import com.prisanex.minimalpix.WallpaperPreview;
import com.prisanex.minimalpix.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Counter of preview taps made through this adapter instance, starting at 1 each time the
     * adapter is created.
     */
    int adCount = 1;
    List<WallpaperItem> items;
    private final Context context;
    private NativeAd nativeAd;
    public Activity activity;
    FavoritesDatabase favorites;
    Animation animation;
    boolean favorited;
    /**
     * Set by each AdViewHolder constructor, so populateAdView adds the ad into the container
     * stored by the most recently created ad holder.
     */
    private NativeAdLayout adContainer;
    /**
     * The fb_native layout inflated for the most recently loaded ad.
     */
    private LinearLayout adView;
    // Sharedpreferences
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    public FeedAdapter(List<WallpaperItem> item, Context context) {
        this.items = item;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns the item's getViewType(): 2 builds an
        // ad holder, whose constructor starts an ad request, 1 builds a wallpaper row, and any
        // other value returns null.
        if (viewType == 2){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerad,parent,false);
            AdViewHolder ah = new AdViewHolder(v);
            return ah;
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.expanditem_row,parent,false);
            RowViewHolder vh = new RowViewHolder(v);
            return vh;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) { return items.get(position).getViewType(); }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // current selected object
        activity = (Activity) holder.itemView.getContext();
        // Setup prefs
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fetched again on every bind, and the row tap listener below writes through this field,
        // so it uses the editor from the latest bind.
        prefsEditor = prefs.edit();
        final WallpaperItem item = items.get(position);

        if (holder instanceof RowViewHolder) {
            final RowViewHolder row = (RowViewHolder) holder;
            // A new database helper and fade animation are made on each row bind and stored in
            // shared fields; the toggle listener of every row reads these fields, so it uses the
            // ones from the most recent bind.
            favorites = new FavoritesDatabase(context);
            animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);

            // check if current selected object is in the Favorites Database
            // and mark it as favorite accordingly
            if (favorites.countFavorite(Integer.parseInt(item.getId())) > 0) {
                // A count above zero means the id is stored. The lookup needs item.getId() to
                // parse as an int, or Integer.parseInt throws NumberFormatException. The item's
                // flag is reset from the database on each bind, so the toggle below starts from
                // the stored state.
                row.favoriteButton.setImageResource(R.drawable.ic_favorite_active_24dp);
                item.setFavorite(Boolean.TRUE);
            } else {
                row.favoriteButton.setImageResource(R.drawable.ic_favorite_24dp);
                item.setFavorite(false);
            }


            //url for thumbnail uri
            String url = AppFile.baseUrl + "Thumbnails/" + item.getImage();
            //Load Thumbnail
            Glide.with(context).asBitmap().load(url)
                    .placeholder(R.drawable.place).into(new BitmapImageViewTarget
                    (row.thumbnail) {
                // Overrides the default target: it sets the bitmap itself, then scales the bitmap
                // to a single pixel. That pixel's colour, after brightenIfLight, becomes the
                // colour bar background and the item's color, which the tap listener sends to
                // WallpaperPreview.
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    row.thumbnail.setImageBitmap(bitmap);
                    // Obtain color
                    Bitmap colorBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
                    int dominantColor = colorBitmap.getPixel(0, 0);
                    // Frees the temporary one-pixel bitmap once its colour has been read.
                    colorBitmap.recycle();
                    // Set proper contrast
                    dominantColor = brightenIfLight(dominantColor);
                    // Store color in item
                    item.setColor(dominantColor);
                    // Set color
                    row.colorBar.setBackgroundColor(dominantColor);
                }
            });

            // if it is a premium wallpaper then show its label
            if (item.getPro() == 3) {
                // Only a pro value of exactly 3 shows the premium label; any other value hides it
                // with GONE, so it takes no space in the row.
                row.excerpt.setVisibility(View.VISIBLE);
            } else {
                row.excerpt.setVisibility(View.GONE);

            }
            row.title.setText(item.getCategory());
            row.userName.setText(item.getUser());

            // when favorite button is tapped - toggle favorite state
            row.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String wasFavorite;

                    // The toggle branches on the item's in-memory flag, which the bind check above
                    // synced with the database, and flips both the flag and the stored record.
                    if (item.isFavorite()) {

                        row.favoriteButton.startAnimation(animation);
                        // Unfavouriting here deletes the record but leaves the row in the list,
                        // unlike WallpaperAdapter, which also removes the row.
                        favorites.deleteFavorite(item.getId());

                        // set ads free session to true
                        MainActivity.adFreeSession = true;

                        row.favoriteButton.setImageResource(R.drawable.ic_favorite_24dp);

                        item.setFavorite(Boolean.FALSE);
                        favorited = false;
                        // wasFavorite holds the state before the tap ("true" if it was a
                        // favourite) and is only logged.
                        wasFavorite ="true";

                    } else {

                        row.favoriteButton.startAnimation(animation);

                        // Stores the item's fields in the favourites database, with the id parsed
                        // as an int.
                        favorites.insertFavorite(item.getImage(), item.getCategory(), item.getDescription(), item.getDownloads(), item.getSize(), Integer.parseInt(item.getId()), item.getPro(), item.getResolution(), item.getUser());

                        row.favoriteButton.setImageResource(R.drawable.ic_favorite_active_24dp);

                        item.setFavorite(Boolean.TRUE);
                        // set ads free session to true
                        MainActivity.adFreeSession = true;
                        favorited = true;
                        wasFavorite ="false";

                    }
                    Log.d("state", wasFavorite);
                }
            });

            // The callback ignores its position argument and sends the item captured at this bind;
            // each bind replaces the listener, so a recycled row opens its current item.
            row.setListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    //open new intent
                    Intent i;
                    i = new Intent(activity, WallpaperPreview.class);
                    // pass in data
                    i.putExtra("img",item.getImage());
                    i.putExtra("category",item.getCategory());
                    i.putExtra("desc",item.getDescription());
                    i.putExtra("size",item.getSize());
                    i.putExtra("downloads",item.getDownloads());
                    i.putExtra("id",item.getId());
                    // color is whatever onResourceReady last stored in the item, so its value
                    // depends on the thumbnail having finished loading.
                    i.putExtra("color",item.getColor());
                    i.putExtra("pro", item.getPro());
                    i.putExtra("res", item.getResolution());
                    i.putExtra("user", item.getUser());
                    // start preview activity for selected wallpaper
                    activity.startActivity(i);
                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    // The preference gets adCount's value before the increment, so the first tap
                    // in this adapter stores 1 and the second stores 2. apply() writes the change
                    // without waiting for it to be saved.
                    prefsEditor.putInt("adCount", adCount++);
                    prefsEditor.apply();
                }

            });
        } else if (holder instanceof AdViewHolder) {

        }

    }

    // Load Native Ad
    private void loadAd(final View view, final CardView adCard) {
        // Each call replaces the nativeAd field, so the field always holds the ad from the latest
        // request. A loaded ad is shown in the row; the other callbacks only log.
        nativeAd = new NativeAd(activity, AppFile.nativeAdUnit);
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e("Example", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("Example", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Passes the nativeAd field, not the callback's ad argument, together with the
                // view of the holder that made this request.
                populateAdView(nativeAd, view);

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d("Example", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d("Example", "Native ad impression logged!");
            }

        };
        // Load ad configuration
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }

    // Inflate and populate ad views
    private void populateAdView(NativeAd nativeAd, View v) {
        // Clears any views registered earlier for this ad before new ones are registered at the
        // end of this method.
        nativeAd.unregisterView();

        LayoutInflater inflater = LayoutInflater.from(activity);
        // adContainer is passed only for layout params, and the view is added explicitly on the
        // next line. The container is the latest ad holder's, while the AdChoices slot below is
        // looked up in v, the view of the requesting holder.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native, adContainer, false);
        adContainer.addView(adView);

        LinearLayout adChoicesContainer = v.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adContainer);
        // Emptying the slot first keeps a single AdChoices view in it when ads load more than
        // once.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // With no call to action the button is INVISIBLE, so it still takes up its space in the
        // layout.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button respond to taps; the media and icon views
        // are passed separately so the ad can render into them.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);
    }

    // if contrast is too high then lessen it
    private int brightenIfLight(int color) {
        // Estimates perceived brightness on a 0–255 scale from weighted channels, and above 230
        // darkens the colour to 80%. Example: white (255,255,255) scores 255 and becomes
        // 204,204,204, while grey (200,200,200) scores 200 and is kept as is.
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
     * Multiplies each RGB channel by factor and rounds, keeping alpha. The min with 255 only takes
     * effect for factors above 1; for example, 250 at 0.8 gives 200.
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
     * Holds the expanditem_row views. Taps on the container go to the listener set at bind, with
     * the holder's current adapter position, and are ignored until a listener is set.
     */
    public static class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public ImageView favoriteButton;
        public TextView title, userName, excerpt;
        public FrameLayout container;
        public RelativeLayout colorBar;

        private ItemClickListener listener;

        RowViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item);
            thumbnail = itemView.findViewById(R.id.expandRowImage);
            title = itemView.findViewById(R.id.rowText);
            userName = itemView.findViewById(R.id.user);
            excerpt = itemView.findViewById(R.id.exc);
            colorBar = itemView.findViewById(R.id.color);
            favoriteButton = itemView.findViewById(R.id.favButton);

            container.setOnClickListener(this);

        }


        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }


        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * The constructor runs in onCreateViewHolder, before this holder is bound, so it takes the
     * activity from its own view: no bind may have set it yet.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        public CardView adCard;

        AdViewHolder(View v) {
            super(v);
            // adContainer is an adapter field, so each new ad holder overwrites it before its own
            // request starts.
            adContainer = v.findViewById(R.id.native_ad_container);
            activity = (Activity) v.getContext();
            // Initialises the ad SDK with this holder's activity before the request; this happens
            // for every ad holder built.
            AudienceNetworkAds.initialize(activity);
            loadAd(v, adCard);
        }

    }

}
