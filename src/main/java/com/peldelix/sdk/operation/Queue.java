/*
 * Keeps queueable operations in a SQLite table so they can be replayed later. queue stores each
 * operation's type code and serialized JSON, and flush rebuilds every stored operation, sends it
 * to the OperationHandler without a notification and then empties the table. The database file is
 * created on first use; an older schema version makes it delete and recreate the file, which
 * discards anything still queued. The public methods are synchronized, so an insert cannot
 * interleave with a flush.
 */
package com.peldelix.sdk.operation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peldelix.sdk.operations.AwardAchievement;
import com.peldelix.sdk.operations.GetAdsSummary;
import com.peldelix.sdk.operations.Save;
import com.peldelix.sdk.operations.SubmitScore;
import com.peldelix.sdk.operations.UploadAvatar;
import com.peldelix.sdk.operations.UserPushNotifications;
import com.peldelix.sdk.util.Log;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;

public class Queue {

    private static final String DATABASE_NAME = "PeldelixQueue";
    /**
     * A database stamped with a lower version is wiped on open; one with a higher stored version
     * is opened as it is.
     */
    private static final int DATABASE_VERSION = 14;

    private SQLiteDatabase sqliteDatabase;

    private static Queue singleton;

    /**
     * Only the first call creates the queue; any context passed later is ignored.
     */
    public static Queue getInstance(Context applicationContext) {
        if(singleton == null) {
            singleton = new Queue(applicationContext);
        }

        return singleton;
    }

    public static Queue getInstance() {
        return singleton;
    }

    private Queue(Context applicationContext) {
        Log.i("Peldelix Queue", "Initializing queue");
        File database = applicationContext.getDatabasePath(DATABASE_NAME);
        // Creates the databases directory when it is missing, so the file can be created inside
        // it.
        database.getParentFile().mkdirs();

        if (!database.exists()) {
            createDatabase(database);
        } else {
            sqliteDatabase = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            int oldDatabaseVersion = sqliteDatabase.getVersion();
            if (oldDatabaseVersion < DATABASE_VERSION) {
                updateDatabase(database, oldDatabaseVersion, DATABASE_VERSION);
            }
        }
    }

    private void createDatabase(File database) {
        Log.i("Peldelix Queue", "Creating \"" + DATABASE_NAME + "\" database, version " + DATABASE_VERSION + '.');
        sqliteDatabase = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY);

        sqliteDatabase.execSQL("CREATE TABLE `queue` ( " +
                                   "`operation` INTEGER, " +
                                   "`data` TEXT " +
                               ")");

        sqliteDatabase.setVersion(DATABASE_VERSION);
    }

    private void updateDatabase(File database, int oldVersion, int newVersion) {
        Log.i("Peldelix Queue", "Updating \"" + DATABASE_NAME + "\" database, oldVersion: " + oldVersion + ", newVersion: " + newVersion + '.');

        // Older databases are dropped and recreated
        sqliteDatabase.close();
        database.delete();
        createDatabase(database);
    }

    public synchronized void queue(QueueableOperation operation) {
        try {
            Log.v("Peldelix Queue", "INSERT INTO `queue` (`operation`, `data`) VALUES (" + Arrays.toString(new String[] { Integer.toString(operation.getOperationType()), operation.serialize() }) + ")");
            // The values are bound as arguments, so quotes in the serialized JSON are stored as
            // they are. If serialize throws, the error is logged and nothing is stored.
            sqliteDatabase.execSQL("INSERT INTO `queue` (`operation`, `data`) VALUES (?, ?)", new String[] { Integer.toString(operation.getOperationType()), operation.serialize() });
        } catch (JSONException e) {
            Log.e("Peldelix", e.getMessage(), e);
        }
    }

    /**
     * Returns the data column of every row with the given type code; the caller owns the cursor
     * and must close it.
     */
    public synchronized Cursor query(int operation) {
        return sqliteDatabase.rawQuery("SELECT `data` FROM `queue` WHERE `operation` = ?", new String[] { Integer.toString(operation) });
    }

    public synchronized void flush() {
        Cursor c = sqliteDatabase.rawQuery("SELECT `operation`, `data` FROM `queue`", null);
        Class<? extends QueueableOperation> clazz;

        while(c.moveToNext()) {
            // Maps each stored type code to its operation class; a code with no matching case is
            // logged and skipped, and its row is still removed by the delete below.
            switch(c.getInt(c.getColumnIndex("operation"))) {
                case QueueableOperation.AWARD_ACHIEVEMENT:
                    clazz = AwardAchievement.class;
                    break;
                case QueueableOperation.SUBMIT_SCORE:
                    clazz = SubmitScore.class;
                    break;
                case QueueableOperation.ADS_SUMMARY:
                    clazz = GetAdsSummary.class;
                    break;
                case QueueableOperation.SAVE:
                    clazz = Save.class;
                    break;
                case QueueableOperation.UPLOAD_AVATAR:
                    clazz = UploadAvatar.class;
                    break;
                case QueueableOperation.PUSH_NOTIFICATIONS:
                    clazz = UserPushNotifications.class;
                    break;
                default:
                    Log.e("Peldelix Queue", "Unknown queued operation");
                    continue;
            }
            try {
                // newInstance needs an accessible no-argument constructor; an instantiation or
                // parse error drops only that row.
                QueueableOperation operation = clazz.newInstance();
                operation.deserialize(c.getString(c.getColumnIndex("data")));
                operation.setNotify(false);
                // sendOperation only posts a message, so the operation runs later on the handler's
                // looper. If flush itself runs on that looper, any operation that queues itself
                // again is inserted after the delete below.
                OperationHandler.getInstance().sendOperation(operation);
            } catch (JSONException e) {
                Log.e("Peldelix Queue", e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Log.e("Peldelix Queue", e.getMessage(), e);
            } catch (InstantiationException e) {
                Log.e("Peldelix Queue", e.getMessage(), e);
            }
        }

        c.close();

        // Clears every row, including those that failed to rebuild, so each stored row is sent at
        // most once.
        sqliteDatabase.execSQL("DELETE FROM `queue`");
    }
}
