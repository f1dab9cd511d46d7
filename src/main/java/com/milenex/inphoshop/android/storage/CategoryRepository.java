/*
 * Keeps product categories both in the table category and in a static map from category id to
 * Category that every instance shares. Constructing a repository opens the database and fills the
 * map from the table if it is empty. AddAllCategory replaces the table and UpdateAllCategory
 * updates rows by id, each inside a single transaction. The single-row methods use _database as it
 * stands. Reads hand out the cached objects, so callers share the same Category instances.
 */
package com.milenex.inphoshop.android.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.milenex.inphoshop.android.constants.Config;
import com.milenex.inphoshop.android.field.model.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CategoryRepository extends Repository
{
    /**
     * The map is static, so it outlives each repository object and is loaded only while it is
     * empty.
     */
    private static Map<String, Category> cache = new HashMap<String,Category>();

    public CategoryRepository(Context context)
    {
        super (context);
        initializeCache();
    }

    /**
     * Runs from the constructor, with open and close around it. Once the map holds entries the
     * query is skipped, so rows written to the table without passing through this class are not
     * loaded here later.
     */
    private void initializeCache()
    {
        open();
        if (cache.size() == 0)
        {
            String selectQuery = "select * from category order by category_message";
            Cursor cursor = _database.rawQuery(selectQuery, null);
            cursor.moveToFirst();
            for (int i = 0; i< cursor.getCount(); i++)
            {
                Category category = new Category();
                // Columns are read by position: 0 is the id, 1 the name and 2 the type, so the
                // table layout must keep that order.
                category.setCategoryId(cursor.getString(0));
                category.setCategoryName(cursor.getString(1));
                category.setType(cursor.getString(2));
                cache.put(category.getCategoryId(),category);
                cursor.moveToNext();
            }
            cursor.close();
        }
        close();
    }

    public void AddAllCategory(ArrayList<Category> categoryList)
    {
        try
        {
            open();

            // The delete and all the inserts commit together. If anything throws before
            // setTransactionSuccessful, endTransaction rolls them all back and the old rows stay.
            _database.beginTransaction();
            _database.delete ("category",null,null);
            for (int i = 0; categoryList!= null && i<categoryList.size(); i++)
            {
                Category category = categoryList.get(i);
                AddCategory(category);
            }
            _database.setTransactionSuccessful();
        }
        finally
        {
            _database.endTransaction();
            close();
        }
    }

    public void  UpdateAllCategory(ArrayList<Category> CategoryList)
    {
        try
        {
            open();

            _database.beginTransaction();
            // Each element updates the row with its id. An id with no row changes nothing in the
            // table.
            for (int i = 0; CategoryList!= null && i<CategoryList.size(); i++)
            {
                Category category = CategoryList.get(i);
                UpdateCategory(category);
            }

            _database.setTransactionSuccessful();
        }
        finally
        {
            _database.endTransaction();
            close();
        }
    }

    public void AddCategory(Category category)
    {
        ContentValues newLogValues = new ContentValues();
        newLogValues.put("_id", category.getCategoryId());
        newLogValues.put("category_message", category.getCategoryName());
        newLogValues.put("type", category.getType());

        _database.insert ("category",null,newLogValues);
        // The cache is touched only when Config.APP_TYPE equals "InphoMall", ignoring case;
        // otherwise only the table changes. An existing cached object is changed in place, so
        // references that callers already hold see the new name and type.
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
        {
            Category tempCategory = cache.get(category.getCategoryId());
            if (tempCategory != null)
            {
                tempCategory.setCategoryName(category.getCategoryName());
                tempCategory.setType(category.getType());
            }
            else
                cache.put(category.getCategoryId(),category);
        }
    }

    public void UpdateCategory(Category category)
    {
        ContentValues updateValues = new ContentValues();
        updateValues.put("category_message", category.getCategoryName());
        updateValues.put("type", category.getType());

        _database.update ("category",updateValues,"_id = ?",new String[]{category.getCategoryId()});
        if ("InphoMall".equalsIgnoreCase(Config.APP_TYPE))
        {
            Category tempCategory = cache.get(category.getCategoryId());
            if (tempCategory != null)
            {
                tempCategory.setCategoryName(category.getCategoryName());
                tempCategory.setType(category.getType());
            }
            else
                cache.put(category.getCategoryId(),category);
        }
    }

    /**
     * Expects an open database. Returns true when at least one row has the id.
     */
    public boolean CheckCategoryExist(String category_id)
    {
        boolean exist = false;
        int rows = 0;

        String selectQuery = "select * from category where _id=?";

        Cursor cursor = _database.rawQuery(selectQuery, new String[]{category_id});
        rows = cursor.getCount();
        if (rows > 0)
            exist = true;

        cursor.close();
        return (exist);
    }

    public ArrayList<Category> getAllCategory()
    {
        // COLLATE NOCASE sorts the names ignoring case, so "apple" comes before "Banana".
        String selectQuery = "select * from category order by category_message COLLATE NOCASE";
        ArrayList<Category> categoryList = new ArrayList<Category>();
        Cursor cursor = _database.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // An empty table returns null, not an empty list, so callers must check for null.
        if (cursor.getCount()==0)
        {
            cursor.close();
            return null;
        }
        else
        {
            for (int i=0; i< cursor.getCount(); i++)
            {
                // When a row's id is already cached, the cached object is used in place of the
                // row's values. The two can differ, for example when updates skipped the cache
                // because APP_TYPE did not match.
                Category category = cache.get(cursor.getString(0));
                if (category == null)
                {
                    category = new Category();
                    category.setCategoryId(cursor.getString(0));
                    category.setCategoryName(cursor.getString(1));
                    category.setType(cursor.getString(2));
                    cache.put(category.getCategoryId(),category);
                }

                categoryList.add(category);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return categoryList;
    }

    public Category getCategory(String category_id)
    {
        // The method checks the cache first and queries only on a miss, caching any rows it finds.
        // It returns null when neither the cache nor the table has the id. close is called on
        // every path, including a cache hit.
        Category category = cache.get(category_id);

        if (category == null)
        {
            try
            {
                String selectQuery = "select * from category where _id=?";
                Cursor cursor = _database.rawQuery(selectQuery, new String[] {category_id});
                cursor.moveToFirst();
                for (int i = 0; i< cursor.getCount(); i++)
                {
                    category = new Category();
                    category.setCategoryId(cursor.getString(0));
                    category.setCategoryName(cursor.getString(1));
                    category.setType(cursor.getString(2));
                    cache.put(category.getCategoryId(),category);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            catch (Throwable e)
            {
                // Calling close before rethrowing makes sure close runs when the query fails too.
                close();
                throw e;
            }
        }
        close();
        return category;
    }

    public void deleteRecord(Category category)
    {
        // Removes both the row and the cache entry, whatever the value of APP_TYPE.
        _database.delete ("category","_id = ?", new String[] {category.getCategoryId()});
        cache.remove(category.getCategoryId());
    }

    public void deleteTable()
    {
        // Of the table-wide methods here, only this one opens and closes the database itself. It
        // leaves the cache untouched, so deleted categories can still be returned by getCategory.
        open();
        _database.delete ("category",null,null);
        close();
    }
}
