package de.pelrania.chatManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class: writes the default config, creates the managers and registers the chat
 * listener, which reaches the managers through this class.
 */
public final class ChatManager extends JavaPlugin {
    private MuteManager muteManager;
    private StrikeManager strikeManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        muteManager = new MuteManager(this);
        strikeManager = new StrikeManager(this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
    }

    public MuteManager getMuteManager() {
        return muteManager;
    }

    public StrikeManager getStrikeManager() {
        return strikeManager;
    }
}
