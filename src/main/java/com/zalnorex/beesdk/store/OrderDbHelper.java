/*
 * Opens the version 1 order database and creates its single table of Google Play orders. Each row
 * is keyed by the store order id and also holds the user, the internal order, the product and the
 * payment time.
 */
package com.zalnorex.beesdk.store;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OrderDbHelper extends SQLiteOpenHelper {

    private static OrderDbHelper instance;

    public OrderDbHelper(Activity th) {
        super(th, "beeGooglePay.db", null, 1);
    }

    public static synchronized OrderDbHelper getInstance(Activity t){
        // The first caller's activity is kept in the static instance; later arguments are ignored.
        if(instance == null)
            instance = new OrderDbHelper(t);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table googlePayOrderMsg(gOrderId varchar(50) primary key,uid varchar(50) not null,beeOrderId varchar(50) not null,productId varchar(50) not null," +
                "payTime integer not null,gConfirm integer,bConfirm integer );";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
