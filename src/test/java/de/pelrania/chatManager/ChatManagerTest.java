/*
 * Drives the plug-in through the test server and checks what it prints and what it saves. start
 * sends standard output into a buffer, builds a Server on the JUnit temp folder and loads the
 * plug-in into it. chat sends one line as Alex and returns only the output of that line, and read
 * returns a file from the plug-in's data folder. Each test calls start first, because the other
 * helpers use the server and plug-in it sets. Calling start again on the same folder enables the
 * plug-in over the files it saved, which is how the test checks that a mute outlasts a restart.
 */
package de.pelrania.chatManager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plug-in from target/classes into the stand-in server and reads what the server prints.
 */
class ChatManagerTest {
    /**
     * Collects everything printed once start has run; chat clears it per line, but the concurrency
     * test calls the server directly and reads it whole at the end.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The Player UUID comes from the name, so uuid equals that of the Player the server creates
     * for "Alex" on every line.
     */
    private final Player alex = new Player("Alex");
    private final UUID uuid = alex.getUniqueId();
    @TempDir
    File dir;
    private Server server;
    private ChatManager plugin;

    private void start() throws Exception {
        // Autoflush makes each println land in out before chat reads it.
        System.setOut(new PrintStream(out, true, UTF_8));
        server = new Server(dir);
        plugin = (ChatManager) server.load(new File("target/classes"));
    }

    private String chat(String message) {
        // Clearing first leaves only the output of this one line.
        out.reset();
        server.chat("Alex", message);
        return out.toString(UTF_8);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(dir, "plugins/ChatManager/" + name).toPath());
    }

    @Test
    void blockedLinesStrikeThenMuteUntilItRunsOutEvenAfterRestart() throws Exception {
        start();
        assertEquals("players: {}\nlogs: {}\n", read("strikes.yml"));
        assertEquals("<Alex> a classic class\n", chat("a classic class"));
        String first = chat("you ASS");
        assertFalse(first.contains("<Alex>"));
        assertTrue(first.contains("§cYour message was blocked") && first.contains("(§c1/3§e)") && first.contains("First warning"));
        chat("idiot");
        // The third blocked line reaches the third strike, which mutes for 300 seconds.
        assertTrue(chat("Stupid!").endsWith("You are muted for 300 seconds due to repeated violations.\n"));
        // The mute's log entry is a fourth strike, capped at Max_Strikes.
        String strikes = read("strikes.yml");
        assertTrue(strikes.contains("strikes: 3") && strikes.contains("punish-duration: 300"));

        start();
        // A second may pass between mute and check, so 290 to 299 are accepted as well as 300.
        assertTrue(chat("hello").matches("\\[to Alex] §cYou are muted for (29\\d|300) seconds.*\n"));
        // Five parts means four punish-duration entries, as before the restart, so the muted line
        // added no log entry.
        assertEquals(5, read("strikes.yml").split("punish-duration").length);
        // A zero-second mute lifts the mute, and the next check expects its "until" entry to be
        // gone from mutes.yml.
        plugin.getMuteManager().mute(uuid, 0);
        assertEquals("<Alex> hello\n", chat("hello"));
        assertFalse(read("mutes.yml").contains("until"));
    }

    @Test
    void switchesTurnTheirPartOff() throws Exception {
        start();
        YamlConfiguration config = plugin.getConfig();
        // Switches are changed on the loaded configuration object, without saving the file.
        config.set("Blocked_Words.Notify_Player", false);
        // The line is still blocked, since no "<Alex>" is printed, but only the strike notice is
        // sent.
        assertTrue(chat("ass").startsWith("[to Alex] §eYou received a strike!"));
        config.set("Blocked_Words.Add_Strike", false);
        assertEquals("", chat("ass"));
        config.set("Blocked_Words.Add_Strike", true);
        config.set("Strikes.Enable", false);
        assertEquals("", chat("ass"));
        config.set("Blocked_Words.Enable", false);
        assertEquals("<Alex> ass\n", chat("ass"));
        config.set("Blocked_Words.Enable", true);
        config.set("General.Enable", false);
        plugin.getMuteManager().mute(uuid, 60);
        assertEquals("<Alex> ass\n", chat("ass"));
        // Only the first blocked line in this test added a strike, so the count stays at 1.
        assertEquals(1, plugin.getStrikeManager().getStrikes(uuid));
    }

    @Test
    void paperEventIsFilteredTooAndOnlyMuteActionMutes() throws Exception {
        start();
        // The third strike now kicks instead of muting.
        plugin.getConfig().set("Strikes.Actions.3.Action", "KICK");
        chat("ass");
        assertEquals(1, plugin.getStrikeManager().getStrikes(uuid));
        // Calling only the Paper event skips the legacy handler, yet the line is still blocked and
        // counted as strike 2.
        AsyncChatEvent event = new AsyncChatEvent(alex, Component.text("ass"));
        server.getPluginManager().callEvent(event);
        assertTrue(event.isCancelled());
        assertEquals(2, plugin.getStrikeManager().getStrikes(uuid));
        // This is strike 3, which runs KICK, so no mute follows.
        chat("ass");
        assertFalse(plugin.getMuteManager().isMuted(uuid));
    }

    @Test
    void callsForOtherPluginsAndStrikeReset() throws Exception {
        start();
        StrikeManager strikes = plugin.getStrikeManager();
        assertEquals(1, strikes.addStrikeAndLog(alex, "ass", 0));
        // With Reset_Time 0 the strike survives a one-second wait; with 1, the same strike, now
        // over a second old, reads as 0.
        plugin.getConfig().set("Strikes.Reset_Time", 0);
        Thread.sleep(1000);
        assertEquals(1, strikes.getStrikes(uuid));
        plugin.getConfig().set("Strikes.Reset_Time", 1);
        assertEquals(0, strikes.getStrikes(uuid));
        strikes.addStrikeAndLog(alex, "ass", 0);
        strikes.reset(uuid);
        assertEquals(0, strikes.getStrikes(uuid));
        MuteManager mutes = plugin.getMuteManager();
        mutes.mute(uuid, 60);
        // At least 59 allows one second to pass between mute and check.
        assertTrue(mutes.isMuted(uuid) && mutes.remainingSeconds(uuid) >= 59);
    }

    @Test
    void playersChattingAtOnceLoseNoStrikeOrMute() throws Exception {
        start();
        // Twelve rounds: three of "ass", which reach three strikes and a mute, then nine of "hi".
        for (String line : ("ass ass ass" + " hi".repeat(9)).split(" ")) {
            Thread[] threads = new Thread[32];
            for (int i = 0; i < threads.length; i++) {
                String name = "P" + i;
                // A mute that has run out is removed by the next line, for all players at once.
                plugin.getMuteManager().mute(new Player(name).getUniqueId(), 0);
                threads[i] = new Thread(() -> server.chat(name, line));
            }
            for (Thread thread : threads) thread.start();
            for (Thread thread : threads) thread.join();
            // In "hi" rounds every mute was set to 0 before the line, so no player may still have
            // an "until" entry.
            assertTrue(line.equals("ass") || !read("mutes.yml").contains("until"));
        }
        // Each of the 32 players prints "hi" in all nine rounds; split gives one part more than
        // the 288 matches.
        assertEquals(32 * 9 + 1, out.toString(UTF_8).split("> hi").length);
        String strikes = read("strikes.yml");
        // 33 parts means each of the 32 players reached three strikes, and 129 parts means four
        // log entries each, so no concurrent strike or mute was lost.
        assertTrue(strikes.split("strikes: 3").length == 33 && strikes.split("punish-duration").length == 32 * 4 + 1);
    }
}
