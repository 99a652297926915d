// Stand-in of Vault's Economy: the plug-in only looks it up.
package net.milkbowl.vault.economy;

public interface Economy {
}
