// Stand-in of the Bukkit server API, not the real server.
package org.bukkit.inventory;

public class PlayerInventory {
  private final ItemStack[] slots = new ItemStack[36];
  private int heldSlot;

  /** Fills similar stacks up to 64, then the first empty slots. */
  public void addItem(ItemStack... items) {
    for (ItemStack item : items) {
      int left = item.getAmount();
      for (int pass = 0; pass < 2; pass++) {
        for (int i = 0; i < slots.length && left > 0; i++) {
          if (pass == 1 && slots[i] == null) {
            slots[i] = item.clone();
            slots[i].setAmount(0);
          }
          if (slots[i] != null && slots[i].isSimilar(item)) {
            // Every material stacks to 64 here; Bukkit uses each item's own limit and returns what
            // did not fit.
            int moved = Math.min(left, 64 - slots[i].getAmount());
            slots[i].setAmount(slots[i].getAmount() + moved);
            left -= moved;
          }
        }
      }
    }
  }

  public ItemStack getItem(int slot) {
    return slots[slot];
  }

  public void setItem(int slot, ItemStack item) {
    slots[slot] = item;
  }

  public int getHeldItemSlot() {
    return heldSlot;
  }

  public void setHeldItemSlot(int slot) {
    heldSlot = slot;
  }
}
