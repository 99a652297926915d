// Stand-in server console: starts the stand-in server with the plug-in jars named on the command
// line, and takes one action a line from standard input, as the console or as a player.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Reads console lines until input ends or a line is stop, and routes each one: join adds a player,
 * NAME: chats or runs a slash command as that player, a listed action acts on the player named
 * second, and any other line runs as a console command.
 */
public class ServerConsole {
  private static final List<String> PLAYER_ACTIONS = List.of("quit", "perm", "item", "hold", "inv", "click");

  public static void main(String[] args) throws Exception {
    Server server = new Server(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
    for (String jar : args) server.load(new File(jar));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
      try {
        if (!line.isBlank()) run(server, line.trim());
      } catch (RuntimeException e) {
        e.printStackTrace(System.out);
      }
    }
    server.shutdown();
  }

  private static void run(Server server, String line) {
    String[] words = line.split(" +");
    boolean says = words[0].endsWith(":");
    if (words[0].equals("join")) {
      server.join(words[1]);
      return;
    } else if (!says && !PLAYER_ACTIONS.contains(words[0])) {
      server.dispatch(server, line.replaceFirst("^/", ""));
      return;
    }
    Player player = server.getPlayerExact(says ? words[0].substring(0, words[0].length() - 1) : words.length > 1 ? words[1] : "");
    if (player == null) {
      server.sendMessage("Unknown player: " + line);
    } else if (says) {
      String text = line.substring(words[0].length()).trim();
      if (text.startsWith("/")) {
        server.dispatch(player, text.substring(1));
      } else if (!server.getPluginManager().callEvent(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
        server.sendMessage("<" + player.getName() + "> " + text);
      }
    } else if (words[0].equals("quit")) {
      server.quit(player);
    } else if (words[0].equals("perm")) {
      player.addPermission(words[2]);
    } else if (words[0].equals("item")) {
      Material material = Material.getMaterial(words[2].toUpperCase());
      if (material == null) {
        server.sendMessage("Unknown item: " + words[2]);
        return;
      }
      ItemStack item = new ItemStack(material);
      item.setAmount(words.length > 3 ? Integer.parseInt(words[3]) : 1);
      player.getInventory().addItem(item);
    } else if (words[0].equals("hold")) {
      player.getInventory().setHeldItemSlot(Integer.parseInt(words[2]));
    } else if (words[0].equals("inv")) {
      for (int slot = 0; slot < 36; slot++) {
        if (player.getInventory().getItem(slot) != null) server.sendMessage(slot + ": " + player.getInventory().getItem(slot));
      }
    } else {
      server.getPluginManager().callEvent(new PlayerInteractEvent(player, words.length > 2 ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR));
    }
  }
}
