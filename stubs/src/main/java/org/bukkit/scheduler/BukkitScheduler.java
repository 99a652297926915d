// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/** The stand-in server's one thread, its console's, is the main thread, so a task runs at once. */
public class BukkitScheduler {
  public void runTask(JavaPlugin plugin, Runnable task) {
    task.run();
  }
}
