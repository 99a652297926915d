// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ItemMeta {
  private String displayName;
  private List<String> lore;

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String name) {
    displayName = name;
  }

  public List<String> getLore() {
    // The stored list itself is returned, where Bukkit hands back a copy.
    return lore;
  }

  public void setLore(List<String> lore) {
    this.lore = lore == null ? null : new ArrayList<>(lore);
  }

  public boolean hasLore() {
    return lore != null && !lore.isEmpty();
  }

  public ItemMeta clone() {
    ItemMeta copy = new ItemMeta();
    copy.setDisplayName(displayName);
    copy.setLore(lore);
    return copy;
  }

  public boolean equals(Object other) {
    return other instanceof ItemMeta && Objects.equals(displayName, ((ItemMeta) other).displayName)
      && Objects.equals(lore, ((ItemMeta) other).lore);
  }
}
