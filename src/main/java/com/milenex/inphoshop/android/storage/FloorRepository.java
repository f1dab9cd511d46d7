/*
 * Stores floors in floor_v1 and keeps a map from floor id string to Floor object. The map is
 * static, so every instance shares it. The first construction loads the map from the table ordered
 * by floororder. Later reads check the map first and fall back to the table, caching what they
 * build. AddAllFloor replaces the whole table and UpdateAllFloor updates rows, each inside one
 * transaction that they open and close themselves. The single-row methods and readers use
 * _database as the caller left it. Add and update touch the cache only when Config.APP_TYPE is
 * "InphoMall", ignoring case.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Floor;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FloorRepository extends Repository {

    /**
     * Keys are floor ids as decimal strings, for example floor id 3 is stored under "3", and
     * lookups must use the same form.
     */
    private static Map<String, Floor> cache = new HashMap<String, Floor>();

    public FloorRepository(Context context) {
        super(context);
        initialization();
    }

    private void initialization() {
        //Load the cache only while it is empty
        if (cache.size() == 0) {
            // The loader opens and closes the connection itself, so a constructor can be called
            // while the repository is closed.
            open();
            final String query = "select * from floor_v1 order by floororder";
            final Cursor cursor = _database.rawQuery(query, null);

            Floor floor;

            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                floor = new Floor();
                // Integer.valueOf throws NumberFormatException if the floorid column holds null or
                // non-numeric text.
                floor.setFloorId(Integer.valueOf(cursor.getString(0)));
                floor.setFloorName(cursor.getString(1));
                floor.setFloorOder(cursor.getInt(2));

                cache.put("" + floor.getFloorId(), floor);

                cursor.moveToNext();
            }

            cursor.close();
            close();
        }
    }

    public FloorRepository() {
        this(InphoshopApplication.getContext());
    }

    public void AddAllFloor(ArrayList<Floor>floorList) {
        try {
            this.open();
            _database.beginTransaction();
            // The delete and all inserts share one transaction: if an insert throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back,
            // leaving the old rows. A null list simply empties the table.
            _database.delete("floor_v1", null, null);
            if (floorList != null) {
                for (Floor floor : floorList) {
                    AddFloor(floor);
                }
            }
            _database.setTransactionSuccessful();
        } finally {
            _database.endTransaction();
            this.close();
        }
    }

    public void UpdateAllFloor(ArrayList<Floor>FloorList) {
        try {
            this.open();
            _database.beginTransaction();
            // A null list ends the loop at once and commits an empty transaction.
            for (int i = 0; FloorList != null && i < FloorList.size(); i++) {
                Floor floor = FloorList.get(i);
                UpdateFloor(floor);
            }
            _database.setTransactionSuccessful();
        } finally {
            _database.endTransaction();
            this.close();
        }
    }
    public void AddFloor(Floor floor) {
        final ContentValues newLogValues = new ContentValues();
        newLogValues.put("floorid", floor.getFloorId());
        newLogValues.put("floorname", floor.getFloorName());
        newLogValues.put("floororder", floor.getFloorOder());
        _database.insert("floor_v1", null, newLogValues);

        // For other app types only the table is written and the cache is left as it was.
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            // A key can map to null because getFloor stores a miss as null; such an entry is
            // replaced by the given floor. An existing cached object is changed in place, so Floor
            // references handed out earlier see the new name and order.
            if (cache.containsKey("" + floor.getFloorId())) {
                Floor tempFloor = cache.get("" + floor.getFloorId());
                if (tempFloor != null) {
                    tempFloor.setFloorName(floor.getFloorName());
                    tempFloor.setFloorOder(floor.getFloorOder());
                } else {
                    cache.put("" + floor.getFloorId(), floor);
                }
            } else {
                cache.put("" + floor.getFloorId(), floor);
            }
        }
    }

    public void UpdateFloor(Floor floor) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("floorname", floor.getFloorName());
        updateValues.put("floororder", floor.getFloorOder());
        // Rows are matched by floorid. If no row matches, the table is unchanged, but the cache
        // below may still receive the floor.
        _database.update("floor_v1", updateValues, "floorid = ?", new String[]{"" + floor.getFloorId()});

        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE)) {
            if (cache.containsKey("" + floor.getFloorId())) {
                Floor tempFloor = cache.get("" + floor.getFloorId());
                if (tempFloor != null) {
                    tempFloor.setFloorName(floor.getFloorName());
                    tempFloor.setFloorOder(floor.getFloorOder());
                } else {
                    cache.put("" + floor.getFloorId(), floor);
                }
            } else {
                cache.put("" + floor.getFloorId(), floor);
            }
        }

    }

    public boolean CheckFloorExist(String id) {
        boolean result = false;
        final String query = "select * from floor_v1 where floorid=?";
        Cursor cursor = _database.rawQuery(query, new String[]{id});

        if (cursor.getCount() > 0) {
            result = true;
        }
        cursor.close();
        return result;
    }

    public ArrayList<Floor> getAllFloor() {
        final String query = "select * from floor_v1 order by floororder";
        ArrayList<Floor> result = new ArrayList<Floor>();
        final Cursor cursor = _database.rawQuery(query, null);
        cursor.moveToFirst();
        // An empty table returns null rather than an empty list, so callers must check for null.
        if (cursor.getCount() == 0) {
            result = null;
            cursor.close();
        } else {
            Floor tempFloor;

            for (int i = 0; i < cursor.getCount(); i++) {
                // Row order comes from the query, but a cached object is used in preference to the
                // row's values.
                tempFloor = cache.get("" + cursor.getString(0));
                //if the floor is missing from the cache, build it and cache it
                if (tempFloor == null) {
                    tempFloor = new Floor();
                    tempFloor.setFloorId(Integer.valueOf(cursor.getString(0)));
                    tempFloor.setFloorName(cursor.getString(1));
                    tempFloor.setFloorOder(cursor.getInt(2));

                    cache.put("" + tempFloor.getFloorId(), tempFloor);
                }

                result.add(tempFloor);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    public Floor getFloor(String floorID) {
        Floor floor = cache.get(floorID);

        // A null or blank id, as judged by StringHelpers.isNull, skips the query and returns
        // whatever the cache held for it.
        if (floor == null && !StringHelpers.isNull(floorID)) {
            final String query = "select * from floor_v1 where floorid=?";
            final String[] params = {floorID};
            final Cursor cursor = _database.rawQuery(query, params);
            cursor.moveToFirst();


            // If several rows match, the last one wins. If none match, floor stays null and null
            // is cached under floorID; because get returns null for that entry, the next call
            // queries again.
            for (int i = 0; i < cursor.getCount(); i++) {
                floor = new Floor();
                floor.setFloorId(Integer.valueOf(cursor.getString(0)));
                floor.setFloorName(cursor.getString(1));
                floor.setFloorOder(cursor.getInt(2));

                cursor.moveToNext();
            }
            cursor.close();

            cache.put(floorID, floor);
        }
        return floor;
    }

    public void deleteRecord(Floor floor) {
        _database.delete("floor_v1", "floorid = ?", new String[]{"" + floor.getFloorId()});
        // Removes the cache entry too, so getFloor cannot return a floor deleted from the table.
        cache.remove("" + floor.getFloorId());
    }

    @Override
    public void deleteTable() {
        this.open();
        _database.delete("floor_v1", null, null);
        this.close();
    }

}
