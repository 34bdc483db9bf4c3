/*
 * A mutable holder with no checks: both fields start null, and the setters accept any value, null
 * included.
 */
package com.prisanex.minimalpix.model;

/** One wallpaper category: its name and thumbnail image name. */
public class CategoryItem {
    private String name;
    private String image;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }
}
