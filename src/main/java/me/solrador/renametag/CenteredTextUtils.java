package me.solrador.renametag;

import org.bukkit.entity.Player;

public class CenteredTextUtils
{
  /** Width of the client's chat box, in pixels of the default font. */
  private static final int CHAT_WIDTH = 320;

  /** Sends the line with spaces in front of it, so that it stands in the middle of the chat box. */
  public static void sendCenteredMessage(Player player, String message) {
    int width = 0;
    boolean bold = false;
    for (int i = 0; i < message.length(); i++) {
      char c = message.charAt(i);
      if (c == '\u00a7' && i + 1 < message.length()) {
        // Colour and format codes take no width; §l turns bold on, §r or a colour turns it off.
        char code = Character.toLowerCase(message.charAt(++i));
        if (code == 'l') {
          bold = true;
        } else if (code == 'r' || "0123456789abcdef".indexOf(code) >= 0) {
          bold = false;
        }
      } else {
        // Each glyph is followed by one pixel of spacing; a bold glyph is one pixel wider.
        width += glyphWidth(c) + 1 + (bold ? 1 : 0);
      }
    }
    if (width == 0 || width >= CHAT_WIDTH) {
      player.sendMessage(message);
      return;
    }
    // A space is 3 pixels wide, and 4 with its spacing.
    player.sendMessage(" ".repeat((CHAT_WIDTH - width) / 2 / 4) + message);
  }

  private static int glyphWidth(char c) {
    if ("!',.:;i|".indexOf(c) >= 0) return 1;
    if ("`l".indexOf(c) >= 0) return 2;
    if (" \"It[]".indexOf(c) >= 0) return 3;
    if ("()*<>fk{}".indexOf(c) >= 0) return 4;
    if ("@~".indexOf(c) >= 0) return 6;
    return 5;
  }
}
