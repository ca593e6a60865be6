// Stand-in for QuickBlox's REST server, which can't be had here: the QuickBlox SDK stand-in's calls reach
// it in the same process. It keeps users (login, password, numeric id) and custom objects in memory,
// and hands the answers to the callers' callbacks later, on the caller's looper (or its own), as the
// QuickBlox SDK does.
package standin.quickblox;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds users and custom objects only in this process's memory, so all of them are lost when it
 * ends, and answers each call directly with no network, session or token behind it.
 */
public class QuickBloxServer {

    private static final QuickBloxServer instance = new QuickBloxServer();

    private final Map<Integer, QBUser> users = new LinkedHashMap<>();
    private final Map<String, QBCustomObject> objects = new LinkedHashMap<>();
    private Handler callbackHandler;
    private int lastUserId = 1000;

    public static QuickBloxServer getInstance() {
        return instance;
    }

    /** Signs up a user; returns its id. The backend stand-in does so for the users it creates. */
    public synchronized int addUser(String login, String password) {
        QBUser user = new QBUser(login, password);
        user.setId(++lastUserId);
        users.put(user.getId(), user);
        return user.getId();
    }

    /**
     * Wrong credentials give null here, whereas the real server answers them with an error
     * response.
     */
    public synchronized QBUser signIn(String login, String password) {
        for (QBUser user : users.values()) {
            if (user.getLogin().equals(login) && user.getPassword().equals(password)) {
                return copy(user);
            }
        }
        return null;
    }

    public synchronized boolean checkPassword(String id, String password) {
        QBUser user = users.get(Integer.valueOf(id));
        return user != null && user.getPassword().equals(password);
    }

    public synchronized ArrayList<QBUser> usersByIds(Collection<Integer> ids, int perPage, int page) {
        ArrayList<QBUser> found = new ArrayList<>();
        for (QBUser user : users.values()) {
            if (ids.contains(user.getId())) {
                found.add(copy(user));
            }
        }
        return page(found, perPage, page);
    }

    public synchronized ArrayList<QBUser> usersByLogins(Collection<String> logins, int perPage, int page) {
        ArrayList<QBUser> found = new ArrayList<>();
        for (QBUser user : users.values()) {
            if (logins.contains(user.getLogin())) {
                found.add(copy(user));
            }
        }
        return page(found, perPage, page);
    }

    private static <T> ArrayList<T> page(ArrayList<T> items, int perPage, int page) {
        int from = Math.min(items.size(), (page - 1) * perPage);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + perPage)));
    }

    private static QBUser copy(QBUser user) {
        QBUser copy = new QBUser(user.getLogin(), null);
        copy.setId(user.getId());
        return copy;
    }

    public synchronized QBCustomObject create(QBCustomObject object) {
        QBCustomObject stored = copy(object);
        // A random 24-character id is made here, unlike the real server, which assigns its own id.
        stored.setCustomObjectId(UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        objects.put(stored.getCustomObjectId(), stored);
        return copy(stored);
    }

    /** Updates the fields the object holds; returns the whole stored object, or null. */
    public synchronized QBCustomObject update(QBCustomObject object) {
        QBCustomObject stored = objects.get(object.getCustomObjectId());
        if (stored == null) {
            return null;
        }
        for (Map.Entry<String, Object> field : object.getFields().entrySet()) {
            stored.put(field.getKey(), copyValue(field.getValue()));
        }
        return copy(stored);
    }

    public synchronized QBCustomObject get(String className, String id) {
        QBCustomObject stored = objects.get(id);
        return stored != null && stored.getClassName().equals(className) ? copy(stored) : null;
    }

    public synchronized boolean delete(String id) {
        return objects.remove(id) != null;
    }

    /** The objects of a class whose field holds (or is) any of the values, compared as text. */
    public synchronized List<QBCustomObject> find(String className, String field, Collection<Object> values, int limit) {
        List<QBCustomObject> found = new ArrayList<>();
        for (QBCustomObject object : objects.values()) {
            if (!object.getClassName().equals(className) || found.size() >= limit) {
                continue;
            }
            Object held = object.getFields().get(field);
            Collection<?> heldValues = held instanceof Collection ? (Collection<?>) held : java.util.Collections.singletonList(held);
            for (Object value : values) {
                boolean match = false;
                for (Object candidate : heldValues) {
                    match |= String.valueOf(candidate).equals(String.valueOf(value));
                }
                if (match) {
                    found.add(copy(object));
                    break;
                }
            }
        }
        return found;
    }

    private static QBCustomObject copy(QBCustomObject object) {
        QBCustomObject copy = new QBCustomObject(object.getClassName());
        copy.setCustomObjectId(object.getCustomObjectId());
        for (Map.Entry<String, Object> field : object.getFields().entrySet()) {
            copy.put(field.getKey(), copyValue(field.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object value) {
        return value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : value;
    }

    /** Hands a result to a callback later, on the calling thread's looper or the server's own. */
    public void deliver(final QBCallback callback, final Result result, final Object context) {
        if (callback == null) {
            return;
        }
        Handler handler;
        if (Looper.myLooper() != null) {
            handler = new Handler(Looper.myLooper());
        } else {
            synchronized (this) {
                if (callbackHandler == null) {
                    HandlerThread thread = new HandlerThread("QuickBlox callbacks");
                    thread.start();
                    callbackHandler = new Handler(thread.getLooper());
                }
                handler = callbackHandler;
            }
        }
        handler.post(() -> {
            if (context == null) {
                callback.onComplete(result);
            } else {
                callback.onComplete(result, context);
            }
        });
    }

}
