/*
 * Removes Google Play order records from the shared order database, either every entry older than
 * three days or the one with a given order id. Both methods open the writable database through the
 * OrderDbHelper singleton.
 */
package com.zalnorex.beesdk.store;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

public class GooglePayOrderDao {
    private OrderDbHelper dbHelper ;
    public GooglePayOrderDao(Activity t){
        dbHelper = OrderDbHelper.getInstance(t);
    }


    public void deleteExpiredOrders(){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from googlePayOrderMsg where payTime < ?";
        // 3*24*3600*1000 = 259,200,000 ms, or three days, which still fits in an int; payTime is
        // compared as epoch milliseconds.
        Object[] bindArgs = new Object[]{System.currentTimeMillis()-3*24*3600*1000};
        db.execSQL(sql , bindArgs );
    }

    public void deleteOrder(String orderId){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from googlePayOrderMsg where gOrderId = ?";
        Object[] bindArgs = new Object[]{orderId};
        db.execSQL(sql , bindArgs );
    }
}
