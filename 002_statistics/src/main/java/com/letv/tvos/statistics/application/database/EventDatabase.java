/*
 * Stores analytics events in a local SQLite database, one table per event kind: startups,
 * startupdurs, cevent, redirect and crashLogs. A single shared instance opens one writable handle,
 * and every method below works through that handle. The batch methods insertEvents, updateEvents
 * and deleteEvents each run inside one transaction and pick a private helper for each event by its
 * runtime class; the helper copies the event's fields into ContentValues. The query methods read
 * rows back into new event objects, some of them skipping the rows of one given session.
 * deleteDataBefore prunes old rows by deviceTime.
 */
package com.letv.tvos.statistics.application.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.letv.tvos.statistics.LetvEventAgent;
import com.letv.tvos.statistics.LetvLog;
import com.letv.tvos.statistics.model.CrashEvent;
import com.letv.tvos.statistics.model.CustomEvent;
import com.letv.tvos.statistics.model.Event;
import com.letv.tvos.statistics.model.RedirectEvent;
import com.letv.tvos.statistics.model.StartupDurEvent;
import com.letv.tvos.statistics.model.StartupEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one SQLiteDatabase handle. The constructor is private, so callers can reach it only
 * through getInstance.
 */
public final class EventDatabase {

    /**
     * Shared instance, created lazily under the class lock in getInstance and kept for the life of
     * the process.
     */
    private static EventDatabase instance;
    /**
     * Writable handle opened in the constructor. It stays null if both open attempts fail.
     * insertEvents and deleteEvents check for null and log an error; the other methods call it
     * directly, and the resulting NullPointerException is caught by their own catch blocks.
     */
    private SQLiteDatabase      database;

    /**
     * synchronized, so two threads calling at the same moment cannot build two instances. The
     * Context passed on any later call is ignored, because the instance already exists.
     */
    public static synchronized EventDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new EventDatabase(context);
        }
        return instance;
    }

    /**
     * Opens the database eagerly, so the first getInstance call does the open work on the calling
     * thread.
     */
    private EventDatabase(Context context){
        StatisticsDbHelper dbHelper = new StatisticsDbHelper(context);
        try {
            database = dbHelper.getWritableDatabase();
        }catch (Exception ex){
            // 打开失败时删除数据库后重试一次
            StatisticsDbHelper.deleteDatabase(context);
            // The retry uses a new helper object rather than the first one. If this second open
            // also throws, database stays null.
            dbHelper = new StatisticsDbHelper(context);
            try {
                database = dbHelper.getWritableDatabase();
            }catch (Exception ex2){
                ex.printStackTrace();
            }
        }
    }

    /**
     * 添加一组记录事件
     * 
     * @param events
     */
    public final void insertEvents(List<Event> events) {
        // A null handle means the database never opened. The whole batch is then dropped and only
        // an error is logged.
        if (database != null) {
            try {
                // All rows of the batch share one transaction. They are committed together by
                // endTransaction after setTransactionSuccessful, or all rolled back if an
                // exception escapes the loop first.
                database.beginTransaction();
                // Each element is tested against the five known event classes in turn. The first
                // instanceof that holds picks the table and helper.
                for (Event event : events) {
                    if (event instanceof StartupEvent) {
                        // A StartupEvent goes through insertEvent, which writes only the fields
                        // common to every Event.
                        insertEvent(event);
                    } else if (event instanceof CrashEvent) {
                        CrashEvent crashEvent = (CrashEvent) event;
                        insertCrashLog(crashEvent.getId(), crashEvent.getUid(), crashEvent.getSessionID(),
                                crashEvent.getDeviceTime(), crashEvent.getExceptionName(),
                                crashEvent.getExceptionStack());
                    } else if (event instanceof StartupDurEvent) {
                        // A StartupDurEvent is written as an upsert keyed on sessionID, not as a
                        // plain insert.
                        insertStartupDurEvent((StartupDurEvent) event);
                    } else if (event instanceof CustomEvent) {
                        CustomEvent customEvent = (CustomEvent) event;
                        insertCustomEvent(customEvent.getId(), customEvent.getUid(), customEvent.getDeviceTime(),
                                customEvent.getProofTime(), customEvent.getSessionID(), customEvent.getEventID(),
                                customEvent.getExtraParameter(), customEvent.getDuration(), customEvent.getPerEventID(),
                                customEvent.getCount()
                                );
                    } else if (event instanceof RedirectEvent) {
                        RedirectEvent redirectEvent = (RedirectEvent) event;
                        insertRedirectEvent(redirectEvent.getId(), redirectEvent.getUid(), redirectEvent
                                        .getDeviceTime(), redirectEvent.getProofTime(), redirectEvent.getSessionID(),
                                redirectEvent.getPageName(), redirectEvent.getType(), redirectEvent.getStayTime(),
                                redirectEvent.getPerPageName());
                    } else {
                        // An unknown type throws inside the try, so the catch logs it and
                        // setTransactionSuccessful is skipped. endTransaction then rolls back
                        // every row already written in this batch. A null element also reaches
                        // this branch and fails on toString, with the same rollback.
                        throw new IllegalArgumentException("invaliude event" + event.toString());
                    }
                }
                // The insert helpers catch their own exceptions, and SQLiteDatabase.insert reports
                // a rejected row as -1 rather than throwing. A single failed row therefore does
                // not stop the commit of the others.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LetvLog.error("updateEvents", e.toString());
            } finally {
                try {
                    // Runs in finally so the transaction is always closed, either committed or
                    // rolled back. A failure here is only logged.
                    database.endTransaction();
                } catch (Exception e) {
                    LetvLog.error("updateEvents", e.toString());
                }
            }
        } else {
            LetvLog.error(LetvEventAgent.TAG, "unable to open database");
        }
    }

    /**
     * 添加一条记录事件
     * 
     * @param event
     */
    public final void insertEvent(Event event) {
        // Reads only the fields every Event has and writes them to startups, whatever the concrete
        // subclass. No transaction is opened here, so a call made outside insertEvents commits on
        // its own.
        insertStartup(
                event.getId(),
                event.getDeviceTime(),
                event.getProofTime(),
                event.getSessionID(),
                event.getUid()
        );
    }

    /**
     * 添加一个停留事件
     * 
     * @param dur
     */
    public final void insertStartupDurEvent(StartupDurEvent dur) {

        // Upsert. It first overwrites every startupdurs row whose sessionID equals this event's,
        // and inserts only when no row matched. Example: a session already stored with stayTime 30
        // and a new event for that session carrying 45 leave one row holding 45 and the new _id,
        // not two rows. uid is not rewritten by the update, so it keeps its first value.
        // updateStartupDur also returns 0 when it throws, so a failed update falls through to an
        // insert.
        if (updateStartupDur(dur.getId(), dur.getDeviceTime(), dur.getProofTime(), dur.getSessionID(),
                dur.getStayTime()) == 0) {
            insertStartupDur(dur.getId(), dur.getDeviceTime(), dur.getProofTime(), dur.getSessionID(),
                    dur.getStayTime(),
                    dur.getUid());
        }
    }

    /**
     * 添加崩溃日志
     * 
     * @param id
     * @param uid
     * @param sessionID
     * @param deviceTime
     * @param exceptionName
     * @param exceptionStack
     */
    public final long insertCrashLog(long id, String uid, String sessionID, long deviceTime, String exceptionName,
            String exceptionStack) {
        // Stays 0 if anything throws before insert returns. Otherwise it holds the new row ID, or
        // -1 if insert rejected the row.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            // _id is taken from the event rather than assigned by SQLite. updateCrashLog and
            // deleteCrashLog later find this row by that same id.
            contentValues.put("_id", id);
            contentValues.put("sessionID", sessionID);
            contentValues.put("exceptionName", exceptionName);
            contentValues.put("exceptionStack", exceptionStack);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("uid", uid);
            // insert does not throw on a constraint violation; it returns -1, and that value is
            // passed back to the caller unchanged.
            value = database.insert("crashLogs", null, contentValues);
            LetvLog.debug(LetvEventAgent.TAG, "saveCrashLog ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("saveCrashLog", e.toString());
        }
        return value;
    }

    /**
     * 添加页面跳转
     * 
     * @param id
     * @param uid
     * @param deviceTime
     * @param proofTime
     * @param sessionID
     * @param pageName
     * @param type
     * @param stayTime
     * @param perPageName
     */
    private long insertRedirectEvent(
            long id, String uid, long deviceTime, long proofTime, String sessionID, String pageName, int type,
            long stayTime, String perPageName) {
        // Same pattern as insertCrashLog: a caller-supplied _id, one ContentValues row, 0 if an
        // exception is caught, and -1 if insert rejects the row.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("pageName", pageName);
            contentValues.put("type", type);
            contentValues.put("stayTime", stayTime);
            contentValues.put("perPageName", perPageName);
            contentValues.put("uid", uid);
            value = database.insert("redirect", null, contentValues);
            LetvLog.debug(LetvEventAgent.TAG, "saveRedirectEvent ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("saveRedirectEvent", e.toString());
        }
        return value;
    }

    /**
     * 添加自定义事件
     * 
     * @param id
     * @param sessionID
     * @param eventID
     * @param extraParameter
     */
    private long insertCustomEvent(
            long id,
            String uid,
            long deviceTime,
            long proofTime,
            String sessionID,
            String eventID,
            String extraParameter,
            long duartion,
            String perEventID,
            int count) {
        // The parameter duartion is stored in the duration column. count is stored as given; it is
        // not added to the count of an existing row.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("eventID", eventID);
            contentValues.put("extraParameter", extraParameter);
            contentValues.put("duration", duartion);
            contentValues.put("perEventID", perEventID);
            contentValues.put("count", count);
            contentValues.put("uid", uid);
            value = database.insert("cevent", null, contentValues);
            LetvLog.debug(LetvEventAgent.TAG, "saveCustomEvet ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("saveCEvent", e.toString());
        }
        return value;
    }

    /**
     * 添加启动事件
     * 
     * @param id
     * @param sessionID
     */
    private long insertStartup(long id, long deviceTime, long proofTime, String sessionID,String uid) {
        // Writes the five common fields only. No other column is set for a startups row.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("uid", uid);
            value = database.insert("startups", null, contentValues);
            LetvLog.debug("saveStartups", contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("saveStartups", e.toString());
        }
        return value;
    }

    /**
     * 更新停留时间
     * 
     * @param id
     * @param sessionID
     * @param proofTime
     * @param stayTime
     */
    private long updateStartupDur(long id, long deviceTime, long proofTime, String sessionID, long stayTime) {
        // Returns the number of rows changed, widened to long, or 0 if the update throws.
        // insertStartupDurEvent reads 0 as "no row for this session".
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("stayTime", stayTime);
            // Unlike the other update helpers, this one matches on sessionID, not _id. Every row
            // of that session is overwritten, including its _id, and uid is left untouched.
            value = database.update("startupdurs", contentValues, "sessionID = ?", new String[] { sessionID });
            LetvLog.debug(LetvEventAgent.TAG, "updateStartupDur ：" + contentValues.toString());
        } catch (Exception e) {
            LetvLog.error("updateStartupDur", e.toString());
        }

        return value;

    }

    /**
     * 添加停留时间
     * 
     * @param id
     * @param sessionID
     * @param proofTime
     * @param stayTime
     */
    private long insertStartupDur(long id, long deviceTime, long proofTime, String sessionID, long stayTime, String uid) {

        // Reached from insertStartupDurEvent only after the update matched no row. Of the two
        // helpers that write startupdurs, this is the only one that sets uid.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("stayTime", stayTime);
            contentValues.put("uid", uid);
            value = database.insert("startupdurs", null, contentValues);
            LetvLog.debug(LetvEventAgent.TAG, "insertStartupDur ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("insertStartupDur", e.toString());
        }
        return value;
    }

    /**
     * 更新自定义事件
     * 
     * @param id
     * @param deviceTime
     * @param proofTime
     * @param sessionID
     * @param eventID
     * @param extraParameter
     * @param duartion
     */
    private long updateCustomEvent(
            long id, long deviceTime, long proofTime, String sessionID, String eventID, String extraParameter,
            long duartion, String perEventID, int count) {
        // Overwrites the cevent row that has the same _id. uid is not in the values, so it keeps
        // its stored value. Returns the number of rows changed, or 0 on failure.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime", deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("eventID", eventID);
            contentValues.put("extraParameter", extraParameter);
            contentValues.put("duration", duartion);
            contentValues.put("perEventID", perEventID);
            contentValues.put("count", count);
            // The long id is passed as its decimal string because the selection arguments are a
            // String array.
            value = database.update("cevent", contentValues, "_id = ?", new String[] {id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "updateCEvent ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("updateCEvent", e.toString());
        }
        return value;
    }

    /**
     * 更新崩溃日志
     * 
     * @param id
     * @param deviceTime
     * @param exceptionName
     * @param exceptionStack
     */
    private long updateCrashLog(long id, long deviceTime, String exceptionName, String exceptionStack) {
        // Rewrites exceptionName, exceptionStack and deviceTime of the crashLogs row with this
        // _id. sessionID and uid are not in the values and keep their stored values.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("exceptionName", exceptionName);
            contentValues.put("exceptionStack", exceptionStack);
            contentValues.put("deviceTime", deviceTime);
            value = database.update("crashLogs", contentValues, "_id = ?", new String[] {  id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "updateCrashLog ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("updateCrashLog", e.toString());
        }
        return value;
    }

    /**
     * 更新页面跳转
     * 
     * @param id
     * @param deviceTime
     * @param proofTime
     * @param sessionID
     * @param pageName
     * @param type
     * @param stayTime
     * @param perPageName
     */
    private long updateRedirectEvent(
            long id, long deviceTime,long proofTime, String sessionID, String pageName, int type,
            long stayTime, String perPageName) {
        // Matches on _id like updateCustomEvent. Every column except uid is replaced by the
        // event's values.
        long value = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", id);
            contentValues.put("deviceTime",deviceTime);
            contentValues.put("proofTime", proofTime);
            contentValues.put("sessionID", sessionID);
            contentValues.put("pageName", pageName);
            contentValues.put("type", type);
            contentValues.put("stayTime", stayTime);
            contentValues.put("perPageName", perPageName);
            value = database.update("redirect", contentValues, "_id = ?", new String[] { id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "updateRedirectEvent ：" + contentValues.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LetvLog.error("updateRedirectEvent", e.toString());
        }
        return value;
    }

    /**
     * 更新一组记录
     * 
     * @param events
     */
    public final long updateEvents(List<Event> events) {
        // Applies updates for four event kinds in one transaction. A StartupEvent or any other
        // type matches no branch and is skipped without error. Unlike insertEvents, there is no
        // null check on the handle, so a missing database shows up as an exception caught and
        // logged below.
        try {

            // beginTransaction is inside the try, so a failure here is only logged. endTransaction
            // in finally may then throw as well, and that exception is ignored.
            database.beginTransaction();
            for (Event event : events) {
                long value = 0;
                if (event instanceof CustomEvent) {
                    CustomEvent ce = (CustomEvent) event;
                    if (ce != null) {
                        value = updateCustomEvent(
                                ce.getId(), ce.getDeviceTime(),ce.getProofTime(), ce.getSessionID(), ce.getEventID(),
                                ce.getExtraParameter(), ce.getDuration(), ce.getPerEventID(), ce.getCount()
                        );
                    }
                } else if (event instanceof CrashEvent) {
                    CrashEvent ce = (CrashEvent) event;
                    if (ce != null) {
                        value = updateCrashLog(
                                ce.getId(), ce.getDeviceTime(), ce.getExceptionName(), ce.getExceptionStack()
                        );
                    }
                } else if (event instanceof RedirectEvent) {
                    RedirectEvent re = (RedirectEvent) event;
                    if (re != null) {
                        value = updateRedirectEvent(
                                re.getId(), re.getDeviceTime(),re.getProofTime(), re.getSessionID(), re.getPageName(),
                                re.getType(), re.getStayTime(), re.getPerPageName()
                        );
                    }
                } else if (event instanceof StartupDurEvent) {
                    // Updated by session, so every stored row of that session takes this event's
                    // values. Unlike insertStartupDurEvent, nothing is inserted when no row
                    // matches.
                    StartupDurEvent se = (StartupDurEvent) event;
                    if (se != null) {
                        value = updateStartupDur(se.getId(), se.getDeviceTime(),se.getProofTime(), se.getSessionID(), se.getStayTime()
                        );
                    }
                }
            }
            // The helpers swallow their own errors, so this line is reached whenever the
            // transaction began. Events that matched no row are committed as no-ops.
            database.setTransactionSuccessful();
        } catch (Exception e) {

            LetvLog.error("updateEvents", e.toString());
        } finally {

            try {
                database.endTransaction();
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * 查询redirect
     */
    public final List<RedirectEvent> queryRedirectEvents(int size,String sessionID) {
        Cursor cursor = null;
        // Stays null, not an empty list, when no row matches or the query throws, so callers must
        // check for null.
        List<RedirectEvent> res = null;
        try {
            if (sessionID == null) {
                // LIMIT 0,? returns at most size rows starting at offset 0, and size is bound as a
                // string. There is no ORDER BY, so the order of the rows is whatever SQLite
                // returns.
                cursor = database.rawQuery("select * FROM redirect limit 0,?", new String[] { size + "" });
            } else {
                // The != filter skips rows of the given session. Rows with a NULL sessionID are
                // skipped too, because a comparison with NULL is never true in SQL.
                cursor = database.rawQuery("select * FROM redirect where sessionID != ? limit 0,?", new String[] {
                        sessionID, size + "" });
            }
            if (cursor.moveToFirst()) {
                // Column positions are looked up once, before the loop, and reused for every row.
                // getColumnIndex returns -1 for a name the cursor does not have.
                int index = cursor.getColumnIndex("_id");
                int deviceTimeIndex = cursor.getColumnIndex("deviceTime");
                int proofTimeIndex = cursor.getColumnIndex("proofTime");
                int sessionIndex = cursor.getColumnIndex("sessionID");
                int pageNameIndex = cursor.getColumnIndex("pageName");
                int typeIndex = cursor.getColumnIndex("type");
                int stayTimeIndex = cursor.getColumnIndex("stayTime");
                int perPageIndex = cursor.getColumnIndex("perPageName");
                int uidIndex = cursor.getColumnIndex("uid");
                res = new ArrayList<RedirectEvent>();
                // do-while because moveToFirst has already placed the cursor on the first row. A
                // while loop on moveToNext would skip that row.
                do {
                    RedirectEvent r = new RedirectEvent();
                    r.setId(cursor.getLong(index));
                    r.setDeviceTime(cursor.getLong(deviceTimeIndex));
                    r.setProofTime(cursor.getLong(proofTimeIndex));
                    r.setSessionID(cursor.getString(sessionIndex));
                    r.setPageName(cursor.getString(pageNameIndex));
                    r.setType(cursor.getInt(typeIndex));
                    r.setStayTime(cursor.getLong(stayTimeIndex));
                    r.setPerPageName(cursor.getString(perPageIndex));
                    r.setUid(cursor.getString(uidIndex));
                    res.add(r);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Closed in finally so the cursor is released on both the normal path and the
            // exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 查询custom event
     */
    public final List<CustomEvent> queryCustomEvents(int size,String sessionID) {

        Cursor cursor = null;
        // Same shape as queryRedirectEvents: up to size rows from cevent, optionally skipping one
        // session, and null when there are no rows or on error.
        List<CustomEvent> res = null;
        try {
            if (sessionID == null) {
                cursor = database.rawQuery("select * FROM cevent limit 0,?", new String[] { size + "" });
            } else {
                cursor = database.rawQuery("select * FROM cevent where sessionID != ? limit 0,?", new String[] {
                        sessionID, size + "" });
            }
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                int deviceTimeIndex = cursor.getColumnIndex("deviceTime");
                int proofTimeIndex = cursor.getColumnIndex("proofTime");
                int sessionIndex = cursor.getColumnIndex("sessionID");
                int eventIndex = cursor.getColumnIndex("eventID");
                int extraIndex = cursor.getColumnIndex("extraParameter");
                int durationIndex = cursor.getColumnIndex("duration");
                int perEventIDIndex = cursor.getColumnIndex("perEventId");
                int countIndex = cursor.getColumnIndex("count");
                int uidIndex = cursor.getColumnIndex("uid");
                res = new ArrayList<CustomEvent>();
                do {
                    CustomEvent ce = new CustomEvent();
                    ce.setId(cursor.getLong(index));
                    ce.setDeviceTime(cursor.getLong(deviceTimeIndex));
                    ce.setProofTime(cursor.getLong(proofTimeIndex));
                    ce.setSessionID(cursor.getString(sessionIndex));
                    ce.setEventID(cursor.getString(eventIndex));
                    ce.setExtraParameter(cursor.getString(extraIndex));
                    ce.setDuration(cursor.getLong(durationIndex));
                    ce.setPerEventID(cursor.getString(perEventIDIndex));
                    ce.setCount(cursor.getInt(countIndex));
                    ce.setUid(cursor.getString(uidIndex));
                    res.add(ce);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 查询停留时间
     */
    public final List<StartupDurEvent> queryStartupDurEvents(String sessionID, int size) {

        Cursor cursor = null;
        List<StartupDurEvent> res = null;
        try {
            // The parameters come in the order (sessionID, size), the reverse of the other query
            // methods. There is no branch for a null sessionID; the session filter is always in
            // the SQL.
            cursor = database.rawQuery("select * FROM startupdurs where sessionID != ? limit 0,?", new String[] {
                    sessionID, size + "" });
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                int deviceTimeIndex = cursor.getColumnIndex("deviceTime");
                int proofTimeIndex = cursor.getColumnIndex("proofTime");
                int sessionIndex = cursor.getColumnIndex("sessionID");
                int stayTimeIndex = cursor.getColumnIndex("stayTime");
                int uidIndex = cursor.getColumnIndex("uid");
                res = new ArrayList<StartupDurEvent>();
                do {
                    StartupDurEvent se = new StartupDurEvent();
                    se.setId(cursor.getLong(index));
                    se.setDeviceTime(cursor.getLong(deviceTimeIndex));
                    se.setProofTime(cursor.getLong(proofTimeIndex));
                    se.setSessionID(cursor.getString(sessionIndex));
                    se.setStayTime(cursor.getLong(stayTimeIndex));
                    se.setUid(cursor.getString(uidIndex));
                    res.add(se);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 查询启动事件
     */

    public final List<StartupEvent> queryStartupEvents(int size) {

        Cursor cursor = null;
        List<StartupEvent> res = null;
        try {
            // Reads up to size rows with no session filter, so rows from every session are
            // returned. Returns null when the table is empty or the query fails.
            cursor = database.rawQuery("select * FROM startups limit 0,?", new String[] { size + "" });
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                int deviceTimeIndex = cursor.getColumnIndex("deviceTime");
                int proofTimeIndex = cursor.getColumnIndex("proofTime");
                int sessionIndex = cursor.getColumnIndex("sessionID");
                int uidIndex = cursor.getColumnIndex("uid");
                res = new ArrayList<StartupEvent>();
                do {
                    StartupEvent se = new StartupEvent();
                    se.setId(cursor.getLong(index));
                    se.setDeviceTime(cursor.getLong(deviceTimeIndex));
                    se.setProofTime(cursor.getLong(proofTimeIndex));
                    se.setSessionID(cursor.getString(sessionIndex));
                    se.setUid(cursor.getString(uidIndex));
                    res.add(se);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 查询崩溃事件
     */

    public final List<CrashEvent> queryCrashEvents(int size,String sessionID) {

        Cursor cursor = null;
        List<CrashEvent> res = null;
        try {
            // A null sessionID returns crash rows from all sessions. Any other value skips that
            // session's rows, and rows whose sessionID is NULL.
            if(sessionID==null){
                cursor = database.rawQuery("select * FROM crashLogs limit 0,?", new String[] { size + "" });
            }else{
                cursor = database.rawQuery("select * FROM crashLogs where sessionID != ? limit 0,?", new String[] { sessionID,size + "" });
            }

            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                int exceptionNameIndex = cursor.getColumnIndex("exceptionName");
                int exceptionStackIndex = cursor.getColumnIndex("exceptionStack");
                int deviceIndex = cursor.getColumnIndex("deviceTime");
                int sessionIndex = cursor.getColumnIndex("sessionID");
                int uidIndex = cursor.getColumnIndex("uid");
                res = new ArrayList<CrashEvent>();
                do {
                    CrashEvent ce = new CrashEvent();
                    ce.setId(cursor.getLong(index));
                    ce.setDeviceTime(cursor.getLong(deviceIndex));
                    ce.setExceptionName(cursor.getString(exceptionNameIndex));
                    ce.setExceptionStack(cursor.getString(exceptionStackIndex));
                    ce.setSessionID(cursor.getString(sessionIndex));
                    ce.setUid(cursor.getString(uidIndex));
                    res.add(ce);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }

    /**
     * 删除崩溃事件
     */

    private long deleteCrashLog(long id) {
        // Deletes by _id. The method returns 0 in every case, whether a row was removed or not.
        try {
            database.delete("crashLogs", "_id = ?", new String[] { id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "deleteCrashLog id = " + id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除开机日志
     */

    private long deleteStartupEvent(long id) {
        try {
            // Deletes the startups row with this _id. Errors are only printed, so the batch in
            // deleteEvents carries on.
            database.delete("startups", "_id = ?", new String[] { id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "deleteStartupsEvent id = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 删除一组记录事件
     * 
     * @param events
     */
    public final void deleteEvents(List<Event> events) {
        // Unlike insertEvents, an unknown type here only logs a warning and the loop continues, so
        // the batch still commits. The delete helpers catch their own exceptions, so a failure on
        // one row does not roll back the others.
        if (database != null) {
            try {
                database.beginTransaction();
                for (Event event : events) {
                    if (event instanceof StartupEvent) {
                        deleteStartupEvent(event.getId());
                    }else if (event instanceof CustomEvent) {
                        deleteCustomEvent(event.getId());
                    }else if (event instanceof CrashEvent) {
                        deleteCrashLog(event.getId());
                    }else if (event instanceof RedirectEvent) {
                        deleteRedirectEvent(event.getId());
                    }else if (event instanceof StartupDurEvent) {
                        deleteStartupDurEvent(event.getId());
                    }else {
                        // A null element reaches this branch and throws on getClass. That skips
                        // setTransactionSuccessful, and every delete in the batch is rolled back.
                        LetvLog.warn(LetvEventAgent.TAG, "unknow event " + event.getClass().toString());
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {

                LetvLog.error("updateEvents", e.toString());
            } finally {

                try {
                    // Commits if setTransactionSuccessful ran, and rolls back otherwise.
                    database.endTransaction();
                } catch (Exception e) {

                    LetvLog.error("updateEvents", e.toString());
                }
            }
        } else {
            LetvLog.error(LetvEventAgent.TAG, "unable to open database");
        }
    }

    /**
     * 删除页面跳转事件
     */

    private long deleteRedirectEvent(long id) {

        try {
            // Removes the redirect row whose _id matches. The returned count is not passed back;
            // this method returns 0.
            database.delete("redirect", "_id = ?", new String[] { id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "deleteRedirectEvent id = " + id);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * 删除停留事件
     */
    private long deleteStartupDurEvent(long id) {
        try {
            // Deletes by _id, not by sessionID, even though rows in this table are updated by
            // session elsewhere.
            database.delete("startupdurs", "_id = ?", new String[] { id + "" });
            LetvLog.debug(LetvEventAgent.TAG, "deleteStartupDursEvent id = " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * 删除自定义事件
     */

    private long deleteCustomEvent(long id) {

        try {
            database.delete("cevent", "_id = ?", new String[] { id + "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged after the try, so this message appears even when the delete failed.
        LetvLog.debug(LetvEventAgent.TAG, "deleteCevents id = " + id);
        return 0;

    }

    /**
     * 删除指定时间前数据
     */

    public final long deleteDataBefore(String time) {
        // Sums the rows removed from four tables; startups is not pruned here. Example: 3 cevent,
        // 0 startupdurs, 2 redirect and 1 crashLogs rows older than time give a result of 6.
        long r = 0;
        try {
            // time is bound as a string and compared with deviceTime by SQLite. No transaction
            // wraps the four deletes, so each one commits on its own. If a later delete throws,
            // the earlier deletes stay done and r holds only their counts.
            r += database.delete("cevent", "deviceTime < ?", new String[] { time });
            r += database.delete("startupdurs", "deviceTime < ?", new String[] { time });
            r += database.delete("redirect", "deviceTime < ?", new String[] { time });
            r += database.delete("crashLogs", "deviceTime < ?", new String[] { time });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged even when a delete threw, so this message does not prove that any rows were
        // removed.
        LetvLog.debug(LetvEventAgent.TAG, "deleteData before" + time);
        return r;

    }

}
