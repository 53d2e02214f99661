package org.bukkit.event;

/**
 * Stand-in of the server API: marks a class whose @EventHandler methods get registered.
 */
public interface Listener {
}
