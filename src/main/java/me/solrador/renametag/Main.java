/*
 * Sells nothing but hands out configured name-tag items that let a player rename the item they
 * hold. A command gives tags, and right-clicking with an exact matching tag uses up one and puts
 * the player's name in a shared pending list. The player's next chat message is taken off the chat
 * thread and applied as the held item's display name on the main thread, or refused and refunded.
 * Leaving the server, typing cancel, or the plugin being disabled also refunds the tag. Texts come
 * from messages.yml and tag looks from config.yml, both reread on each use.
 */
package me.solrador.renametag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin
  implements Listener
{
  /**
   * Holds the Vault economy provider found by setupEconomy, or null when no provider is
   * registered.
   */
  public static Economy economy = null;
  /**
   * Names of players who have used a tag and not yet chosen a name; it is synchronized because the
   * chat listener reads it on an async thread while the other handlers change it on the main
   * thread.
   */
  List<String> cooldown = Collections.synchronizedList(new ArrayList<>());

  /**
   * Asks the services manager for a registered Economy and stores its provider; returns true only
   * when a provider was found.
   */
  private boolean setupEconomy() {
    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
    if (economyProvider != null) {
      economy = economyProvider.getProvider();
    }

    if (economy != null) return true; 
    return false;
  }

  /**
   * Writes a default text under the given key in messages.yml only when the key is missing, so
   * texts a server owner edited are kept across restarts.
   */
  private void setMessage(String name, String message)
  {
    File f = new File(getDataFolder() + File.separator + "messages.yml");
    YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
    // The file is loaded fresh on every call, so each default is checked against what the previous
    // call saved.
    if (!config.isSet(name)) {
      config.set(name, message);
      try {
        config.save(f);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  // Looks up the message by key in messages.yml; a leading {CENTERED} centres every line.
  private void sendMessage(Player player, String message, double money)
  {
    // The message argument is a key, not text: messages.yml is read from disk on every call so
    // edits apply without a reload.
    File f = new File(getDataFolder() + File.separator + "messages.yml");
    YamlConfiguration config = YamlConfiguration.loadConfiguration(f);

    message = config.getString(message);
    // A missing key sends nothing at all rather than an error.
    if (message == null) return;
    boolean isCentered = false;

    if (message.startsWith("{CENTERED}")) {
      // replace removes every {CENTERED}, not only the leading one.
      message = message.replace("{CENTERED}", "");
      isCentered = true;
    }

    // Every caller passes 0.0, so a %payment% placeholder shows as "0.0".
    message = message.replace("%payment%", String.valueOf(money));
    // Multi-line texts, such as the default rename-wait-message, are sent one chat line per part,
    // each coloured and centred separately, since a colour code does not carry over to the next
    // split part.
    if (message.contains("\n"))
    {
      String[] parts = message.split("\n");
      for (String s : parts) {
        if (isCentered)
          CenteredTextUtils.sendCenteredMessage(player, ChatColor.translateAlternateColorCodes('&', s));
        else {
          player.sendMessage(ChatColor.translateAlternateColorCodes('&', s));
        }
      }
      return;
    }
    if (isCentered)
      CenteredTextUtils.sendCenteredMessage(player, ChatColor.translateAlternateColorCodes('&', message));
    else
      player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
  }

  /**
   * Returns the colour-translated value of title.<color> from messages.yml.
   */
  private String getColor(String color)
  {
    File f = new File(getDataFolder() + File.separator + "messages.yml");
    YamlConfiguration config = YamlConfiguration.loadConfiguration(f);
    color = config.getString("title." + color);
    color = ChatColor.translateAlternateColorCodes('&', color);
    return color;
  }

  /**
   * Registers this class as its own listener, then writes config defaults, finds Vault's economy,
   * and ensures messages.yml exists before the default texts are filled in.
   */
  public void onEnable() {
    Bukkit.getServer().getPluginManager().registerEvents(this, this);
    getConfig().options().copyDefaults(true);
    saveConfig();
    File file = new File(getDataFolder() + File.separator + "config.yml");
    if (!file.exists()) {
      saveDefaultConfig();
    }
    setupEconomy();
    // The empty file must exist before setMessage loads and saves it; a failure to create it is
    // only printed.
    File f = new File(getDataFolder() + File.separator + "messages.yml");
    if (!f.exists()) {
      try {
        f.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setMessage("cooldown", "&cYou are currently using a tag.");
    setMessage("no-permission", "&cNo permission");
    setMessage("reload-config", "&aReloaded config.");
    setMessage("rename-wait-message", "{CENTERED}&r\n&c&lRenaming Item\n&7Hold the item you wish to rename in your hand.\n&7To cancel, type 'cancel'.\n&r");

    setMessage("rename-success-message", "&aSuccessfully renamed item.");
    setMessage("hand-empty", "&cPlease hold something. You have been refunded your tag.");
    setMessage("tag-refund", "&cYou have been refunded your tag.");
    setMessage("invalid-name", "&cYou cannot rename other items the same name as the tag.");
    setMessage("invalid-item", "&cYou cannot rename this item.");
    setMessage("invalid-item-2", "&cYou cannot name the tag.");
  }

  public void onDisable() {
    // Pending renames get their tag back, as when the player leaves.
    for (String name : this.cooldown) {
      Player player = getServer().getPlayerExact(name);
      if (player != null) getItem(player, player, false, 1);
    }
    // Cleared after refunding so no refunded player stays marked as pending.
    this.cooldown.clear();
  }

  /**
   * Player senders need renametag.admin for any argument; with two arguments the first is the
   * amount and the second an online player's name matched without case. Console senders need no
   * permission, and more than two arguments only show help.
   */
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
    if ((cmd.getLabel().equalsIgnoreCase("renametag")) && ((sender instanceof Player))) {
      Player player = (Player)sender;
      int length = args.length;

      if (length == 0) {
        player.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
        player.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
        player.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
        player.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
        player.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
        return true;
      }if (length >= 1) {
        if (!sender.hasPermission("renametag.admin")) {
          sendMessage(player, "no-permission", 0.0D);
          return true;
        }if (args[0].equals("reload")) {
          reloadConfig();
          sendMessage(player, "reload-config", 0.0D);
          return true;
        }if (length == 1) {
          player.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
          player.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
          player.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
          player.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
          player.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
          return true;
        }
        // With three or more arguments a player gives one tag to themself.
        Player target = player;
        if (length == 2) {
          boolean playerFound = false;
          for (Player targetfinder : Bukkit.getServer().getOnlinePlayers()) {
            if (targetfinder.getName().equalsIgnoreCase(args[1])) {
              target = targetfinder;
              playerFound = true;
              break;
            }
          }if (!playerFound) {
            player.sendMessage(ChatColor.RED + "Target (" + args[1] + ") not found");
            return true;
          }
        } else {
          target = player;
        }

        // For "/rt abc Steve" the error is sent but amount stays 1 and Steve still gets one tag;
        // for "/rt 100 Steve" amount is lowered to 64. Only values above 64 are changed.
        int amount = 1;
        if (length == 2) {
          try {
            amount = Integer.parseInt(args[0]);
          } catch (NumberFormatException e) {
            player.sendMessage(ChatColor.RED + args[0] + " is not a number!");
          }
          if (amount > 64) {
            amount = 64;
            player.sendMessage(ChatColor.GOLD + "Amount lowered to 64");
          }
        }

        getItem(player, target, true, amount);
        return true;
      }

      player.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
      player.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
      player.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
      player.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
      player.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
      return true;
    }if ((cmd.getLabel().equalsIgnoreCase("renametag")) && (!(sender instanceof Player))) {
      int length = args.length;

      if (length == 0) {
        sender.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
        sender.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
        sender.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
        sender.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
        sender.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
        return true;
      }if (length >= 1) {
        if (args[0].equals("reload")) {
          reloadConfig();
          sender.sendMessage(ChatColor.GREEN + "Config reloaded");
          return true;
        }

        if (length == 1) {
          sender.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
          sender.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
          sender.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
          sender.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
          sender.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
          return true;
        }
        Player target = null;
        if (length == 2) {
          boolean playerFound = false;
          for (Player targetfinder : Bukkit.getServer().getOnlinePlayers()) {
            if (targetfinder.getName().equalsIgnoreCase(args[1])) {
              target = targetfinder;
              playerFound = true;
              break;
            }
          }if (!playerFound) {
            sender.sendMessage(ChatColor.RED + "Target (" + args[1] + ") not found");
            return true;
          }

          int amount = 1;
          if (length == 2) {
            try {
              amount = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
              sender.sendMessage(ChatColor.RED + args[0] + " is not a number!");
            }
            if (amount > 64) {
              amount = 64;
              sender.sendMessage(ChatColor.GOLD + "Amount lowered to 64");
            }
          }

          // The console sender gets the "Given" notice while the target gets "Received".
          getItem(sender, target, true, amount);
          return true;
        }

        sender.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
        sender.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
        sender.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
        sender.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
        sender.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
        return true;
      }

      sender.sendMessage(ChatColor.GOLD + ChatColor.BOLD.toString() + "Rename Tag help menu");
      sender.sendMessage(ChatColor.BLUE + "<> = required, [] = optional");
      sender.sendMessage(ChatColor.GOLD + "/rt :" + ChatColor.YELLOW + " view this menu");
      sender.sendMessage(ChatColor.GOLD + "/rt <amount> <player> :" + ChatColor.YELLOW + " receive a rename tag");
      sender.sendMessage(ChatColor.GOLD + "/rt reload :" + ChatColor.YELLOW + " reload the config");
      return true;
    }

    return false;
  }

  /**
   * Builds a fresh tag from the current tag.name and tag.lore, with & codes turned into colours,
   * sets the stack size, and adds it to the target's inventory. Refunds call this with false so no
   * give notice is sent.
   */
  public void getItem(CommandSender sender, Player target, Boolean showMessage, int amount) {
    String name = ChatColor.translateAlternateColorCodes('&', getConfig().getString("tag.name"));
    ArrayList<String> lore = new ArrayList<>();
    if (getConfig().isSet("tag.lore")) {
      for (String key : getConfig().getStringList("tag.lore")) {
        key = ChatColor.translateAlternateColorCodes('&', key);
        lore.add(key);
      }
    }
    ItemStack itemToGive = new ItemStack(Material.NAME_TAG);
    ItemMeta itemToGiveMeta = itemToGive.getItemMeta();
    itemToGiveMeta.setDisplayName(name);
    itemToGiveMeta.setLore(lore);
    itemToGive.setItemMeta(itemToGiveMeta);
    itemToGive.setAmount(amount);
    target.getInventory().addItem(itemToGive);
    if (showMessage) {
      sender.sendMessage(ChatColor.GREEN + "Given " + target.getName() + " a rename tag");
      target.sendMessage(ChatColor.GREEN + "Received a rename tag");
    }
  }

  /**
   * Handles right-clicks on air or a block while holding an item that has lore; any other click or
   * an empty hand returns at once.
   */
  @EventHandler
  public void onPlayerUse(PlayerInteractEvent event) {
    Player player = event.getPlayer();
    if (event.getAction() != Action.RIGHT_CLICK_BLOCK && 
      event.getAction() != Action.RIGHT_CLICK_AIR) {
      return;
    }
    if ((player.getItemInHand() == null) || (player.getItemInHand().getType() == Material.AIR)) return;
    ItemStack itemToAnalyse = player.getItemInHand();

    // Items without lore are never treated as tags, so this check skips the config lookups for
    // most clicks.
    if (!itemToAnalyse.getItemMeta().hasLore()) {
      return;
    }
    String configName = ChatColor.translateAlternateColorCodes('&', getConfig().getString("tag.name"));

    ArrayList<String> configLore = new ArrayList<>();
    if (getConfig().isSet("tag.lore")) {
      for (String key : getConfig().getStringList("tag.lore")) {
        key = ChatColor.translateAlternateColorCodes('&', key);
        configLore.add(key);
      }
    }

    // Build a reference tag with the held stack's amount so only a genuine tag matches
    ItemStack referenceTag = new ItemStack(Material.NAME_TAG);
    ItemMeta referenceTagMeta = referenceTag.getItemMeta();
    referenceTagMeta.setDisplayName(configName);
    referenceTagMeta.setLore(configLore);
    referenceTag.setItemMeta(referenceTagMeta);
    referenceTag.setAmount(player.getItemInHand().getAmount());

    // ItemStack.equals compares type, size and meta, so a tag renamed, recoloured or with
    // different lore does not match; copying the held size makes stacks of any size match.
    if (!referenceTag.equals(itemToAnalyse)) return;
    // Cancelled before the pending check, so a matching tag click is cancelled even when it is
    // refused.
    event.setCancelled(true);
    if (this.cooldown.contains(player.getName())) {
      sendMessage(player, "cooldown", 0.0D);
      return;
    }

    // Exactly one tag is taken from the hand; a single tag clears the hand slot.
    if (itemToAnalyse.getAmount() == 1) {
      player.setItemInHand(null);
    } else {
      int newAmount = itemToAnalyse.getAmount() - 1;
      itemToAnalyse.setAmount(newAmount);
      player.setItemInHand(itemToAnalyse);
    }
    tagUse(event.getPlayer(), itemToAnalyse);
  }

  /**
   * Marks the player as pending by name and sends the wait text; the stack passed in gets its size
   * set to 1 but is not kept.
   */
  public void tagUse(Player player, ItemStack item)
  {
    item.setAmount(1);
    this.cooldown.add(player.getName());
    sendMessage(player, "rename-wait-message", 0.0D);
  }

  // The next chat message of a player who used a tag becomes the new item name
  @EventHandler(priority=EventPriority.LOWEST)
  public void onPlayerChat(AsyncPlayerChatEvent e) {
    // At LOWEST priority this listener runs before the others, and cancelling keeps the pending
    // player's answer out of public chat.
    if (this.cooldown.contains(e.getPlayer().getName())) {
      e.setCancelled(true);
      // Chat arrives off the main thread: the rename runs there, once, if the tag is still pending.
      Bukkit.getScheduler().runTask(this, () -> {
        Player player = e.getPlayer();
        // If a player sends two messages quickly, two tasks are scheduled; the first removes the
        // name, so the second sees it gone and does nothing.
        if (!this.cooldown.contains(player.getName())) return;
        // The held item is read when the task runs, not when the tag was used, so the player may
        // switch items while typing.
        ItemStack itemInHand = player.getItemInHand();
        ItemMeta itemInHandMeta = itemInHand.getItemMeta();
        String message = e.getMessage();

        // Only lower-case cancel cancels; "Cancel" is treated as a name.
        if (e.getMessage().equals("cancel")) {
          sendMessage(player, "tag-refund", 0.0D);
          this.cooldown.remove(player.getName());

          getItem(player, player, false, 1);
          return;
        }if (e.getMessage().equalsIgnoreCase(getConfig().getString("tag.name"))) {
          sendMessage(player, "invalid-name", 0.0D);
          sendMessage(player, "tag-refund", 0.0D);
          this.cooldown.remove(player.getName());

          getItem(player, player, false, 1);
          return;
        }String colorMessage = ChatColor.translateAlternateColorCodes('&', e.getMessage());
        String colorConfigName = ChatColor.translateAlternateColorCodes('&', getConfig().getString("tag.name"));
        if (colorMessage.equalsIgnoreCase(colorConfigName)) {
          sendMessage(player, "invalid-name", 0.0D);
          sendMessage(player, "tag-refund", 0.0D);
          this.cooldown.remove(player.getName());

          getItem(player, player, false, 1);
          return;
        }boolean itemFound = false;
        // Names unknown to Material give null, which never equals a held item's type, so they
        // match nothing.
        for (String key : getConfig().getStringList("alloweditems")) {
          if (Material.getMaterial(key) == itemInHand.getType()) {
            itemFound = true;
            break;
          }
        }
        // The allowed list is only enforced when item-whitelist is true; because this runs before
        // the empty-hand check, an empty hand with the whitelist on gets invalid-item instead of
        // hand-empty.
        if ((!itemFound) && (getConfig().getBoolean("item-whitelist"))) {
          sendMessage(player, "invalid-item", 0.0D);
          sendMessage(player, "tag-refund", 0.0D);
          this.cooldown.remove(player.getName());

          getItem(player, player, false, 1);
          return;
        }if (player.getItemInHand() == null || player.getItemInHand().getType() == Material.AIR || itemInHandMeta == null) {
          sendMessage(player, "hand-empty", 0.0D);
          this.cooldown.remove(player.getName());

          getItem(player, player, false, 1);
          return;
        }

        // Without renametag.color the & codes stay as typed in the new name.
        if (player.hasPermission("renametag.color")) {
          message = ChatColor.translateAlternateColorCodes('&', message);
        }
        // The name is set on the meta read at the start of the task and written back to the same
        // stack before it is put in the hand.
        itemInHandMeta.setDisplayName(message);
        itemInHand.setItemMeta(itemInHandMeta);
        player.setItemInHand(itemInHand);
        // Removed only after a successful rename; every refusal above removes the name itself
        // before refunding.
        this.cooldown.remove(player.getName());
        sendMessage(player, "rename-success-message", 0.0D);
      });
    }
  }

  /**
   * A player leaving while pending gets the tag back before quitting, and their name is dropped so
   * a later join starts clean.
   */
  @EventHandler
  public void onLeave(PlayerQuitEvent e) {
    Player player = e.getPlayer();
    if (this.cooldown.contains(player.getName())) {
      getItem(player, player, false, 1);
      this.cooldown.remove(player.getName());
    }
  }
}
