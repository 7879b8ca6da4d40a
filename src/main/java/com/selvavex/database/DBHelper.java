package com.selvavex.database;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the app's one Room database. Callers reach it as the field DB, through getDB() and, from
 * Kotlin, as the property db. Receivers and services query on the main thread.
 */
public class DBHelper {
    private static final String DB_NAME = "events.db";
    private static DBHelper instance;

    public AppDatabase DB;

    private DBHelper(Context context) {
        DB = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DB_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) instance = new DBHelper(context);
        return instance;
    }

    public AppDatabase getDB() {
        return DB;
    }
}
