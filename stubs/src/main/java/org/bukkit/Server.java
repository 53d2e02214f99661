/*
 * Loads a plug-in, enables it and turns each chat line into both chat events; Bukkit's Server is
 * an interface, while this is a final class with its own load, chat and main.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in of the game server: loads plug-ins from their jars (or a classes folder) into
 * plugins/<name>/ under its folder, and fires chat lines typed on standard input as "Name: message".
 */
public final class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final File folder;

    public Server(File folder) {
        this.folder = folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public JavaPlugin load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), name);
        plugin.onEnable();
        System.out.println("Enabled " + name);
        return plugin;
    }

    /**
     * Fires the legacy event, then Paper's, which takes over the legacy one's cancelled state.
     */
    public void chat(String name, String message) {
        Player player = new Player(name);
        AsyncPlayerChatEvent legacy = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(legacy);
        AsyncChatEvent paper = new AsyncChatEvent(player, Component.text(message));
        paper.setCancelled(legacy.isCancelled());
        pluginManager.callEvent(paper);
        if (!paper.isCancelled()) System.out.println("<" + name + "> " + message);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String jar : args) server.load(new File(jar));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int colon = line.indexOf(':');
            if (colon > 0) server.chat(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
    }
}
