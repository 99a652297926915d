// Stand-in of the Bukkit server API, not the real server.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/** The server in a folder: loads plug-ins, routes commands, holds the players; it is also the console. */
public class Server implements CommandSender {
  private final File folder;
  private final PrintStream out;
  private final List<Player> players = new ArrayList<>();
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final Map<String, Map.Entry<JavaPlugin, Command>> commands = new HashMap<>();
  private final PluginManager pluginManager = new PluginManager();
  private final ServicesManager servicesManager = new ServicesManager();

  public Server(File folder, PrintStream out) {
    this.folder = folder;
    this.out = out;
    // Each new Server replaces the one Bukkit.getServer returns, whereas Bukkit's setServer throws
    // once a server is set.
    Bukkit.server = this;
  }

  /** Loads the plug-in in a jar or classes folder by its plugin.yml and enables it. */
  @SuppressWarnings("unchecked")
  public void load(File file) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
    Map<String, Object> description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new Yaml().load(in);
    }
    JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
    plugin.init(this, new File(folder, "plugins" + File.separator + description.get("name")));
    Map<String, Map<String, Object>> pluginCommands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
    pluginCommands.forEach((name, properties) -> {
      Map.Entry<JavaPlugin, Command> command = Map.entry(plugin, new Command(name));
      commands.put(name.toLowerCase(), command);
      for (Object alias : (List<Object>) properties.getOrDefault("aliases", List.of())) commands.put(alias.toString().toLowerCase(), command);
    });
    plugins.add(plugin);
    plugin.onEnable();
  }

  /** Runs a command line typed without its slash. */
  public void dispatch(CommandSender sender, String line) {
    String[] words = line.trim().split(" +");
    Map.Entry<JavaPlugin, Command> command = commands.get(words[0].toLowerCase());
    if (command == null) {
      sender.sendMessage("Unknown command: " + words[0]);
    } else {
      // The boolean from onCommand is dropped, so no usage line is sent, unlike Bukkit, which
      // sends the command's usage when it returns false.
      command.getKey().onCommand(sender, command.getValue(), words[0], Arrays.copyOfRange(words, 1, words.length));
    }
  }

  public Player join(String name) {
    Player player = new Player(name, this);
    players.add(player);
    return player;
  }

  public void quit(Player player) {
    pluginManager.callEvent(new PlayerQuitEvent(player));
    players.remove(player);
  }

  public Player getPlayerExact(String name) {
    for (Player player : players) {
      if (player.getName().equalsIgnoreCase(name)) return player;
    }
    return null;
  }

  public List<Player> getOnlinePlayers() {
    return players;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public ServicesManager getServicesManager() {
    return servicesManager;
  }

  public void shutdown() {
    plugins.forEach(JavaPlugin::onDisable);
  }

  public void sendMessage(String message) {
    out.println(message);
  }

  /** The console may do everything. */
  public boolean hasPermission(String name) {
    return true;
  }
}
