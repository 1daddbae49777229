// Part of the stand-in for the Paper server, which no registry here serves.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * The server's console: one action a line, blank lines and # comments skipped, one tick after each.
 * Start it as: java -jar paper-standin.jar plugin.jar... and type the actions; README lists them.
 */
public class Console {
    private final Server server;
    private final Actions actions;
    private final World world;

    public Console(Server server) {
        this.server = server;
        this.actions = new Actions(server);
        this.world = server.getWorld();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        for (String jar : args) {
            server.loadPlugin(new File(jar));
        }
        server.enablePlugins();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line)) {
            System.out.flush();
        }
        server.disablePlugins();
    }

    /** Runs one line and advances a tick; false once the line is stop. */
    public boolean run(String line) {
        // Only leading space goes: a trailing one starts the next word for tab.
        String trimmed = line.stripLeading();
        if (trimmed.isBlank() || trimmed.startsWith("#")) {
            return true;
        }
        server.print("> " + trimmed.stripTrailing());
        if (trimmed.strip().equals("stop")) {
            return false;
        }
        try {
            execute(trimmed.split("\\s+"), trimmed);
        } catch (RuntimeException exception) {
            server.print("cannot do that: " + exception);
        }
        // Time moves one tick per action line, not twenty ticks a second as on Paper. A task
        // queued during the action runs here, before the next line is read, and blank, comment and
        // stop lines advance no tick.
        server.getScheduler().tick();
        return true;
    }

    private void execute(String[] w, String line) {
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "cmd" -> server.dispatch(sender(w[1]), rest(line, 2));
            case "tab" -> server.print("completions: " + server.tabComplete(sender(w[1]), rest(line, 2)));
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                player(w[1]).getInventory().addItem(item);
            }
            case "inv" -> inventory(player(w[1]));
            case "sneak" -> player(w[1]).setSneaking(w[2].equals("on"));
            case "hold" -> player(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "offhand" -> {
                PlayerInventory inventory = player(w[1]).getInventory();
                int slot = Integer.parseInt(w[2]);
                ItemStack off = inventory.getItemInOffHand();
                inventory.setItemInOffHand(inventory.getItem(slot));
                inventory.setItem(slot, off);
            }
            case "setblock" -> actions.setBlock(block(w, 1), Material.valueOf(w[4]));
            case "look" -> actions.look(block(w, 1));
            case "rclick", "lclick" -> actions.click(player(w[1]), block(w, 2), w[0].equals("rclick"));
            case "click" -> actions.clickSlot(player(w[1]), Integer.parseInt(w[2]), w.length > 3 ? ClickType.valueOf(w[3]) : ClickType.LEFT);
            case "drag" -> actions.drag(player(w[1]), Arrays.stream(w, 2, w.length).map(Integer::valueOf).toList());
            case "close" -> player(w[1]).closeInventory();
            case "place" -> actions.place(player(w[1]), block(w, 2));
            case "break" -> actions.breakBlock(player(w[1]), block(w, 2));
            case "pickup" -> actions.pickup(player(w[1]), (Item) entity(w[2]));
            case "explode" -> actions.explode(w[1].equals("entity"), block(w, 2), Integer.parseInt(w[5]));
            case "redstone" -> actions.redstone(block(w, 1), Integer.parseInt(w[4]));
            case "move" -> {
                List<String> words = new ArrayList<>(Arrays.asList(w).subList(1, w.length));
                Inventory source = container(words);
                actions.move(source, container(words));
            }
            case "burn" -> actions.damageItem((Item) entity(w[1]), EntityDamageEvent.DamageCause.valueOf(w[2]));
            case "despawn" -> actions.despawn((Item) entity(w[1]));
            case "table" -> actions.openTable(player(w[1]));
            case "put" -> actions.put(player(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), w.length > 4 ? Integer.valueOf(w[4]) : null);
            case "take" -> actions.take(player(w[1]), w.length > 2 && w[2].equals("shift"));
            case "spawn" -> actions.spawn(w[1], Material.valueOf(w[2]));
            case "use" -> actions.use(player(w[1]), entity(w[2]));
            case "hit" -> actions.hit(player(w[1]), entity(w[2]));
            case "destroy" -> actions.destroy((Vehicle) entity(w[1]), null);
            default -> server.print("unknown action " + w[0] + "; README lists the actions");
        }
    }

    private static String rest(String line, int words) {
        return line.split("\\s+", words + 1)[words];
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? server.getConsoleSender() : player(name);
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        return player;
    }

    private Entity entity(String id) {
        Entity entity = world.getEntity(id);
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return entity;
    }

    private Block block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    /** Takes an entity id, or x y z of a block, off the front of the words; gives its inventory. */
    private Inventory container(List<String> words) {
        String first = words.remove(0);
        if (!first.matches("-?\\d+")) {
            return ((InventoryHolder) entity(first)).getInventory();
        }
        Block block = world.getBlockAt(Integer.parseInt(first), Integer.parseInt(words.remove(0)), Integer.parseInt(words.remove(0)));
        return ((InventoryHolder) block.getState()).getInventory();
    }

    private void inventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        server.print(player.getName() + " inventory, holding slot " + inventory.getHeldItemSlot() + ":");
        server.printSlots(inventory);
        if (!inventory.getItemInOffHand().getType().isAir()) {
            server.print("  off hand: " + server.describe(inventory.getItemInOffHand()));
        }
        if (player.getOpenInventory().getTopInventory() instanceof CraftingInventory grid
                && Arrays.stream(grid.getContents()).anyMatch(item -> item != null)) {
            server.print(player.getName() + " grid:");
            server.printSlots(grid);
        }
    }
}
