package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in of the server API's player: the UUID is derived from the name, so a restarted server
 * knows the same player, and each message sent to the player is printed.
 */
public class Player {
    private final String name;
    private final UUID uuid;

    public Player(String name) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }
}
