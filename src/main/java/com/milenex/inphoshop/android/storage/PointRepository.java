/*
 * Keeps the promo points list in the point table. create replaces the whole table with the given
 * points, and getPoints reads every row back; each method opens and closes around its own work.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.field.model.Point;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PointRepository extends Repository {

    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public PointRepository(Context context) {
        super(context);
    }

    public void create(List<Point> points) {
        try {
            open();
            deleteTable();

            // Inserts follow deleteTable, so the table ends up holding only this list.
            for (Point point : points) {

                ContentValues newLogValues = new ContentValues();

                newLogValues.put("promo_name", point.getPromoName());
                newLogValues.put("points", point.getPoints());

                _database.insert("point", null, newLogValues);
            }
        } finally {
            close();
        }
    }

    public List<Point> getPoints() {

        List<Point> pointList = new ArrayList<Point>();

        open();

        try {
            Cursor cursor = _database.query("point", null, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                // With no column list, the query returns the columns in table order, so index 0 is
                // read as the promo name and index 1 as the points.
                pointList.add(new Point( cursor.getString(0),
                        cursor.getInt(1)));

            }
            cursor.close();

        } finally {
            close();
        }

        return pointList;

    }

    @Override
    public void deleteTable() {
        _database.delete("point", null, null);
    }
}
