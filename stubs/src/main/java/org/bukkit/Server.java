// Part of the stand-in for the Paper server, which no registry here serves.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server: one world named "world", the players, the plugins with their commands, the
 * recipes and the scheduler. Everything a player would see is printed to one stream.
 */
public class Server {
    private final File workDirectory;
    private final PrintStream out;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("console: " + ChatColor.stripColor(message));
        }

        @Override
        public void sendMessage(Component message) {
            print("console: " + plain(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File workDirectory, PrintStream out) {
        this.workDirectory = workDirectory;
        this.out = out;
        Bukkit.setServer(this);
    }

    public File getWorkDirectory() {
        return workDirectory;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public World getWorld() {
        return world;
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(((Keyed) recipe).getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public List<Recipe> getRecipes() {
        return new ArrayList<>(recipes.values());
    }

    /**
     * Reads plugin.yml from the jar (or class folder), creates the main class in a class loader of its
     * own and registers the commands the file declares.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(File jar) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        URL descriptionUrl = loader.findResource("plugin.yml");
        if (descriptionUrl == null) {
            throw new IOException(jar + " has no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = descriptionUrl.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader)
                .getDeclaredConstructor().newInstance();
        Map<String, PluginCommand> declared = new HashMap<>();
        Object commandSection = description.get("commands");
        if (commandSection instanceof Map<?, ?> section) {
            section.forEach((commandName, settings) -> {
                Object usage = settings instanceof Map<?, ?> map ? map.get("usage") : null;
                PluginCommand command = new PluginCommand(String.valueOf(commandName), usage == null ? "" : String.valueOf(usage));
                declared.put(command.getName().toLowerCase(Locale.ROOT), command);
            });
        }
        plugin.init(this, name, loader, declared);
        commands.putAll(declared);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugins() {
        plugins.forEach(JavaPlugin::onEnable);
    }

    public void disablePlugins() {
        plugins.forEach(JavaPlugin::onDisable);
        pluginManager.unregisterAll();
    }

    public Logger createLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** The player of that name, joining now when new. */
    public Player join(String name, boolean op) {
        return players.computeIfAbsent(name, key -> {
            Player player = new Player(world, name, op);
            world.addEntity(player);
            print(name + " joined" + (op ? " as op" : ""));
            return player;
        });
    }

    /**
     * Looks up the exact, case-sensitive name in this stub; Bukkit's getPlayer ignores case and
     * also matches online names by prefix.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    /** Runs a command line (the leading slash optional); an executor returning false prints the usage. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // Calls the executor without checking the command's permission, and when it returns false,
        // sends the usage line as written, even when it is empty. Bukkit tests the permission
        // first, and sends the usage only when it is non-empty, with "<command>" replaced by the
        // label.
        if (!command.getExecutor().onCommand(sender, command, words[0], args)) {
            sender.sendMessage(command.getUsage());
        }
    }

    /** The completions for the last word of a command line; a trailing space starts a new word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        // Returns an empty list when there is no completer; Bukkit instead falls back to
        // completing the names of online players.
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String line) {
        out.println(line);
    }

    /** Plain text, with each click action after the text it sits on. */
    public String plain(Component component) {
        StringBuilder text = new StringBuilder(component instanceof TextComponent textComponent ? textComponent.content() : "");
        ClickEvent click = component.clickEvent();
        if (click != null) {
            String action = click.action() == ClickEvent.Action.RUN_COMMAND ? "run"
                    : click.action() == ClickEvent.Action.COPY_TO_CLIPBOARD ? "copy" : click.action().toString();
            text.append(" {").append(action).append(' ').append(click.value()).append('}');
        }
        component.children().forEach(child -> text.append(plain(child)));
        return text.toString();
    }

    /** Material and amount, then the display name and lore lines when the item has them. */
    public String describe(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        if (meta != null && meta.displayName() != null) {
            text.append(" \"").append(PlainTextComponentSerializer.plainText().serialize(meta.displayName())).append('"');
        }
        if (meta != null && meta.lore() != null) {
            meta.lore().forEach(line -> text.append(" | ").append(plain(line)));
        }
        return text.toString();
    }

    /** Prints the non-empty slots of an inventory, one line each. */
    public void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                print("  " + slot + ": " + describe(item));
            }
        }
    }

    public void showView(HumanEntity player, InventoryView view) {
        print(player.getName() + " opened \"" + PlainTextComponentSerializer.plainText().serialize(view.title()) + "\"");
        printSlots(view.getTopInventory());
    }
}
