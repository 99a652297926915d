// Stand-in of the Bukkit server API, not the real server.
package org.bukkit;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  static Server server;
  private static final BukkitScheduler scheduler = new BukkitScheduler();

  public static Server getServer() {
    return server;
  }

  public static BukkitScheduler getScheduler() {
    return scheduler;
  }
}
