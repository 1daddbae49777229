/*
 * Runs a lock-and-key system on a Bukkit server. Crafted keys carry a random form code. Imprints
 * copy that code and turn blaze rods into duplicates that wear out. A sneaking player holding an
 * original key locks or unlocks containers, wooden doors and trapdoors, chest boats and storage
 * minecarts, and lockpicks give other players a random chance to get in. Event handlers gate
 * interaction, opening, breaking, explosions, redstone, hoppers and crafting by reading a LockData
 * record; it lives in the persistent data container of a tile entity, an entity or a shulker item,
 * except for doors, whose locks sit in locks.yml keyed by world and coordinates. Chest-shaped
 * menus, recognized by their localized titles, edit lock settings and load or save per-player YAML
 * configs, while per-player maps track each player's menu, target or read-only view. enable must
 * run first, because door lookups read the locks.yml it loads without a null check, and disable
 * saves both YAML files.
 */
package ru.alrinor.bukkit;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.TileState;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockRedstoneEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

final class SecurityKeysService implements Listener {

    private final JavaPlugin plugin;
    private Localization localization;
    /**
     * Item markers. itemTypeKey holds the kind string that getKeyData and getLockpickData switch
     * on (original, imprint, duplicate or lockpick). formCodeKey holds the code of originals and
     * duplicates, formCopiedKey the code an imprint carries, and usesKey the remaining uses of
     * imprints and duplicates.
     */
    private final NamespacedKey itemTypeKey;
    private final NamespacedKey formCodeKey;
    private final NamespacedKey formCopiedKey;
    private final NamespacedKey duplicateKey;
    private final NamespacedKey usesKey;
    /**
     * Lock fields that writeLock puts into a persistent data container. The same set is used for
     * tile entities, container entities and shulker items; door locks never use them and go to
     * locks.yml instead.
     */
    private final NamespacedKey closedByKey;
    private final NamespacedKey closedFormCodeKey;
    private final NamespacedKey onlyViewKey;
    private final NamespacedKey lockedAtKey;
    private final NamespacedKey hopperModeKey;
    private final NamespacedKey vehicleKeyOnlyKey;
    /**
     * Keys of the three shaped recipes added by registerRecipes; onPrepareItemCraft and
     * onCraftItem also compare recipeOriginalKey with the recipe the server matched.
     */
    private final NamespacedKey recipeOriginalKey;
    private final NamespacedKey recipeImprintKey;
    private final NamespacedKey recipeDuplicateKey;
    /**
     * Day, month, year, then 24-hour time with seconds; formatLockTime applies it in the server's
     * default time zone for the info message.
     */
    private static final DateTimeFormatter LOCK_TIME_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final Set<String> ADMIN_KEY_WHITELIST = Set.of("example_admin");
    /**
     * Read-only copy each player is currently viewing. onInventoryOpen recognizes the copy by
     * identity when it opens, and the click and drag handlers cancel any move that would change
     * its top part.
     */
    private final Map<UUID, Inventory> readOnlyInventories = new ConcurrentHashMap<>();
    /**
     * Target of each player's open access menu. The block menu opener and the entity menu openers
     * each remove the player from the other map, so a player has at most one target, and the click
     * handler picks its branch by which map holds them.
     */
    private final Map<UUID, Block> accessMenuTargets = new ConcurrentHashMap<>();
    private final Map<UUID, Entity> accessMenuEntityTargets = new ConcurrentHashMap<>();
    /**
     * Config hub, list and edit state per player for blocks: the target block, the list page, the
     * draft being edited (null while a list is shown) and whether cancel goes back to the list or
     * to the hub. The entity map below holds the same for boats and minecarts.
     */
    private final Map<UUID, ConfigMenuSession> configMenuSessions = new ConcurrentHashMap<>();
    private final Map<UUID, EntityConfigMenuSession> entityConfigMenuSessions = new ConcurrentHashMap<>();
    /**
     * Players armed by the info command. Their next block right-click shows lock details instead
     * of acting, and a block left-click disarms them; only presence matters, the stored value is
     * always TRUE.
     */
    private final Map<UUID, Boolean> pendingInfoInspection = new ConcurrentHashMap<>();
    /**
     * One-shot pass from a successful lockpick on a container. attemptLockpick adds it before
     * scheduling the open, and onInventoryOpen removes it on the player's next inventory open that
     * reaches the lock check, locked or not.
     */
    private final Set<UUID> pendingLockpickBypass = ConcurrentHashMap.newKeySet();
    /**
     * locks.yml, holding door and trapdoor locks for every world. ensureLocksFile loads it, and
     * saveLocksFile writes it after each setBlockLock or clearBlockLock.
     */
    private File locksFile;
    private YamlConfiguration locksConfig;
    /**
     * thief-stats.yml: per-UUID exprob counts under '<uuid>.exprob', per-name chance overrides
     * under 'overrides.<lowercase name>', and the global 'lockpick.enabled' switch. Every reader
     * and writer of this config checks it for null first.
     */
    private File thiefStatsFile;
    private YamlConfiguration thiefStatsConfig;

    /**
     * Builds the localization from the current config and one NamespacedKey per stored field, all
     * in the plugin's namespace. The key strings are the names under which data already sits on
     * items, blocks and entities, so changing one leaves that existing data unread.
     */
    SecurityKeysService(JavaPlugin plugin) {
        this.plugin = plugin;
        this.localization = Localization.fromConfig(plugin.getConfig());
        this.itemTypeKey = new NamespacedKey(plugin, "security_item_type");
        this.formCodeKey = new NamespacedKey(plugin, "security_form_code");
        this.formCopiedKey = new NamespacedKey(plugin, "security_form_copped");
        this.duplicateKey = new NamespacedKey(plugin, "security_dublicated");
        this.usesKey = new NamespacedKey(plugin, "security_uses");
        this.closedByKey = new NamespacedKey(plugin, "security_closed_by");
        this.closedFormCodeKey = new NamespacedKey(plugin, "security_closed_form_code");
        this.onlyViewKey = new NamespacedKey(plugin, "security_only_view");
        this.lockedAtKey = new NamespacedKey(plugin, "security_locked_at");
        this.hopperModeKey = new NamespacedKey(plugin, "security_hopper_mode");
        this.vehicleKeyOnlyKey = new NamespacedKey(plugin, "security_vehicle_key_only");
        this.recipeOriginalKey = new NamespacedKey(plugin, "security_original_key_recipe");
        this.recipeImprintKey = new NamespacedKey(plugin, "security_imprint_recipe");
        this.recipeDuplicateKey = new NamespacedKey(plugin, "security_duplicate_recipe");
    }

    private String tr(String key) {
        return localization.tr(key);
    }

    private String tr(String key, Object... args) {
        return localization.tr(key, args);
    }

    /**
     * Localized text with italic turned off, because Minecraft shows custom item names and lore in
     * italic unless told otherwise. Menu buttons, key names and action-bar messages all go through
     * here.
     */
    private Component text(String key, NamedTextColor color) {
        return Component.text(tr(key), color).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Same styling for a string that needs no lookup, such as an owner name, a form code or a tr
     * result already formatted with arguments.
     */
    private Component textValue(String value, NamedTextColor color) {
        return Component.text(value, color).decoration(TextDecoration.ITALIC, false);
    }

    private void sendAction(Player player, String key, NamedTextColor color) {
        player.sendActionBar(text(key, color));
    }

    /**
     * Menus carry no holder or marker, so a view is recognized only by comparing its plain-text
     * title with the current localized title. After reloadMainConfig changes a title, a menu
     * opened under the old text no longer matches any branch.
     */
    private boolean titleEquals(String title, String key) {
        return tr(key).equals(title);
    }

    /**
     * Every menu title this class creates, block, door and entity variants alike; onInventoryDrag
     * cancels drags in any of them.
     */
    private boolean isManagedMenuTitle(String title) {
        return titleEquals(title, "title.access")
                || titleEquals(title, "title.door-access")
                || titleEquals(title, "title.boat-access")
                || titleEquals(title, "title.config-hub")
                || titleEquals(title, "title.door-config-hub")
                || titleEquals(title, "title.config-list")
                || titleEquals(title, "title.door-config-list")
                || titleEquals(title, "title.config-edit")
                || titleEquals(title, "title.door-config-edit");
    }

    /**
     * Loads both YAML files and registers the recipes before registering the listeners, so no
     * handler can run while locksConfig is still null.
     */
    void enable() {
        ensureLocksFile();
        ensureThiefStatsFile();
        registerRecipes();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Writes both YAML files to disk and forgets read-only views, access menu targets and entity
     * config sessions.
     */
    void disable() {
        saveLocksFile();
        saveThiefStatsFile();
        readOnlyInventories.clear();
        accessMenuTargets.clear();
        accessMenuEntityTargets.clear();
        entityConfigMenuSessions.clear();
    }

    /**
     * Reloads config.yml, fills in missing defaults and saves them back, then reloads again so the
     * in-memory copy matches the file just written. Localization is rebuilt last, which also
     * changes the titles that titleEquals compares against.
     */
    void reloadMainConfig() {
        plugin.reloadConfig();
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        plugin.reloadConfig();
        this.localization = Localization.fromConfig(plugin.getConfig());
    }

    /**
     * Dispatches on the first argument, ignoring case, and returns true on every path. The
     * subcommands starting with two underscores are the targets of the clickable buttons built by
     * sendInfoMessage.
     */
    boolean handleCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            sender.sendMessage(ChatColor.RED + tr("command.usage"));
            return true;
        }

        String action = args[0].toLowerCase(Locale.ROOT);
        if ("reloadcfg".equals(action)) {
            reloadMainConfig();
            sender.sendMessage(ChatColor.GREEN + tr("command.config-reloaded"));
            return true;
        }

        if ("info".equals(action)) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + tr("command.player-only.info"));
                return true;
            }
            // Only arms inspection mode; nothing else happens until
            // handleInfoInspectionInteraction sees this player click a block.
            pendingInfoInspection.put(player.getUniqueId(), Boolean.TRUE);
            sendAction(player, "action.info-enabled", NamedTextColor.AQUA);
            return true;
        }

        if ("getkey".equals(action)) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + tr("command.player-only.get-key"));
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(ChatColor.RED + tr("command.usage.get-key"));
                return true;
            }
            // The form code is taken as typed, with no format check, and the item type comes
            // third; for example 'getkey Qz7#042 cast' gives one imprint for the code Qz7#042.
            String formCode = args[1];
            ItemStack item = null;
            // A type outside the listed names leaves item null and is answered with the usage
            // text. Imprints and duplicates made here get a fixed 15 uses instead of the random
            // rolls used in crafting.
            switch (args[2].toLowerCase(Locale.ROOT)) {
                case "key" -> item = createOriginalKey(formCode, 1);
                case "cast", "impression" -> item = createImprint(formCode, 15, 1);
                case "dublicat", "duplicate" -> item = createDuplicate(formCode, 15, 1);
            }
            if (item == null) {
                sender.sendMessage(ChatColor.RED + tr("command.usage.get-key"));
                return true;
            }
            // Players listed in WithOutPalevaPlayers get the item unchanged, everyone else gets
            // the admin-issued lore line added. Either way the grant is written to the audit log
            // below.
            if (!isTrustedAdmin(player.getName())) {
                item = markAdminIssued(item);
            }
            giveCraftResult(player, item);
            // Picks the item word for the audit line from the same argument. Unknown values were
            // already rejected above, so the default branch only ever means a duplicate.
            String keyType = switch (args[2].toLowerCase(Locale.ROOT)) {
                case "key" -> "ключ";
                case "cast", "impression" -> "слепок";
                default -> "дубликат";
            };
            auditAdminAction(player.getName() + " получил себе " + keyType + " с формкодом '" + formCode + "'");
            sender.sendMessage(ChatColor.GREEN + tr("command.done"));
            return true;
        }

        if ("getlockpick".equals(action)) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(ChatColor.RED + tr("command.player-only.get-lockpick"));
                return true;
            }
            giveCraftResult(player, createLockpick(1));
            auditAdminAction(player.getName() + " получил себе отмычку.");
            sender.sendMessage(ChatColor.GREEN + tr("command.done"));
            return true;
        }

        if ("disable".equals(action)) {
            // Only the exact form 'disable lockpick on' or 'disable lockpick off' changes
            // anything. The flag goes to thief-stats.yml and is read by both the crafting and the
            // lockpicking paths.
            if (args.length == 3 && "lockpick".equalsIgnoreCase(args[1])) {
                if ("on".equalsIgnoreCase(args[2])) {
                    setLockpickEnabled(true);
                    sender.sendMessage(ChatColor.GREEN + tr("command.lockpick-enabled"));
                    return true;
                }
                if ("off".equalsIgnoreCase(args[2])) {
                    setLockpickEnabled(false);
                    sender.sendMessage(ChatColor.GREEN + tr("command.lockpick-disabled"));
                    return true;
                }
                sender.sendMessage(ChatColor.RED + tr("command.usage.disable-lockpick"));
                return true;
            }
            sender.sendMessage(ChatColor.RED + tr("command.usage.disable-lockpick"));
            return true;
        }

        // 'chance <name>' clears a player's override and 'chance <name> <success> <broken>
        // <noise>' sets one. The three numbers are percentages tested against nextInt(100) with no
        // range check, so 0 or less never happens and 100 or more always does.
        if ("chance".equals(action)) {
            if (args.length != 2 && args.length != 5) {
                sender.sendMessage(ChatColor.RED + tr("command.usage.chance"));
                return true;
            }
            String targetName = args[1];
            if (args.length == 2) {
                clearChanceOverride(targetName);
                sender.sendMessage(ChatColor.GREEN + tr("command.chance-cleared", targetName));
                return true;
            }
            try {
                int success = Integer.parseInt(args[2]);
                int broken = Integer.parseInt(args[3]);
                int noise = Integer.parseInt(args[4]);
                setChanceOverride(targetName, success, broken, noise);
                sender.sendMessage(ChatColor.GREEN + tr("command.chance-updated", targetName));
            } catch (NumberFormatException exception) {
                sender.sendMessage(ChatColor.RED + tr("command.chance-numbers"));
            }
            return true;
        }

        if ("__view".equals(action)) {
            return handleInfoView(sender, args);
        }

        if ("__getoriginal".equals(action)) {
            return handleInfoGetOriginal(sender, args);
        }

        if ("__unlock".equals(action)) {
            return handleInfoUnlock(sender, args);
        }

        sender.sendMessage(ChatColor.RED + tr("command.usage"));
        return true;
    }

    /**
     * Keeps suggestions that start with the typed token, ignoring case, and returns them in their
     * listed casing. A null token counts as empty and keeps every suggestion.
     */
    private List<String> filterSuggestions(String token, List<String> suggestions) {
        String lowered = token == null ? "" : token.toLowerCase(Locale.ROOT);
        ArrayList<String> result = new ArrayList<>();
        for (String suggestion : suggestions) {
            if (suggestion.toLowerCase(Locale.ROOT).startsWith(lowered)) {
                result.add(suggestion);
            }
        }
        return result;
    }

    /**
     * Completes the subcommand, then 'Lockpick' and 'On' or 'Off' after 'disable', and the key
     * type as the third argument of 'getkey'. The form code of getkey, the chance arguments and
     * the hidden subcommands get no suggestions.
     */
    List<String> tabComplete(String[] args) {
        if (args.length == 1) {
            return filterSuggestions(args[0], List.of("info", "GetKey", "GetLockpick", "Chance", "Disable", "reloadCFG"));
        }
        if (args.length == 2 && "disable".equalsIgnoreCase(args[0])) {
            return filterSuggestions(args[1], List.of("Lockpick"));
        }
        if (args.length == 3 && "disable".equalsIgnoreCase(args[0]) && "lockpick".equalsIgnoreCase(args[1])) {
            return filterSuggestions(args[2], List.of("On", "Off"));
        }
        if (args.length == 3 && "getkey".equalsIgnoreCase(args[0])) {
            return filterSuggestions(args[2], List.of("Key", "Cast", "Dublicat"));
        }
        return List.of();
    }

    /**
     * Replaces the crafting preview for the custom recipes. Detection reads the grid contents
     * first; only when nothing matches is the server's matched recipe consulted, and then only the
     * original key recipe is recognized by its key.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        CraftingInventory inventory = event.getInventory();
        CustomRecipeType recipeType = detectCustomRecipe(inventory.getMatrix());
        if (recipeType == null) {
            // Covers a grid that the server matched to the registered original recipe but whose
            // ingredient layout matchesOriginalRecipe does not accept.
            NamespacedKey recipeKey = getRecipeKey(inventory.getRecipe());
            if (recipeOriginalKey.equals(recipeKey)) {
                recipeType = CustomRecipeType.ORIGINAL;
            }
        }
        if (recipeType == null) {
            return;
        }
        // A disabled lockpick clears the result rather than just returning, so the grid shows no
        // output at all.
        if (recipeType == CustomRecipeType.LOCKPICK && !isLockpickEnabled()) {
            inventory.setResult(null);
            return;
        }
        switch (recipeType) {
            // The preview key gets its own random code each time the grid is evaluated.
            // onCraftItem draws a new code when the craft happens, so the shown code is not the
            // one handed out, barring a chance repeat.
            case ORIGINAL -> inventory.setResult(createOriginalKey(randomFormCode(), 3));
            // Imprint and duplicate previews are rebuilt from the grid on each evaluation,
            // including fresh random use counts.
            case IMPRINT -> inventory.setResult(buildImprintPreview(inventory.getMatrix()));
            case DUPLICATE -> inventory.setResult(buildDuplicatePreview(inventory.getMatrix()));
            case LOCKPICK -> inventory.setResult(createLockpick(1));
        }
    }

    /**
     * Carries out the custom crafts by hand. For any recognized recipe the event is cancelled, the
     * items are given with giveCraftResult and the grid is replaced with setMatrix, so the
     * server's own result and ingredient use never apply.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        CraftingInventory inventory = event.getInventory();
        CustomRecipeType recipeType = detectCustomRecipe(inventory.getMatrix());
        if (recipeType == null) {
            NamespacedKey recipeKey = getRecipeKey(event.getRecipe());
            if (recipeOriginalKey.equals(recipeKey)) {
                recipeType = CustomRecipeType.ORIGINAL;
            }
        }
        if (recipeType == null) {
            return;
        }
        if (recipeType == CustomRecipeType.LOCKPICK && !isLockpickEnabled()) {
            event.setCancelled(true);
            player.sendActionBar(text("action.lockpick-disabled", NamedTextColor.RED));
            return;
        }

        event.setCancelled(true);
        // Shift-click crafting is refused outright, so each click makes exactly one batch and the
        // grid arithmetic below runs once.
        if (event.isShiftClick()) {
            player.sendActionBar(text("action.shift-craft-denied", NamedTextColor.RED));
            return;
        }

        switch (recipeType) {
            case ORIGINAL -> {
                // All three keys of a batch share one new form code, because a single
                // randomFormCode result is given as a stack of 3.
                giveCraftResult(player, createOriginalKey(randomFormCode(), 3));
                // Takes one of each ingredient from the first slot holding it, which also handles
                // the layouts accepted only through the recipe-key fallback.
                inventory.setMatrix(consumeOriginalRecipeByMaterials(inventory.getMatrix()));
            }
            case IMPRINT -> {
                ItemStack result = buildImprintPreview(inventory.getMatrix());
                if (result == null) {
                    return;
                }
                giveImprintCraftResults(player, result);
                // Only the slime slot is cleared; the key stays in the grid and can be copied
                // again.
                inventory.setMatrix(consumeImprintRecipe(inventory.getMatrix()));
            }
            case DUPLICATE -> {
                // One call yields both the items to give and the next grid, so the rods and
                // imprint uses taken match the number of duplicates handed out.
                DuplicateCraftResult crafted = buildDuplicateCraft(inventory.getMatrix());
                if (crafted == null) {
                    return;
                }
                giveDuplicateCraftResults(player, crafted);
                inventory.setMatrix(crafted.nextMatrix());
                // An imprint whose uses ran out has already been removed from the next grid; the
                // break sound tells the player.
                if (crafted.brokeImprint()) {
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.8F, 1.1F);
                }
            }
            case LOCKPICK -> {
                giveCraftResult(player, createLockpick(1));
                inventory.setMatrix(consumeLockpickRecipe(inventory.getMatrix()));
            }
        }
        // Resends the inventory so the client shows the new grid and the given items after the
        // cancelled craft.
        player.updateInventory();
    }

    /**
     * Decides what a block click does, in this order: info inspection, key management by a
     * sneaking holder of an original key, then for right-clicks on a locked block the lockpick,
     * door and container rules. Each stage returns as soon as it has handled the click.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteractBlock(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        // The interact event can fire once per hand; skipping the off-hand call keeps one click
        // from being handled twice, which would, for example, wear a duplicate two uses.
        if (event.getHand() == EquipmentSlot.OFF_HAND) {
            return;
        }
        Player player = event.getPlayer();

        if (handleInfoInspectionInteraction(event, player, block)) {
            return;
        }

        if (handleBlockManagementInteraction(event, player, block)) {
            return;
        }

        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        LockData lockData = getBlockLock(block);
        if (lockData == null) {
            return;
        }

        // Keys are looked for in both hands, but a lockpick only in the main hand.
        HeldKey matchingKey = findMatchingKey(player, lockData.formCode());
        LockpickData lockpick = getLockpickData(player.getInventory().getItemInMainHand());
        // Picking is tried only when no fitting key is held; with a key in either hand the
        // lockpick is ignored and the key rules below apply.
        if (lockpick != null && matchingKey == null) {
            event.setCancelled(true);
            if (!isLockpickEnabled()) {
                player.sendActionBar(text("action.lockpick-disabled", NamedTextColor.RED));
                return;
            }
            attemptLockpick(player, block, lockData, lockpick);
            return;
        }

        // Doors and trapdoors: a matching key leaves the event alone so the block toggles as
        // usual, costing a duplicate one use. Without a key the door mode decides, and an allowed
        // click is also left alone.
        if (isDoorOrTrapdoor(block)) {
            if (matchingKey != null) {
                if (matchingKey.data().kind() == KeyKind.DUPLICATE) {
                    damageDuplicateKey(player, matchingKey, 1);
                }
                return;
            }
            // OPEN_ONLY lets anyone open a closed door, CLOSE_ONLY lets anyone close an open one,
            // and DENY refuses both; canUseDoorMode reads the current open state.
            if (!canUseDoorMode(block, lockData.doorMode())) {
                event.setCancelled(true);
                player.sendActionBar(Component.text(doorModeDeniedMessage(lockData.doorMode()), NamedTextColor.RED));
                return;
            }
            return;
        }

        if (!supportsInventoryOpenLock(block)) {
            return;
        }

        // Sneaking clicks get their own rules. Without a key, holding a placeable block is let
        // through so the player can build against the locked block, and any other sneaking click
        // is cancelled.
        if (player.isSneaking()) {
            if (matchingKey == null) {
                ItemStack heldItem = player.getInventory().getItemInMainHand();
                if (canPlaceOnLockedBlockWhileSneaking(heldItem)) {
                    return;
                }

                event.setCancelled(true);
                return;
            }

            // With a key, the normal interaction is cancelled and the block's inventory is opened
            // on the next tick instead; onInventoryOpen then finds the key and lets it open.
            Inventory inventory = getInventoryForBlock(block);
            if (inventory != null) {
                event.setCancelled(true);
                Bukkit.getScheduler().runTask(plugin, () -> player.openInventory(inventory));
            }
            return;
        }

        // Non-sneaking clicks: a full lock needs a key. An only-view lock is let through here, and
        // onInventoryOpen then swaps in the read-only copy.
        if (!lockData.onlyView() && matchingKey == null) {
            event.setCancelled(true);
            player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
        }
    }

    /**
     * Right-clicks on chest boats and storage minecarts. Sneaking with an original key locks an
     * unlocked entity or unlocks one with the same code; otherwise the entity's lock decides
     * whether the click may go on.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        if (!isSupportedEntityContainer(entity)) {
            return;
        }

        Player player = event.getPlayer();
        HeldKey originalKey = findOriginalKey(player);
        LockData current = getEntityLock(entity);

        if (player.isSneaking() && originalKey != null) {
            if (current == null) {
                // New entity locks are full locks with hoppers disabled. vehicleKeyOnly starts
                // true for chest boats, so boarding a freshly locked boat already needs a key.
                setEntityLock(entity, new LockData(
                        player.getName(),
                        originalKey.data().formCode(),
                        false,
                        Instant.now().getEpochSecond(),
                        HopperMode.DISABLED,
                        DoorMode.DENY,
                        isBoatContainer(entity)
                ));
                player.sendActionBar(text("action.block-locked", NamedTextColor.YELLOW));
            } else if (current.formCode().equals(originalKey.data().formCode())) {
                clearEntityLock(entity);
                player.sendActionBar(text("action.unlocked", NamedTextColor.GREEN));
            } else {
                player.sendActionBar(text("action.wrong-key", NamedTextColor.RED));
            }
            event.setCancelled(true);
            return;
        }

        if (current == null) {
            return;
        }

        HeldKey matchingKey = findMatchingKey(player, current.formCode());
        // A non-sneaking click on a chest boat needs the key only when vehicleKeyOnly is set; the
        // boat's contents stay guarded by onInventoryOpen, which reads the same entity lock.
        if (isBoatContainer(entity) && !player.isSneaking()) {
            if (current.vehicleKeyOnly() && matchingKey == null) {
                event.setCancelled(true);
                player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
            }
            return;
        }
        // For minecarts and sneaking clicks on boats, an only-view lock or a matching key lets the
        // click go on.
        if (current.onlyView() || matchingKey != null) {
            return;
        }

        event.setCancelled(true);
        player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
    }

    /**
     * Left-clicks on container entities arrive as damage. A sneaking holder of an original key
     * uses them to lock or to open the access menu, which cancels the damage; otherwise a locked
     * entity can only be damaged by its owner.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        Entity entity = event.getEntity();
        if (!isSupportedEntityContainer(entity)) {
            return;
        }

        if (handleEntityContainerLeftClick(player, entity)) {
            event.setCancelled(true);
            return;
        }

        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            return;
        }
        if (shouldDenyEntityContainerBreak(player, entity, lockData)) {
            event.setCancelled(true);
        }
    }

    /**
     * Same handling as onEntityDamageByEntity for the vehicle damage event, so both event routes
     * end the same way.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onVehicleDamage(VehicleDamageEvent event) {
        if (!(event.getAttacker() instanceof Player player)) {
            return;
        }
        Entity entity = event.getVehicle();
        if (!isSupportedEntityContainer(entity)) {
            return;
        }

        if (handleEntityContainerLeftClick(player, entity)) {
            event.setCancelled(true);
            return;
        }

        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            return;
        }
        if (shouldDenyEntityContainerBreak(player, entity, lockData)) {
            event.setCancelled(true);
        }
    }

    /**
     * Destroying a locked container entity is cancelled unless the destroyer is the owning player;
     * when the destroyer is not a player at all, destruction is always cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onVehicleDestroy(VehicleDestroyEvent event) {
        Entity entity = event.getVehicle();
        if (!isSupportedEntityContainer(entity)) {
            return;
        }

        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            return;
        }

        if (!(event.getAttacker() instanceof Player player)) {
            event.setCancelled(true);
            return;
        }

        if (shouldDenyEntityContainerBreak(player, entity, lockData)) {
            event.setCancelled(true);
        }
    }

    /**
     * Boarding a locked chest boat whose vehicleKeyOnly is set needs a matching key in either
     * hand; boarding does not wear a duplicate.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onVehicleEnter(VehicleEnterEvent event) {
        Entity vehicle = event.getVehicle();
        if (!isBoatContainer(vehicle) || !(event.getEntered() instanceof Player player)) {
            return;
        }

        LockData lockData = getEntityLock(vehicle);
        if (lockData == null || !lockData.vehicleKeyOnly()) {
            return;
        }

        if (findMatchingKey(player, lockData.formCode()) != null) {
            return;
        }

        event.setCancelled(true);
        player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
    }

    /**
     * Holds the redstone current of a locked wooden door or trapdoor at zero, so redstone cannot
     * open or close it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockRedstone(BlockRedstoneEvent event) {
        Block block = event.getBlock();
        if (!isDoorOrTrapdoor(block)) {
            return;
        }
        if (getBlockLock(block) != null) {
            event.setNewCurrent(0);
        }
    }

    /**
     * Last gate before any locked inventory opens, whether it belongs to a block, a double chest
     * or a container entity. A full lock needs a key or a fresh lockpick pass; an only-view lock
     * without either gets a read-only copy instead.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) {
            return;
        }

        // The read-only copy has no holder, so without this identity check it would look unlocked
        // and the tracking entry would be removed below, leaving its slots editable.
        Inventory trackedReadOnly = readOnlyInventories.get(player.getUniqueId());
        if (trackedReadOnly != null && trackedReadOnly == event.getInventory()) {
            return;
        }

        // Opening anything unlocked drops a stale read-only entry and any unused lockpick pass.
        LockData lockData = getInventoryLock(event.getInventory());
        if (lockData == null) {
            readOnlyInventories.remove(player.getUniqueId());
            pendingLockpickBypass.remove(player.getUniqueId());
            return;
        }

        // The pass is removed whether or not it is needed here, so it covers exactly one open.
        boolean lockpickBypass = pendingLockpickBypass.remove(player.getUniqueId());
        HeldKey matchingKey = findMatchingKey(player, lockData.formCode());
        if (!lockData.onlyView() && matchingKey == null && !lockpickBypass) {
            event.setCancelled(true);
            player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
            return;
        }

        if (lockData.onlyView() && matchingKey == null && !lockpickBypass) {
            event.setCancelled(true);
            // The real open is cancelled and a copy with the same title plus a read-only marker
            // opens on the next tick. The map entry is set first so the open event of the copy
            // hits the identity check above.
            Inventory readOnlyInventory = createReadOnlyInventory(event.getInventory(), event.getView().title());
            readOnlyInventories.put(player.getUniqueId(), readOnlyInventory);
            Bukkit.getScheduler().runTask(plugin, () -> player.openInventory(readOnlyInventory));
            player.sendActionBar(text("action.read-only", NamedTextColor.YELLOW));
            return;
        }

        readOnlyInventories.remove(player.getUniqueId());
        // Each open with a duplicate costs it one use; originals never wear.
        if (matchingKey != null && matchingKey.data().kind() == KeyKind.DUPLICATE) {
            damageDuplicateKey(player, matchingKey, 1);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        UUID playerId = player.getUniqueId();
        Inventory readOnlyInventory = readOnlyInventories.get(playerId);
        boolean hasAccessContext = accessMenuTargets.containsKey(playerId)
                || accessMenuEntityTargets.containsKey(playerId);
        boolean hasConfigContext = configMenuSessions.containsKey(playerId)
                || entityConfigMenuSessions.containsKey(playerId);
        // Menu and read-only handling runs only for players with a tracked context. Everyone else,
        // and any click outside those views, gets just the locked-shulker middle-click check.
        if (readOnlyInventory == null && !hasAccessContext && !hasConfigContext) {
            handleLockedShulkerMiddleClick(event, player);
            return;
        }

        // Menus are told apart by plain-text title, then by which session map holds the player,
        // because block and entity menus share titles such as title.access.
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        if (titleEquals(title, "title.boat-access")) {
            event.setCancelled(true);
            // Raw slots below the top inventory's size are menu buttons; clicks in the player's
            // own inventory are still cancelled but trigger nothing.
            if (event.getClickedInventory() != null && event.getRawSlot() < event.getView().getTopInventory().getSize()) {
                handleBoatAccessMenuClick(player, event.getRawSlot());
            }
            return;
        }
        if (titleEquals(title, "title.access")
                || titleEquals(title, "title.door-access")) {
            event.setCancelled(true);
            if (event.getClickedInventory() != null && event.getRawSlot() < event.getView().getTopInventory().getSize()) {
                if (accessMenuEntityTargets.containsKey(playerId)) {
                    handleEntityAccessMenuClick(player, event.getRawSlot());
                } else {
                    handleAccessMenuClick(player, event.getRawSlot());
                }
            }
            return;
        }
        if (titleEquals(title, "title.config-hub")
                || titleEquals(title, "title.door-config-hub")) {
            event.setCancelled(true);
            if (event.getClickedInventory() != null && event.getRawSlot() < event.getView().getTopInventory().getSize()) {
                if (entityConfigMenuSessions.containsKey(playerId)) {
                    handleEntityConfigHubClick(player, event.getRawSlot());
                } else {
                    handleConfigHubClick(player, event.getRawSlot());
                }
            }
            return;
        }
        if (titleEquals(title, "title.config-list")
                || titleEquals(title, "title.door-config-list")) {
            event.setCancelled(true);
            if (event.getClickedInventory() != null && event.getRawSlot() < event.getView().getTopInventory().getSize()) {
                if (entityConfigMenuSessions.containsKey(playerId)) {
                    handleEntityConfigListClick(player, event.getClick(), event.getRawSlot());
                } else {
                    handleConfigListClick(player, event.getClick(), event.getRawSlot());
                }
            }
            return;
        }
        if (titleEquals(title, "title.config-edit")
                || titleEquals(title, "title.door-config-edit")) {
            event.setCancelled(true);
            if (event.getClickedInventory() != null && event.getRawSlot() < event.getView().getTopInventory().getSize()) {
                if (entityConfigMenuSessions.containsKey(playerId)) {
                    handleEntityConfigEditClick(player, event.getRawSlot());
                } else {
                    handleConfigEditClick(player, event.getRawSlot());
                }
            }
            return;
        }

        // For a read-only copy, clicks in its top part and the moves that can reach it from below
        // (shift-click, double-click, collect to cursor) are cancelled; other clicks in the
        // player's own inventory go through.
        if (readOnlyInventory != null && readOnlyInventory == event.getView().getTopInventory()) {
            int topSize = event.getView().getTopInventory().getSize();
            if (event.getRawSlot() < topSize
                    || event.isShiftClick()
                    || event.getClick() == ClickType.DOUBLE_CLICK
                    || event.getAction() == InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
            }
            return;
        }
        handleLockedShulkerMiddleClick(event, player);
    }

    /**
     * Drags get the same guard as clicks: any drag in a managed menu is cancelled, and in a
     * read-only copy a drag touching even one top slot is cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        UUID playerId = player.getUniqueId();
        Inventory readOnlyInventory = readOnlyInventories.get(playerId);
        boolean hasAccessContext = accessMenuTargets.containsKey(playerId) || accessMenuEntityTargets.containsKey(playerId);
        boolean hasConfigContext = configMenuSessions.containsKey(playerId) || entityConfigMenuSessions.containsKey(playerId);
        if (readOnlyInventory == null && !hasAccessContext && !hasConfigContext) {
            return;
        }

        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        if (isManagedMenuTitle(title)) {
            event.setCancelled(true);
            return;
        }

        if (readOnlyInventory != null && readOnlyInventory == event.getView().getTopInventory()) {
            int topSize = event.getView().getTopInventory().getSize();
            for (int slot : event.getRawSlots()) {
                if (slot < topSize) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    /**
     * Key items of any kind cannot be placed as blocks. For other items, a locked shulker box item
     * passes its lock on to the placed block.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (getKeyData(event.getItemInHand()) == null) {
            LockData itemLock = getItemLock(event.getItemInHand());
            if (itemLock != null && isShulkerMaterial(event.getBlockPlaced().getType())) {
                setBlockLock(event.getBlockPlaced(), itemLock);
            }
            return;
        }

        event.setCancelled(true);
        event.getPlayer().sendActionBar(text("action.key-place-denied", NamedTextColor.RED));
    }

    /**
     * When a shulker box drops, its block lock is copied onto each dropped shulker item, or any
     * lock data left on an item is cleared when the block had none. The changed stack is then set
     * back on the item entity.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockDropItem(BlockDropItemEvent event) {
        if (!isShulkerMaterial(event.getBlockState().getType())) {
            return;
        }
        LockData lockData = readLockFromTileState(event.getBlockState());
        for (Item drop : event.getItems()) {
            ItemStack stack = drop.getItemStack();
            if (!isShulkerItem(stack)) {
                continue;
            }
            if (lockData == null) {
                clearItemLock(stack);
            } else {
                setItemLock(stack, lockData);
            }
            drop.setItemStack(stack);
        }
    }

    /**
     * Locked blocks are taken out of the list of blocks an explosion destroys; the entity
     * explosion handler below does the same.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        event.blockList().removeIf(this::isExplosionProtectedBlock);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().removeIf(this::isExplosionProtectedBlock);
    }

    /**
     * Dropped locked shulker items ignore fire, fire tick, lava and contact damage; other damage
     * causes still apply.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item item)) {
            return;
        }
        if (!isLockedShulkerItem(item.getItemStack())) {
            return;
        }
        EntityDamageEvent.DamageCause cause = event.getCause();
        if (cause == EntityDamageEvent.DamageCause.FIRE
                || cause == EntityDamageEvent.DamageCause.FIRE_TICK
                || cause == EntityDamageEvent.DamageCause.LAVA
                || cause == EntityDamageEvent.DamageCause.CONTACT) {
            event.setCancelled(true);
        }
    }

    /**
     * Dropped locked shulker items do not despawn.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onItemDespawn(ItemDespawnEvent event) {
        if (isLockedShulkerItem(event.getEntity().getItemStack())) {
            event.setCancelled(true);
        }
    }

    /**
     * Item moves between inventories obey the lock's hopper mode: the source must allow output and
     * the destination input. For example INPUT_ONLY lets a hopper fill the locked container but
     * not drain it, and DISABLED blocks both.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryMoveItem(InventoryMoveItemEvent event) {
        LockData sourceLock = getInventoryLock(event.getSource());
        if (sourceLock != null && !sourceLock.hopperMode().allowsOutput()) {
            event.setCancelled(true);
            return;
        }

        LockData destinationLock = getInventoryLock(event.getDestination());
        if (destinationLock != null && !destinationLock.hopperMode().allowsInput()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        LockData lockData = getBlockLock(event.getBlock());
        if (lockData == null) {
            return;
        }

        // A locked block may be broken by its owner (name ignoring case) or by anyone holding an
        // original with the same code. A duplicate is not enough. A door's lock lives in locks.yml
        // rather than in the block, so it is cleared when the door is broken.
        if (lockData.ownerName().equalsIgnoreCase(event.getPlayer().getName())) {
            if (isDoorOrTrapdoor(event.getBlock())) {
                clearBlockLock(event.getBlock());
            }
            return;
        }

        HeldKey matchingKey = findMatchingKey(event.getPlayer(), lockData.formCode());
        if (matchingKey != null && matchingKey.data().kind() == KeyKind.ORIGINAL) {
            if (isDoorOrTrapdoor(event.getBlock())) {
                clearBlockLock(event.getBlock());
            }
            return;
        }

        event.setCancelled(true);
        event.getPlayer().sendActionBar(text("action.locked-denied", NamedTextColor.RED));
    }

    private boolean isExplosionProtectedBlock(Block block) {
        return getBlockLock(block) != null;
    }

    /**
     * Builds the read-only copy: a holder-less inventory titled with the source title plus a
     * separator and the read-only label, holding the source's contents as they are at creation.
     * Chests are sized by slot count so a double chest's 54 slots fit; other types reuse the
     * inventory type.
     */
    private Inventory createReadOnlyInventory(Inventory source, Component originalTitle) {
        Component readOnlyTitle = originalTitle
                .append(Component.text(" | ", NamedTextColor.DARK_GRAY).decoration(TextDecoration.ITALIC, false))
                .append(text("action.read-only", NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        Inventory readOnlyInventory = source.getType() == InventoryType.CHEST
                ? Bukkit.createInventory(null, source.getSize(), readOnlyTitle)
                : Bukkit.createInventory(null, source.getType(), readOnlyTitle);
        readOnlyInventory.setContents(source.getContents());
        return readOnlyInventory;
    }

    /**
     * Sneaking middle-click on a locked shulker item: the owner, matched by name ignoring case,
     * removes the lock from the item, and anyone else is refused. Either way the click is
     * cancelled.
     */
    private boolean handleLockedShulkerMiddleClick(InventoryClickEvent event, Player player) {
        if (!player.isSneaking() || event.getClick() != ClickType.MIDDLE) {
            return false;
        }

        ItemStack item = event.getCurrentItem();
        LockData lockData = getItemLock(item);
        if (lockData == null) {
            return false;
        }

        event.setCancelled(true);
        if (!lockData.ownerName().equalsIgnoreCase(player.getName())) {
            player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
            return true;
        }

        clearItemLock(item);
        event.setCurrentItem(item);
        player.updateInventory();
        player.sendActionBar(text("action.unlocked", NamedTextColor.GREEN));
        return true;
    }

    /**
     * Runs only while info mode is armed. A left-click disarms it; a right-click disarms it and
     * shows the lock details with an audit line; any other action leaves it armed and lets normal
     * handling continue.
     */
    private boolean handleInfoInspectionInteraction(PlayerInteractEvent event, Player player, Block block) {
        if (!pendingInfoInspection.containsKey(player.getUniqueId())) {
            return false;
        }

        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            pendingInfoInspection.remove(player.getUniqueId());
            event.setCancelled(true);
            player.sendActionBar(text("action.info-cancelled", NamedTextColor.YELLOW));
            return true;
        }

        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return false;
        }

        pendingInfoInspection.remove(player.getUniqueId());
        event.setCancelled(true);

        LockData lockData = getBlockLock(block);
        if (lockData == null) {
            player.sendActionBar(text("action.not-locked", NamedTextColor.RED));
            return true;
        }

        sendInfoMessage(player, block, lockData);
        auditAdminAction(player.getName()
                + " получил информацию о "
                + blockDisplayName(block)
                + " игрока "
                + lockData.ownerName()
                + ", на координате "
                + formatCoordinates(block)
                + ".");
        return true;
    }

    /**
     * Sends owner, form code (a click copies it), lock status and lock time, then three buttons
     * that run the __view, __getoriginal and __unlock subcommands with the world name and block
     * coordinates as arguments.
     */
    private void sendInfoMessage(Player player, Block block, LockData lockData) {
        String target = block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " " + block.getZ();
        player.sendMessage(Component.text(tr("info.closed-by"), NamedTextColor.YELLOW)
                .append(textValue(lockData.ownerName(), NamedTextColor.WHITE)));
        player.sendMessage(Component.text(tr("info.form-code"), NamedTextColor.YELLOW)
                .append(textValue(lockData.formCode(), NamedTextColor.AQUA)
                        .clickEvent(ClickEvent.copyToClipboard(lockData.formCode()))));
        player.sendMessage(Component.text(tr("info.status"), NamedTextColor.YELLOW)
                .append(textValue(lockViewName(lockData.onlyView()), NamedTextColor.WHITE)));
        player.sendMessage(Component.text(tr("info.locked-at"), NamedTextColor.YELLOW)
                .append(textValue(formatLockTime(lockData.lockedAtEpochSecond()), NamedTextColor.WHITE)));
        Component buttons = text("info.view", NamedTextColor.GREEN)
                .clickEvent(ClickEvent.runCommand("/AlriNor __view " + target))
                .append(Component.text(" | ", NamedTextColor.GRAY))
                .append(text("info.get-original", NamedTextColor.AQUA)
                        .clickEvent(ClickEvent.runCommand("/AlriNor __getoriginal " + target)))
                .append(Component.text(" | ", NamedTextColor.GRAY))
                .append(text("info.unlock", NamedTextColor.RED)
                        .clickEvent(ClickEvent.runCommand("/AlriNor __unlock " + target)));
        player.sendMessage(buttons);
    }

    /**
     * Button target for viewing: opens a read-only copy of the locked block's inventory at once.
     * Registering the copy in readOnlyInventories before opening lets onInventoryOpen's identity
     * check pass it and keeps it uneditable; doors have no inventory and end here without output.
     */
    private boolean handleInfoView(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }

        Block block = resolveTargetBlock(args, 1, player);
        if (block == null) {
            return true;
        }

        LockData lockData = getBlockLock(block);
        Inventory source = getInventoryForBlock(block);
        if (lockData == null || source == null) {
            return true;
        }

        Inventory readOnlyInventory = createReadOnlyInventory(source, inventoryTitleForBlock(block));
        readOnlyInventories.put(player.getUniqueId(), readOnlyInventory);
        player.openInventory(readOnlyInventory);
        auditAdminAction(player.getName()
                + " просмотрел "
                + blockDisplayName(block)
                + " игрока "
                + lockData.ownerName()
                + ", на координате "
                + formatCoordinates(block)
                + ".");
        return true;
    }

    /**
     * Button target: hands out an original key with the block's form code, marked as admin-issued
     * unless the player is listed in WithOutPalevaPlayers, and writes an audit line.
     */
    private boolean handleInfoGetOriginal(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }

        Block block = resolveTargetBlock(args, 1, player);
        if (block == null) {
            return true;
        }

        LockData lockData = getBlockLock(block);
        if (lockData == null) {
            return true;
        }

        ItemStack key = createOriginalKey(lockData.formCode(), 1);
        if (!isTrustedAdmin(player.getName())) {
            key = markAdminIssued(key);
        }
        giveCraftResult(player, key);
        auditAdminAction(player.getName()
                + " выдал себе ключ от "
                + blockDisplayName(block)
                + " игрока "
                + lockData.ownerName()
                + ", на координате "
                + formatCoordinates(block)
                + ".");
        return true;
    }

    /**
     * Button target: removes the lock from the block and any linked half, then writes an audit
     * line.
     */
    private boolean handleInfoUnlock(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            return true;
        }

        Block block = resolveTargetBlock(args, 1, player);
        if (block == null) {
            return true;
        }

        LockData lockData = getBlockLock(block);
        if (lockData == null) {
            return true;
        }

        clearBlockLock(block);
        auditAdminAction(player.getName()
                + " удалил замок "
                + blockDisplayName(block)
                + " игрока "
                + lockData.ownerName()
                + ", на координате "
                + formatCoordinates(block)
                + ".");
        return true;
    }

    /**
     * Reads the world name and x, y, z from args starting at startIndex, for example '__view world
     * 10 64 -3' with startIndex 1. Too few arguments, an unknown world or a non-integer coordinate
     * give null, which callers end on without a message.
     */
    private Block resolveTargetBlock(String[] args, int startIndex, Player fallbackPlayer) {
        if (args.length < startIndex + 4) {
            return null;
        }
        World world = Bukkit.getWorld(args[startIndex]);
        if (world == null) {
            return null;
        }
        try {
            return world.getBlockAt(
                    Integer.parseInt(args[startIndex + 1]),
                    Integer.parseInt(args[startIndex + 2]),
                    Integer.parseInt(args[startIndex + 3]));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * True only for a non-blank name found, ignoring case, in the WithOutPalevaPlayers list of the
     * main config; null entries in that list are skipped.
     */
    private boolean isTrustedAdmin(String name) {
        if (name == null || name.isBlank()) {
            return false;
        }
        return plugin.getConfig().getStringList("WithOutPalevaPlayers").stream()
                .filter(Objects::nonNull)
                .anyMatch(entry -> entry.equalsIgnoreCase(name));
    }

    /**
     * Works on a clone and appends the admin-issued line after any lore already present.
     */
    private ItemStack markAdminIssued(ItemStack item) {
        ItemStack clone = item.clone();
        ItemMeta meta = clone.getItemMeta();
        if (meta == null) {
            return clone;
        }
        ArrayList<Component> lore = meta.lore() == null ? new ArrayList<>() : new ArrayList<>(meta.lore());
        lore.add(text("item.admin-issued", NamedTextColor.YELLOW));
        meta.lore(lore);
        clone.setItemMeta(meta);
        return clone;
    }

    /**
     * Audit lines go to the plugin's logger at info level with a fixed prefix.
     */
    private void auditAdminAction(String message) {
        plugin.getLogger().info("[AlriNor Audit] " + message);
    }

    private String formatCoordinates(Block block) {
        return block.getWorld().getName() + " " + block.getX() + " " + block.getY() + " " + block.getZ();
    }

    /**
     * Sneaking with an original key in either hand on a lockable block. Right-click locks an
     * unlocked block under the key's code or unlocks one with the same code; left-click with the
     * same code opens the access menu. Returning true ends onPlayerInteractBlock.
     */
    private boolean handleBlockManagementInteraction(PlayerInteractEvent event, Player player, Block block) {
        if (!player.isSneaking()) {
            return false;
        }

        HeldKey originalKey = findOriginalKey(player);
        if (originalKey == null) {
            return false;
        }

        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_BLOCK && action != Action.LEFT_CLICK_BLOCK) {
            return false;
        }

        if (!isSupportedLockableBlock(block)) {
            return false;
        }

        LockData current = getBlockLock(block);
        if (action == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            if (current == null) {
                // New block locks are full locks with hoppers disabled and doors set to DENY;
                // setBlockLock also writes the lock to a double chest's partner or a door's other
                // half.
                setBlockLock(block, new LockData(
                        player.getName(),
                        originalKey.data().formCode(),
                        false,
                        Instant.now().getEpochSecond(),
                        HopperMode.DISABLED,
                        DoorMode.DENY
                ));
                player.sendActionBar(text(isChestLike(block) ? "action.chest-locked" : "action.block-locked", NamedTextColor.YELLOW));
                return true;
            }

            // A different original key only reports the wrong key; the lock stays as it is.
            if (!current.formCode().equals(originalKey.data().formCode())) {
                player.sendActionBar(text("action.wrong-key", NamedTextColor.RED));
                return true;
            }

            clearBlockLock(block);
            player.sendActionBar(text("action.unlocked", NamedTextColor.GREEN));
            return true;
        }

        // A left-click that does not open the menu returns false, so breaking goes on and
        // onBlockBreak decides.
        if (current != null
                && current.formCode().equals(originalKey.data().formCode())
                && (supportsOnlyView(block) || isDoorOrTrapdoor(block))) {
            event.setCancelled(true);
            openAccessMenu(player, block, current);
            return true;
        }
        return false;
    }

    /**
     * Door menus are 27 slots with the door mode at 13 and configs at 15; container menus are 54
     * slots with the view toggle at 20, hopper mode at 24 and configs at 45. handleAccessMenuClick
     * relies on these slot numbers.
     */
    private void openAccessMenu(Player player, Block block, LockData lockData) {
        Inventory inventory;
        if (isDoorOrTrapdoor(block)) {
            inventory = Bukkit.createInventory(null, 27, tr("title.door-access"));
            fillDoorAccessMenuFrame(inventory);
            inventory.setItem(13, createMenuItem(
                    doorModeMaterial(lockData.doorMode()),
                    tr("menu.opening", doorModeName(lockData.doorMode())),
                    NamedTextColor.AQUA
            ));
            inventory.setItem(15, createMenuItem(Material.PAPER, tr("menu.configs"), NamedTextColor.WHITE));
        } else {
            inventory = Bukkit.createInventory(null, 54, tr("title.access"));
            fillAccessMenuFrame(inventory);
            inventory.setItem(20, createMenuItem(
                    lockData.onlyView() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                    tr("menu.view", lockViewName(lockData.onlyView())),
                    NamedTextColor.AQUA
            ));
            inventory.setItem(24, createMenuItem(
                    hopperModeMaterial(lockData.hopperMode()),
                    tr("menu.hoppers", hopperModeName(lockData.hopperMode())),
                    NamedTextColor.GOLD
            ));
            inventory.setItem(45, createMenuItem(Material.PAPER, tr("menu.configs"), NamedTextColor.WHITE));
        }
        accessMenuTargets.put(player.getUniqueId(), block);
        accessMenuEntityTargets.remove(player.getUniqueId());
        player.openInventory(inventory);
    }

    /**
     * Rereads the lock on every click, so a lock removed meanwhile closes the menu. Toggles save
     * with setBlockLock and then reopen the menu with the new values to redraw it.
     */
    private void handleAccessMenuClick(Player player, int rawSlot) {
        Block block = accessMenuTargets.get(player.getUniqueId());
        if (block == null) {
            return;
        }

        LockData lockData = getBlockLock(block);
        if (lockData == null) {
            player.closeInventory();
            return;
        }

        if (isDoorOrTrapdoor(block)) {
            if (rawSlot == 13) {
                // DoorMode.next cycles OPEN_ONLY, CLOSE_ONLY, DENY and back to OPEN_ONLY; every
                // other field is copied unchanged.
                LockData next = new LockData(
                        lockData.ownerName(),
                        lockData.formCode(),
                        lockData.onlyView(),
                        lockData.lockedAtEpochSecond(),
                        lockData.hopperMode(),
                        lockData.doorMode().next()
                );
                setBlockLock(block, next);
                openAccessMenu(player, block, next);
                return;
            }
            if (rawSlot == 15) {
                openConfigHub(player, block, lockData);
            }
            return;
        }

        if (rawSlot == 20) {
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    !lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode(),
                    lockData.doorMode()
            );
            setBlockLock(block, next);
            openAccessMenu(player, block, next);
            return;
        }
        if (rawSlot == 24) {
            // HopperMode.next cycles INPUT_ONLY, OUTPUT_ONLY, BOTH, DISABLED and back to
            // INPUT_ONLY.
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode().next(),
                    lockData.doorMode()
            );
            setBlockLock(block, next);
            openAccessMenu(player, block, next);
            return;
        }
        if (rawSlot == 45) {
            openConfigHub(player, block, lockData);
        }
    }

    /**
     * Minecart version of the container menu with the same slots 20, 24 and 45. It shares
     * title.access with the block menu, so the entity target map is what routes its clicks to
     * handleEntityAccessMenuClick.
     */
    private void openEntityAccessMenu(Player player, Entity entity, LockData lockData) {
        Inventory inventory = Bukkit.createInventory(null, 54, tr("title.access"));
        fillAccessMenuFrame(inventory);
        inventory.setItem(20, createMenuItem(
                lockData.onlyView() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                tr("menu.view", lockViewName(lockData.onlyView())),
                NamedTextColor.AQUA
        ));
        inventory.setItem(24, createMenuItem(
                hopperModeMaterial(lockData.hopperMode()),
                tr("menu.hoppers", hopperModeName(lockData.hopperMode())),
                NamedTextColor.GOLD
        ));
        inventory.setItem(45, createMenuItem(Material.PAPER, tr("menu.configs"), NamedTextColor.WHITE));
        accessMenuTargets.remove(player.getUniqueId());
        accessMenuEntityTargets.put(player.getUniqueId(), entity);
        player.openInventory(inventory);
    }

    /**
     * Chest boat menu: the container layout plus slot 22 for vehicleKeyOnly, under its own title.
     */
    private void openBoatAccessMenu(Player player, Entity entity, LockData lockData) {
        Inventory inventory = Bukkit.createInventory(null, 54, tr("title.boat-access"));
        fillBoatAccessMenuFrame(inventory);
        inventory.setItem(20, createMenuItem(
                lockData.onlyView() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                tr("menu.content-view", lockViewName(lockData.onlyView())),
                NamedTextColor.AQUA
        ));
        inventory.setItem(22, createMenuItem(
                lockData.vehicleKeyOnly() ? Material.OAK_BOAT : Material.COMPASS,
                tr("menu.boat-control", tr(lockData.vehicleKeyOnly() ? "state.vehicle-key-only" : "state.everyone")),
                NamedTextColor.GREEN
        ));
        inventory.setItem(24, createMenuItem(
                hopperModeMaterial(lockData.hopperMode()),
                tr("menu.hoppers", hopperModeName(lockData.hopperMode())),
                NamedTextColor.GOLD
        ));
        inventory.setItem(45, createMenuItem(Material.PAPER, tr("menu.configs"), NamedTextColor.WHITE));
        accessMenuTargets.remove(player.getUniqueId());
        accessMenuEntityTargets.put(player.getUniqueId(), entity);
        player.openInventory(inventory);
    }

    /**
     * Entity clicks also close the menu when the entity is gone or no longer valid. Toggles write
     * the lock back to the entity's data container with vehicleKeyOnly kept.
     */
    private void handleEntityAccessMenuClick(Player player, int rawSlot) {
        Entity entity = accessMenuEntityTargets.get(player.getUniqueId());
        if (entity == null || !entity.isValid()) {
            player.closeInventory();
            return;
        }

        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            player.closeInventory();
            return;
        }

        if (rawSlot == 20) {
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    !lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode(),
                    lockData.doorMode(),
                    lockData.vehicleKeyOnly()
            );
            setEntityLock(entity, next);
            openEntityAccessMenu(player, entity, next);
            return;
        }

        if (rawSlot == 24) {
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode().next(),
                    lockData.doorMode(),
                    lockData.vehicleKeyOnly()
            );
            setEntityLock(entity, next);
            openEntityAccessMenu(player, entity, next);
            return;
        }

        if (rawSlot == 45) {
            openEntityConfigHub(player, entity, lockData);
        }
    }

    /**
     * Like the minecart handler, with the extra slot 22 that flips whether boarding needs a key.
     */
    private void handleBoatAccessMenuClick(Player player, int rawSlot) {
        Entity entity = accessMenuEntityTargets.get(player.getUniqueId());
        if (entity == null || !entity.isValid()) {
            player.closeInventory();
            return;
        }

        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            player.closeInventory();
            return;
        }

        if (rawSlot == 20) {
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    !lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode(),
                    lockData.doorMode(),
                    lockData.vehicleKeyOnly()
            );
            setEntityLock(entity, next);
            openBoatAccessMenu(player, entity, next);
            return;
        }

        if (rawSlot == 22) {
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode(),
                    lockData.doorMode(),
                    !lockData.vehicleKeyOnly()
            );
            setEntityLock(entity, next);
            openBoatAccessMenu(player, entity, next);
            return;
        }

        if (rawSlot == 24) {
            LockData next = new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode().next(),
                    lockData.doorMode(),
                    lockData.vehicleKeyOnly()
            );
            setEntityLock(entity, next);
            openBoatAccessMenu(player, entity, next);
            return;
        }

        if (rawSlot == 45) {
            openEntityConfigHub(player, entity, lockData);
        }
    }

    /**
     * Left-click management of an entity by a sneaking holder of an original key: locks an
     * unlocked entity, refuses a different code, or opens the boat or minecart access menu. Every
     * one of these returns true so the caller cancels the damage.
     */
    private boolean handleEntityContainerLeftClick(Player player, Entity entity) {
        HeldKey originalKey = findOriginalKey(player);
        if (!player.isSneaking() || originalKey == null) {
            return false;
        }

        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            LockData created = new LockData(
                    player.getName(),
                    originalKey.data().formCode(),
                    false,
                    Instant.now().getEpochSecond(),
                    HopperMode.DISABLED,
                    DoorMode.DENY,
                    isBoatContainer(entity)
            );
            setEntityLock(entity, created);
            player.sendActionBar(text("action.block-locked", NamedTextColor.YELLOW));
            return true;
        }

        if (!lockData.formCode().equals(originalKey.data().formCode())) {
            player.sendActionBar(text("action.wrong-key", NamedTextColor.RED));
            return true;
        }

        if (isBoatContainer(entity)) {
            openBoatAccessMenu(player, entity, lockData);
        } else {
            openEntityAccessMenu(player, entity, lockData);
        }
        return true;
    }

    /**
     * Only the owner, matched by name ignoring case, may break a locked container entity; a
     * refusal also tells the player.
     */
    private boolean shouldDenyEntityContainerBreak(Player player, Entity entity, LockData lockData) {
        if (lockData.ownerName().equalsIgnoreCase(player.getName())) {
            return false;
        }
        player.sendActionBar(text("action.locked-denied", NamedTextColor.RED));
        return true;
    }

    /**
     * Entity config hub: stores a session with a draft built from the current lock under a
     * generated name, then shows create at 11 and load at 15.
     */
    private void openEntityConfigHub(Player player, Entity entity, LockData lockData) {
        boolean boatConfig = isBoatContainer(entity);
        entityConfigMenuSessions.put(player.getUniqueId(), new EntityConfigMenuSession(
                entity,
                0,
                new SavedLockConfig(
                        nextGeneratedEntityConfigName(player.getUniqueId(), boatConfig),
                        false,
                        lockData.onlyView(),
                        lockData.hopperMode(),
                        lockData.doorMode(),
                        lockData.vehicleKeyOnly()
                ),
                false,
                boatConfig
        ));
        Inventory inventory = Bukkit.createInventory(null, 27, tr("title.config-hub"));
        fillConfigHubFrame(inventory);
        inventory.setItem(11, createMenuItem(Material.PAPER, tr("menu.create-config"), NamedTextColor.WHITE));
        inventory.setItem(15, createMenuItem(Material.BOOK, tr("menu.load-config"), NamedTextColor.GOLD));
        player.openInventory(inventory);
    }

    /**
     * Create builds a fresh draft from the lock as it is now rather than reusing the one stored
     * when the hub opened; load opens page 0 of the list.
     */
    private void handleEntityConfigHubClick(Player player, int rawSlot) {
        EntityConfigMenuSession session = entityConfigMenuSessions.get(player.getUniqueId());
        if (session == null || session.entity() == null || !session.entity().isValid()) {
            player.closeInventory();
            return;
        }
        LockData lockData = getEntityLock(session.entity());
        if (lockData == null) {
            player.closeInventory();
            return;
        }
        if (rawSlot == 11) {
            SavedLockConfig draft = new SavedLockConfig(
                    nextGeneratedEntityConfigName(player.getUniqueId(), session.boat()),
                    false,
                    lockData.onlyView(),
                    lockData.hopperMode(),
                    lockData.doorMode(),
                    lockData.vehicleKeyOnly()
            );
            openEntityConfigEditMenu(player, session.entity(), draft, false, 0, session.boat());
            return;
        }
        if (rawSlot == 15) {
            openEntityConfigListMenu(player, session.entity(), 0, session.boat());
        }
    }

    /**
     * Shows 21 configs per page in a 7 by 3 grid. The page is clamped to the files present: with
     * 22 files maxPage is (22 - 1) / 21 = 1, with none it is (0 - 1) / 21 = 0 in integer division,
     * so asking for page -1 or 5 shows the nearest existing page.
     */
    private void openEntityConfigListMenu(Player player, Entity entity, int page, boolean boatConfig) {
        List<File> files = listPlayerEntityConfigFiles(player.getUniqueId(), boatConfig);
        int maxPage = Math.max(0, (files.size() - 1) / 21);
        int safePage = Math.max(0, Math.min(page, maxPage));
        entityConfigMenuSessions.put(player.getUniqueId(), new EntityConfigMenuSession(entity, safePage, null, false, boatConfig));

        Inventory inventory = Bukkit.createInventory(null, 54, tr("title.config-list"));
        fillConfigListFrame(inventory);

        List<Integer> slots = List.of(
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34
        );
        int start = safePage * slots.size();
        for (int i = 0; i < slots.size(); i++) {
            int index = start + i;
            if (index >= files.size()) {
                break;
            }
            // A file that fails to load leaves its slot empty but keeps its index, so slots and
            // files stay aligned with the click handler's arithmetic.
            SavedLockConfig config = loadSavedEntityLockConfig(files.get(index), boatConfig);
            if (config == null) {
                continue;
            }
            inventory.setItem(slots.get(i), createConfigPaper(config));
        }

        // Back and next buttons appear only when a page exists in that direction; otherwise the
        // frame panes stay in those slots.
        if (safePage > 0) {
            inventory.setItem(46, createMenuItem(Material.BLAZE_ROD, tr("menu.back"), NamedTextColor.GOLD));
        }
        inventory.setItem(49, createMenuItem(
                Material.BOOK,
                tr("menu.page", safePage + 1, tr(boatConfig ? "group.boats" : "group.minecarts")),
                NamedTextColor.WHITE
        ));
        if (safePage < maxPage) {
            inventory.setItem(52, createMenuItem(Material.ARROW, tr("menu.next"), NamedTextColor.AQUA));
        }
        player.openInventory(inventory);
    }

    private void handleEntityConfigListClick(Player player, ClickType click, int rawSlot) {
        EntityConfigMenuSession session = entityConfigMenuSessions.get(player.getUniqueId());
        if (session == null || session.entity() == null || !session.entity().isValid()) {
            player.closeInventory();
            return;
        }

        // Slots 46 and 52 page backwards and forwards. Because the list opener clamps the page, a
        // click on a plain pane there just redraws the nearest valid page.
        if (rawSlot == 46) {
            openEntityConfigListMenu(player, session.entity(), session.page() - 1, session.boat());
            return;
        }
        if (rawSlot == 52) {
            openEntityConfigListMenu(player, session.entity(), session.page() + 1, session.boat());
            return;
        }

        List<Integer> slots = List.of(
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34
        );
        // Maps a slot back to a file: slot 20 is index 8 in the slot list, so on page 1 it selects
        // file 1 * 21 + 8 = 29. The file list is re-read and sorted the same way as when it was
        // drawn.
        int slotIndex = slots.indexOf(rawSlot);
        if (slotIndex < 0) {
            return;
        }

        List<File> files = listPlayerEntityConfigFiles(player.getUniqueId(), session.boat());
        int fileIndex = session.page() * slots.size() + slotIndex;
        if (fileIndex < 0 || fileIndex >= files.size()) {
            return;
        }

        File file = files.get(fileIndex);
        SavedLockConfig config = loadSavedEntityLockConfig(file, session.boat());
        if (config == null) {
            return;
        }

        // Left-click applies the config to the entity and returns to its access menu; right-click
        // deletes the file and redraws the same page; middle-click edits the config and returns
        // here on cancel or save. Shift variants count as left and right clicks.
        if (click.isLeftClick()) {
            applySavedConfigToEntity(session.entity(), config);
            LockData lockData = getEntityLock(session.entity());
            if (lockData != null) {
                if (isBoatContainer(session.entity())) {
                    openBoatAccessMenu(player, session.entity(), lockData);
                } else {
                    openEntityAccessMenu(player, session.entity(), lockData);
                }
            }
            player.sendActionBar(text("action.config-loaded", NamedTextColor.GREEN));
            return;
        }

        if (click.isRightClick()) {
            if (file.exists()) {
                file.delete();
            }
            openEntityConfigListMenu(player, session.entity(), session.page(), session.boat());
            player.sendActionBar(text("action.config-deleted", NamedTextColor.RED));
            return;
        }

        if (click == ClickType.MIDDLE) {
            openEntityConfigEditMenu(player, session.entity(), config, true, session.page(), session.boat());
        }
    }

    /**
     * Stores the draft in the session before drawing, because every edit click rebuilds the next
     * draft from session.draft(). Boat drafts get slot 22 for vehicleKeyOnly; all drafts get
     * cancel at 48, the name at 49 and save at 50.
     */
    private void openEntityConfigEditMenu(Player player, Entity entity, SavedLockConfig config, boolean returnToList, int page, boolean boatConfig) {
        entityConfigMenuSessions.put(player.getUniqueId(), new EntityConfigMenuSession(entity, page, config, returnToList, boatConfig));

        Inventory inventory = Bukkit.createInventory(null, 54, tr("title.config-edit"));
        if (boatConfig) {
            fillBoatAccessMenuFrame(inventory);
            inventory.setItem(20, createMenuItem(
                    config.onlyView() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                    tr("menu.content-view", lockViewName(config.onlyView())),
                    NamedTextColor.AQUA
            ));
            inventory.setItem(22, createMenuItem(
                    config.vehicleKeyOnly() ? Material.OAK_BOAT : Material.COMPASS,
                    tr("menu.boat-control", tr(config.vehicleKeyOnly() ? "state.vehicle-key-only" : "state.everyone")),
                    NamedTextColor.GREEN
            ));
            inventory.setItem(24, createMenuItem(
                    hopperModeMaterial(config.hopperMode()),
                    tr("menu.hoppers", hopperModeName(config.hopperMode())),
                    NamedTextColor.GOLD
            ));
        } else {
            fillAccessMenuFrame(inventory);
            inventory.setItem(20, createMenuItem(
                    config.onlyView() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                    tr("menu.view", lockViewName(config.onlyView())),
                    NamedTextColor.AQUA
            ));
            inventory.setItem(24, createMenuItem(
                    hopperModeMaterial(config.hopperMode()),
                    tr("menu.hoppers", hopperModeName(config.hopperMode())),
                    NamedTextColor.GOLD
            ));
        }
        inventory.setItem(48, createMenuItem(Material.BARRIER, tr("menu.cancel"), NamedTextColor.RED));
        inventory.setItem(49, createMenuItem(Material.BONE, tr("menu.name", config.name()), NamedTextColor.WHITE));
        inventory.setItem(50, createMenuItem(Material.EMERALD, tr("menu.save"), NamedTextColor.GREEN));
        player.openInventory(inventory);
    }

    /**
     * Each toggle builds a new draft and reopens the edit menu, which stores it in the session.
     * Nothing is written to disk until save at slot 50, which then shows the list.
     */
    private void handleEntityConfigEditClick(Player player, int rawSlot) {
        EntityConfigMenuSession session = entityConfigMenuSessions.get(player.getUniqueId());
        if (session == null || session.entity() == null || !session.entity().isValid() || session.draft() == null) {
            player.closeInventory();
            return;
        }
        SavedLockConfig draft = session.draft();

        if (rawSlot == 20) {
            openEntityConfigEditMenu(player, session.entity(), new SavedLockConfig(
                    draft.name(),
                    false,
                    !draft.onlyView(),
                    draft.hopperMode(),
                    draft.doorMode(),
                    draft.vehicleKeyOnly()
            ), session.returnToList(), session.page(), session.boat());
            return;
        }

        // Slot 22 is a button only in boat drafts; for minecarts a click there does nothing.
        if (rawSlot == 22 && session.boat()) {
            openEntityConfigEditMenu(player, session.entity(), new SavedLockConfig(
                    draft.name(),
                    false,
                    draft.onlyView(),
                    draft.hopperMode(),
                    draft.doorMode(),
                    !draft.vehicleKeyOnly()
            ), session.returnToList(), session.page(), session.boat());
            return;
        }

        if (rawSlot == 24) {
            openEntityConfigEditMenu(player, session.entity(), new SavedLockConfig(
                    draft.name(),
                    false,
                    draft.onlyView(),
                    draft.hopperMode().next(),
                    draft.doorMode(),
                    draft.vehicleKeyOnly()
            ), session.returnToList(), session.page(), session.boat());
            return;
        }

        if (rawSlot == 48) {
            if (session.returnToList()) {
                openEntityConfigListMenu(player, session.entity(), session.page(), session.boat());
            } else {
                LockData lockData = getEntityLock(session.entity());
                if (lockData != null) {
                    openEntityConfigHub(player, session.entity(), lockData);
                } else {
                    player.closeInventory();
                }
            }
            return;
        }

        if (rawSlot == 50) {
            saveSavedEntityLockConfig(player.getUniqueId(), draft, session.boat());
            player.sendActionBar(text("action.config-saved", NamedTextColor.GREEN));
            openEntityConfigListMenu(player, session.entity(), session.page(), session.boat());
        }
    }

    private void openConfigHub(Player player, Block block, LockData lockData) {
        // The click handler takes the entity path whenever an entity session exists, so a block
        // hub drops it, as openAccessMenu drops an entity target.
        entityConfigMenuSessions.remove(player.getUniqueId());
        configMenuSessions.put(player.getUniqueId(), new ConfigMenuSession(
                block,
                0,
                new SavedLockConfig(
                        nextGeneratedConfigName(player.getUniqueId(), isDoorOrTrapdoor(block)),
                        isDoorOrTrapdoor(block),
                        lockData.onlyView(),
                        lockData.hopperMode(),
                        lockData.doorMode()
                ),
                false
        ));
        // Door blocks get the door titles, so the door variants of the list and edit menus follow;
        // the click handler treats both title variants alike.
        Inventory inventory = Bukkit.createInventory(null, 27, isDoorOrTrapdoor(block) ? tr("title.door-config-hub") : tr("title.config-hub"));
        fillConfigHubFrame(inventory);
        inventory.setItem(11, createMenuItem(Material.PAPER, tr("menu.create-config"), NamedTextColor.WHITE));
        inventory.setItem(15, createMenuItem(Material.BOOK, tr("menu.load-config"), NamedTextColor.GOLD));
        player.openInventory(inventory);
    }

    /**
     * Same flow as handleEntityConfigHubClick for a block, with the door flag taken from the block
     * each time.
     */
    private void handleConfigHubClick(Player player, int rawSlot) {
        ConfigMenuSession session = configMenuSessions.get(player.getUniqueId());
        if (session == null) {
            player.closeInventory();
            return;
        }
        LockData lockData = getBlockLock(session.block());
        if (lockData == null) {
            player.closeInventory();
            return;
        }
        if (rawSlot == 11) {
            SavedLockConfig draft = new SavedLockConfig(
                    nextGeneratedConfigName(player.getUniqueId(), isDoorOrTrapdoor(session.block())),
                    isDoorOrTrapdoor(session.block()),
                    lockData.onlyView(),
                    lockData.hopperMode(),
                    lockData.doorMode()
            );
            openConfigEditMenu(player, session.block(), draft, false, 0);
            return;
        }
        if (rawSlot == 15) {
            openConfigListMenu(player, session.block(), 0);
        }
    }

    /**
     * Door and container configs live in separate folders, chosen by the block kind each time the
     * list is drawn or clicked.
     */
    private void openConfigListMenu(Player player, Block block, int page) {
        boolean doorConfig = isDoorOrTrapdoor(block);
        List<File> files = listPlayerConfigFiles(player.getUniqueId(), doorConfig);
        int maxPage = Math.max(0, (files.size() - 1) / 21);
        int safePage = Math.max(0, Math.min(page, maxPage));
        configMenuSessions.put(player.getUniqueId(), new ConfigMenuSession(block, safePage, null, false));

        Inventory inventory = Bukkit.createInventory(null, 54, doorConfig ? tr("title.door-config-list") : tr("title.config-list"));
        fillConfigListFrame(inventory);

        List<Integer> slots = List.of(
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34
        );
        int start = safePage * slots.size();
        for (int i = 0; i < slots.size(); i++) {
            int index = start + i;
            if (index >= files.size()) {
                break;
            }
            SavedLockConfig config = loadSavedLockConfig(files.get(index), doorConfig);
            if (config == null) {
                continue;
            }
            inventory.setItem(slots.get(i), createConfigPaper(config));
        }

        if (safePage > 0) {
            inventory.setItem(46, createMenuItem(Material.BLAZE_ROD, tr("menu.back"), NamedTextColor.GOLD));
        }
        inventory.setItem(49, createMenuItem(
                Material.BOOK,
                tr("menu.page", safePage + 1, tr(doorConfig ? "group.doors" : "group.containers")),
                NamedTextColor.WHITE
        ));
        if (safePage < maxPage) {
            inventory.setItem(52, createMenuItem(Material.ARROW, tr("menu.next"), NamedTextColor.AQUA));
        }
        player.openInventory(inventory);
    }

    private void handleConfigListClick(Player player, ClickType click, int rawSlot) {
        ConfigMenuSession session = configMenuSessions.get(player.getUniqueId());
        if (session == null) {
            player.closeInventory();
            return;
        }

        if (rawSlot == 46) {
            openConfigListMenu(player, session.block(), session.page() - 1);
            return;
        }
        if (rawSlot == 52) {
            openConfigListMenu(player, session.block(), session.page() + 1);
            return;
        }

        List<Integer> slots = List.of(
                10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24, 25,
                28, 29, 30, 31, 32, 33, 34
        );
        int slotIndex = slots.indexOf(rawSlot);
        if (slotIndex < 0) {
            return;
        }

        boolean doorConfig = isDoorOrTrapdoor(session.block());
        List<File> files = listPlayerConfigFiles(player.getUniqueId(), doorConfig);
        int fileIndex = session.page() * slots.size() + slotIndex;
        if (fileIndex < 0 || fileIndex >= files.size()) {
            return;
        }

        File file = files.get(fileIndex);
        SavedLockConfig config = loadSavedLockConfig(file, doorConfig);
        if (config == null) {
            return;
        }

        // Loading applies only the fields this kind of config governs, then redraws the access
        // menu from the lock as it is now stored.
        if (click.isLeftClick()) {
            applySavedConfigToBlock(session.block(), config);
            LockData lockData = getBlockLock(session.block());
            if (lockData != null) {
                openAccessMenu(player, session.block(), lockData);
            }
            player.sendActionBar(text("action.config-loaded", NamedTextColor.GREEN));
            return;
        }

        if (click.isRightClick()) {
            if (file.exists()) {
                file.delete();
            }
            openConfigListMenu(player, session.block(), session.page());
            player.sendActionBar(text("action.config-deleted", NamedTextColor.RED));
            return;
        }

        if (click == ClickType.MIDDLE) {
            openConfigEditMenu(player, session.block(), config, true, session.page());
        }
    }

    /**
     * Door drafts get a 27-slot menu with cancel at 11, door mode at 13 and save at 15; container
     * drafts get the 54-slot layout. handleConfigEditClick splits on draft.door() the same way.
     */
    private void openConfigEditMenu(Player player, Block block, SavedLockConfig config, boolean returnToList, int page) {
        configMenuSessions.put(player.getUniqueId(), new ConfigMenuSession(block, page, config, returnToList));
        if (config.door()) {
            Inventory inventory = Bukkit.createInventory(null, 27, tr("title.door-config-edit"));
            fillDoorAccessMenuFrame(inventory);
            inventory.setItem(11, createMenuItem(Material.BARRIER, tr("menu.cancel"), NamedTextColor.RED));
            inventory.setItem(13, createMenuItem(
                    doorModeMaterial(config.doorMode()),
                    tr("menu.opening", doorModeName(config.doorMode())),
                    NamedTextColor.AQUA
            ));
            inventory.setItem(15, createMenuItem(Material.EMERALD, tr("menu.save"), NamedTextColor.GREEN));
            player.openInventory(inventory);
            return;
        }

        Inventory inventory = Bukkit.createInventory(null, 54, tr("title.config-edit"));
        fillAccessMenuFrame(inventory);
        inventory.setItem(20, createMenuItem(
                config.onlyView() ? Material.ENDER_EYE : Material.ENDER_PEARL,
                tr("menu.view", lockViewName(config.onlyView())),
                NamedTextColor.AQUA
        ));
        inventory.setItem(24, createMenuItem(
                hopperModeMaterial(config.hopperMode()),
                tr("menu.hoppers", hopperModeName(config.hopperMode())),
                NamedTextColor.GOLD
        ));
        inventory.setItem(48, createMenuItem(Material.BARRIER, tr("menu.cancel"), NamedTextColor.RED));
        inventory.setItem(49, createMenuItem(Material.BONE, tr("menu.name", config.name()), NamedTextColor.WHITE));
        inventory.setItem(50, createMenuItem(Material.EMERALD, tr("menu.save"), NamedTextColor.GREEN));
        player.openInventory(inventory);
    }

    /**
     * Toggles rebuild the draft and reopen the edit menu. Cancel returns to the list when editing
     * started there, otherwise to the hub if the block is still locked; save writes the file and
     * shows the list.
     */
    private void handleConfigEditClick(Player player, int rawSlot) {
        ConfigMenuSession session = configMenuSessions.get(player.getUniqueId());
        if (session == null || session.draft() == null) {
            player.closeInventory();
            return;
        }
        SavedLockConfig draft = session.draft();
        if (draft.door()) {
            if (rawSlot == 13) {
               openConfigEditMenu(player, session.block(), new SavedLockConfig(
                       draft.name(),
                       true,
                       draft.onlyView(),
                       draft.hopperMode(),
                       draft.doorMode().next()
               ), session.returnToList(), session.page());
               return;
            }
            if (rawSlot == 11) {
                if (session.returnToList()) {
                    openConfigListMenu(player, session.block(), session.page());
                } else {
                    LockData lockData = getBlockLock(session.block());
                    if (lockData != null) {
                        openConfigHub(player, session.block(), lockData);
                    } else {
                        player.closeInventory();
                    }
                }
                return;
            }
            if (rawSlot == 15) {
                saveSavedLockConfig(player.getUniqueId(), draft);
                player.sendActionBar(text("action.config-saved", NamedTextColor.GREEN));
                openConfigListMenu(player, session.block(), session.page());
                return;
            }
            return;
        }
        if (rawSlot == 20) {
            openConfigEditMenu(player, session.block(), new SavedLockConfig(
                    draft.name(),
                    false,
                    !draft.onlyView(),
                    draft.hopperMode(),
                    draft.doorMode()
            ), session.returnToList(), session.page());
            return;
        }
        if (rawSlot == 24) {
            openConfigEditMenu(player, session.block(), new SavedLockConfig(
                    draft.name(),
                    false,
                    draft.onlyView(),
                    draft.hopperMode().next(),
                    draft.doorMode()
            ), session.returnToList(), session.page());
            return;
        }
        if (rawSlot == 48) {
            if (session.returnToList()) {
                openConfigListMenu(player, session.block(), session.page());
            } else {
                LockData lockData = getBlockLock(session.block());
                if (lockData != null) {
                    openConfigHub(player, session.block(), lockData);
                } else {
                    player.closeInventory();
                }
            }
            return;
        }
        if (rawSlot == 50) {
            saveSavedLockConfig(player.getUniqueId(), draft);
            player.sendActionBar(text("action.config-saved", NamedTextColor.GREEN));
            openConfigListMenu(player, session.block(), session.page());
        }
    }

    /**
     * Door configs change only the door mode, container configs only the view setting and hopper
     * mode. Owner, form code and lock time always come from the current lock, and an unlocked
     * block is left untouched.
     */
    private void applySavedConfigToBlock(Block block, SavedLockConfig config) {
        LockData lockData = getBlockLock(block);
        if (lockData == null) {
            return;
        }
        if (config.door()) {
            setBlockLock(block, new LockData(
                    lockData.ownerName(),
                    lockData.formCode(),
                    lockData.onlyView(),
                    lockData.lockedAtEpochSecond(),
                    lockData.hopperMode(),
                    config.doorMode()
            ));
            return;
        }
        setBlockLock(block, new LockData(
                lockData.ownerName(),
                lockData.formCode(),
                config.onlyView(),
                lockData.lockedAtEpochSecond(),
                config.hopperMode(),
                lockData.doorMode()
        ));
    }

    /**
     * Applies the view setting, hopper mode and vehicleKeyOnly; owner, code and lock time are kept
     * from the current lock.
     */
    private void applySavedConfigToEntity(Entity entity, SavedLockConfig config) {
        LockData lockData = getEntityLock(entity);
        if (lockData == null) {
            return;
        }
        setEntityLock(entity, new LockData(
                lockData.ownerName(),
                lockData.formCode(),
                config.onlyView(),
                lockData.lockedAtEpochSecond(),
                config.hopperMode(),
                lockData.doorMode(),
                config.vehicleKeyOnly()
        ));
    }

    /**
     * Hub frame for 27 slots, leaving 11 and 15 free for the create and load buttons.
     */
    private void fillConfigHubFrame(Inventory inventory) {
        ItemStack pane = createMenuItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE, " ", NamedTextColor.GRAY);
        ItemStack white = createMenuItem(Material.WHITE_STAINED_GLASS_PANE, " ", NamedTextColor.GRAY);
        for (int slot : new int[]{0, 1, 7, 8, 9, 17, 18, 19, 25, 26}) {
            inventory.setItem(slot, pane);
        }
        for (int slot : new int[]{2, 6, 20, 24}) {
            inventory.setItem(slot, white);
        }
    }

    /**
     * List frame: the border leaves the 21 config cells free, plus 49 for the page label; 46 and
     * 52 start as white panes that the back and next buttons replace when shown.
     */
    private void fillConfigListFrame(Inventory inventory) {
        ItemStack pane = createMenuItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE, " ", NamedTextColor.GRAY);
        ItemStack white = createMenuItem(Material.WHITE_STAINED_GLASS_PANE, " ", NamedTextColor.GRAY);
        for (int slot : new int[]{0, 1, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 53}) {
            inventory.setItem(slot, pane);
        }
        for (int slot : new int[]{2, 6, 46, 52}) {
            inventory.setItem(slot, white);
        }
    }

    /**
     * A config paper lists the settings its kind of config holds, then the mouse actions the list
     * handlers support.
     */
    private ItemStack createConfigPaper(SavedLockConfig config) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(textValue(tr("menu.config", config.name()), NamedTextColor.WHITE));
            ArrayList<Component> lore = new ArrayList<>();
            if (config.door()) {
                lore.add(textValue(tr("menu.opening", doorModeName(config.doorMode())), NamedTextColor.GRAY));
            } else {
                lore.add(textValue(tr("menu.view", lockViewName(config.onlyView())), NamedTextColor.GRAY));
                lore.add(textValue(tr("menu.hoppers", hopperModeName(config.hopperMode())), NamedTextColor.GRAY));
                // vehicleKeyOnly can only be true for boat configs, so only their papers get the
                // key-only line.
                if (config.vehicleKeyOnly()) {
                    lore.add(text("menu.control-key-only", NamedTextColor.GRAY));
                }
            }
            lore.add(Component.empty());
            lore.add(text("menu.left-load", NamedTextColor.AQUA));
            lore.add(text("menu.right-delete", NamedTextColor.RED));
            lore.add(text("menu.middle-edit", NamedTextColor.YELLOW));
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Per-player folder SaveCFGS/AlriNor/<uuid>/doors or containers under the plugin folder,
     * created on first use, so even listing creates it.
     */
    private File getPlayerConfigDirectory(UUID playerId, boolean doorConfig) {
        File directory = new File(new File(new File(new File(plugin.getDataFolder(), "SaveCFGS"), "AlriNor"), playerId.toString()),
                doorConfig ? "doors" : "containers");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Same layout with boats or minecarts as the last folder.
     */
    private File getPlayerEntityConfigDirectory(UUID playerId, boolean boatConfig) {
        File directory = new File(new File(new File(new File(plugin.getDataFolder(), "SaveCFGS"), "AlriNor"), playerId.toString()),
                boatConfig ? "boats" : "minecarts");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Only .yml files count, matched ignoring case, and they are sorted by name ignoring case; a
     * null listing from File.listFiles becomes an empty list.
     */
    private List<File> listPlayerConfigFiles(UUID playerId, boolean doorConfig) {
        File[] files = getPlayerConfigDirectory(playerId, doorConfig).listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            return new ArrayList<>();
        }
        ArrayList<File> result = new ArrayList<>(Arrays.asList(files));
        result.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return result;
    }

    private List<File> listPlayerEntityConfigFiles(UUID playerId, boolean boatConfig) {
        File[] files = getPlayerEntityConfigDirectory(playerId, boatConfig).listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) {
            return new ArrayList<>();
        }
        ArrayList<File> result = new ArrayList<>(Arrays.asList(files));
        result.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return result;
    }

    /**
     * The door flag comes from the folder, not from the file. A missing name falls back to the
     * file name without '.yml', and missing or unknown modes fall back to DISABLED hoppers and
     * DENY doors.
     */
    private SavedLockConfig loadSavedLockConfig(File file, boolean doorConfig) {
        if (file == null || !file.exists()) {
            return null;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        String name = config.getString("name", file.getName().replaceFirst("\\.yml$", ""));
        return new SavedLockConfig(
                name,
                doorConfig,
                config.getBoolean("onlyView", false),
                HopperMode.fromStorage(config.getString("hopperMode")),
                DoorMode.fromStorage(config.getString("doorMode"))
        );
    }

    /**
     * Entity configs never carry a door mode, and vehicleKeyOnly is read only in boat folders, so
     * a minecart config never restricts boarding.
     */
    private SavedLockConfig loadSavedEntityLockConfig(File file, boolean boatConfig) {
        if (file == null || !file.exists()) {
            return null;
        }
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        String name = config.getString("name", file.getName().replaceFirst("\\.yml$", ""));
        return new SavedLockConfig(
                name,
                false,
                config.getBoolean("onlyView", false),
                HopperMode.fromStorage(config.getString("hopperMode")),
                DoorMode.DENY,
                boatConfig && config.getBoolean("vehicleKeyOnly", false)
        );
    }

    /**
     * The file name is the sanitized config name, so two names that sanitize alike, such as 'my
     * cfg' and 'my_cfg', share one file and the later save replaces it. Write errors are only
     * logged.
     */
    private void saveSavedLockConfig(UUID playerId, SavedLockConfig config) {
        File file = new File(getPlayerConfigDirectory(playerId, config.door()), toSafeConfigName(config.name()) + ".yml");
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("name", config.name());
        yaml.set("onlyView", config.onlyView());
        yaml.set("hopperMode", config.hopperMode().storageValue());
        yaml.set("doorMode", config.doorMode().storageValue());
        try {
            yaml.save(file);
        } catch (IOException exception) {
            plugin.getLogger().warning("Failed to save key config: " + exception.getMessage());
        }
    }

    /**
     * vehicleKeyOnly is written only for boat configs, matching what loadSavedEntityLockConfig
     * reads.
     */
    private void saveSavedEntityLockConfig(UUID playerId, SavedLockConfig config, boolean boatConfig) {
        File file = new File(getPlayerEntityConfigDirectory(playerId, boatConfig), toSafeConfigName(config.name()) + ".yml");
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.set("name", config.name());
        yaml.set("onlyView", config.onlyView());
        yaml.set("hopperMode", config.hopperMode().storageValue());
        if (boatConfig) {
            yaml.set("vehicleKeyOnly", config.vehicleKeyOnly());
        }
        try {
            yaml.save(file);
        } catch (IOException exception) {
            plugin.getLogger().warning("Failed to save key config: " + exception.getMessage());
        }
    }

    /**
     * Starts at the number of existing files plus one and counts up until no file of that name
     * exists; with config-1.yml and config-3.yml present it tries config-3 first and returns
     * config-4.
     */
    private String nextGeneratedConfigName(UUID playerId, boolean doorConfig) {
        List<File> files = listPlayerConfigFiles(playerId, doorConfig);
        int index = files.size() + 1;
        String candidate;
        do {
            candidate = "config-" + index++;
        } while (new File(getPlayerConfigDirectory(playerId, doorConfig), toSafeConfigName(candidate) + ".yml").exists());
        return candidate;
    }

    private String nextGeneratedEntityConfigName(UUID playerId, boolean boatConfig) {
        List<File> files = listPlayerEntityConfigFiles(playerId, boatConfig);
        int index = files.size() + 1;
        String candidate;
        do {
            candidate = "config-" + index++;
        } while (new File(getPlayerEntityConfigDirectory(playerId, boatConfig), toSafeConfigName(candidate) + ".yml").exists());
        return candidate;
    }

    /**
     * Every character other than letters, digits, '_' and '-' becomes '_', so 'Main door!' becomes
     * 'Main_door_'; null or blank input gives 'config'.
     */
    private String toSafeConfigName(String name) {
        String safe = name == null ? "config" : name.replaceAll("[^a-zA-Z0-9_-]", "_");
        return safe.isBlank() ? "config" : safe;
    }

    /**
     * Access menu frame: planks around the edge with iron blocks across the top middle. Slot 45 is
     * left out of the border so the configs paper can sit there.
     */
    private void fillAccessMenuFrame(Inventory inventory) {
        ItemStack oak = createMenuItem(Material.OAK_PLANKS, " ", NamedTextColor.DARK_GRAY);
        ItemStack iron = createMenuItem(Material.IRON_BLOCK, " ", NamedTextColor.GRAY);
        for (int slot : new int[]{0, 1, 2, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 46, 47, 48, 49, 50, 51, 52, 53}) {
            inventory.setItem(slot, oak);
        }
        for (int slot : new int[]{3, 4, 5}) {
            inventory.setItem(slot, iron);
        }
    }

    /**
     * Boat frame with light-blue panes as water accents; slots 20, 22 and 24 stay free for the
     * toggles.
     */
    private void fillBoatAccessMenuFrame(Inventory inventory) {
        ItemStack oak = createMenuItem(Material.OAK_PLANKS, " ", NamedTextColor.DARK_GRAY);
        ItemStack water = createMenuItem(Material.LIGHT_BLUE_STAINED_GLASS_PANE, " ", NamedTextColor.AQUA);
        for (int slot : new int[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 17, 18, 26, 27, 35, 36, 44, 45, 46, 47, 49, 51, 52, 53}) {
            inventory.setItem(slot, oak);
        }
        for (int slot : new int[]{4, 10, 16, 28, 34, 48, 50}) {
            inventory.setItem(slot, water);
        }
    }

    /**
     * Door frame for 27 slots, leaving 11, 13 and 15 free for buttons.
     */
    private void fillDoorAccessMenuFrame(Inventory inventory) {
        ItemStack oak = createMenuItem(Material.OAK_PLANKS, " ", NamedTextColor.DARK_GRAY);
        ItemStack iron = createMenuItem(Material.IRON_BLOCK, " ", NamedTextColor.GRAY);
        for (int slot : new int[]{0, 1, 2, 6, 7, 8, 9, 17, 18, 19, 25, 26}) {
            inventory.setItem(slot, oak);
        }
        for (int slot : new int[]{3, 4, 5, 10, 16, 21, 22, 23}) {
            inventory.setItem(slot, iron);
        }
    }

    /**
     * Menu buttons are plain items with a non-italic display name; frame panes pass ' ' so they
     * show no visible label.
     */
    private ItemStack createMenuItem(Material material, String name, NamedTextColor color) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(name, color).decoration(TextDecoration.ITALIC, false));
            item.setItemMeta(meta);
        }
        return item;
    }

    private Material doorModeMaterial(DoorMode mode) {
        return switch (mode) {
            case OPEN_ONLY -> Material.OAK_DOOR;
            case CLOSE_ONLY -> Material.SPRUCE_DOOR;
            case DENY -> Material.BARRIER;
        };
    }

    private String doorModeName(DoorMode mode) {
        return switch (mode) {
            case OPEN_ONLY -> tr("door.open-only");
            case CLOSE_ONLY -> tr("door.close-only");
            case DENY -> tr("door.deny");
        };
    }

    /**
     * Whether a keyless click may toggle the door: OPEN_ONLY allows it only while closed,
     * CLOSE_ONLY only while open. Block data that is not Openable always refuses.
     */
    private boolean canUseDoorMode(Block block, DoorMode mode) {
        BlockData blockData = block.getBlockData();
        if (!(blockData instanceof Openable openable)) {
            return false;
        }
        return switch (mode) {
            case OPEN_ONLY -> !openable.isOpen();
            case CLOSE_ONLY -> openable.isOpen();
            case DENY -> false;
        };
    }

    private String doorModeDeniedMessage(DoorMode mode) {
        return switch (mode) {
            case OPEN_ONLY -> tr("door.denied.open-only");
            case CLOSE_ONLY -> tr("door.denied.close-only");
            case DENY -> tr("door.denied.deny");
        };
    }

    /**
     * Overrides are keyed by lowercase player name, so they follow the name rather than the UUID,
     * and are saved at once. Without a loaded stats file nothing happens.
     */
    private void setChanceOverride(String playerName, int success, int broken, int noise) {
        if (thiefStatsConfig == null) {
            return;
        }
        String path = "overrides." + playerName.toLowerCase(Locale.ROOT);
        thiefStatsConfig.set(path + ".success", success);
        thiefStatsConfig.set(path + ".broken", broken);
        thiefStatsConfig.set(path + ".noise", noise);
        saveThiefStatsFile();
    }

    private void clearChanceOverride(String playerName) {
        if (thiefStatsConfig == null) {
            return;
        }
        thiefStatsConfig.set("overrides." + playerName.toLowerCase(Locale.ROOT), null);
        saveThiefStatsFile();
    }

    /**
     * Lockpicks count as enabled when the stats file is not loaded or holds no setting.
     */
    private boolean isLockpickEnabled() {
        return thiefStatsConfig == null || thiefStatsConfig.getBoolean("lockpick.enabled", true);
    }

    private void setLockpickEnabled(boolean enabled) {
        if (thiefStatsConfig == null) {
            return;
        }
        thiefStatsConfig.set("lockpick.enabled", enabled);
        saveThiefStatsFile();
    }

    /**
     * An override applies as soon as its success entry exists; a missing broken or noise entry
     * then reads as 0. Otherwise the profile comes from the player's exprob tier.
     */
    private LockpickProfile getLockpickProfile(Player player) {
        String path = "overrides." + player.getName().toLowerCase(Locale.ROOT);
        if (thiefStatsConfig != null && thiefStatsConfig.contains(path + ".success")) {
            return new LockpickProfile(
                    thiefStatsConfig.getInt(path + ".success"),
                    thiefStatsConfig.getInt(path + ".broken"),
                    thiefStatsConfig.getInt(path + ".noise")
            );
        }
        return lockpickProfile(getExprob(player.getUniqueId()));
    }

    /**
     * Count of successful picks, stored per UUID; 0 when unset or when the stats file is not
     * loaded.
     */
    private int getExprob(UUID playerId) {
        if (thiefStatsConfig == null) {
            return 0;
        }
        return thiefStatsConfig.getInt(playerId.toString() + ".exprob", 0);
    }

    /**
     * Adds to the stored count and saves the stats file on every call.
     */
    private void addExprob(UUID playerId, int amount) {
        if (thiefStatsConfig == null) {
            return;
        }
        String path = playerId.toString() + ".exprob";
        thiefStatsConfig.set(path, thiefStatsConfig.getInt(path, 0) + amount);
        saveThiefStatsFile();
    }

    /**
     * One pick attempt. Success and breakage are rolled separately, each as nextInt(100) below a
     * percentage, so a pick can succeed and still break; noise is rolled only after a success. The
     * profile is rebuilt on each call, so tiered success chances are re-rolled per attempt.
     */
    private void attemptLockpick(Player player, Block block, LockData lockData, LockpickData lockpick) {
        LockpickProfile profile = getLockpickProfile(player);
        boolean success = ThreadLocalRandom.current().nextInt(100) < profile.successChance();
        boolean breaks = ThreadLocalRandom.current().nextInt(100) < profile.breakChance();

        if (success) {
            addExprob(player.getUniqueId(), 1);
            if (ThreadLocalRandom.current().nextInt(100) < profile.noiseChance()) {
                block.getWorld().playSound(block.getLocation(), "minecraft:item.trident.thunder", 2.0F, 1.7F);
            }
            // On a door the pick toggles the block itself, with physics, since the click event was
            // cancelled; on a container it grants the one-shot pass and opens the inventory on the
            // next tick.
            if (isDoorOrTrapdoor(block) && block.getBlockData() instanceof Openable openable) {
                openable.setOpen(!openable.isOpen());
                block.setBlockData(openable, true);
            } else {
                Inventory inventory = getInventoryForBlock(block);
                if (inventory != null) {
                    // The pass is added before the open is scheduled, so it is present when that
                    // open event reaches onInventoryOpen.
                    pendingLockpickBypass.add(player.getUniqueId());
                    Bukkit.getScheduler().runTask(plugin, () -> player.openInventory(inventory));
                }
            }
            player.sendActionBar(text("action.lockpick-success", NamedTextColor.GREEN));
        } else {
            player.sendActionBar(text("action.lockpick-failed", NamedTextColor.RED));
        }

        // Breaking empties the whole main-hand slot, which is where getLockpickData found the
        // pick.
        if (breaks) {
            player.getInventory().setItemInMainHand(null);
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0F, 1.0F);
        }
    }

    /**
     * Tiers by successful picks: below 5 gives 1-5% success with 100% break and noise, then tiers
     * below 25, 50, 100 and 175, and from 175 up 21-25% success with 22% break and 15% noise. For
     * example exprob 120 falls in the below-175 tier: 19-21% success, 39% break, 27% noise.
     */
    private LockpickProfile lockpickProfile(int exprob) {
        if (exprob < 5) {
            return new LockpickProfile(randomBetween(1, 5), 100, 100);
        }
        if (exprob < 25) {
            return new LockpickProfile(randomBetween(5, 9), 90, 95);
        }
        if (exprob < 50) {
            return new LockpickProfile(randomBetween(9, 15), 81, 75);
        }
        if (exprob < 100) {
            return new LockpickProfile(randomBetween(15, 19), 45, 55);
        }
        if (exprob < 175) {
            return new LockpickProfile(randomBetween(19, 21), 39, 27);
        }
        return new LockpickProfile(randomBetween(21, 25), 22, 15);
    }

    private Material hopperModeMaterial(HopperMode mode) {
        return switch (mode) {
            case INPUT_ONLY -> Material.CAULDRON;
            case OUTPUT_ONLY -> Material.HOPPER;
            case BOTH -> Material.HOPPER_MINECART;
            case DISABLED -> Material.BARRIER;
        };
    }

    private String hopperModeName(HopperMode mode) {
        return switch (mode) {
            case INPUT_ONLY -> tr("hopper.input-only");
            case OUTPUT_ONLY -> tr("hopper.output-only");
            case BOTH -> tr("hopper.both");
            case DISABLED -> tr("hopper.disabled");
        };
    }

    private String lockViewName(boolean onlyView) {
        return tr(onlyView ? "state.only-view" : "state.full-lock");
    }

    private void ensureLocksFile() {
        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        // Door locks for all worlds share one file, SaveCFGS/AlriNor/AllWorlds/locks.yml, under
        // the plugin folder.
        File directory = new File(new File(new File(plugin.getDataFolder(), "SaveCFGS"), "AlriNor"), "AllWorlds");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        locksFile = new File(directory, "locks.yml");
        // An empty file is created when absent; loading goes ahead even if creation fails, which
        // yields an empty config.
        if (!locksFile.exists()) {
            try {
                locksFile.createNewFile();
            } catch (IOException exception) {
                plugin.getLogger().warning("Failed to create AlriNor locks.yml: " + exception.getMessage());
            }
        }
        locksConfig = YamlConfiguration.loadConfiguration(locksFile);
    }

    /**
     * Saves the whole locks file. setBlockLock and clearBlockLock call it after every change,
     * including container locks that live in tile data.
     */
    private void saveLocksFile() {
        if (locksConfig == null || locksFile == null) {
            return;
        }
        try {
            locksConfig.save(locksFile);
        } catch (IOException exception) {
            plugin.getLogger().warning("Failed to save AlriNor locks.yml: " + exception.getMessage());
        }
    }

    /**
     * Same create-then-load sequence for thief-stats.yml in the AlriNor folder.
     */
    private void ensureThiefStatsFile() {
        File directory = new File(new File(plugin.getDataFolder(), "SaveCFGS"), "AlriNor");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        thiefStatsFile = new File(directory, "thief-stats.yml");
        if (!thiefStatsFile.exists()) {
            try {
                thiefStatsFile.createNewFile();
            } catch (IOException exception) {
                plugin.getLogger().warning("Failed to create thief-stats.yml: " + exception.getMessage());
            }
        }
        thiefStatsConfig = YamlConfiguration.loadConfiguration(thiefStatsFile);
    }

    private void saveThiefStatsFile() {
        if (thiefStatsConfig == null || thiefStatsFile == null) {
            return;
        }
        try {
            thiefStatsConfig.save(thiefStatsFile);
        } catch (IOException exception) {
            plugin.getLogger().warning("Failed to save thief-stats.yml: " + exception.getMessage());
        }
    }

    /**
     * Removes any recipe already under the three keys before adding them again. Whenever a grid is
     * recognized, onPrepareItemCraft replaces each recipe's own result.
     */
    private void registerRecipes() {
        removeRecipe(recipeOriginalKey);
        removeRecipe(recipeImprintKey);
        removeRecipe(recipeDuplicateKey);

        // Original key: iron nugget and blaze rod side by side with a gold ingot below the nugget;
        // matchesOriginalRecipe expects them in 3x3 slots 3, 4 and 6, or 0, 1 and 2 of the 2x2
        // grid.
        ShapedRecipe original = new ShapedRecipe(recipeOriginalKey, new ItemStack(Material.TRIPWIRE_HOOK, 3));
        original.shape("   ", "IB ", "G  ");
        original.setIngredient('I', Material.IRON_NUGGET);
        original.setIngredient('B', Material.BLAZE_ROD);
        original.setIngredient('G', Material.GOLD_INGOT);
        Bukkit.addRecipe(original);

        // Imprint: a key above a slime ball. The duplicate recipe below puts a blaze rod above an
        // imprint. Both use the centre and bottom-centre cells.
        ShapedRecipe imprint = new ShapedRecipe(recipeImprintKey, new ItemStack(Material.SLIME_BALL));
        imprint.shape("   ", " K ", " S ");
        imprint.setIngredient('K', Material.TRIPWIRE_HOOK);
        imprint.setIngredient('S', Material.SLIME_BALL);
        Bukkit.addRecipe(imprint);

        ShapedRecipe duplicate = new ShapedRecipe(recipeDuplicateKey, new ItemStack(Material.TRIPWIRE_HOOK));
        duplicate.shape("   ", " B ", " I ");
        duplicate.setIngredient('B', Material.BLAZE_ROD);
        duplicate.setIngredient('I', Material.SLIME_BALL);
        Bukkit.addRecipe(duplicate);
    }

    /**
     * Any failure of the removal is swallowed so registration continues.
     */
    private void removeRecipe(NamespacedKey key) {
        try {
            plugin.getServer().removeRecipe(key);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checked in this order, so a grid counts as the first kind it fits. Building the imprint and
     * duplicate results here also rolls random uses that are then discarded.
     */
    private CustomRecipeType detectCustomRecipe(ItemStack[] matrix) {
        if (matchesOriginalRecipe(matrix)) {
            return CustomRecipeType.ORIGINAL;
        }
        if (buildImprintPreview(matrix) != null) {
            return CustomRecipeType.IMPRINT;
        }
        if (buildDuplicateCraft(matrix) != null) {
            return CustomRecipeType.DUPLICATE;
        }
        if (matchesLockpickRecipe(matrix)) {
            return CustomRecipeType.LOCKPICK;
        }
        return null;
    }

    private NamespacedKey getRecipeKey(Recipe recipe) {
        if (recipe instanceof Keyed keyed) {
            return keyed.getKey();
        }
        return null;
    }

    /**
     * Slot numbers follow the crafting matrix: 0-8 row by row for a crafting table, 0-3 for the
     * player's 2x2 grid. Stacks larger than one are accepted, and every slot but the three must be
     * empty.
     */
    private boolean matchesOriginalRecipe(ItemStack[] matrix) {
        if (matrix.length == 9) {
            return isAmountOf(matrix, 3, Material.IRON_NUGGET, 1)
                    && isAmountOf(matrix, 4, Material.BLAZE_ROD, 1)
                    && isAmountOf(matrix, 6, Material.GOLD_INGOT, 1)
                    && allOtherSlotsEmpty(matrix, Set.of(3, 4, 6));
        }

        if (matrix.length == 4) {
            return isAmountOf(matrix, 0, Material.IRON_NUGGET, 1)
                    && isAmountOf(matrix, 1, Material.BLAZE_ROD, 1)
                    && isAmountOf(matrix, 2, Material.GOLD_INGOT, 1)
                    && allOtherSlotsEmpty(matrix, Set.of(0, 1, 2));
        }

        return false;
    }

    /**
     * Scans the grid once and takes one item from the first iron nugget, blaze rod and gold ingot
     * found, in any slot; later stacks of the same material are left alone.
     */
    private ItemStack[] consumeOriginalRecipeByMaterials(ItemStack[] matrix) {
        ItemStack[] copy = cloneMatrix(matrix);
        boolean ironConsumed = false;
        boolean blazeConsumed = false;
        boolean goldConsumed = false;

        for (int i = 0; i < copy.length; i++) {
            ItemStack item = copy[i];
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            if (!ironConsumed && item.getType() == Material.IRON_NUGGET) {
                decrement(copy, i, 1);
                ironConsumed = true;
                continue;
            }
            if (!blazeConsumed && item.getType() == Material.BLAZE_ROD) {
                decrement(copy, i, 1);
                blazeConsumed = true;
                continue;
            }
            if (!goldConsumed && item.getType() == Material.GOLD_INGOT) {
                decrement(copy, i, 1);
                goldConsumed = true;
            }
        }

        return copy;
    }

    /**
     * Fixed-slot variant that takes one item from each recipe slot of the 3x3 or 2x2 layout.
     */
    private ItemStack[] consumeOriginalRecipe(ItemStack[] matrix) {
        ItemStack[] copy = cloneMatrix(matrix);
        if (matrix.length == 9) {
            decrement(copy, 3, 1);
            decrement(copy, 4, 1);
            decrement(copy, 6, 1);
        } else if (matrix.length == 4) {
            decrement(copy, 0, 1);
            decrement(copy, 1, 1);
            decrement(copy, 2, 1);
        }
        return copy;
    }

    private ItemStack buildImprintPreview(ItemStack[] matrix) {
        if (matrix.length == 9) {
            // The key must sit in slot 4 and the slime in slot 7 (1 and 3 in the 2x2 grid) with
            // everything else empty. An imprint in the key slot is refused; only originals and
            // duplicates can be copied.
            if (!allOtherSlotsEmpty(matrix, Set.of(4, 7))) {
                return null;
            }
            KeyData keyData = getKeyData(matrix[4]);
            if (keyData == null || keyData.kind() != KeyKind.ORIGINAL && keyData.kind() != KeyKind.DUPLICATE) {
                return null;
            }
            ItemStack slime = matrix[7];
            if (slime == null || slime.getType() != Material.SLIME_BALL || slime.getAmount() <= 0) {
                return null;
            }
            // One imprint is made per slime ball in the slot, and the preview stack shares one uses
            // roll from 3 to 15. The roll happens on every evaluation. onCraftItem hands the
            // imprints out singly, each with a fresh roll, not the value shown in the preview.
            return createImprint(keyData.formCode(), randomBetween(3, 15), slime.getAmount());
        }

        if (matrix.length == 4) {
            if (!allOtherSlotsEmpty(matrix, Set.of(1, 3))) {
                return null;
            }
            KeyData keyData = getKeyData(matrix[1]);
            if (keyData == null || keyData.kind() != KeyKind.ORIGINAL && keyData.kind() != KeyKind.DUPLICATE) {
                return null;
            }
            ItemStack slime = matrix[3];
            if (slime == null || slime.getType() != Material.SLIME_BALL || slime.getAmount() <= 0) {
                return null;
            }
            return createImprint(keyData.formCode(), randomBetween(3, 15), slime.getAmount());
        }

        return null;
    }

    /**
     * Clears the whole slime slot, matching the one imprint per slime ball that is given; the key
     * slot is not touched.
     */
    private ItemStack[] consumeImprintRecipe(ItemStack[] matrix) {
        ItemStack[] copy = cloneMatrix(matrix);
        if (matrix.length == 9) {
            copy[7] = null;
        } else if (matrix.length == 4) {
            copy[3] = null;
        }
        return copy;
    }

    private ItemStack buildDuplicatePreview(ItemStack[] matrix) {
        DuplicateCraftResult crafted = buildDuplicateCraft(matrix);
        return crafted == null ? null : crafted.result();
    }

    /**
     * Decides which iron pair to consume with the same slot test matchesLockpickRecipe used: iron
     * at 0 and 1 means the left layout, otherwise the right layout at 1 and 2.
     */
    private ItemStack[] consumeLockpickRecipe(ItemStack[] matrix) {
        ItemStack[] copy = cloneMatrix(matrix);
        if (matrix.length == 9) {
            if (isAmountOf(matrix, 0, Material.IRON_INGOT, 1) && isAmountOf(matrix, 1, Material.IRON_INGOT, 1)) {
                decrement(copy, 0, 1);
                decrement(copy, 1, 1);
                decrement(copy, 4, 1);
                decrement(copy, 7, 1);
            } else {
                decrement(copy, 1, 1);
                decrement(copy, 2, 1);
                decrement(copy, 4, 1);
                decrement(copy, 7, 1);
            }
        } else if (matrix.length == 4) {
            decrement(copy, 0, 1);
            decrement(copy, 1, 1);
            decrement(copy, 2, 1);
            decrement(copy, 3, 1);
        }
        return copy;
    }

    /**
     * Uses as many rods as the imprint has uses left. For example 10 rods on an imprint with 4
     * uses make 4 duplicates, leave 6 rods and use the imprint up; 3 rods on the same imprint make
     * 3 and leave it with 1 use.
     */
    private DuplicateCraftResult buildDuplicateCraft(ItemStack[] matrix) {
        int rodSlot;
        int imprintSlot;
        if (matrix.length == 9) {
            if (!allOtherSlotsEmpty(matrix, Set.of(4, 7))) {
                return null;
            }
            rodSlot = 4;
            imprintSlot = 7;
        } else if (matrix.length == 4) {
            if (!allOtherSlotsEmpty(matrix, Set.of(1, 3))) {
                return null;
            }
            rodSlot = 1;
            imprintSlot = 3;
        } else {
            return null;
        }

        ItemStack rods = matrix[rodSlot];
        if (rods == null || rods.getType() != Material.BLAZE_ROD || rods.getAmount() <= 0) {
            return null;
        }
        KeyData imprintData = getKeyData(matrix[imprintSlot]);
        // The imprint needs uses left and a copied code; anything else in that slot makes the grid
        // unrecognized.
        if (imprintData == null || imprintData.kind() != KeyKind.IMPRINT || imprintData.uses() <= 0 || imprintData.formCode() == null) {
            return null;
        }
        int amount = Math.min(rods.getAmount(), imprintData.uses());
        if (amount <= 0) {
            return null;
        }

        // The preview stack shares one roll from 5 to 15; giveDuplicateCraftResults re-rolls each
        // duplicate when handing them out.
        ItemStack result = createDuplicate(imprintData.formCode(), randomBetween(5, 15), amount);
        ItemStack[] next = cloneMatrix(matrix);
        decrement(next, rodSlot, amount);
        int nextUses = imprintData.uses() - amount;
        boolean broke = nextUses <= 0;
        // A used-up imprint is removed; otherwise its stored uses and lore are rewritten on a
        // clone.
        next[imprintSlot] = broke ? null : updateKeyUses(next[imprintSlot], nextUses);
        return new DuplicateCraftResult(result, next, broke);
    }

    /**
     * Gives a clone; anything that does not fit is dropped at the player's position rather than
     * discarded.
     */
    private void giveCraftResult(Player player, ItemStack result) {
        player.getInventory().addItem(result.clone()).values().forEach(item ->
                player.getWorld().dropItemNaturally(player.getLocation(), item));
    }

    /**
     * Single-item results are given as they are; larger ones are handed out as separate new
     * imprints, so each carries its own use count instead of one shared by a stack.
     */
    private void giveImprintCraftResults(Player player, ItemStack result) {
        KeyData data = getKeyData(result);
        if (data == null || data.kind() != KeyKind.IMPRINT) {
            giveCraftResult(player, result);
            return;
        }
        int amount = result.getAmount();
        if (amount <= 1) {
            giveCraftResult(player, result);
            return;
        }
        for (int i = 0; i < amount; i++) {
            giveCraftResult(player, createImprint(data.formCode(), randomBetween(3, 15), 1));
        }
    }

    /**
     * Same splitting for duplicates, each with its own roll from 5 to 15.
     */
    private void giveDuplicateCraftResults(Player player, DuplicateCraftResult crafted) {
        KeyData data = getKeyData(crafted.result());
        if (data == null || data.kind() != KeyKind.DUPLICATE) {
            giveCraftResult(player, crafted.result());
            return;
        }
        int amount = crafted.result().getAmount();
        if (amount <= 1) {
            giveCraftResult(player, crafted.result());
            return;
        }
        for (int i = 0; i < amount; i++) {
            giveCraftResult(player, createDuplicate(data.formCode(), randomBetween(5, 15), 1));
        }
    }

    /**
     * True when the slot holds that material with at least the given amount, so larger stacks
     * pass.
     */
    private boolean isAmountOf(ItemStack[] matrix, int slot, Material material, int amount) {
        ItemStack item = matrix[slot];
        return item != null && item.getType() == material && item.getAmount() >= amount;
    }

    /**
     * Air and null both count as empty.
     */
    private boolean allOtherSlotsEmpty(ItemStack[] matrix, Set<Integer> allowed) {
        for (int i = 0; i < matrix.length; i++) {
            if (allowed.contains(i)) {
                continue;
            }
            if (matrix[i] != null && matrix[i].getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    /**
     * Grid arrays are changed only on these clones; callers put the result back with setMatrix.
     */
    private ItemStack[] cloneMatrix(ItemStack[] matrix) {
        ItemStack[] copy = new ItemStack[matrix.length];
        for (int i = 0; i < matrix.length; i++) {
            copy[i] = matrix[i] == null ? null : matrix[i].clone();
        }
        return copy;
    }

    /**
     * Removes amount from a slot, nulling it when that reaches zero or below; an empty slot is
     * left as it is.
     */
    private void decrement(ItemStack[] matrix, int slot, int amount) {
        ItemStack item = matrix[slot];
        if (item == null) {
            return;
        }
        int nextAmount = item.getAmount() - amount;
        if (nextAmount <= 0) {
            matrix[slot] = null;
            return;
        }
        item.setAmount(nextAmount);
        matrix[slot] = item;
    }

    /**
     * Main hand first, then off hand; only original keys count, whatever their code.
     */
    private HeldKey findOriginalKey(Player player) {
        HeldKey main = parseHeldKey(player.getInventory().getItemInMainHand(), EquipmentSlot.HAND);
        if (main != null && main.data().kind() == KeyKind.ORIGINAL) {
            return main;
        }
        HeldKey off = parseHeldKey(player.getInventory().getItemInOffHand(), EquipmentSlot.OFF_HAND);
        if (off != null && off.data().kind() == KeyKind.ORIGINAL) {
            return off;
        }
        return null;
    }

    private HeldKey findMatchingKey(Player player, String formCode) {
        HeldKey main = parseHeldKey(player.getInventory().getItemInMainHand(), EquipmentSlot.HAND);
        HeldKey off = parseHeldKey(player.getInventory().getItemInOffHand(), EquipmentSlot.OFF_HAND);
        // Originals in either hand win over duplicates, so holding both never wears the duplicate.
        // Within each kind, the main hand is preferred. An imprint is not a key and never matches.
        if (main != null && formCode.equals(main.data().formCode()) && main.data().kind() == KeyKind.ORIGINAL) {
            return main;
        }
        if (off != null && formCode.equals(off.data().formCode()) && off.data().kind() == KeyKind.ORIGINAL) {
            return off;
        }
        if (main != null && formCode.equals(main.data().formCode()) && main.data().kind() == KeyKind.DUPLICATE) {
            return main;
        }
        if (off != null && formCode.equals(off.data().formCode()) && off.data().kind() == KeyKind.DUPLICATE) {
            return off;
        }
        return null;
    }

    /**
     * Records which hand the key came from so damageDuplicateKey can write the worn item back to
     * the same hand.
     */
    private HeldKey parseHeldKey(ItemStack item, EquipmentSlot slot) {
        KeyData data = getKeyData(item);
        return data == null ? null : new HeldKey(slot, item, data);
    }

    /**
     * Accepts two iron ingots side by side in the top row, left pair (0, 1) or right pair (1, 2),
     * with a stick and a blaze rod in the middle column in either order. In the 2x2 grid the
     * ingots go on top and stick and rod below, in either order.
     */
    private boolean matchesLockpickRecipe(ItemStack[] matrix) {
        if (matrix.length == 9) {
            boolean leftStickThenBlaze = isAmountOf(matrix, 0, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 1, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 4, Material.STICK, 1)
                    && isAmountOf(matrix, 7, Material.BLAZE_ROD, 1)
                    && allOtherSlotsEmpty(matrix, Set.of(0, 1, 4, 7));
            boolean leftBlazeThenStick = isAmountOf(matrix, 0, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 1, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 4, Material.BLAZE_ROD, 1)
                    && isAmountOf(matrix, 7, Material.STICK, 1)
                    && allOtherSlotsEmpty(matrix, Set.of(0, 1, 4, 7));
            boolean rightStickThenBlaze = isAmountOf(matrix, 1, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 2, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 4, Material.STICK, 1)
                    && isAmountOf(matrix, 7, Material.BLAZE_ROD, 1)
                    && allOtherSlotsEmpty(matrix, Set.of(1, 2, 4, 7));
            boolean rightBlazeThenStick = isAmountOf(matrix, 1, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 2, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 4, Material.BLAZE_ROD, 1)
                    && isAmountOf(matrix, 7, Material.STICK, 1)
                    && allOtherSlotsEmpty(matrix, Set.of(1, 2, 4, 7));
            return leftStickThenBlaze || leftBlazeThenStick || rightStickThenBlaze || rightBlazeThenStick;
        }
        if (matrix.length == 4) {
            boolean direct = isAmountOf(matrix, 0, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 1, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 2, Material.STICK, 1)
                    && isAmountOf(matrix, 3, Material.BLAZE_ROD, 1);
            boolean swapped = isAmountOf(matrix, 0, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 1, Material.IRON_INGOT, 1)
                    && isAmountOf(matrix, 2, Material.BLAZE_ROD, 1)
                    && isAmountOf(matrix, 3, Material.STICK, 1);
            return direct || swapped;
        }
        return false;
    }

    /**
     * Reads the kind string and returns null for items without one or with any other kind, such as
     * a lockpick. Originals report 0 uses, and an imprint's code comes from formCopiedKey.
     */
    private KeyData getKeyData(ItemStack item) {
        if (item == null || item.getType() == Material.AIR || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        String type = pdc.get(itemTypeKey, PersistentDataType.STRING);
        if (type == null) {
            return null;
        }

        return switch (type) {
            case "original" -> new KeyData(KeyKind.ORIGINAL, pdc.get(formCodeKey, PersistentDataType.STRING), 0);
            case "imprint" -> new KeyData(KeyKind.IMPRINT,
                    pdc.get(formCopiedKey, PersistentDataType.STRING),
                    pdc.getOrDefault(usesKey, PersistentDataType.INTEGER, 0));
            case "duplicate" -> new KeyData(KeyKind.DUPLICATE,
                    pdc.get(formCodeKey, PersistentDataType.STRING),
                    pdc.getOrDefault(usesKey, PersistentDataType.INTEGER, 0));
            default -> null;
        };
    }

    /**
     * A lockpick must be an iron hoe tagged 'lockpick'; a plain hoe, or the tag on another
     * material, does not count.
     */
    private LockpickData getLockpickData(ItemStack item) {
        if (item == null || item.getType() != Material.IRON_HOE || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        String type = meta.getPersistentDataContainer().get(itemTypeKey, PersistentDataType.STRING);
        if (!"lockpick".equals(type)) {
            return null;
        }
        return new LockpickData(0);
    }

    /**
     * Clones the stack, stores the new use count and rebuilds the lore so the shown durability
     * matches.
     */
    private ItemStack updateKeyUses(ItemStack source, int nextUses) {
        ItemStack updated = source.clone();
        ItemMeta meta = updated.getItemMeta();
        meta.getPersistentDataContainer().set(usesKey, PersistentDataType.INTEGER, nextUses);
        updated.setItemMeta(meta);
        refreshKeyLore(updated);
        return updated;
    }

    /**
     * Lowers a duplicate's uses by amount. At 0 or below the item in that hand is removed with a
     * break sound, so a duplicate with one use left breaks on that use (1 - 1 = 0).
     */
    private void damageDuplicateKey(Player player, HeldKey heldKey, int amount) {
        int nextUses = heldKey.data().uses() - amount;
        if (nextUses <= 0) {
            if (heldKey.slot() == EquipmentSlot.HAND) {
                player.getInventory().setItemInMainHand(null);
            } else {
                player.getInventory().setItemInOffHand(null);
            }
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.9F, 1.0F);
            return;
        }

        ItemStack updated = updateKeyUses(heldKey.item(), nextUses);
        if (heldKey.slot() == EquipmentSlot.HAND) {
            player.getInventory().setItemInMainHand(updated);
        } else {
            player.getInventory().setItemInOffHand(updated);
        }
    }

    /**
     * Originals are tripwire hooks tagged 'original' with the form code, attributes hidden, and
     * lore built from that data.
     */
    private ItemStack createOriginalKey(String formCode, int amount) {
        ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK, amount);
        ItemMeta meta = Objects.requireNonNull(item.getItemMeta());
        meta.displayName(text("item.key", NamedTextColor.GOLD));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, "original");
        meta.getPersistentDataContainer().set(formCodeKey, PersistentDataType.STRING, formCode);
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        item.setItemMeta(meta);
        refreshKeyLore(item);
        return item;
    }

    /**
     * Imprints are slime balls carrying the copied code and a use count, which is how many
     * duplicates the imprint can still make.
     */
    private ItemStack createImprint(String formCode, int uses, int amount) {
        ItemStack item = new ItemStack(Material.SLIME_BALL, amount);
        ItemMeta meta = Objects.requireNonNull(item.getItemMeta());
        meta.displayName(text("item.imprint", NamedTextColor.GREEN));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, "imprint");
        meta.getPersistentDataContainer().set(formCopiedKey, PersistentDataType.STRING, formCode);
        meta.getPersistentDataContainer().set(usesKey, PersistentDataType.INTEGER, uses);
        item.setItemMeta(meta);
        refreshKeyLore(item);
        return item;
    }

    /**
     * Duplicates are tripwire hooks like originals but with a yellow name, the 'duplicate' kind, a
     * duplicate marker byte and a use count.
     */
    private ItemStack createDuplicate(String formCode, int uses, int amount) {
        ItemStack item = new ItemStack(Material.TRIPWIRE_HOOK, amount);
        ItemMeta meta = Objects.requireNonNull(item.getItemMeta());
        meta.displayName(text("item.key", NamedTextColor.YELLOW));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, "duplicate");
        meta.getPersistentDataContainer().set(formCodeKey, PersistentDataType.STRING, formCode);
        meta.getPersistentDataContainer().set(duplicateKey, PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(usesKey, PersistentDataType.INTEGER, uses);
        item.setItemMeta(meta);
        refreshKeyLore(item);
        return item;
    }

    /**
     * Lockpicks are iron hoes tagged 'lockpick' with fixed lore; they carry no form code.
     */
    private ItemStack createLockpick(int amount) {
        ItemStack item = new ItemStack(Material.IRON_HOE, amount);
        ItemMeta meta = Objects.requireNonNull(item.getItemMeta());
        meta.displayName(text("item.lockpick", NamedTextColor.GRAY));
        meta.getPersistentDataContainer().set(itemTypeKey, PersistentDataType.STRING, "lockpick");
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        meta.lore(List.of(
                text("item.lockpick-lore-1", NamedTextColor.GRAY),
                text("item.lockpick-lore-2", NamedTextColor.DARK_GRAY)
        ));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Rebuilds the lore from the stored key data, replacing all earlier lore, including lines such
     * as the one markAdminIssued adds.
     */
    private void refreshKeyLore(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        KeyData data = getKeyData(item);
        if (data == null) {
            return;
        }
        ArrayList<Component> lore = new ArrayList<>();
        switch (data.kind()) {
            case ORIGINAL -> lore.add(Component.text("FormCode: " + data.formCode(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            case IMPRINT -> {
                lore.add(Component.text("FormCopped: " + data.formCode(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
                lore.add(textValue(tr("item.durability", data.uses()), NamedTextColor.GRAY));
            }
            case DUPLICATE -> {
                lore.add(Component.text("FormCode: " + data.formCode(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
                lore.add(textValue(tr("item.durability", data.uses()), NamedTextColor.GRAY));
            }
        }
        meta.lore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Three characters from letters and digits, then '#', then a zero-padded number from 000 to
     * 999, for example 'Qz7#042'; that allows 62^3 * 1000 = 238,328,000 codes.
     */
    private String randomFormCode() {
        return randomAlphaNumeric(3) + "#" + String.format(Locale.ROOT, "%03d", ThreadLocalRandom.current().nextInt(0, 1000));
    }

    private String randomAlphaNumeric(int length) {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(alphabet.charAt(ThreadLocalRandom.current().nextInt(alphabet.length())));
        }
        return builder.toString();
    }

    /**
     * Inclusive at both ends: randomBetween(3, 15) yields one of 13 values.
     */
    private int randomBetween(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    private boolean isSupportedLockableBlock(Block block) {
        return supportsInventoryOpenLock(block) || isDoorOrTrapdoor(block);
    }

    /**
     * Container blocks whose lock is stored in tile data: chests, trapped chests, barrels,
     * hoppers, the three furnace kinds and every shulker box colour.
     */
    private boolean supportsInventoryOpenLock(Block block) {
        Material type = block.getType();
        return type == Material.CHEST
                || type == Material.TRAPPED_CHEST
                || type == Material.BARREL
                || type == Material.HOPPER
                || type == Material.FURNACE
                || type == Material.BLAST_FURNACE
                || type == Material.SMOKER
                || isShulkerMaterial(type);
    }

    private boolean isShulkerMaterial(Material material) {
        return Tag.SHULKER_BOXES.isTagged(material);
    }

    private boolean isShulkerItem(ItemStack item) {
        return item != null && isShulkerMaterial(item.getType());
    }

    private boolean isLockedShulkerItem(ItemStack item) {
        return getItemLock(item) != null;
    }

    /**
     * The view setting and the container access menu apply to the same blocks as inventory locks.
     */
    private boolean supportsOnlyView(Block block) {
        return supportsInventoryOpenLock(block);
    }

    /**
     * Only block items may be used against a locked container while sneaking without a key.
     */
    private boolean canPlaceOnLockedBlockWhileSneaking(ItemStack item) {
        return item != null && item.getType() != Material.AIR && item.getType().isBlock();
    }

    /**
     * Only these can form double chests, so only they get a partner in getLinkedBlocks.
     */
    private boolean isChestLike(Block block) {
        return block.getType() == Material.CHEST || block.getType() == Material.TRAPPED_CHEST;
    }

    /**
     * Iron doors and trapdoors are excluded, so locks and door modes apply only to doors and
     * trapdoors that open by hand.
     */
    private boolean isDoorOrTrapdoor(Block block) {
        Material type = block.getType();
        if (type == Material.IRON_DOOR || type == Material.IRON_TRAPDOOR) {
            return false;
        }
        BlockData data = block.getBlockData();
        return data instanceof Door || data instanceof TrapDoor;
    }

    /**
     * Chest boats and storage minecarts are the only lockable entities.
     */
    private boolean isSupportedEntityContainer(Entity entity) {
        return entity instanceof ChestBoat || entity instanceof StorageMinecart;
    }

    private boolean isBoatContainer(Entity entity) {
        return entity instanceof ChestBoat;
    }

    private Inventory getEntityInventory(Entity entity) {
        if (!(entity instanceof InventoryHolder holder)) {
            return null;
        }
        return holder.getInventory();
    }

    /**
     * Opens an entity's inventory on the next tick; entities without an inventory are skipped.
     */
    private void openEntityInventory(Player player, Entity entity) {
        Inventory inventory = getEntityInventory(entity);
        if (inventory == null) {
            return;
        }
        Bukkit.getScheduler().runTask(plugin, () -> player.openInventory(inventory));
    }

    /**
     * Finds the lock behind an inventory: a double chest reads its left half, which setBlockLock
     * gives the same lock as the right, a block holder reads its block, an entity holder its data
     * container. Holder-less inventories such as read-only copies and menus count as unlocked.
     */
    private LockData getInventoryLock(Inventory inventory) {
        InventoryHolder holder = inventory.getHolder();
        if (holder instanceof DoubleChest doubleChest) {
            if (doubleChest.getLeftSide() instanceof Chest leftChest) {
                return getBlockLock(leftChest.getBlock());
            }
            return null;
        }
        if (holder instanceof BlockState blockState) {
            return getBlockLock(blockState.getBlock());
        }
        if (holder instanceof Entity entity) {
            return getEntityLock(entity);
        }
        return null;
    }

    /**
     * Containers read tile data and doors read locks.yml, each checking the block and its linked
     * blocks and taking the first lock found, so either chest half or door half answers for the
     * whole.
     */
    private LockData getBlockLock(Block block) {
        if (supportsInventoryOpenLock(block)) {
            for (Block related : getLinkedBlocks(block)) {
                LockData data = readLockFromTileState(related.getState());
                if (data != null) {
                    return data;
                }
            }
            return null;
        }
        if (isDoorOrTrapdoor(block)) {
            for (Block related : getLinkedBlocks(block)) {
                LockData data = readLockFromConfig(related);
                if (data != null) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * Writes the lock to the block and every linked block, each in the store its kind uses, then
     * saves locks.yml.
     */
    private void setBlockLock(Block block, LockData lockData) {
        for (Block related : getLinkedBlocks(block)) {
            if (supportsInventoryOpenLock(related)) {
                writeLockToTileState(related.getState(), lockData);
            } else if (isDoorOrTrapdoor(related)) {
                writeLockToConfig(related, lockData);
            }
        }
        saveLocksFile();
    }

    private void clearBlockLock(Block block) {
        for (Block related : getLinkedBlocks(block)) {
            if (supportsInventoryOpenLock(related)) {
                clearLockFromTileState(related.getState());
            } else if (isDoorOrTrapdoor(related)) {
                clearLockFromConfig(related);
            }
        }
        saveLocksFile();
    }

    /**
     * Entity locks live in the entity's own persistent data container, in the same fields as tile
     * locks.
     */
    private LockData getEntityLock(Entity entity) {
        return readLock(entity.getPersistentDataContainer());
    }

    private void setEntityLock(Entity entity, LockData lockData) {
        writeLock(entity.getPersistentDataContainer(), lockData);
    }

    private void clearEntityLock(Entity entity) {
        clearLock(entity.getPersistentDataContainer());
    }

    /**
     * Looks in the item's own data container first, then in the tile data held by its block state
     * meta, so a lock written to either place by setItemLock is found.
     */
    private LockData getItemLock(ItemStack item) {
        if (!isShulkerItem(item)) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        LockData lockData = readLock(meta.getPersistentDataContainer());
        return lockData != null ? lockData : readLockFromBlockStateMeta(meta);
    }

    /**
     * Writes the lock to both places getItemLock reads, then sets the meta back on the stack.
     */
    private void setItemLock(ItemStack item, LockData lockData) {
        if (!isShulkerItem(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        writeLock(meta.getPersistentDataContainer(), lockData);
        writeLockToBlockStateMeta(meta, lockData);
        item.setItemMeta(meta);
    }

    private void clearItemLock(ItemStack item) {
        if (!isShulkerItem(item)) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        clearLock(meta.getPersistentDataContainer());
        clearLockFromBlockStateMeta(meta);
        item.setItemMeta(meta);
    }

    private LockData readLockFromBlockStateMeta(ItemMeta meta) {
        if (!(meta instanceof BlockStateMeta blockStateMeta)) {
            return null;
        }
        return readLockFromTileState(blockStateMeta.getBlockState());
    }

    /**
     * The block state taken from the meta is changed and then written back with setBlockState so
     * the change stays in the meta.
     */
    private void writeLockToBlockStateMeta(ItemMeta meta, LockData lockData) {
        if (!(meta instanceof BlockStateMeta blockStateMeta)) {
            return;
        }
        BlockState blockState = blockStateMeta.getBlockState();
        if (!(blockState instanceof TileState tileState)) {
            return;
        }
        writeLock(tileState.getPersistentDataContainer(), lockData);
        blockStateMeta.setBlockState(blockState);
    }

    private void clearLockFromBlockStateMeta(ItemMeta meta) {
        if (!(meta instanceof BlockStateMeta blockStateMeta)) {
            return;
        }
        BlockState blockState = blockStateMeta.getBlockState();
        if (!(blockState instanceof TileState tileState)) {
            return;
        }
        clearLock(tileState.getPersistentDataContainer());
        blockStateMeta.setBlockState(blockState);
    }

    private LockData readLockFromTileState(BlockState state) {
        if (state instanceof TileState tileState) {
            return readLock(tileState.getPersistentDataContainer());
        }
        return null;
    }

    /**
     * A state from getState is a snapshot; update(true, false) writes the changed data back to the
     * world without a physics update.
     */
    private void writeLockToTileState(BlockState state, LockData lockData) {
        if (state instanceof TileState tileState) {
            writeLock(tileState.getPersistentDataContainer(), lockData);
            tileState.update(true, false);
        }
    }

    private void clearLockFromTileState(BlockState state) {
        if (state instanceof TileState tileState) {
            clearLock(tileState.getPersistentDataContainer());
            tileState.update(true, false);
        }
    }

    /**
     * A door entry counts only with a non-blank owner and code. The path is built from world name
     * and coordinates, so a door rebuilt at another spot has no lock.
     */
    private LockData readLockFromConfig(Block block) {
        String path = lockPath(block);
        String ownerName = locksConfig.getString(path + ".closedBy");
        String formCode = locksConfig.getString(path + ".closedFormCode");
        if (ownerName == null || ownerName.isBlank() || formCode == null || formCode.isBlank()) {
            return null;
        }
        return new LockData(
                ownerName,
                formCode,
                locksConfig.getBoolean(path + ".onlyView", false),
                locksConfig.getLong(path + ".lockedAt", 0L),
                HopperMode.fromStorage(locksConfig.getString(path + ".hopperMode")),
                DoorMode.fromStorage(locksConfig.getString(path + ".doorMode"))
        );
    }

    /**
     * Writes every field, door mode included, which only this store keeps; vehicleKeyOnly is not
     * stored for doors.
     */
    private void writeLockToConfig(Block block, LockData lockData) {
        String path = lockPath(block);
        locksConfig.set(path + ".closedBy", lockData.ownerName());
        locksConfig.set(path + ".closedFormCode", lockData.formCode());
        locksConfig.set(path + ".onlyView", lockData.onlyView());
        locksConfig.set(path + ".lockedAt", lockData.lockedAtEpochSecond());
        locksConfig.set(path + ".hopperMode", lockData.hopperMode().storageValue());
        locksConfig.set(path + ".doorMode", lockData.doorMode().storageValue());
    }

    /**
     * Setting the node to null drops the whole entry with its children.
     */
    private void clearLockFromConfig(Block block) {
        locksConfig.set(lockPath(block), null);
    }

    /**
     * Dots make nested YAML sections; world 'world' at 10, 64, -3 gives 'world.10.64.-3'.
     */
    private String lockPath(Block block) {
        return block.getWorld().getName() + "." + block.getX() + "." + block.getY() + "." + block.getZ();
    }

    /**
     * Missing or blank owner or code means no lock. The view and vehicleKeyOnly flags are true
     * only when stored as byte 1, and door mode is not stored here, so it reads as DENY.
     */
    private LockData readLock(PersistentDataContainer pdc) {
        String ownerName = pdc.get(closedByKey, PersistentDataType.STRING);
        String formCode = pdc.get(closedFormCodeKey, PersistentDataType.STRING);
        if (ownerName == null || ownerName.isBlank() || formCode == null || formCode.isBlank()) {
            return null;
        }
        boolean onlyView = pdc.getOrDefault(onlyViewKey, PersistentDataType.BYTE, (byte) 0) == 1;
        long lockedAt = pdc.getOrDefault(lockedAtKey, PersistentDataType.LONG, 0L);
        boolean vehicleKeyOnly = pdc.getOrDefault(vehicleKeyOnlyKey, PersistentDataType.BYTE, (byte) 0) == 1;
        return new LockData(ownerName, formCode, onlyView, lockedAt, HopperMode.fromStorage(pdc.get(hopperModeKey, PersistentDataType.STRING)), DoorMode.DENY, vehicleKeyOnly);
    }

    /**
     * The two flags are stored only when true and removed otherwise, which readLock reads back as
     * false.
     */
    private void writeLock(PersistentDataContainer pdc, LockData lockData) {
        pdc.set(closedByKey, PersistentDataType.STRING, lockData.ownerName());
        pdc.set(closedFormCodeKey, PersistentDataType.STRING, lockData.formCode());
        pdc.set(lockedAtKey, PersistentDataType.LONG, lockData.lockedAtEpochSecond());
        pdc.set(hopperModeKey, PersistentDataType.STRING, lockData.hopperMode().storageValue());
        if (lockData.vehicleKeyOnly()) {
            pdc.set(vehicleKeyOnlyKey, PersistentDataType.BYTE, (byte) 1);
        } else {
            pdc.remove(vehicleKeyOnlyKey);
        }
        if (lockData.onlyView()) {
            pdc.set(onlyViewKey, PersistentDataType.BYTE, (byte) 1);
        } else {
            pdc.remove(onlyViewKey);
        }
    }

    private void clearLock(PersistentDataContainer pdc) {
        pdc.remove(closedByKey);
        pdc.remove(closedFormCodeKey);
        pdc.remove(onlyViewKey);
        pdc.remove(lockedAtKey);
        pdc.remove(hopperModeKey);
        pdc.remove(vehicleKeyOnlyKey);
    }

    /**
     * A chest with a partner links both halves, and a door links to the half above or below
     * depending on which half was given; everything else, trapdoors included, stands alone.
     */
    private List<Block> getLinkedBlocks(Block block) {
        if (supportsInventoryOpenLock(block) && isChestLike(block)) {
            Block other = findChestPartner(block);
            if (other != null) {
                return Arrays.asList(block, other);
            }
        }

        BlockData blockData = block.getBlockData();
        if (blockData instanceof Door door) {
            Block otherHalf = door.getHalf() == Bisected.Half.TOP
                    ? block.getRelative(BlockFace.DOWN)
                    : block.getRelative(BlockFace.UP);
            return Arrays.asList(block, otherHalf);
        }

        return List.of(block);
    }

    /**
     * Compares the block with each side of the double chest holder and returns the other side; a
     * single chest gives null.
     */
    private Block findChestPartner(Block block) {
        BlockState state = block.getState();
        if (!(state instanceof Chest chestState)) {
            return null;
        }

        InventoryHolder holder = chestState.getInventory().getHolder();
        if (!(holder instanceof DoubleChest doubleChest)) {
            return null;
        }

        if (doubleChest.getLeftSide() instanceof Chest leftChest) {
            if (leftChest.getBlock().equals(block)) {
                if (doubleChest.getRightSide() instanceof Chest rightPartner) {
                    return rightPartner.getBlock();
                }
            }
        }

        if (doubleChest.getRightSide() instanceof Chest rightChest) {
            if (rightChest.getBlock().equals(block)) {
                if (doubleChest.getLeftSide() instanceof Chest leftPartner) {
                    return leftPartner.getBlock();
                }
            }
        }

        return null;
    }

    /**
     * For a chest this is Chest.getInventory, which for a double chest covers both halves; any
     * other holder state gives its own inventory.
     */
    private Inventory getInventoryForBlock(Block block) {
        BlockState state = block.getState();
        if (state instanceof Chest chest) {
            return chest.getInventory();
        }
        if (state instanceof InventoryHolder holder) {
            return holder.getInventory();
        }
        return null;
    }

    /**
     * Title for read-only copies opened from the info view, where no opened view exists to take a
     * title from; a chest with a partner gets the large-chest wording.
     */
    private Component inventoryTitleForBlock(Block block) {
        String title = switch (block.getType()) {
            case CHEST, TRAPPED_CHEST -> findChestPartner(block) != null ? tr("block.large-chest") : tr("block.chest");
            case BARREL -> tr("block.barrel");
            case FURNACE -> tr("block.furnace");
            case BLAST_FURNACE -> tr("block.blast-furnace");
            case SMOKER -> tr("block.smoker");
            default -> Tag.SHULKER_BOXES.isTagged(block.getType()) ? tr("block.shulker") : blockDisplayName(block);
        };
        return Component.text(title, NamedTextColor.WHITE).decoration(TextDecoration.ITALIC, false);
    }

    /**
     * Short names for audit lines; other types fall back to the lowercase material name.
     */
    private String blockDisplayName(Block block) {
        return switch (block.getType()) {
            case CHEST, TRAPPED_CHEST -> tr("block.chest.short");
            case BARREL -> tr("block.barrel.short");
            case FURNACE, BLAST_FURNACE, SMOKER -> tr("block.furnace.short");
            default -> Tag.SHULKER_BOXES.isTagged(block.getType())
                    ? tr("block.shulker.short")
                    : block.getType().name().toLowerCase(Locale.ROOT);
        };
    }

    /**
     * A time of 0 or below, which is what readers return when none was stored, shows as '-'.
     */
    private String formatLockTime(long epochSecond) {
        if (epochSecond <= 0L) {
            return "-";
        }
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSecond), ZoneId.systemDefault()).format(LOCK_TIME_FORMAT);
    }

    /**
     * The three key item kinds; lockpicks are not among them.
     */
    private enum KeyKind {
        ORIGINAL,
        IMPRINT,
        DUPLICATE
    }

    /**
     * Custom craft kinds, returned by detectCustomRecipe in the order they are checked.
     */
    private enum CustomRecipeType {
        ORIGINAL,
        IMPRINT,
        DUPLICATE,
        LOCKPICK
    }

    /**
     * Key item data; uses is 0 for originals, which never wear.
     */
    private record KeyData(KeyKind kind, String formCode, int uses) {
    }

    private record HeldKey(EquipmentSlot slot, ItemStack item, KeyData data) {
    }

    /**
     * One lock as read from or written to a store. The six-argument constructor, used for block
     * locks, sets vehicleKeyOnly to false.
     */
    private record LockData(String ownerName,
                            String formCode,
                            boolean onlyView,
                            long lockedAtEpochSecond,
                            HopperMode hopperMode,
                            DoorMode doorMode,
                            boolean vehicleKeyOnly) {
        private LockData(String ownerName,
                         String formCode,
                         boolean onlyView,
                         long lockedAtEpochSecond,
                         HopperMode hopperMode,
                         DoorMode doorMode) {
            this(ownerName, formCode, onlyView, lockedAtEpochSecond, hopperMode, doorMode, false);
        }
    }

    /**
     * draft is null while a list is shown; page is kept so cancel and save can return to the same
     * list page.
     */
    private record ConfigMenuSession(Block block, int page, SavedLockConfig draft, boolean returnToList) {
    }

    /**
     * Entity variant; boat selects the boats or minecarts folder and the boat-only controls.
     */
    private record EntityConfigMenuSession(Entity entity, int page, SavedLockConfig draft, boolean returnToList, boolean boat) {
    }

    /**
     * door is true only for door configs; the five-argument constructor sets vehicleKeyOnly to
     * false.
     */
    private record SavedLockConfig(String name, boolean door, boolean onlyView, HopperMode hopperMode, DoorMode doorMode, boolean vehicleKeyOnly) {
        private SavedLockConfig(String name, boolean door, boolean onlyView, HopperMode hopperMode, DoorMode doorMode) {
            this(name, door, onlyView, hopperMode, doorMode, false);
        }
    }

    /**
     * The result stack shown and given, the grid after consumption, and whether the imprint was
     * used up.
     */
    private record DuplicateCraftResult(ItemStack result, ItemStack[] nextMatrix, boolean brokeImprint) {
    }

    private record LockpickData(int exprob) {
    }

    /**
     * Percent chances, each tested as nextInt(100) below the value.
     */
    private record LockpickProfile(int successChance, int breakChance, int noiseChance) {
    }

    /**
     * Hopper rule of a locked container; onInventoryMoveItem reads allowsInput and allowsOutput.
     */
    private enum HopperMode {
        INPUT_ONLY,
        OUTPUT_ONLY,
        BOTH,
        DISABLED;

        boolean allowsInput() {
            return this == INPUT_ONLY || this == BOTH;
        }

        boolean allowsOutput() {
            return this == OUTPUT_ONLY || this == BOTH;
        }

        HopperMode next() {
            return switch (this) {
                case INPUT_ONLY -> OUTPUT_ONLY;
                case OUTPUT_ONLY -> BOTH;
                case BOTH -> DISABLED;
                case DISABLED -> INPUT_ONLY;
            };
        }

        String storageValue() {
            return name();
        }

        /**
         * Reads a stored name ignoring case, so 'both' gives BOTH; null, blank or unknown text
         * gives DISABLED.
         */
        static HopperMode fromStorage(String value) {
            if (value == null || value.isBlank()) {
                return DISABLED;
            }
            try {
                return HopperMode.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return DISABLED;
            }
        }
    }

    /**
     * Keyless rule for a locked door; OPEN_ONLY and CLOSE_ONLY each allow one direction, DENY
     * neither.
     */
    private enum DoorMode {
        OPEN_ONLY,
        CLOSE_ONLY,
        DENY;

        DoorMode next() {
            return switch (this) {
                case OPEN_ONLY -> CLOSE_ONLY;
                case CLOSE_ONLY -> DENY;
                case DENY -> OPEN_ONLY;
            };
        }

        String storageValue() {
            return name();
        }

        /**
         * Same parsing with DENY as the fallback.
         */
        static DoorMode fromStorage(String value) {
            if (value == null || value.isBlank()) {
                return DENY;
            }
            try {
                return DoorMode.valueOf(value.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                return DENY;
            }
        }
    }
}
