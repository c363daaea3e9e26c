/*
 * Opens the statistics SQLite database file and creates five tables on first use: redirect,
 * cevent, startups, startupdurs and crashLogs. Any version change, up or down, drops all five
 * tables and recreates them empty, so stored records do not survive a schema change.
 * DatabaseSchema holds the table names and CREATE statements that onCreate, onUpgrade and
 * onDowngrade all share. deleteDatabase removes the whole file without going through the helper.
 */
package com.letv.tvos.statistics.application.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.letv.tvos.statistics.LetvEventAgent;
import com.letv.tvos.statistics.LetvLog;

import java.io.File;

public final class StatisticsDbHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which
         * empties every table. Lowering it makes it call onDowngrade, which does the same.
         */
        private static final int DATABASE_VERSION = 3;
        /**
         * The constructor and deleteDatabase both use this name, so they always refer to the same
         * file.
         */
        private static final String DATABASE_NAME = "letv_statistics.db";
        
        /**
         * The null cursor factory selects the default cursors. The file is not opened or created
         * until getReadableDatabase or getWritableDatabase is first called.
         */
        public StatisticsDbHelper(Context context) {
                super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        /**
         * Deletes the database file and its journal where the context keeps its databases. A
         * delete that fails returns false, which is ignored, and any exception is only printed.
         */
        public static void deleteDatabase(Context context)
        {
                try
                {
                        File databaseFile= context.getDatabasePath(DATABASE_NAME);
                        SQLiteDatabase.deleteDatabase(databaseFile);
                        
                } catch (Exception e)
                {
                        e.printStackTrace();
                }
        }
        
        @Override
        public final void onCreate(SQLiteDatabase database) {
                database.execSQL(DatabaseSchema.CREATE_REDIRECT_TABLE);
                database.execSQL(DatabaseSchema.CREATE_CEVENTS_TABLE);
                database.execSQL(DatabaseSchema.CREATE_DURATIONS_TABLE);
                database.execSQL(DatabaseSchema.CREATE_CRASHS_TABLE);
                database.execSQL(DatabaseSchema.CREATE_STARTUPS_TABLE);
        }
        
        @Override
        public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
                try
                {
                        // drop table if exists lets the same steps run no matter which tables an
                        // older version had. The drops must come before the creates, because
                        // CREATE TABLE without IF NOT EXISTS fails on a table that already exists.
                        database.execSQL("drop table if exists " + DatabaseSchema.TABLE_CEVENTS);
                        database.execSQL("drop table if exists " + DatabaseSchema.TABLE_CRASHLOGS);
                        database.execSQL("drop table if exists " + DatabaseSchema.TABLE_REDIRECT);
                        database.execSQL("drop table if exists " + DatabaseSchema.TABLE_STARTUPDURS);
                        database.execSQL("drop table if exists " + DatabaseSchema.TABLE_STARTUPS);
                        
                        database.execSQL(DatabaseSchema.CREATE_REDIRECT_TABLE);
                        database.execSQL(DatabaseSchema.CREATE_CEVENTS_TABLE);
                        database.execSQL(DatabaseSchema.CREATE_DURATIONS_TABLE);
                        database.execSQL(DatabaseSchema.CREATE_CRASHS_TABLE);
                        database.execSQL(DatabaseSchema.CREATE_STARTUPS_TABLE);
                        LetvLog.debug(LetvEventAgent.TAG, "onUpgrade");
                } catch (Exception e)
                {
                        // Errors are logged and rethrown, so the upgrade is rolled back, the old
                        // version stays recorded and opening the database fails.
                        LetvLog.error(LetvEventAgent.TAG, e.toString());
                        throw e;
                }
        }
        
        /**
         * Without this override, SQLiteOpenHelper throws when the stored version is higher than
         * DATABASE_VERSION; here an older build rebuilds the tables empty instead. Unlike
         * onUpgrade, there is no catch, so an error propagates and the transaction rolls back.
         */
        @Override
        public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
                database.execSQL("drop table if exists " + DatabaseSchema.TABLE_CEVENTS);
                database.execSQL("drop table if exists " + DatabaseSchema.TABLE_CRASHLOGS);
                database.execSQL("drop table if exists " + DatabaseSchema.TABLE_REDIRECT);
                database.execSQL("drop table if exists " + DatabaseSchema.TABLE_STARTUPDURS);
                database.execSQL("drop table if exists " + DatabaseSchema.TABLE_STARTUPS);
                
                database.execSQL(DatabaseSchema.CREATE_REDIRECT_TABLE);
                database.execSQL(DatabaseSchema.CREATE_CEVENTS_TABLE);
                database.execSQL(DatabaseSchema.CREATE_DURATIONS_TABLE);
                database.execSQL(DatabaseSchema.CREATE_CRASHS_TABLE);
                database.execSQL(DatabaseSchema.CREATE_STARTUPS_TABLE);
                
                LetvLog.debug(LetvEventAgent.TAG, "databaseDowngrade");
        }
        
        /**
         * Four of the five tables share the uid, deviceTime, proofTime and sessionID columns,
         * while crashLogs has uid, sessionID and deviceTime but no proofTime.
         */
        private static final class DatabaseSchema {
                public static final String TABLE_REDIRECT = "redirect";
                public static final String TABLE_CEVENTS = "cevent";
                public static final String TABLE_STARTUPS = "startups";
                public static final String TABLE_STARTUPDURS = "startupdurs";
                public static final String TABLE_CRASHLOGS = "crashLogs";
                
                /**
                 * SQLite takes each column's affinity from its declared type name. INTEAGER
                 * contains INT, so it gets INTEGER affinity. LONG matches none of the INT,
                 * CHAR/CLOB/TEXT, BLOB or REAL/FLOA/DOUB rules, so it gets NUMERIC affinity.
                 */
                public static final String CREATE_REDIRECT_TABLE = "CREATE TABLE  "
                                + TABLE_REDIRECT
                                + " ( "
                                + "_id" + " LONG PRIMARY KEY" 
                                + "," + "uid" + " TEXT"
                                + "," + "deviceTime" + " LONG"
                                + "," + "proofTime" + " LONG"
                                + "," + "sessionID" + " TEXT"
                                + "," + "pageName" + " TEXT"
                                + "," + "type" + " INTEAGER"
                                + "," + "stayTime" + " LONG"
                                + "," + "perPageName" + " TEXT" + ")";
                                
                /**
                 * As in every table here, _id is declared LONG PRIMARY KEY rather than INTEGER
                 * PRIMARY KEY. SQLite therefore does not make it an alias of the rowid, and it
                 * gets no automatic value on insert.
                 */
                public static final String CREATE_CEVENTS_TABLE = "CREATE TABLE  "
                                + TABLE_CEVENTS
                                + " ( "
                                + "_id" + " LONG PRIMARY KEY" 
                                + "," + "uid" + " TEXT"
                                + "," + "deviceTime" + " LONG"
                                + "," + "proofTime" + " LONG"
                                + "," + "sessionID" + " TEXT"
                                + "," + "eventID" + " TEXT"
                                + "," + "count" + " INTEAGER"
                                + "," + "extraParameter" + " TEXT"
                                + "," + "duration" + " LONG"
                                + "," + "perEventId" + " TEXT" + ")";
                                
                public static final String CREATE_STARTUPS_TABLE = "CREATE TABLE  "
                                + TABLE_STARTUPS
                                + " ( "
                                + "_id" + " LONG PRIMARY KEY"
                                + "," + "uid" + " TEXT"
                                + "," + "deviceTime" + " LONG"
                                + "," + "proofTime" + " LONG"
                                + "," + "sessionID" + " TEXT" + ")";
                
                /**
                 * startupdurs has the same columns as startups plus stayTime.
                 */
                public static final String CREATE_DURATIONS_TABLE = "CREATE TABLE  "
                                + TABLE_STARTUPDURS
                                + " ( "
                                + "_id" + " LONG PRIMARY KEY"
                                + "," + "uid" + " TEXT"
                                + "," + "deviceTime" + " LONG"
                                + "," + "proofTime" + " LONG"
                                + "," + "sessionID" + " TEXT"
                                + "," + "stayTime" + " LONG" + ")";
                
                public static final String CREATE_CRASHS_TABLE = "CREATE TABLE  "
                                + TABLE_CRASHLOGS
                                + " ( "
                                + "_id" + " LONG PRIMARY KEY"
                                + "," + "uid" + " TEXT"
                                + "," + "sessionID" + " TEXT"
                                + "," + "deviceTime" + " LONG"
                                + "," + "exceptionName" + " TEXT"
                                + "," + "exceptionStack" + " TEXT" + ")";
        }
}
