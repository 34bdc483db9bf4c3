/*
 * Stores favourite wallpapers in one SQLite table, Fav, inside MinimalPix.db, and turns its rows
 * back into WallpaperItem objects. SQLiteOpenHelper runs onCreate to build the table on first
 * open. insertFavorite and deleteFavorite change rows keyed by the wallpaper's imgid, while
 * getFavorites, countFavorite and getFavoriteCount read them. Every public method gets its own
 * database handle from the helper, so callers need nothing beyond the constructor.
 */
package com.prisanex.minimalpix;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.prisanex.minimalpix.model.WallpaperItem;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDatabase extends SQLiteOpenHelper {
    /**
     * Reassigned at the start of every method that uses it, so no value carries from one call to
     * the next.
     */
    private SQLiteDatabase database;
    private static final  String database_name = "MinimalPix.db";
    /**
     * onUpgrade is empty, so raising this number would leave an existing Fav table exactly as it
     * is.
     */
    private static final  int Database_Version= 1;
    public FavoritesDatabase(Context context) {

        super(context, database_name, null, Database_Version);
    }
    public void onCreate(SQLiteDatabase db) {
        // imgid is UNIQUE, so a wallpaper can be stored only once. The pro and res defaults apply
        // only to inserts that leave those columns out, and insertFavorite always sets both.
        // SELECT * returns the columns in this order, which getFavorites relies on for its indexes
        // 0 to 9.
        String CREATE_FAVORITES_TABLE = "create table IF NOT EXISTS Fav ( ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "img VARCHAR, " +
                "category VARCHAR," +
                "descr VARCHAR," +
                "downloads VARCHAR, " +
                "size VARCHAR," +
                "user VARCHAR," +
                "imgid INTEGER UNIQUE," +
                "pro INTEGER DEFAULT 0," +
                "res VARCHAR DEFAULT '4096x2160');";
        db.execSQL(CREATE_FAVORITES_TABLE);

    }

    /**
     * The string argument is compared with an INTEGER column, whose affinity turns "42" into 42
     * before matching. An id with no row deletes nothing.
     */
    public void deleteFavorite(String imgid)
    {
        database = this.getReadableDatabase();
        database.delete("Fav", "imgid = ?", new String[] {imgid});
        database.close();
    }
    public List<WallpaperItem> getFavorites() {
        List<WallpaperItem> favorites = new ArrayList();
        // ID is AUTOINCREMENT, so descending ID lists the most recently added favourite first.
        String selectQuery = "SELECT  * FROM Fav ORDER BY ID DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                WallpaperItem wallpaperItem = new WallpaperItem();

                // The wallpaper id is imgid at index 7; index 0 is only the row ID.
                wallpaperItem.setId(cursor.getString(7));
                // Indexes follow the CREATE TABLE order: 1 img through 6 user, then 8 pro and 9
                // res.
                wallpaperItem.setImage(cursor.getString(1));
                wallpaperItem.setCategory(cursor.getString(2));
                wallpaperItem.setDescription(cursor.getString(3));
                wallpaperItem.setDownloads(cursor.getString(4));
                wallpaperItem.setSize(cursor.getString(5));
                wallpaperItem.setUser(cursor.getString(6));
                wallpaperItem.setPro(cursor.getInt(8));
                wallpaperItem.setResolution(cursor.getString(9));
                favorites.add(wallpaperItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return favorites;

    }
    /**
     * Because imgid is UNIQUE the result is only 0 or 1, for example 1 when wallpaper 42 is
     * already a favourite.
     */
    public int countFavorite(int imgid)
    {
        database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM Fav WHERE IMGID =" + imgid;
        Cursor cursor = database.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * Counts every row. TrendingFragment compares this number each time its tab is shown, to
     * detect changes.
     */
    public int getFavoriteCount()
    {
        database = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM Fav";
        Cursor cursor = database.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    /**
     * A second insert with an imgid already in the table breaks the UNIQUE constraint.
     * SQLiteDatabase.insert then returns -1, and the existing row stays unchanged.
     */
    public void insertFavorite(String img,String category,String description,String downloads,String size,int imgid,int pro,String res,String user) {
        database = this.getReadableDatabase();
        ContentValues favoritesValues = new ContentValues();
        favoritesValues.put("img", img);
        favoritesValues.put("category", category);
        favoritesValues.put("descr", description);
        favoritesValues.put("downloads", downloads);
        favoritesValues.put("size", size);
        favoritesValues.put("user", user);
        favoritesValues.put("imgid", imgid);
        favoritesValues.put("pro",pro);
        favoritesValues.put("res",res);
        Log.d("sxs",res);
        database.insert("Fav", null, favoritesValues);
        database.close();


    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
