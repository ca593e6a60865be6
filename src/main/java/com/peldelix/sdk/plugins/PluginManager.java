package com.peldelix.sdk.plugins;

import android.content.Context;

import com.peldelix.sdk.plugins.internal.FacebookPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Manages a collection of plugins for a particular provider to provide optimized access to those plugins.
 *
 */
public class PluginManager {

    /**
     * The singleton instance of the plugin manager.
     */
    private static PluginManager instance;

    /**
     * The map of registered plugins to providers.
     */
    protected Map<String, List<Plugin>> plugins = new HashMap<String, List<Plugin>>(0);

    /**
     * Return the plugin manager.
     * <p>
     * Note that this method will create a singleton plugin manager instance if one does not exist.
     *
     * @return  the plugin manager instance
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    /**
     * Internal constructor. Registers the default plugins for the Peldelix SDK.
     */
    protected PluginManager() {
        registerPlugin(Plugin.PROVIDER_FACEBOOK, FacebookPlugin.getInstance());
    }

    /**
     * Register a plugin for a particular provider.
     * <p>
     * If a plugin was already registered for the same class of interface (like {@link AuthPlugin})
     * then the newly-provided plugin will override any previous plugins set.
     *
     * @param provider the provider name
     * @param plugin    the plugin to use
     */
    public void registerPlugin(String provider, Plugin plugin) {
        List<Plugin> providerPlugins = plugins.get(provider);
        if (providerPlugins == null) {
            providerPlugins = new ArrayList<Plugin>(0);
            plugins.put(provider, providerPlugins);
        }

        for (Plugin p : providerPlugins) {
            if ((AuthPlugin.class.isInstance(p) && AuthPlugin.class.isInstance(plugin))
                    || (InvitePlugin.class.isInstance(p) && InvitePlugin.class.isInstance(plugin))) {
                providerPlugins.remove(p);
                break;
            }
        }

        providerPlugins.add(plugin);
    }

    /**
     * Helper method for finding a registered plugin for a particular provider
     *
     * @param provider  the provider name
     * @param classType the class of the plugin
     * @param <T>       the type of the plugin
     * @return  the plugin for the provider,
     *          null if no plugin is registered for this plugin type
     */
    public <T extends Plugin> T findPluginForProvider(String provider, Class<T> classType) {
        final List<Plugin> providerPlugins = plugins.get(provider);
        if (providerPlugins != null) {
            for (Plugin p : providerPlugins) {
                if (classType.isInstance(p)) {
                    return classType.cast(p);
                }
            }
        }

        return null;
    }

    /**
     * Clears all the plugins managed by this plugin manager of their current identity.
     *
     * @param context   the calling activity's context
     * @param observer  the observer to receive notifications when the clear process is completed
     */
    public void clearIdentity(final Context context, final AuthPlugin.ClearIdentityObserver observer) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //lock here so we only return after all clear operations are done
                final CountDownLatch countDownLatch = new CountDownLatch(plugins.size());

                final AuthPlugin.ClearIdentityObserver clearIdentityObserver = new AuthPlugin.ClearIdentityObserver() {
                    @Override
                    public void onComplete() {
                        countDownLatch.countDown();
                    }
                };

                //loop through every registered provider and call clearIdentity on its auth plugin
                for (Map.Entry<String, List<Plugin>> entry : plugins.entrySet()) {
                    AuthPlugin authPlugin = findPluginForProvider(entry.getKey(), AuthPlugin.class);
                    if (authPlugin != null) {
                        authPlugin.clearIdentity(context, clearIdentityObserver);
                    } else
                        countDownLatch.countDown();
                }

                try {
                    countDownLatch.await();
                }
                catch (InterruptedException e) {
                    //eat it
                }

                if (observer != null)
                    observer.onComplete();
            }
        });
        thread.start();
    }
}
