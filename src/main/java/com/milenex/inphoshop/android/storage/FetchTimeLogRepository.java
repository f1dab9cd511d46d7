/*
 * Keeps, for each entity name and optional id, the time that entity was last fetched, stored as a
 * string in the fetchtime_log table. getFetchTime reads the first matching row. exists treats a
 * null-like result as no row, and insertOrUpdate chooses update or insert from that check. Every
 * lookup, update and insert builds its where clause from pairWhere and its arguments from
 * pairArgs, so a null id matches only rows whose id column is null. When no fetch time is
 * supplied, the current time is stamped through the shared formatter set to the server's time
 * zone.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.activity.InphoshopApplication;
import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FetchTimeLogRepository extends Repository{
    /**
     * Shared by all instances for stamping the current time; its zone comes from the static block
     * below, so stamps follow server time rather than the device's zone.
     */
    public final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static {
        // Runs when the class first loads, so InphoshopApplication.getContext() must already
        // return a context at that point.
        FetchTimeLogRepository.DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone(InphoshopApplication.getContext().getString(R.string.server_time_zone)));
    }

    public FetchTimeLogRepository(Context context) {
        super(context);
    }

    public FetchTimeLogRepository() {
        this(InphoshopApplication.getContext());
    }

    public String getFetchTime(final String entity) {
        return getFetchTime(entity, null);
    }

    public String getFetchTime(final String entity, final String id) {
        // pairWhere and pairArgs take the same id, so placeholders and arguments always agree:
        // ("deal", null) gives "entity=? and id is null" with {"deal"}, while ("deal", "7") gives
        // "entity=? and id=?" with {"deal", "7"}.
        final String query = "select * from fetchtime_log where " + pairWhere(id);
        final String[] params = pairArgs(entity, id);
        final Cursor cursor = _database.rawQuery(query, params);
        String fetchtime = null;
        if (cursor.moveToFirst()){
            // Index 2 is read as the fetch time, so this relies on the table's column order with
            // fetchtime third.
            fetchtime = cursor.getString(2);
        }
        cursor.close();
        return fetchtime;
    }

    public void insertOrUpdate(final String entity, final String id){
        // A row that exists but whose fetchtime StringHelpers.isNull reports as null counts as
        // absent, so this path inserts rather than updates.
        if (exists(entity, id))
            update(entity, id);
        else
            insert(entity, id);
    }

    public void insertOrUpdate(final String entity, final String id, final String fetchTime) {
        // A missing fetch time falls back to the overloads that stamp the current time.
        if (StringHelpers.isNull(fetchTime))
            insertOrUpdate(entity, id);
        else {
            if (exists(entity, id))
                update(entity, id, fetchTime);
            else
                insert(entity, id, fetchTime);
        }
    }

    public boolean exists(final String entity, final String id) {
        return !StringHelpers.isNull(getFetchTime(entity, id));
    }

    public void insert(final String entity, final String id){
        _database.insert("fetchtime_log", null, generateValues(entity, id));
    }

    public void insert(final String entity, final String id, final String fetchTime){
        _database.insert("fetchtime_log", null, generateValues(entity, id, fetchTime));
    }

    private ContentValues generateValues(final String entity, final String id){
        final ContentValues newLogValues = new ContentValues();
        newLogValues.put("entity", entity);
        newLogValues.put("id", id);
        newLogValues.put("fetchtime", DATE_FORMATTER.format(new Date()));
        return newLogValues;
    }

    private ContentValues generateValues(final String entity, final String id, final String fetchtime){
        // Starts from the stamped values and then overwrites fetchtime with the supplied string.
        ContentValues value = generateValues(entity, id);
        value.put("fetchtime", fetchtime);
        return value;
    }

    private static String pairWhere(final String id) {
        // SQL "id=?" never matches a NULL column, so a null id needs the separate "is null" form.
        return id == null ? "entity=? and id is null" : "entity=? and id=?";
    }

    private static String[] pairArgs(final String entity, final String id) {
        return id == null ? new String[]{entity} : new String[]{entity, id};
    }

    public void update(final String entity, final String id){
        _database.update("fetchtime_log", generateValues(entity, id), pairWhere(id), pairArgs(entity, id));
    }

    public void update(final String entity, final String id, final String fetchtime){
        _database.update("fetchtime_log", generateValues(entity, id, fetchtime), pairWhere(id), pairArgs(entity, id));
    }

    @Override
    public void deleteTable() {
        // Unlike the query and write methods above, this one opens and closes the connection
        // itself.
        open();
        _database.delete("fetchtime_log", null, null);
        close();
    }
}
