// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
  LOWEST, NORMAL
}
