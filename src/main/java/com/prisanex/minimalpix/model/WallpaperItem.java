/*
 * A mutable holder filled field by field through setters, with no constructor arguments and no
 * checks. Counts such as downloads and size stay strings as received, and callers that compare
 * them parse them first, as the trending test does with downloads.
 */
package com.prisanex.minimalpix.model;

/**
 * One wallpaper as the server and the favourites database give it, plus its row state: view type
 * (1 wallpaper, 2 ad), favourite flag and the colour taken from its thumbnail.
 */
public class WallpaperItem {
    /**
     * All start null. id is a string here, while the favourites database counts favourites by an
     * int id.
     */
    private String image, category, description, downloads, size, id, resolution, user;
    /**
     * Each defaults to 0. A viewType of 0 is neither a wallpaper nor an ad row, and a color of 0
     * is what WallpaperPreview treats as no colour.
     */
    private int pro, viewType, color;
    /**
     * False until set.
     */
    private boolean favorite;

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public String getCategory() { return category; }

    public void setCategory(String category) { this.category = category; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getDownloads() { return downloads; }

    public void setDownloads(String downloads) { this.downloads = downloads; }

    public String getSize() { return size; }

    public void setSize(String size) { this.size = size; }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getResolution() { return resolution; }

    public void setResolution(String resolution) { this.resolution = resolution; }

    public String getUser() { return user; }

    public void setUser(String user) { this.user = user; }

    /**
     * The premium originals in the server's data carry 3 here, which the feed tests check.
     */
    public int getPro() { return pro; }

    public void setPro(int pro) { this.pro = pro; }

    public int getViewType() { return viewType; }

    public void setViewType(int viewType) { this.viewType = viewType; }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public boolean isFavorite() { return favorite; }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }
}
