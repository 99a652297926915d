// Stand-in of the Bukkit server API, not the real server.
package org.bukkit;

public final class Bukkit {
  static Server server;

  public static Server getServer() {
    return server;
  }
}
