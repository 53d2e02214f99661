/*
 * Filters player chat on async chat threads. The Paper component event and the legacy string event
 * both feed one handler. That handler first drops messages from muted players, then cancels any
 * message that contains a configured blocked word as a whole word. A blocked message may add a
 * strike through StrikeManager. When the returned count reaches Strikes.Max_Strikes and the action
 * configured for that step is MUTE, MuteManager records a timed mute. Toggles and texts are read
 * from the plugin config on every message, so each message sees the values the config holds at
 * that moment.
 */
package de.pelrania.chatManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public final class ChatListener implements Listener {

    private final ChatManager plugin;
    /**
     * Strips formatting from component messages so the word filter matches only the visible text.
     */
    private final PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();

    public ChatListener(ChatManager plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST runs after lower-priority listeners, and ignoreCancelled skips messages that are
     * already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPaperChat(AsyncChatEvent event) {
        // Convert component to plain text to allow simple matching
        String message = plain.serialize(event.message());
        // The setCancelled method reference fits the Cancel interface, so both event types share
        // one handler.
        handleChat(event.getPlayer(), message, event::setCancelled);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onLegacyChat(AsyncPlayerChatEvent event) {
        // Same flow for the string-based event, whose message is already plain text.
        handleChat(event.getPlayer(), event.getMessage(), event::setCancelled);
    }

    /**
     * Stages run in a fixed order: global switch, mute check, word filter, strike, then mute
     * escalation. Each stage returns early when its switch is off or nothing applies, and a muted
     * player's message never reaches the filter or earns a strike.
     */
    private void handleChat(Player player, String message, Cancel cancel) {
        // Global enable switch
        if (!plugin.getConfig().getBoolean("General.Enable", true)) return;

        UUID uuid = player.getUniqueId();

        // Check mute first (before filter)
        if (plugin.getMuteManager().isMuted(uuid)) {
            cancel.cancel(true);
            // Whole seconds, truncated, so 2.9 seconds left shows as 2.
            long rem = plugin.getMuteManager().remainingSeconds(uuid);
            String muted = plugin.getConfig().getString("Messages.Muted", "&cYou are muted for {TIME} seconds due to repeated violations.");
            player.sendMessage(color(muted.replace("{TIME}", String.valueOf(rem))));
            return;
        }

        // Filter feature
        if (!plugin.getConfig().getBoolean("Blocked_Words.Enable", true)) return;

        List<String> blocked = plugin.getConfig()
                .getStringList("Blocked_Words.List");

        // A missing or empty list means there is nothing to block.
        if (blocked == null || blocked.isEmpty()) return;

        if (!containsBlockedWord(message, blocked)) return;

        // Blocked
        cancel.cancel(true);

        if (plugin.getConfig().getBoolean("Blocked_Words.Notify_Player", true)) {
            String warn = plugin.getConfig()
                    .getString("Messages.Blocked_Message", "&cYour message was blocked due to inappropriate language.");
            player.sendMessage(color(warn));
        }

        // Strikes
        if (!plugin.getConfig().getBoolean("Strikes.Enable", true)) return;
        if (!plugin.getConfig().getBoolean("Blocked_Words.Add_Strike", true)) return;

        int max = plugin.getConfig().getInt("Strikes.Max_Strikes", 3);
        // A duration of 0 marks the log entry as a plain strike. The returned count is capped at
        // max, so with max 3 a player already at 3 gets 3 again.
        int strikesNow = plugin.getStrikeManager().addStrikeAndLog(player, message, 0);

        // Inform about strike
        String strikeAdded = plugin.getConfig().getString("Messages.Strike_Added", "&eYou received a strike! (&c{STRIKES}/{MAX_STRIKES}&e)");
        player.sendMessage(color(strikeAdded
                .replace("{STRIKES}", String.valueOf(strikesNow))
                .replace("{MAX_STRIKES}", String.valueOf(max))
        ));

        // Optional per-step message from config
        String stepMsg = plugin.getConfig().getString("Strikes.Actions." + strikesNow + ".Message", null);
        if (stepMsg != null && !stepMsg.isBlank()) {
            player.sendMessage(color(stepMsg));
        }

        // If max reached and the configured action is MUTE → mute and log with duration
        if (strikesNow >= max) {
            String base = "Strikes.Actions." + max + ".";
            String action = plugin.getConfig().getString(base + "Action", "");
            if ("MUTE".equalsIgnoreCase(action)) {
                int duration = plugin.getConfig().getInt(base + "Duration", 300);
                plugin.getMuteManager().mute(uuid, duration);
                // also log with duration applied
                plugin.getStrikeManager().addStrikeAndLog(player, message, duration);
                String muted = plugin.getConfig().getString("Messages.Muted", "&cYou are muted for {TIME} seconds due to repeated violations.");
                player.sendMessage(color(muted.replace("{TIME}", String.valueOf(duration))));
                plugin.getLogger().info("DEBUG: Muted " + player.getName() + " for " + duration + "s. isMuted(now)=" + plugin.getMuteManager().isMuted(uuid));
            } else {
                plugin.getLogger().warning("DEBUG: Player reached max strikes but action is not MUTE. Config value: " + base + "Action=" + action);
            }
        }
    }

    private boolean containsBlockedWord(String message, List<String> blockedWords) {
        for (String w : blockedWords) {
            if (w == null) continue;
            String word = w.trim();
            if (word.isEmpty()) continue;
            // Case-insensitive, whole word match using word boundaries
            Pattern p = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE);
            if (p.matcher(message).find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only setCancelled is needed from either event type.
     */
    private interface Cancel {
        void cancel(boolean cancelled);
    }

    private String color(String s) {
        // Turns & into §, the legacy color-code prefix. A null text becomes an empty string.
        return s == null ? "" : s.replace("&", "§");
    }
}
