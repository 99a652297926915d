// Stand-in of the Bukkit server API, not the real server.
package org.bukkit;

public enum Material {
  AIR, NAME_TAG, DIAMOND_SWORD, IRON_PICKAXE, BOW, STICK, STONE;

  public static Material getMaterial(String name) {
    for (Material material : values()) {
      if (material.name().equals(name)) return material;
    }
    return null;
  }
}
