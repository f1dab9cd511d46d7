/*
 * Stores a loyalty card record in the loyalty table. create inserts a row holding only the card
 * id, and update fills in the other fields for that card id. getLoyalty reads only the first row,
 * by column position, and deleteLoyalty deletes rows with the card id that getLoyalty returns.
 * Dates are written and parsed with one dd/MM/yyyy formatter, so stored strings must follow that
 * pattern.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.field.model.Loyalty;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class LoyaltyRepository extends Repository {
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    public LoyaltyRepository(Context context) {
        super(context);
    }

    public void create(final String loyalityID) {
        try {
            this.open();
            ContentValues newLogValues = new ContentValues();
            newLogValues.put("loyalty_card_id", loyalityID);
            _database.insert("loyalty", null, newLogValues);
        } finally {
            this.close();
        }
    }

    public void update(final Loyalty loyalty) {
        this.open();
        try {
            final ContentValues updateValues = new ContentValues();
            updateValues.put("fullname", loyalty.getFullName());
            updateValues.put("phone", loyalty.getPhone());
            // Both dates are written with the same pattern getLoyalty uses to parse columns 3 and
            // 5.
            updateValues.put("dob", dateFormat.format(loyalty.getDob()));
            updateValues.put("email", loyalty.getEmail());
            updateValues.put("expiredDate", dateFormat.format(loyalty.getExpiredDate()));

            _database.update("loyalty", updateValues, "loyalty_card_id=?", new String[]{loyalty.getLoyaltyCardId()});
        } finally {
            this.close();
        }
    }

    public Loyalty getLoyalty() {
        Cursor cursor = _database.query("loyalty", null, null, null, null, null, null, null);
        Loyalty loyalty = null;

        // Only the first row is read, even if the table holds several.
        if (cursor.moveToFirst()) {
            try {
                // Columns 3 and 5 are parsed as dates, and a null column stays null. If either
                // date fails to parse, the error is printed and null is returned.
                loyalty = new Loyalty(cursor.getString(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3) != null ? dateFormat.parse(cursor.getString(3)) : null,
                        cursor.getString(4),
                        cursor.getString(5) != null ? dateFormat.parse(cursor.getString(5)) : null
                );
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

        return loyalty;
    }

    public void deleteLoyalty() {
        this.open();
        // getLoyalty does not open the connection itself, so it runs on the connection opened just
        // before it.
        Loyalty loyalty = getLoyalty();
        if (loyalty != null) {
            _database.delete("loyalty", "loyalty_card_id = ?", new String[]{loyalty.getLoyaltyCardId()});
        }
        this.close();
    }

    /**
     * Does nothing; rows leave this table only through deleteLoyalty.
     */
    @Override
    public void deleteTable() {
    }
}
