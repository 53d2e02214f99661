/*
 * Keeps timed chat mutes in mutes.yml as an absolute expiry time in epoch milliseconds, stored
 * under each player's UUID, and writes the file after each change. The methods are synchronized,
 * so calls from async chat threads don't interleave on the shared yaml, and reload replaces the
 * in-memory copy with the file's contents.
 */
package de.pelrania.chatManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;

public final class MuteManager {
    private final ChatManager plugin;
    private final File file;
    private YamlConfiguration yaml;

    public MuteManager(ChatManager plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "mutes.yml");
        reload();
    }

    public synchronized void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(file);
    }

    private void save() {
        try { yaml.save(file); } catch (IOException e) {
            plugin.getLogger().severe("Could not save mutes.yml: " + e.getMessage());
        }
    }

    public synchronized void mute(UUID uuid, int durationSeconds) {
        // The 1000L keeps the multiplication in long arithmetic.
        long until = System.currentTimeMillis() + (durationSeconds * 1000L);
        yaml.set(uuid.toString() + ".until", until);
        save();
    }

    public synchronized boolean isMuted(UUID uuid) {
        long until = yaml.getLong(uuid.toString() + ".until", 0L);
        // A missing key reads as 0, meaning the player was never muted.
        if (until <= 0L) return false;
        if (System.currentTimeMillis() >= until) {
            // expired, remove
            yaml.set(uuid.toString() + ".until", null);
            save();
            return false;
        }
        return true;
    }

    public synchronized long remainingSeconds(UUID uuid) {
        long until = yaml.getLong(uuid.toString() + ".until", 0L);
        // Integer division truncates, so 2999 ms left returns 2.
        long rem = (until - System.currentTimeMillis()) / 1000L;
        return Math.max(0L, rem);
    }
}
