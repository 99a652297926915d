// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.command;

public class Command {
  private final String name;

  public Command(String name) {
    this.name = name;
  }

  /** The command's name from plugin.yml, also when it was typed as an alias. */
  public String getLabel() {
    return name;
  }
}
