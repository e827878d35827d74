/*
 * Opens fiction.db at version 1 and creates its two tables the first time it is opened. Other
 * classes get one shared helper through getInstance and run their queries on it; RechargeFailOrder
 * reads and writes the failed-order table through it.
 */
package com.github.bean.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fiction.baselibrary.util.ContextHolder;
import com.github.bean.database.table.ReadHistory;

import java.util.ArrayList;
import java.util.List;

/** The app's SQLite database. */
public class DataBaseManager extends SQLiteOpenHelper {
    private static DataBaseManager instance;
    private final Context context;

    private DataBaseManager(Context context) {
        super(context, "fiction.db", null, 1);
        this.context = context;
    }

    /**
     * The helper is rebuilt whenever ContextHolder's context is no longer the one it was made
     * with, so ContextHolder must be initialised before the first call. Synchronisation stops two
     * threads from building separate helpers.
     */
    public static synchronized DataBaseManager getInstance() {
        if (instance == null || instance.context != ContextHolder.getContext()) {
            instance = new DataBaseManager(ContextHolder.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // com_book_id is the primary key, so the history has at most one row per book.
        db.execSQL("CREATE TABLE read_history (com_book_id TEXT PRIMARY KEY, read_time INTEGER)");
        // order_no is the primary key, so each order can be stored only once.
        db.execSQL("CREATE TABLE recharge_fail_order (order_no TEXT PRIMARY KEY, product_id TEXT, purchase_token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The books read, last read first. */
    public List<ReadHistory> getReadHistory() {
        List<ReadHistory> list = new ArrayList<>();
        // The try-with-resources block closes the cursor even if reading a row throws. An empty
        // table returns an empty list, never null.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT com_book_id FROM read_history ORDER BY read_time DESC", null)) {
            while (cursor.moveToNext()) {
                ReadHistory history = new ReadHistory();
                history.comBookId = cursor.getString(0);
                list.add(history);
            }
        }
        return list;
    }
}
