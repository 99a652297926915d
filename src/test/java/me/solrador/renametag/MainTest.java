/*
 * Drives the RenameTag plug-in end to end. Before each test a new Server is built in an empty
 * folder, the compiled plug-in is loaded, and Alex joins holding a diamond sword in slot 0. Tests
 * act through commands, right-clicks, chat and a quit, then check the transcript, Alex's inventory
 * and the plug-in's YAML files. Player messages reach the same buffer with an [Alex] prefix, and
 * out() drains it.
 */
package me.solrador.renametag;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the plug-in from its built classes in a stand-in server, with Alex online holding a sword in slot 0. */
class MainTest {
  /**
   * JUnit gives each test a new empty folder, so the plug-in writes its default files afresh and
   * no edit leaks into the next test.
   */
  @TempDir
  File folder;
  ByteArrayOutputStream console = new ByteArrayOutputStream();
  Server server;
  Player alex;

  @BeforeEach
  void start() throws Exception {
    // Autoflush makes each println land in the buffer at once; the new server also becomes the one
    // Bukkit.getServer returns.
    server = new Server(folder, new PrintStream(console, true, StandardCharsets.UTF_8));
    // Needs the plug-in compiled first, with its plugin.yml in target/classes.
    server.load(new File("target/classes"));
    alex = server.join("Alex");
    alex.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD));
  }

  /**
   * Returns what was printed since the last call and empties the buffer, so an assertion sees only
   * the latest actions.
   */
  String out() {
    String text = console.toString(StandardCharsets.UTF_8);
    console.reset();
    return text;
  }

  File data(String name) {
    return new File(folder, "plugins/RenameTag/" + name);
  }

  void edit(String file, String path, Object value) throws IOException {
    YamlConfiguration config = YamlConfiguration.loadConfiguration(data(file));
    config.set(path, value);
    config.save(data(file));
  }

  /**
   * The cancel flag tells whether the plug-in took the click or chat line as its own.
   */
  boolean click() {
    return server.getPluginManager().callEvent(new PlayerInteractEvent(alex, Action.RIGHT_CLICK_AIR)).isCancelled();
  }

  boolean chat(String message) {
    return server.getPluginManager().callEvent(new AsyncPlayerChatEvent(alex, message)).isCancelled();
  }

  /** Gives Alex one tag, which lands in slot 1, and right-clicks with it. */
  void useTag() {
    // Slot 0 holds the sword, so the tag lands in slot 1; restoring the old held slot makes the
    // next chat name that item.
    int held = alex.getInventory().getHeldItemSlot();
    server.dispatch(server, "rt 1 Alex");
    alex.getInventory().setHeldItemSlot(1);
    click();
    alex.getInventory().setHeldItemSlot(held);
    out();
  }

  int tags() {
    int count = 0;
    for (int slot = 0; slot < 36; slot++) {
      ItemStack item = alex.getInventory().getItem(slot);
      if (item != null && item.getType() == Material.NAME_TAG) count += item.getAmount();
    }
    return count;
  }

  @Test
  void enablingWritesDefaultsKeepsEditedMessagesAndFindsTheEconomy() throws Exception {
    assertEquals("&eRename Tag", YamlConfiguration.loadConfiguration(data("config.yml")).getString("tag.name"));
    edit("messages.yml", "cooldown", "Wait");
    // A second server on the same folder, with an economy registered before loading so the
    // plug-in's lookup finds it; it prints to System.out, not to the buffer.
    Economy economy = new Economy() {};
    server = new Server(folder, System.out);
    server.getServicesManager().register(Economy.class, economy);
    server.load(new File("target/classes"));
    YamlConfiguration messages = YamlConfiguration.loadConfiguration(data("messages.yml"));
    // The edited message survives enabling again while the untouched one keeps its default.
    assertEquals("Wait", messages.getString("cooldown"));
    assertEquals("&cNo permission", messages.getString("no-permission"));
    assertSame(economy, Main.economy);
  }

  @Test
  void helpGoesToTheConsoleAndToPlayers() {
    // Both the console and a player get the help; only the player's lines carry the [Alex] prefix.
    server.dispatch(server, "rt");
    server.dispatch(alex, "renametag");
    String text = out();
    assertTrue(text.startsWith("§6§lRename Tag help menu\n"));
    assertTrue(text.endsWith("[Alex] §6/rt reload :§e reload the config\n"));
  }

  @Test
  void givingTagsCapsTheAmountAndReportsWhatIsWrong() {
    server.dispatch(server, "rt 3 alex");
    ItemStack given = alex.getInventory().getItem(1);
    assertEquals(3, given.getAmount());
    assertEquals("§eRename Tag", given.getItemMeta().getDisplayName());
    assertEquals(List.of("§7Right-click, then type the new name", "§7of the item in your hand."), given.getItemMeta().getLore());
    assertEquals("§aGiven Alex a rename tag\n[Alex] §aReceived a rename tag\n", out());
    // Slot 1 already holds 3, so of the 64 given, 61 fill it to 64 and the other 3 start slot 2.
    server.dispatch(server, "rt 99 Alex");
    server.dispatch(server, "rt many Alex");
    server.dispatch(server, "rt 1 Bob");
    server.dispatch(alex, "rt 1 Alex");
    assertEquals(3 + 64 + 1, tags());
    String text = out();
    assertTrue(text.contains("§6Amount lowered to 64\n"));
    assertTrue(text.contains("§cmany is not a number!\n"));
    assertTrue(text.endsWith("§cTarget (Bob) not found\n[Alex] §cNo permission\n"));
  }

  @Test
  void reloadMakesNewTagsCarryTheEditedName() throws IOException {
    // After rt reload, newly given tags carry the edited name with its & code turned into §b.
    edit("config.yml", "tag.name", "&bNew Tag");
    server.dispatch(server, "rt reload");
    server.dispatch(server, "rt 1 Alex");
    assertTrue(out().startsWith("§aConfig reloaded\n"));
    assertEquals("§bNew Tag", alex.getInventory().getItem(1).getItemMeta().getDisplayName());
  }

  @Test
  void usingATagTakesOneAndWaitsForTheName() {
    // A plain name tag, unlike those the plug-in gives, leaves the click uncancelled.
    alex.getInventory().setHeldItemSlot(1);
    alex.setItemInHand(new ItemStack(Material.NAME_TAG));
    assertFalse(click());
    // The plain tag in slot 1 is not similar to the given ones, so the 2 go to slot 2.
    server.dispatch(server, "rt 2 Alex");
    alex.getInventory().setHeldItemSlot(2);
    out();
    assertTrue(click());
    assertEquals(1, alex.getItemInHand().getAmount());
    // Bold "Renaming Item": 55 pixels of glyphs, 13 of spacing, 13 of bold; (320 - 81) / 2 / 4 spaces
    assertTrue(out().startsWith("[Alex] §r\n[Alex] " + " ".repeat(29) + "§c§lRenaming Item\n"));
    // While a rename is pending, another click is cancelled and refused without taking a tag.
    assertTrue(click());
    assertEquals("[Alex] §cYou are currently using a tag.\n", out());
    assertEquals(1, alex.getItemInHand().getAmount());
  }

  @Test
  void chatNamesTheHeldItemWithColoursOnlyByPermission() {
    useTag();
    // Without renametag.color the & code stays in the name as typed.
    assertTrue(chat("&cSword"));
    assertEquals("&cSword", alex.getItemInHand().getItemMeta().getDisplayName());
    assertEquals("[Alex] §aSuccessfully renamed item.\n", out());
    assertFalse(chat("hello"));
    alex.addPermission("renametag.color");
    useTag();
    chat("&cSword");
    assertEquals("§cSword", alex.getItemInHand().getItemMeta().getDisplayName());
    assertEquals(0, tags());
  }

  void assertRefused(String name, String messages) {
    // useTag gives one tag and spends it, so a refused name that refunds leaves one more than
    // before.
    int before = tags();
    useTag();
    assertTrue(chat(name));
    assertEquals(messages, out());
    assertEquals(before + 1, tags());
  }

  @Test
  void refusedNamesGiveTheTagBack() throws IOException {
    String refund = "[Alex] §cYou have been refunded your tag.\n";
    assertRefused("cancel", refund);
    assertRefused("&eRename Tag", "[Alex] §cYou cannot rename other items the same name as the tag.\n" + refund);
    alex.getInventory().setHeldItemSlot(5);
    assertRefused("Sword", "[Alex] §cPlease hold something. You have been refunded your tag.\n");
    alex.getInventory().setHeldItemSlot(0);
    alex.setItemInHand(new ItemStack(Material.STICK));
    // With item-whitelist on after a reload, the stick Alex now holds in slot 0 is refused.
    edit("config.yml", "item-whitelist", true);
    server.dispatch(server, "rt reload");
    assertRefused("Stick", "[Alex] §cYou cannot rename this item.\n" + refund);
  }

  @Test
  void quittingWithARenamePendingGivesTheTagBack() {
    useTag();
    // Quitting with a tag spent and no name typed gives the tag back.
    server.quit(alex);
    assertEquals(1, tags());
  }

  @Test
  void editedMessagesApplyAtOnceAndCanBeCentred() throws IOException {
    // Edited without a reload, yet the next message uses it; the {CENTERED} prefix is dropped and
    // the text is centred.
    edit("messages.yml", "no-permission", "{CENTERED}Nope");
    server.dispatch(alex, "rt 1 Alex");
    // "Nope": 20 pixels of glyphs and 4 of spacing; (320 - 24) / 2 / 4 spaces
    assertEquals("[Alex] " + " ".repeat(37) + "Nope\n", out());
  }
}
