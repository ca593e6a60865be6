/*
 * Process-wide singleton that holds one credential Entity per Entity.Type, made of a guid, a
 * secret and an optional extra string. Each entity is kept in memory under its type's ordinal and
 * mirrored to SharedPreferences under keys built from the type name. Static observers are told
 * about every added, replaced, restored or cleared entity. signCommunication uses all entities
 * held and a persisted counter to add CAP and CAP_SIG headers to outgoing requests.
 * getInstance(Context) must run once with a non-null context before the no-argument form can be
 * used.
 */
package com.peldelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.peldelix.sdk.communication.PeldelixCommunication;
import com.peldelix.sdk.observers.EntityChangedObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.operations.AuthenticateGame;
import com.peldelix.sdk.operations.CreateSession;
import com.peldelix.sdk.util.Log;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class Session {

    private static final String LOG_TAG = "Session";
    private static final String COUNTER = "counter";
    private static final String GUID_SUFFIX = "_guid";
    private static final String SECRET_SUFFIX = "_secret";
    private static final String TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX = "_terribleHackForQuickBlox";
    private static Session singleton;
    /**
     * Static, so observers can register before the instance exists; the copy-on-write list lets
     * notification loops run while observers are added or removed.
     */
    private static CopyOnWriteArrayList<EntityChangedObserver> observers = new CopyOnWriteArrayList<EntityChangedObserver>();
    /**
     * Raised once per signed request and written back to preferences, so numbering continues after
     * a restart.
     */
    private int counter = 0;
    private SparseArray<Entity> entities = new SparseArray<Entity>();
    private SharedPreferences sharedPreferences;

    /**
     * Throws NullPointerException until getInstance(Context) has created the instance.
     */
    public static synchronized Session getInstance() {
        return getInstance(null);
    }

    public static synchronized boolean hasInstance() {
        return singleton != null;
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static synchronized Session getInstance(Context context) {
        if (singleton == null) {
            if (context == null) {
                throw new NullPointerException();
            }
            singleton = new Session(context);
        }
        return singleton;
    }

    public static void addEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
        observers.add(onEntityChangedObserver);
    }

    public static void removeOnEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
        observers.remove(onEntityChangedObserver);
    }

    private Session(Context context) {
        sharedPreferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
    }

    public void ensureSession() {
        if (!has(Entity.Type.SESSION)) {
            // Lets the caller wait until the worker holds the Session monitor, so that any later
            // synchronized call blocks until restore or creation is finished.
            final AtomicBoolean ensuringSession = new AtomicBoolean();
            new Thread() {

                @Override
                public void run() {
                    synchronized (Session.this) {
                        synchronized (ensuringSession) {
                            // The flag is set inside the lock before notify; a caller that gets
                            // there late sees true and skips the wait, so the notification cannot
                            // be missed.
                            ensuringSession.set(true);
                            ensuringSession.notify();
                        }
                        // Checked again under the monitor because another thread may have stored a
                        // session since the first check.
                        if (!has(Entity.Type.SESSION)) {
                            Entity entity = getEntityFromSharedPreferences(Entity.Type.SESSION);
                            if (entity != null) {
                                entities.put(Entity.Type.SESSION.ordinal(), entity);
                                Log.d(LOG_TAG, "Restored session from persistent storage: " + entities.get(Entity.Type.SESSION.ordinal()));
                                counter = sharedPreferences.getInt(COUNTER, 0);
                                Log.d(LOG_TAG, "Restored session counter from persistent storage: " + counter);
                                // The other types are restored only with a stored session; a type
                                // with nothing stored gets a null slot in entities.
                                for (Entity.Type type : Entity.Type.values()) {
                                    if (type != Entity.Type.SESSION) {
                                        entities.put(type.ordinal(), entity = getEntityFromSharedPreferences(type));
                                        if (entity != null) {
                                            Log.d(LOG_TAG, "Restored entity from persistent storage: " + type.name() + ", " + entities.get(type.ordinal()));
                                            for (EntityChangedObserver observer : observers) {
                                                // Observers see a restore as a change from null to
                                                // the stored entity.
                                                observer.callOnEntityChanged(type, null, entity);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no stored session, a CreateSession operation is handed to
                                // OperationHandler while the monitor is still held.
                                CreateSession createSession = new CreateSession();
                                OperationHandler.getInstance().execute(createSession);
                            }
                        }
                    }
                };

            }.start();
            // Returns once the worker holds the monitor, which may be before the restore or
            // operation has finished.
            synchronized (ensuringSession) {
                if (!ensuringSession.get()) {
                    try {
                        ensuringSession.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    public void ensureGame(final String gameId, final String gameKey) {
        // Does nothing without a session or when a game entity is already held, and uses the same
        // monitor handshake as ensureSession.
        if (has(Entity.Type.SESSION) && !has(Entity.Type.GAME)) {
            final AtomicBoolean ensuringGame = new AtomicBoolean();
            new Thread() {

                @Override
                public void run() {
                    synchronized (Session.this) {
                        synchronized (ensuringGame) {
                            ensuringGame.set(true);
                            ensuringGame.notify();
                        }
                        AuthenticateGame authenticateGame = new AuthenticateGame();
                        authenticateGame.gameId = gameId;
                        authenticateGame.gameKey = gameKey;
                        OperationHandler.getInstance().execute(authenticateGame);
                    }
                };

            }.start();
            synchronized (ensuringGame) {
                if (!ensuringGame.get()) {
                    try {
                        ensuringGame.wait();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private Entity getEntityFromSharedPreferences(Entity.Type type) {
        String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null), secret = sharedPreferences
                .getString(type.name() + SECRET_SUFFIX, null);
        String terribleHack = sharedPreferences.getString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, null);
        // Both guid and secret must be stored; the extra string may be absent and stays null.
        return guid != null && secret != null ? new Entity(type, guid, secret, terribleHack) : null;
    }

    public synchronized boolean has(Entity.Type type) {
        boolean have = entities.get(type.ordinal()) != null;
        Log.d(LOG_TAG, "Checking entity presence with type " + type.name() + ": " + have);
        return have;
    }

    public synchronized Entity get(Entity.Type type) {
        Entity entity = entities.get(type.ordinal());
        Log.d(LOG_TAG, "Getting entity with type " + type.name() + ": " + entity);
        return entity;
    }

    public synchronized void put(Entity.Type type, String guid, String secret) {
        put(type, guid, secret, null);
    }

    public synchronized void put(Entity.Type type, String guid, String secret, Runnable callback) {
        put(type, guid, secret, null, callback);
    }

    /**
     * A null guid deletes the type, so put(USER, null, null) removes the USER keys, stores null
     * and notifies (USER, old, null). The preferences are committed before the memory update, then
     * the callback runs, then the observers, all under the Session monitor.
     */
    public synchronized void put(Entity.Type type, String guid, String secret, String terribleHackForQuickBlox, Runnable callback) {
        Log.d(LOG_TAG, "Putting entity with type " + type.name() + ": " + guid);
        Entity oldEntity = entities.get(type.ordinal()), newEntity = null;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (guid != null) {
            newEntity = new Entity(type, guid, secret, terribleHackForQuickBlox);
            editor.putString(type.name() + GUID_SUFFIX, guid);
            editor.putString(type.name() + SECRET_SUFFIX, secret);
            if (terribleHackForQuickBlox != null) {
                editor.putString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, terribleHackForQuickBlox);
            } else {
                editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
            }
        } else {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
            editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }
        editor.commit();
        entities.put(type.ordinal(), newEntity);
        if (callback != null) {
            callback.run();
        }
        for (EntityChangedObserver observer : observers) {
            observer.callOnEntityChanged(type, oldEntity, newEntity);
        }
    }

    /**
     * Observers are told about each non-session entity being removed before the wipe; the session
     * itself is removed without notice. Then the counter key and every type's keys are deleted.
     */
    public synchronized void clear() {
        for (Entity.Type type : Entity.Type.values()) {
            if (type != Entity.Type.SESSION) {
                Entity entity = get(type);
                if (entity != null) {
                    for (EntityChangedObserver observer : observers) {
                        observer.callOnEntityChanged(type, entity, null);
                    }
                }
            }
        }
        entities = new SparseArray<Entity>();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(COUNTER);
        for (Entity.Type type : Entity.Type.values()) {
            editor.remove(type.name() + GUID_SUFFIX);
            editor.remove(type.name() + SECRET_SUFFIX);
            editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
        }
        editor.commit();
    }

    public synchronized String signString(String string) {
        // SHA-1 of the session secret followed by the string.
        return Utilities.sha1(entities.get(Entity.Type.SESSION.ordinal()).getSecret() + string);
    }

    public synchronized PeldelixCommunication signCommunication(PeldelixCommunication communication) {
        // With no entities held, the communication is returned without headers.
        if (entities.size() > 0) {
            // Pre-increment: with counter 4, a session "s1" and a user "u1", CAP is "CAP 5
            // session:s1 user:u1", and secrets is their two secrets joined in enum order.
            String CAP = "CAP " + ++counter;
            String secrets = "";
            for (Entity.Type type : Entity.Type.values()) {
                Entity entity = entities.get(type.ordinal());
                if (entity != null) {
                    CAP += " " + entity.type.name().toLowerCase(Locale.ENGLISH) + ":" + entity.guid;
                    secrets += entity.secret;
                }
            }
            // The signed text is the operation, the URL without its Peldelix.API prefix, CAP, the
            // body or "" and the joined secrets, separated by single spaces.
            String CAP_SIG_SRC = String.format("%s %s %s %s %s",
                    communication.getOperation(),
                    communication.getUrl().substring(Peldelix.API.length()),
                    CAP,
                    communication.getRequestBody() == null ? "" : communication.getRequestBody(),
                    secrets);
            String CAP_SIG = Utilities.sha1(CAP_SIG_SRC);
            communication.setHeader("CAP", CAP);
            communication.setHeader("CAP_SIG", CAP_SIG);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(COUNTER, counter);
            editor.commit();
        }
        return communication;
    }

    /**
     * Constructors are private, so only Session creates entities; toString returns only the guid,
     * which keeps secrets out of the log lines above.
     */
    public static class Entity {

        private Type type;
        private String guid, secret;
        private String terribleHackForQuickBlox;

        private Entity(Type type, String guid, String secret) {
            super();
            this.type = type;
            this.guid = guid;
            this.secret = secret;
        }

        private Entity(Type type, String guid, String secret, String terribleHackForQuickBlox) {
            super();
            this.type = type;
            this.guid = guid;
            this.secret = secret;
            this.terribleHackForQuickBlox = terribleHackForQuickBlox;
        }

        public Type getType() {
            return type;
        }

        public String getGuid() {
            return guid;
        }

        public String getSecret() {
            return secret;
        }

        public String getTerribleHackForQuickBlox() {
            return terribleHackForQuickBlox;
        }

        @Override
        public String toString() {
            return guid;
        }

        /**
         * The ordinal is the in-memory key and the name is the preferences key prefix, so renaming
         * a constant orphans values already stored.
         */
        public enum Type {
            SESSION,
            GAME,
            USER,
            CAUSE,
            CHARITY,
            DEVELOPER
        }

    }

}
