/*
 * Tracks per-player strike counts and an audit log of violations in strikes.yml. Counts sit under
 * a players section (count, time of last strike, name), and log entries sit under a logs section
 * keyed by random UUIDs. Counts decay: before any read or increment, a count whose last strike is
 * at least Strikes.Reset_Time seconds old is set back to zero. The public methods are synchronized
 * and save the whole file after changing it.
 */
package de.pelrania.chatManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class StrikeManager {
    private final ChatManager plugin;
    private final File file;
    private YamlConfiguration yaml;

    public StrikeManager(ChatManager plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "strikes.yml");
        reload();
    }

    public synchronized void reload() {
        this.yaml = YamlConfiguration.loadConfiguration(file);
        // Creating the empty sections and then saving makes sure the file exists after the first
        // load.
        if (yaml.getConfigurationSection("players") == null) {
            yaml.createSection("players");
        }
        if (yaml.getConfigurationSection("logs") == null) {
            yaml.createSection("logs");
        }
        // ensure file exists if not present
        save();
    }

    private void save() {
        try {
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save strikes.yml: " + e.getMessage());
        }
    }

    public synchronized int getStrikes(UUID uuid) {
        // Apply reset timer logic before returning current strikes
        applyResetIfNeeded(uuid);
        return yaml.getInt("players." + uuid + ".strikes", 0);
    }

    public synchronized int addStrikeAndLog(Player player, String words, int punishDurationSeconds) {
        UUID uuid = player.getUniqueId();

        // Apply reset timer logic first
        applyResetIfNeeded(uuid);

        int current = yaml.getInt("players." + uuid + ".strikes", 0);
        int max = plugin.getConfig().getInt("Strikes.Max_Strikes", 3);
        // With max 3, a count of 2 becomes 3 and a count of 3 stays 3.
        int next = Math.min(max, current + 1);

        long now = System.currentTimeMillis();
        yaml.set("players." + uuid + ".strikes", next);
        yaml.set("players." + uuid + ".lastStrikeAt", now);
        yaml.set("players." + uuid + ".name", player.getName());

        // Log entry
        String id = UUID.randomUUID().toString();
        String base = "logs." + id + ".";
        yaml.set(base + "player", player.getName());
        yaml.set(base + "id", id);
        yaml.set(base + "words", words);
        yaml.set(base + "punish-duration", punishDurationSeconds);
        yaml.set(base + "player-uuid", uuid.toString());
        yaml.set(base + "createdAt", now);

        save();
        return next;
    }

    /**
     * This method is not synchronized itself, but every caller holds the lock. With the default of
     * 600, a last strike 650 seconds ago gives 650 ≥ 600 and zeroes the count. A Reset_Time of 0
     * or less disables decay, and a lastStrikeAt of 0 means there is no strike to age.
     */
    private void applyResetIfNeeded(UUID uuid) {
        long resetSeconds = plugin.getConfig().getLong("Strikes.Reset_Time", 600L);
        if (resetSeconds <= 0L) return;
        long last = yaml.getLong("players." + uuid + ".lastStrikeAt", 0L);
        if (last <= 0L) return;
        long now = System.currentTimeMillis();
        long diffSeconds = (now - last) / 1000L;
        if (diffSeconds >= resetSeconds) {
            yaml.set("players." + uuid + ".strikes", 0);
            yaml.set("players." + uuid + ".lastStrikeAt", 0L);
            save();
        }
    }

    /**
     * Clears the count by hand without writing a log entry.
     */
    public synchronized void reset(UUID uuid) {
        yaml.set("players." + uuid + ".strikes", 0);
        yaml.set("players." + uuid + ".lastStrikeAt", 0L);
        save();
    }
}
