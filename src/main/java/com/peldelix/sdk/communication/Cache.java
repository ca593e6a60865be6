/*
 * Stores HTTP responses in a SQLite table keyed by URL and request body, and spills large bodies
 * into files in the app cache directory. All database and file work runs on one background worker
 * thread. Public methods enqueue Action objects on a shared list: cache and purge return at once,
 * while has and retrieve block the caller until the worker marks their action executed. The worker
 * lets a pending retrieve jump ahead of unrelated writes, first running only the newest earlier
 * write for the same key. It also skips a queued cache when a later cache for the same key will
 * replace it. Peldelix API responses also have each embedded object with a uri cached as its own
 * entry.
 */
package com.peldelix.sdk.communication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cache {

    /**
     * Unchecked; the worker stores an instance in the action and retrieve rethrows it on the
     * caller's thread.
     */
    public static class NoSuchEntryException extends RuntimeException { }

    private static final String DATABASE_NAME = "PeldelixCache";
    /**
     * A stored database with a lower version is deleted and rebuilt, so raising this number
     * discards every cached row on the next start.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * Bodies longer than this many bytes go to a file, and the row keeps only the file name. For
     * example, a 3000-byte body becomes a file, while a 2048-byte body stays in the row.
     */
    private static final int SQLITE_RESPONSE_BODY_SIZE_LIMIT = 2048;

    private static final String LOG_TAG = Cache.class.getSimpleName();

    /**
     * Action codes kept in Action.action and dispatched by the worker's switch statements.
     */
    private static final int CACHE = 1;
    private static final int PURGE = 2;
    private static final int HAS = 3;
    private static final int RETRIEVE = 4;

    private static Cache singleton;

    /**
     * Lazy singleton, where the first call fixes the context. It must run before the no-argument
     * getInstance, which returns null until then.
     */
    public static Cache getInstance(Context applicationContext) {
        if (singleton == null) {
            singleton = new Cache(applicationContext);
        }
        return singleton;
    }

    public static Cache getInstance() {
        return singleton;
    }

    private Context applicationContext;

    private SQLiteDatabase sqliteDatabase;

    /**
     * Pending actions in arrival order. Every access holds this list's monitor, which also carries
     * the wait/notify between producers and the worker.
     */
    private ArrayList<Action> actions = new ArrayList<Action>();

    /**
     * Entries before this index are known not to be RETRIEVE, so each pass resumes scanning here.
     * Every removal before this index decrements it.
     */
    int offset = 0;

    private Cache(Context applicationContext) {
        Log.i(LOG_TAG, "Instatiating cache");
        this.applicationContext = applicationContext;
        initializeDatabase();
        initializeWorker();
    }

    private void initializeDatabase() {
        File file = applicationContext.getDatabasePath(DATABASE_NAME);
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            createDatabase(file);
        } else {
            sqliteDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            int oldVersion = sqliteDatabase.getVersion();
            // Any older on-disk version triggers a full rebuild rather than a migration, so
            // earlier rows are lost.
            if (oldVersion < DATABASE_VERSION) {
                updateDatabase(file, oldVersion, DATABASE_VERSION);
            }
        }
    }

    private void createDatabase(File file) {
        Log.i(LOG_TAG, "Creating \"" + DATABASE_NAME + "\" database, version " + DATABASE_VERSION + ".");
        sqliteDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
        // The composite key lets one URL hold different responses for different request bodies.
        // Callers store a null body as "" so lookups can match it.
        sqliteDatabase.execSQL("CREATE TABLE `cache` ( `url` TEXT, `requestBody` TEXT, `responseIsFile` INTEGER, `response` TEXT, PRIMARY KEY (`url`, `requestBody`))");
        sqliteDatabase.setVersion(DATABASE_VERSION);
    }

    private void updateDatabase(File file, int oldVersion, int newVersion) {
        Log.i(LOG_TAG, "Updating \"" + DATABASE_NAME + "\" database, oldVersion: " + oldVersion + ", newVersion: " + newVersion + ".");
        // The open handle is closed before the file is deleted, so createDatabase starts from an
        // empty database.
        sqliteDatabase.close();
        file.delete();
        createDatabase(file);
    }

    private void initializeWorker() {
        new Thread() {

            @Override
            public void run() {
                while (true) {
                    Action[] toExecute = new Action[2];
                    boolean useCachedResponse = false;
                    synchronized (actions) {
                        // Waits only when the queue is empty; addAction notifies after each add.
                        // An interrupt ends the thread through the RuntimeException.
                        if (actions.size() == 0) {
                            try {
                                actions.wait();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        int size = actions.size();
                        // Looks for the first RETRIEVE from offset on, so blocked readers are
                        // served before queued writes that do not concern them.
                        while (offset < size) {
                            if (actions.get(offset).action != RETRIEVE) {
                                offset++;
                            } else {
                                toExecute[1] = actions.remove(offset);
                                int lastIndexOf = offset;
                                // Walks backward through entries before the retrieve that have the
                                // same URL and body, since Action.equals ignores the code. HAS
                                // entries are stepped over because they change nothing. The newest
                                // matching CACHE or PURGE runs first so the retrieve sees it, and
                                // older matches are dropped because no caller waits on them.
                                // Example: queue [CACHE a, HAS a, PURGE a, RETRIEVE a] with offset
                                // 3 yields toExecute[0] = PURGE a, drops CACHE a, and leaves [HAS
                                // a] with offset 1.
                                do {
                                    List<Action> subList = actions.subList(0, lastIndexOf);
                                    lastIndexOf = subList.lastIndexOf(toExecute[1]);
                                    if (lastIndexOf == -1) {
                                        break;
                                    } else if (subList.get(lastIndexOf).action == HAS) {
                                        continue;
                                    } else if (toExecute[0] == null) {
                                        toExecute[0] = subList.remove(lastIndexOf);
                                        offset--;
                                    } else {
                                        subList.remove(lastIndexOf);
                                        offset--;
                                    }
                                } while (true);
                                break;
                            }
                        }
                        // With no retrieve pending, the oldest action runs. Decrementing offset
                        // keeps it in step, since the head was among the scanned entries.
                        if (toExecute[1] == null) {
                            toExecute[0] = actions.remove(0);
                            offset--;
                            // A CACHE is skipped when the first later entry for its key is also a
                            // CACHE that will replace the row anyway, but it is still marked
                            // executed below. Example: [CACHE a v1, CACHE a v2] writes only v2. If
                            // the first later match is a PURGE, the write still runs.
                            if (toExecute[0].action == CACHE) {
                                int indexOf = actions.indexOf(toExecute[0]);
                                if (indexOf != -1) {
                                    if (actions.get(indexOf).action == CACHE) {
                                        useCachedResponse = true;
                                    }
                                }
                            }
                        }
                    }
                    // Work runs outside the list lock, so producers can keep enqueueing during
                    // disk access. Each action runs under its own monitor, so the executed flag
                    // and notify pair with the waiter in addAndWaitForAction.
                    if (toExecute[0] != null) {
                        synchronized (toExecute[0]) {
                            if (!useCachedResponse) {
                                switch (toExecute[0].action) {
                                case CACHE:
                                    cache(toExecute[0]);
                                    break;
                                case PURGE:
                                    purge(toExecute[0]);
                                    break;
                                case HAS:
                                    has(toExecute[0]);
                                    break;
                                case RETRIEVE:
                                    retrieve(toExecute[0]);
                                    break;
                                }
                            }
                            toExecute[0].executed = true;
                            toExecute[0].notify();
                        }
                    }
                    // The retrieve runs after the matching write chosen above, so it reads that
                    // write's result.
                    if (toExecute[1] != null) {
                        synchronized (toExecute[1]) {
                            switch (toExecute[1].action) {
                            case CACHE:
                                cache(toExecute[1]);
                                break;
                            case PURGE:
                                purge(toExecute[1]);
                                break;
                            case HAS:
                                has(toExecute[1]);
                                break;
                            case RETRIEVE:
                                retrieve(toExecute[1]);
                                break;
                            }
                            toExecute[1].executed = true;
                            toExecute[1].notify();
                        }
                    }
                }
            }

        }.start();
    }

    private void addAction(Action action) {
        synchronized (actions) {
            actions.add(action);
            actions.notify();
        }
    }

    private void addAndWaitForAction(Action action) {
        addAction(action);
        // The check and the wait share the monitor the worker holds while setting executed and
        // notifying. A notify sent before this thread reaches wait therefore cannot be missed.
        synchronized (action) {
            if (!action.executed) {
                try {
                    action.wait();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Takes the request's URL, body and response now and returns before the write happens.
     */
    public void cache(Communication request) {
        addAction(new Action(CACHE, request.getUrl(), request.getRequestBody(),
                request.getResponseBody()));
    }

    public void cache(String url, String requestBody, byte[] responseBody) {
        addAction(new Action(CACHE, url, requestBody, responseBody));
    }

    private void cache(Action action) {
        String filename = null;
        if (action.responseData.length > SQLITE_RESPONSE_BODY_SIZE_LIMIT) {
            // Names the file by the SHA-1 of URL plus request body, so the same key always maps to
            // the same file and a newer response overwrites it.
            filename = Utilities.sha1(action.url + action.requestBody);
            File file = new File(applicationContext.getCacheDir(), filename);
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                Utilities.writeStream(outputStream, action.responseData);
            } catch (IOException e) {
                // Nothing is inserted on a write failure, so any older row for the key stays.
                Log.w(LOG_TAG, "Unable to write cache file!");
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("url", action.url);
        // A null body is stored as "", matching the same substitution in has and retrieve; a SQL
        // NULL would never compare equal in their WHERE clause.
        values.put("requestBody", action.requestBody != null ? action.requestBody : "");
        values.put("responseIsFile", filename != null);
        values.put("response", filename != null ? filename.getBytes() : action.responseData);
        // Replaces any existing row with the same url and requestBody.
        sqliteDatabase.insertWithOnConflict("cache", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Each embedded object with a "uri" is also cached alone, as if fetched at Peldelix.API +
        // uri with an empty body. These calls go through the public cache method, so they are
        // queued as new actions. Example: data {"g":{"uri":"u"}} stores that inner object under
        // Peldelix.API + "u".
        if (action.url.startsWith(Peldelix.API)) {
            try {
                JSONObject dataObject = new JSONObject(new String(action.responseData)).optJSONObject("data");
                if (dataObject != null) {
                    for (Iterator<String> iterator = dataObject.keys(); iterator.hasNext();) {
                        String key = iterator.next();
                        try {
                            JSONObject innerObject = dataObject.getJSONObject(key);
                            cache(Peldelix.API + innerObject.getString("uri"), "", innerObject.toString().getBytes());
                        } catch(JSONException exc) { }
                    }
                } else {
                    JSONArray dataArray = new JSONObject(new String(action.responseData)).optJSONArray("data");
                    if (dataArray != null) {
                        int length = dataArray.length();
                        for (int i = 0; i < length; i++) {
                            // In array form, a bad element ends the loop through the outer catch,
                            // so later elements are not cached.
                            JSONObject innerObject = dataArray.getJSONObject(i);
                            cache(Peldelix.API + innerObject.getString("uri"), "", innerObject.toString().getBytes());
                        }
                    }
                }
            } catch (JSONException e) { }
        }
    }

    public void purge(String url) {
        addAction(new Action(PURGE, url, null, null));
    }

    private void purge(Action action) {
        // Removes rows for every request body stored under this URL.
        sqliteDatabase.execSQL("DELETE FROM `cache` WHERE `url` = ?", new String[] { action.url });
    }

    /**
     * Blocks until the worker answers. Returns true only when the row exists and, for a
     * file-backed row, its file is still present.
     */
    public boolean has(String url, String requestBody) {
        Action action = new Action(HAS, url, requestBody, null);
        addAndWaitForAction(action);
        return action.responseData != null;
    }

    private void has(Action action) {
        boolean has = false;
        Cursor cursor = sqliteDatabase.rawQuery("SELECT `responseIsFile`, `response` FROM `cache` WHERE `url` = ? AND `requestBody` = ?",
                new String[] { action.url, action.requestBody != null ? action.requestBody : "" });
        if (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("responseIsFile")) == 0) {
                has = true;
            } else {
                File file = new File(applicationContext.getCacheDir(), new String(cursor.getBlob(cursor.getColumnIndex("response"))));
                has = file.exists();
            }
        }
        cursor.close();
        if (has) {
            // The empty array marks presence for the public has; responseData stays null when the
            // entry is absent.
            action.responseData = new byte[0];
        }
    }

    public byte[] retrieve(Communication request) throws NoSuchEntryException {
        return retrieve(request.getUrl(), request.getRequestBody());
    }

    /**
     * Blocks until the worker answers. The exception it created is thrown here, on the caller's
     * thread.
     */
    public byte[] retrieve(String url, String requestBody) throws NoSuchEntryException {
        Action action = new Action(RETRIEVE, url, requestBody, null);
        addAndWaitForAction(action);
        if (action.exception != null) {
            throw action.exception;
        } else {
            return action.responseData;
        }
    }

    private void retrieve(Action action) {
        byte[] responseBody;
        Cursor cursor = sqliteDatabase.rawQuery("SELECT `responseIsFile`, `response` FROM `cache` WHERE `url` = ? AND `requestBody` = ?",
                new String[] { action.url, action.requestBody != null ? action.requestBody : "" });
        if (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("responseIsFile")) == 1) {
                try {
                    File file = new File(applicationContext.getCacheDir(), new String(cursor.getBlob(cursor.getColumnIndex("response"))));
                    FileInputStream inputStream = new FileInputStream(file);
                    responseBody = Utilities.readStream(inputStream);
                    inputStream.close();
                } catch (Exception exc) { // File was not found or could not be read, delete the reference to it.
                    sqliteDatabase.execSQL("DELETE FROM `cache` WHERE `url` = ? AND `requestBody` = ?",
                            new String[] { action.url, action.requestBody != null ? action.requestBody : "" });
                    cursor.close();
                    action.exception = new NoSuchEntryException();
                    return;
                }
            } else {
                responseBody = cursor.getBlob(cursor.getColumnIndex("response"));
            }
            cursor.close();
            action.responseData = responseBody;
        } else {
            cursor.close();
            action.exception = new NoSuchEntryException();
        }
    }

    /**
     * A queued request. url and requestBody form the cache key, responseData is the input for
     * CACHE and the result for HAS and RETRIEVE, and exception is set when RETRIEVE misses.
     */
    private class Action {

        private int action;
        private String url;
        private String requestBody;
        private byte[] responseData;
        /**
         * Written by the worker under the action's monitor and read by the blocked caller.
         */
        private volatile boolean executed;
        private RuntimeException exception;

        private Action(int action, String url, String requestBody, byte[] responseData) {
            this.action = action;
            this.url = url;
            this.requestBody = requestBody;
            this.responseData = responseData;
        }

        @Override
        public boolean equals(Object object) {
            boolean equals = false;
            if (object instanceof Action) {
                Action action = (Action) object;
                if (compare(action.url, url) && compare(action.requestBody, requestBody)) {
                    equals = true;
                }
            }
            return equals;
        }

        private boolean compare(String object1, String object2) {
            return object1 == null ? object2 == null : object1.equals(object2);
        }

    }

}
