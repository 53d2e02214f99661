package org.bukkit.event;

/**
 * Stand-in of the server API: handlers run from the first value to the last.
 */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
