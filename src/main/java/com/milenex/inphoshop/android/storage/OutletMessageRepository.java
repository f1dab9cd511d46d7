/*
 * Stores inbox messages in the outlet_msg_v1 table, keyed by messageid. addAllOutletMessages opens
 * the database, inserts only messages whose id is not yet stored, and closes it again.
 * getAllOutletMessages reads the messages newest first, keeps those still inside the day range
 * given by the rangeDateInbox string resource, and deletes the rest in one transaction. The
 * remaining per-row methods and the manual transaction pair expect the database to be open
 * already. The Context passed in is kept only for that resource lookup.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.activity.R;
import com.milenex.inphoshop.android.field.model.OutletMessage;
import com.milenex.inphoshop.android.utils.StringHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class OutletMessageRepository extends Repository
{

    // //////////////////////////////////////
    // constructor region
    // /////////////////////////////////////

    private Context ctx;
    /**
     * creates instances of repository
     * 
     * @param context
     */
    public OutletMessageRepository(Context context)
    {
        super(context);
        // Kept for reading R.string.rangeDateInbox in getAllOutletMessages.
        ctx = context;
    }
    
    public void beginTransaction()
    {
        _database.beginTransaction();
    }
    
    /**
     * Must follow beginTransaction on the same open database; it marks success and ends the
     * transaction in one step.
     */
    public void CommitTransaction()
    {
        _database.setTransactionSuccessful();
        _database.endTransaction();
    }
    
    /**
     * Matches the row by messageid, so the id itself is never changed by an update.
     */
    public void updateOutlet(final OutletMessage outletMessage)
    {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("message", outletMessage.getPushMessage());
        newLogValues.put("messagetime", outletMessage.getPushMessageTime());
        newLogValues.put("type", outletMessage.getType());
        // dealid is written only when present, so a null leaves the stored dealid as it was.
        if(outletMessage.GetDealID() != null)
        {
            newLogValues.put("dealid", outletMessage.GetDealID());
        }
        newLogValues.put("website", outletMessage.getPushWebsite());
        // A missing push type is stored as "0".
        String pushtype = outletMessage.getPushType() == null ? "0" : outletMessage.getPushType();
        newLogValues.put("pushtype", pushtype);
        newLogValues.put("dealName", outletMessage.getOutletname());
        
        _database.update("outlet_msg_v1", newLogValues, "messageid=?", new String[]{outletMessage.getPushMessageId()});
    }
    
    public void addAllOutletMessages(ArrayList<OutletMessage> listOutletMessage)
    {
        open();
        try
        {
            // A null list stops the loop at once. Because each message is inserted before the next
            // one is checked, a second message with the same id in the same list is found and
            // skipped.
            for(int i =0;listOutletMessage!=null && i<listOutletMessage.size();i++)
            {
                OutletMessage outletMessage = listOutletMessage.get(i);
                if(!checkMessageExist(outletMessage.getPushMessageId()))
                {
                    this.addOutletMessage(outletMessage);
                }
            }
        }
        finally
        {
            close();
        }
    }
    
    /**
     * inserts a new outlet message which will be shown in inbox
     * 
     * @param outletMessage
     */
    public void addOutletMessage(final OutletMessage outletMessage)
    {      
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("messageid", outletMessage.getPushMessageId());
        newLogValues.put("message", outletMessage.getPushMessage());
        newLogValues.put("messagetime", outletMessage.getPushMessageTime());
        newLogValues.put("type", outletMessage.getType());
        if(outletMessage.GetDealID() != null)
        {
            newLogValues.put("dealid", outletMessage.GetDealID());
        }
        newLogValues.put("website", outletMessage.getPushWebsite());
        String pushtype = outletMessage.getPushType() == null ? "0" : outletMessage.getPushType();
        newLogValues.put("pushtype", pushtype);
        newLogValues.put("dealName", outletMessage.getOutletname());
        _database.insert("outlet_msg_v1", null, newLogValues);
    }

    /**
     * check if message is exist in db
     * 
     * @param massageid
     * @return
     */
    public boolean checkMessageExist(String massageid)
    {
        boolean isExist = false;
        // Uses a bound parameter for the id and only needs the row count. The database must
        // already be open.
        Cursor cursor = _database.rawQuery("select * from outlet_msg_v1 where messageid=?",
                new String[] { massageid });
        if (cursor.getCount() > 0)
        {
            isExist = true;
        }
        cursor.close();
        return isExist;
    }

    /**
     * load all messages from table, removing expired ones
     * 
     * @return
     */
    public ArrayList<OutletMessage> getAllOutletMessages()
    {
        ArrayList<OutletMessage> result = new ArrayList<OutletMessage>();
        ArrayList<OutletMessage> deleteMessage = new ArrayList<OutletMessage>();
        Cursor cursor =
                this._database
                        .rawQuery(
                                "select _id, messageid, message, messagetime, type, dealid, website, dealName, pushtype from outlet_msg_v1 Order by messagetime desc",
                                null);
        // move to first pointer
        cursor.moveToFirst();
        // loop record
        for (int i = 0; i < cursor.getCount(); i++)
        {
            // Passes the message, messageid and messagetime columns to the constructor in that
            // order; the constructor's parameter order is what decides this.
            OutletMessage outletMessage = new OutletMessage(cursor.getString(2), cursor.getString(1), cursor.getString(3));

            outletMessage.setType(cursor.getString(4));  
            outletMessage.SetDealID(cursor.getString(5));
            outletMessage.setPushWebsite(cursor.getString(6));
            outletMessage.setOutletname(cursor.getString(7));
            outletMessage.setPushType(cursor.getString(8));
            // Messages without a time are always kept. A time with dashes has them turned into
            // slashes before parsing with Date(String).
            if(!StringHelpers.isNull(outletMessage.getPushMessageTime()))
            {
                // keep only messages within the inbox date range
                Date tempDate = new Date(outletMessage.getPushMessageTime().replace("-", "/"));
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(tempDate);
                // offset by the configured number of days
                cal2.add(Calendar.DATE, Integer.parseInt(ctx.getResources().getString(R.string.rangeDateInbox)));
                // date in the future
                if(cal2.getTimeInMillis() > System.currentTimeMillis())
                {
                    result.add(outletMessage);
                }
                else
                {
                    deleteMessage.add(outletMessage);
                }
            }
            else
            {
                result.add(outletMessage);
            }
            
          
            // move to next pointer
            cursor.moveToNext();
        }

        cursor.close();
        
        // Deletion runs only after the cursor is closed, so the rows are not removed while they
        // are still being read.
        if(deleteMessage.size() > 0)
        {
            deleteMessage(deleteMessage);
        }
        
        return result;
    }
    
    /** delete the given messages
     *  
     */
    public void deleteMessage(ArrayList<OutletMessage> deleteArr)
    {
        // All deletes share one transaction. If any of them throws, the error is logged and the
        // transaction ends without success, so none of the batch is removed.
        this.beginTransaction();
        try
        {
            for(int i=0;i<deleteArr.size();i++)
            {
                _database.delete("outlet_msg_v1",
                        "messageid = ?", new String[]
                        {
                                deleteArr.get(i).getPushMessageId()
                        });
            }
            this.CommitTransaction();
        }
        catch (Exception e)
        {
            logger.error(e);
            _database.endTransaction();
        }
    }
    
    /**
     * return last message ID in database
     * 
     * @return
     */
    public String getLastOutletMessageID()
    {
        // Stays empty when the table has no rows.
        String ID = "";
        // Returns the largest messageid according to the column's sort order; LIMIT 1 means the
        // loop below runs at most once.
        Cursor cursor =
                _database
                        .rawQuery(
                                "select messageid from outlet_msg_v1 Order by messageid desc Limit 1",
                                null);
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++)
        {
            ID = cursor.getString(0);
        }
        cursor.close();
        return ID;
    }

    @Override
    public void deleteTable()
    {
        // Opens and closes the connection itself and removes every stored message.
        open();
        try
        {
            _database.delete("outlet_msg_v1", null, null);
        }
        finally
        {
            close();
        }
    }
}
