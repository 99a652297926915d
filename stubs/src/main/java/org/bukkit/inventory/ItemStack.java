// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.inventory;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
  private final Material type;
  private int amount = 1;
  private ItemMeta meta;

  public ItemStack(Material type) {
    this.type = type;
    meta = type == Material.AIR ? null : new ItemMeta();
  }

  public Material getType() {
    return type;
  }

  public int getAmount() {
    return amount;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  /** A copy; null for air. */
  public ItemMeta getItemMeta() {
    return meta == null ? null : meta.clone();
  }

  public void setItemMeta(ItemMeta meta) {
    // A null meta throws here, where Bukkit's setItemMeta clears the meta.
    this.meta = meta.clone();
  }

  public boolean isSimilar(ItemStack other) {
    // A null stack throws here; Bukkit's isSimilar returns false.
    return other.type == type && Objects.equals(other.meta, meta);
  }

  public ItemStack clone() {
    ItemStack copy = new ItemStack(type);
    copy.amount = amount;
    copy.meta = getItemMeta();
    return copy;
  }

  public boolean equals(Object other) {
    return other instanceof ItemStack && isSimilar((ItemStack) other) && ((ItemStack) other).amount == amount;
  }

  public String toString() {
    return type + " x" + amount + (meta == null ? "" : " " + meta.getDisplayName() + " " + meta.getLore());
  }
}
