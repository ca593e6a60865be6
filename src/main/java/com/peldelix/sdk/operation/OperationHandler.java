/*
 * Runs operations one at a time on the looper it was built with: sendOperation wraps an operation
 * in a Message, and handleMessage executes it on that looper's thread. Before each run, the
 * operation receives this handler, the Session and a shared network thread pool whose size follows
 * the connection type. Connectivity broadcasts update a static flag, resize the pool, inform
 * LegacyLayer listeners and replay the offline Queue when a connection returns. The constructor
 * creates the Cache and Queue singletons, so their no-argument accessors depend on it having run.
 */
package com.peldelix.sdk.operation;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldelix.sdk.Session;
import com.peldelix.sdk.UI.LegacyLayer;
import com.peldelix.sdk.UI.notification.NotificationManager;
import com.peldelix.sdk.communication.Cache;
import com.peldelix.sdk.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * handles Operations in the form of a message
 *
 * Use {@link #sendOperation(OperationBase)} to place an Operation on its queue
 */
public class OperationHandler extends Handler {

    private static OperationHandler singleton;
    /**
     * The field is static and volatile so any thread reads the latest known state; it is set in
     * the constructor and on each connectivity broadcast.
     */
    public static volatile boolean connectivity = false;
    private static final String LOG_TAG = "OperationHandler";
    private Context applicationContext;
    private ConnectivityManager connectivityManager;
    private ThreadPoolExecutor communicator;

    /**
     * Only the first call creates the instance; later calls return it and ignore their looper and
     * context.
     */
    public static OperationHandler getInstance(Looper looper, Context applicationContext) {
        if(singleton == null) {
            singleton = new OperationHandler(looper, applicationContext);
        }

        return singleton;
    }

    /**
     * Returns null until the two-argument getInstance has run.
     */
    public static OperationHandler getInstance() {
        return singleton;
    }

    private OperationHandler(Looper looper, Context applicationContext) {
        super(looper);

        this.applicationContext = applicationContext;
        Cache.getInstance(this.applicationContext);
        Queue.getInstance(this.applicationContext);
        connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        communicator = (ThreadPoolExecutor) Executors.newFixedThreadPool(calculateCorePoolSize());

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        connectivity = networkInfo != null && networkInfo.isConnected();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Executes an operation instantly */
    public void execute(OperationBase operation) {
        // Preparing first sets the handler, session and pool fields that notify and execute rely
        // on.
        operation.prepare(this, Session.getInstance(), communicator);

        if(operation.shouldNotify()) {
            operation.notify(NotificationManager.getInstance());
        }

        operation.execute();
    }

    /**
     * Places an Operation on the queue
     *
     * @param operation the operation to queue
     */
    public void sendOperation(OperationBase operation) {
        Message m = new Message();
        m.obj = operation;
        sendMessage(m);
    }

    /**
     * Receives messages and runs them
     */
    @Override
    public void handleMessage(Message msg) {
        execute((OperationBase)msg.obj);
    }

    public void handleConnectivityBroadcast(Intent intent) {
        boolean oldConnectivity = OperationHandler.connectivity;
        // A missing extra defaults to false, so a broadcast counts as connected unless it says
        // otherwise.
        connectivity = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        int size = calculateCorePoolSize();
        // The maximum is raised before the core size changes because a ThreadPoolExecutor rejects
        // a core size above its maximum, and the maximum never shrinks. For example, a 2/2 pool
        // that moves to wifi becomes 4/4; if the connection is then lost, the core drops to 1 and
        // the maximum stays 4.
        communicator.setMaximumPoolSize(Math.max(size, communicator.getMaximumPoolSize()));
        communicator.setCorePoolSize(size);
        LegacyLayer.notifyOnNetworkChangeListeners(connectivity);

        // Send the queued operations once connectivity comes back
        if(connectivity && !oldConnectivity) {
            Queue.getInstance().flush();
        }
    }

    private int calculateCorePoolSize() {
        int size = 1;
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if(info != null && info.isConnected()) {
            // A missing connection or any other network type keeps size 1.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    size = 2;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    size = 4;
                    break;
            }
        }

        Log.v(LOG_TAG, "Communication pool size: " + size);

        return size;
    }
}
