// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {
  private Server server;
  private File dataFolder;
  private YamlConfiguration config;

  /** Called by the server that loads the plug-in, before onEnable. */
  public void init(Server server, File dataFolder) {
    this.server = server;
    this.dataFolder = dataFolder;
  }

  public Server getServer() {
    return server;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public InputStream getResource(String filename) {
    return getClass().getClassLoader().getResourceAsStream(filename);
  }

  public YamlConfiguration getConfig() {
    if (config == null) reloadConfig();
    return config;
  }

  /** Reads config.yml again, with the jar's own config.yml as defaults. */
  public void reloadConfig() {
    config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    try (InputStream in = getResource("config.yml")) {
      if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void saveConfig() {
    try {
      getConfig().save(new File(dataFolder, "config.yml"));
    } catch (IOException e) {
      // A failed save prints its stack trace; Bukkit logs it through the plug-in's logger.
      e.printStackTrace();
    }
  }

  /** Copies the jar's config.yml when the file is absent. */
  public void saveDefaultConfig() {
    File file = new File(dataFolder, "config.yml");
    if (file.exists()) return;
    try (InputStream in = getResource("config.yml")) {
      dataFolder.mkdirs();
      // Without a config.yml among the resources, in is null and the copy throws a
      // NullPointerException; Bukkit throws an IllegalArgumentException instead.
      Files.copy(in, file.toPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public void onEnable() {
  }

  public void onDisable() {
  }

  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    return false;
  }
}
