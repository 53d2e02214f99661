/*
 * Calls handlers by reflection; a handler that throws ends dispatch with IllegalStateException,
 * whereas Bukkit logs the error and calls the remaining handlers.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in of the server API's event dispatch: handlers of an event's type run in priority order,
 * and an ignoreCancelled handler is skipped once the event is cancelled.
 */
public final class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null) handlers.add(new Handler(listener, method, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    public void callEvent(PlayerEvent event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.info().ignoreCancelled() && event.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
