package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Stand-in of the server API: a cancellable event of one player, the base of both chat events.
 */
public abstract class PlayerEvent {
    private final Player player;
    private boolean cancelled;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
