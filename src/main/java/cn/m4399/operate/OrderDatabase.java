/*
 * Stores HistoryOrder rows in one SQLite table named by OrderDbColumns.PORDER_PREFIX in quotes.
 * onCreate makes no table; each query or write goes through open, which first runs CREATE TABLE IF
 * NOT EXISTS, so the table exists in any database file, old or new. Orders are found again by
 * their porder value, which both deletes and state updates match on.
 */
package cn.m4399.operate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.m4399.operate.pay.HistoryOrder;

/**
 * The recharge orders of this device, kept in SQLite so that an order whose result is still
 * pending outlives the process; one table a game union (OrderDbColumns.PORDER_PREFIX).
 */
public class OrderDatabase extends SQLiteOpenHelper {
    /**
     * The columns, in the order of HistoryOrder.toArray.
     */
    private static final String[] COLUMNS = {"uid", "uname", "gname", "gunion", "server", "ctype",
            "mark", "money", "subject", "ptime", "porder", "state"};

    /**
     * Quoted so that the prefix is read as one identifier, even if it holds characters SQL would
     * not accept bare.
     */
    private final String table = "\"" + OrderDbColumns.PORDER_PREFIX + "\"";

    public OrderDatabase(String name) {
        super(SdkCore.getAppContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private SQLiteDatabase open() {
        SQLiteDatabase db = getWritableDatabase();
        // TextUtils.join puts TEXT between the names, and the trailing INTEGER types the last one.
        // That makes the eleven columns up to porder TEXT and state INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + OrderDbColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + TextUtils.join(" TEXT, ", COLUMNS)
                + " INTEGER)");
        return db;
    }

    /**
     * @return every order of the game, the newest first.
     */
    public HistoryOrder[] queryValidOrders() {
        Cursor cursor = open().query(table, COLUMNS, null, null, null, null, OrderDbColumns._ID + " DESC");
        HistoryOrder[] orders = new HistoryOrder[cursor.getCount()];
        // Cursor indexes follow COLUMNS, so any change to that array has to be matched in the
        // constructor arguments here and in HistoryOrder.toArray.
        for (int i = 0; cursor.moveToNext(); i++) {
            orders[i] = new HistoryOrder(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                    cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                    cursor.getInt(11));
        }
        cursor.close();
        return orders;
    }

    public void insertOrder(HistoryOrder order) {
        open().execSQL("INSERT INTO " + table + " (" + TextUtils.join(", ", COLUMNS)
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", order.toArray());
    }

    public void deleteOrder(String porder) {
        // Removes every row with that porder; a value with no row changes nothing.
        open().execSQL("DELETE FROM " + table + " WHERE porder = ?", new Object[]{porder});
    }

    public void updateOrderState(String porder, int state) {
        open().execSQL("UPDATE " + table + " SET state = ? WHERE porder = ?", new Object[]{state, porder});
    }
}
