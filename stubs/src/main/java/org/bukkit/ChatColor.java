// Stand-in of the Bukkit server API, not the real server.
package org.bukkit;

/**
 * Only six of Bukkit's colour and format codes exist in this stub.
 */
public enum ChatColor {
  BLUE('9'), GREEN('a'), RED('c'), GOLD('6'), YELLOW('e'), BOLD('l');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  public String toString() {
    return "\u00a7" + code;
  }

  public static String translateAlternateColorCodes(char altColorChar, String text) {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length - 1; i++) {
      if (chars[i] == altColorChar && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) >= 0) {
        chars[i] = '\u00a7';
        chars[i + 1] = Character.toLowerCase(chars[i + 1]);
      }
    }
    return new String(chars);
  }
}
