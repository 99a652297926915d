// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
  private final String name;
  private final CommandSender console;
  private final Set<String> permissions = new HashSet<>();
  private final PlayerInventory inventory = new PlayerInventory();

  public Player(String name, CommandSender console) {
    this.name = name;
    this.console = console;
  }

  public String getName() {
    return name;
  }

  /** Shown on the console as [NAME] message. */
  public void sendMessage(String message) {
    console.sendMessage("[" + name + "] " + message);
  }

  public boolean hasPermission(String permission) {
    return permissions.contains(permission);
  }

  public void addPermission(String permission) {
    permissions.add(permission);
  }

  public PlayerInventory getInventory() {
    return inventory;
  }

  /** The held slot's stack, or air when it is empty. */
  public ItemStack getItemInHand() {
    ItemStack item = inventory.getItem(inventory.getHeldItemSlot());
    return item == null ? new ItemStack(Material.AIR) : item;
  }

  public void setItemInHand(ItemStack item) {
    inventory.setItem(inventory.getHeldItemSlot(), item == null ? null : item.clone());
  }
}
