// Part of the stand-in for the Paper server, which no registry here serves.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Openable;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.ChestBoat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.event.Event;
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
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleDamageEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/** What the server does around the plugin's handlers when a player acts, or the world does. */
public class Actions {
    private final Server server;
    private final World world;
    private final Map<Player, ItemStack> cursors = new HashMap<>();

    public Actions(Server server) {
        this.server = server;
        this.world = server.getWorld();
    }

    private <T extends Event> T fire(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Sets a block; a door takes both halves, the upper one above. */
    public void setBlock(Block block, Material type) {
        block.setType(type);
        if (block.getBlockData() instanceof Door) {
            Block upper = block.getRelative(BlockFace.UP);
            upper.setType(type);
            Door top = (Door) upper.getBlockData();
            top.setHalf(Door.Half.TOP);
            upper.setBlockData(top, false);
        }
    }

    public void look(Block block) {
        String state = block.getBlockData() instanceof Openable openable ? (openable.isOpen() ? " open" : " closed") : "";
        server.print(block + ": " + block.getType() + state);
    }

    /** Wooden doors and trapdoors open by hand, iron ones do not. */
    private void toggle(Block block) {
        if (block.getBlockData() instanceof Openable openable && !block.getType().name().startsWith("IRON_")) {
            openable.setOpen(!openable.isOpen());
            block.setBlockData(openable, true);
            look(block);
        }
    }

    /**
     * A right-click that goes through opens a container or toggles a door, unless the player sneaks
     * with an item in hand: then the item is used (a block is placed with the place action).
     */
    public void click(Player player, Block block, boolean right) {
        PlayerInteractEvent event = fire(new PlayerInteractEvent(player,
                right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, block, org.bukkit.inventory.EquipmentSlot.HAND));
        if (!right || event.isCancelled() || player.isSneaking() && !player.getInventory().getItemInMainHand().getType().isAir()) {
            return;
        }
        if (block.getState() instanceof InventoryHolder holder) {
            player.openInventory(holder.getInventory());
        } else {
            toggle(block);
        }
    }

    public void clickSlot(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = cursors.get(player);
        Inventory clicked = view.getInventory(rawSlot);
        ItemStack current = clicked == null ? null : clicked.getItem(view.convertSlot(rawSlot));
        // Right-clicks pick the same action as left-clicks here, and a cursor stack dropped on a
        // similar one swaps with it instead of merging, unlike Paper, which picks up half a stack
        // on a right-click and stacks like items together.
        InventoryAction action = switch (type) {
            case SHIFT_LEFT, SHIFT_RIGHT -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case DOUBLE_CLICK -> InventoryAction.COLLECT_TO_CURSOR;
            case MIDDLE -> InventoryAction.CLONE_STACK;
            default -> current == null ? (cursor == null ? InventoryAction.NOTHING : InventoryAction.PLACE_ALL)
                    : cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.SWAP_WITH_CURSOR;
        };
        if (fire(new InventoryClickEvent(view, rawSlot, type, action)).isCancelled() || clicked == null) {
            return;
        }
        int slot = view.convertSlot(rawSlot);
        switch (action) {
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = clicked == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                clicked.setItem(slot, other.addItem(current).get(0));
            }
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> {
                clicked.setItem(slot, cursor);
                setCursor(player, current);
            }
            // Double-clicks and middle-clicks fire their event but change nothing here, unlike
            // Paper, where a double-click gathers matching items onto the cursor.
            default -> {
            }
        }
    }

    private void setCursor(Player player, ItemStack item) {
        if (item == null) {
            cursors.remove(player);
        } else {
            cursors.put(player, item);
        }
        server.print(player.getName() + " cursor: " + (item == null ? "empty" : server.describe(item)));
    }

    /** Spreads the cursor stack over the slots, one item each. */
    public void drag(Player player, List<Integer> rawSlots) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = cursors.get(player);
        if (fire(new InventoryDragEvent(view, new LinkedHashSet<>(rawSlots))).isCancelled() || cursor == null) {
            return;
        }
        // Each slot gets one item, whichever button drags, unlike Paper, where a left-button drag
        // splits the cursor stack evenly over the slots.
        for (int rawSlot : rawSlots) {
            Inventory inventory = view.getInventory(rawSlot);
            ItemStack present = inventory.getItem(view.convertSlot(rawSlot));
            if (cursor.getAmount() > 0 && (present == null || present.isSimilar(cursor))) {
                ItemStack one = cursor.clone();
                one.setAmount(present == null ? 1 : present.getAmount() + 1);
                inventory.setItem(view.convertSlot(rawSlot), one);
                cursor.setAmount(cursor.getAmount() - 1);
            }
        }
        setCursor(player, cursor.getAmount() > 0 ? cursor : null);
    }

    /** The held block item goes into the world; a box carries its stored state and contents along. */
    public void place(Player player, Block block) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (!hand.getType().isBlock() || hand.getType().isAir()) {
            server.print(player.getName() + " holds no block");
            return;
        }
        Material oldType = block.getType();
        BlockData oldData = block.getBlockData();
        setBlock(block, hand.getType());
        if (hand.getItemMeta() instanceof BlockStateMeta meta && meta.getBlockState() instanceof Container stored) {
            block.setTileData(stored.getPersistentDataContainer().copy());
            block.getContainerInventory().setContents(stored.getInventory().getContents());
        }
        if (fire(new BlockPlaceEvent(block, hand.clone(), player)).isCancelled()) {
            block.setType(oldType);
            block.setBlockData(oldData, false);
            return;
        }
        hand.setAmount(hand.getAmount() - 1);
        player.getInventory().setItemInMainHand(hand);
        look(block);
    }

    /** A broken block becomes air; a shulker box drops as an item that keeps its state and contents. */
    public void breakBlock(Player player, Block block) {
        if (fire(new BlockBreakEvent(block, player)).isCancelled()) {
            return;
        }
        BlockState state = block.getState();
        List<Item> drops = new ArrayList<>();
        // Only a shulker box drops an item here, and other blocks leave nothing, unlike Paper,
        // where most blocks drop as items and a broken chest spills its contents.
        if (org.bukkit.Tag.SHULKER_BOXES.isTagged(state.getType())) {
            ItemStack box = new ItemStack(state.getType());
            ItemMeta meta = new BlockStateMeta(state.copy());
            box.setItemMeta(meta);
            drops.add(world.createItem(box));
        }
        if (block.getBlockData() instanceof Door door) {
            block.getRelative(door.getHalf() == Door.Half.TOP ? BlockFace.DOWN : BlockFace.UP).setType(Material.AIR);
        }
        block.setType(Material.AIR);
        look(block);
        if (!drops.isEmpty() && !fire(new BlockDropItemEvent(state, drops)).isCancelled()) {
            drops.forEach(world::land);
        }
    }

    public void pickup(Player player, Item item) {
        // No pickup event is fired here, unlike Paper, which fires EntityPickupItemEvent before an
        // entity takes an item.
        ItemStack rest = player.getInventory().addItem(item.getItemStack()).get(0);
        item.remove();
        server.print(player.getName() + " picked up " + item.getName());
        if (rest != null) {
            world.dropItemNaturally(player.getLocation(), rest);
        }
    }

    /** The non-air blocks within the radius; those left in the event's list become air. */
    public void explode(boolean byEntity, Block center, int radius) {
        List<Block> blocks = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    Block block = world.getBlockAt(center.getX() + x, center.getY() + y, center.getZ() + z);
                    // Every non-air block inside the sphere is destroyed, whatever its blast
                    // resistance, and none drops an item, unlike Paper, where resistance decides
                    // what breaks and broken blocks can drop.
                    if (x * x + y * y + z * z <= radius * radius && !block.getType().isAir()) {
                        blocks.add(block);
                    }
                }
            }
        }
        Event event = byEntity
                ? new EntityExplodeEvent(new Entity(world, "tnt", UUID.randomUUID()), blocks)
                : new BlockExplodeEvent(center, blocks);
        if (!fire(event).isCancelled()) {
            blocks.forEach(block -> block.setType(Material.AIR));
            server.print("destroyed " + blocks);
        }
    }

    /** A door or trapdoor opens when the current that comes out of the event is above 0. */
    public void redstone(Block block, int current) {
        BlockRedstoneEvent event = new BlockRedstoneEvent(block, 0);
        event.setNewCurrent(current);
        fire(event);
        // A current of 0 never closes an open door or trapdoor here, unlike Paper, where losing
        // power closes it again.
        if (event.getNewCurrent() > 0 && block.getBlockData() instanceof Openable openable && !openable.isOpen()) {
            toggle(block);
        }
    }

    /** A hopper transfer of one item of the source's first stack. */
    public void move(Inventory source, Inventory destination) {
        for (int slot = 0; slot < source.getSize(); slot++) {
            ItemStack stack = source.getItem(slot);
            if (stack == null) {
                continue;
            }
            ItemStack one = stack.clone();
            one.setAmount(1);
            if (!fire(new InventoryMoveItemEvent(source, one, destination)).isCancelled()) {
                stack.setAmount(stack.getAmount() - 1);
                source.setItem(slot, stack);
                destination.addItem(one);
                server.print("moved " + server.describe(one));
            }
            return;
        }
    }

    public void damageItem(Item item, EntityDamageEvent.DamageCause cause) {
        if (!fire(new EntityDamageEvent(item, cause)).isCancelled()) {
            item.remove();
            server.print(item.getName() + " is gone");
        }
    }

    public void despawn(Item item) {
        if (!fire(new ItemDespawnEvent(item)).isCancelled()) {
            item.remove();
            server.print(item.getName() + " is gone");
        }
    }

    public void openTable(Player player) {
        player.openInventory(new CraftingInventory(null, InventoryType.WORKBENCH));
    }

    private CraftingInventory grid(Player player) {
        return player.getOpenInventory().getTopInventory() instanceof CraftingInventory grid ? grid : null;
    }

    /** Moves items from the player's slot into a grid cell, then matches the grid. */
    public void put(Player player, int cell, int slot, Integer amount) {
        CraftingInventory grid = grid(player);
        PlayerInventory inventory = player.getInventory();
        ItemStack stack = inventory.getItem(slot);
        if (grid == null || stack == null) {
            server.print(player.getName() + " has nothing to put");
            return;
        }
        int moved = amount == null ? stack.getAmount() : Math.min(amount, stack.getAmount());
        ItemStack present = grid.getItem(cell + 1);
        ItemStack placed = stack.clone();
        placed.setAmount(moved + (present != null && present.isSimilar(stack) ? present.getAmount() : 0));
        grid.setItem(cell + 1, placed);
        stack.setAmount(stack.getAmount() - moved);
        inventory.setItem(slot, stack);
        prepare(player, grid);
    }

    /** Takes the result: each grid stack gives one item, then the grid is matched again. */
    public void take(Player player, boolean shift) {
        CraftingInventory grid = grid(player);
        if (grid == null || grid.getResult() == null) {
            server.print(player.getName() + " has no result to take");
            return;
        }
        ItemStack result = grid.getResult();
        CraftItemEvent event = fire(new CraftItemEvent(player.getOpenInventory(), 0,
                shift ? ClickType.SHIFT_LEFT : ClickType.LEFT,
                shift ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.PICKUP_ALL, grid.getRecipe()));
        if (!event.isCancelled()) {
            ItemStack[] matrix = grid.getMatrix();
            for (ItemStack item : matrix) {
                if (item != null) {
                    item.setAmount(item.getAmount() - 1);
                }
            }
            grid.setMatrix(matrix);
            // Shift or not, the result of one craft goes straight into the player's inventory
            // here, unlike Paper, where a plain click puts it on the cursor and a shift-click
            // crafts as many times as the grid allows.
            player.getInventory().addItem(result).values().forEach(rest -> world.dropItemNaturally(player.getLocation(), rest));
        }
        prepare(player, grid);
        server.print(player.getName() + " grid:");
        server.printSlots(grid);
    }

    private void prepare(Player player, CraftingInventory grid) {
        Recipe recipe = match(grid.getMatrix());
        grid.setRecipe(recipe);
        grid.setResult(recipe == null ? null : recipe.getResult());
        fire(new PrepareItemCraftEvent(player.getOpenInventory()));
        server.print(player.getName() + " result: " + (grid.getResult() == null ? "empty" : server.describe(grid.getResult())));
    }

    /**
     * A shaped recipe matches when its shape, blank outer rows and columns trimmed, fits the grid at
     * some offset with each cell's material and every other cell empty.
     */
    private Recipe match(ItemStack[] matrix) {
        int size = matrix.length == 9 ? 3 : 2;
        // Only shaped recipes are tried, and cells are compared by material alone, unlike Paper,
        // which also matches shapeless recipes and ingredient choices beyond a single material.
        for (Recipe recipe : server.getRecipes()) {
            if (!(recipe instanceof ShapedRecipe shaped)) {
                continue;
            }
            List<String> rows = trim(shaped.getShape());
            int height = rows.size();
            int width = rows.stream().mapToInt(String::length).max().orElse(0);
            for (int top = 0; top + height <= size; top++) {
                for (int left = 0; left + width <= size; left++) {
                    if (fits(matrix, size, shaped, rows, top, left)) {
                        return recipe;
                    }
                }
            }
        }
        return null;
    }

    private boolean fits(ItemStack[] matrix, int size, ShapedRecipe recipe, List<String> rows, int top, int left) {
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                int r = row - top;
                int c = column - left;
                char symbol = r >= 0 && r < rows.size() && c >= 0 && c < rows.get(r).length() ? rows.get(r).charAt(c) : ' ';
                Material wanted = recipe.getIngredientMap().get(symbol);
                ItemStack cell = matrix[row * size + column];
                if (wanted == null ? cell != null : cell == null || cell.getType() != wanted) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<String> trim(String[] shape) {
        List<String> rows = new ArrayList<>(List.of(shape));
        while (!rows.isEmpty() && rows.get(0).isBlank()) {
            rows.remove(0);
        }
        while (!rows.isEmpty() && rows.get(rows.size() - 1).isBlank()) {
            rows.remove(rows.size() - 1);
        }
        int from = rows.stream().mapToInt(row -> row.length() - row.stripLeading().length()).min().orElse(0);
        int to = rows.stream().mapToInt(row -> row.stripTrailing().length()).max().orElse(0);
        rows.replaceAll(row -> (row + " ".repeat(to)).substring(from, to));
        return rows;
    }

    public void spawn(String id, Material type) {
        Entity entity = type == Material.CHEST_BOAT ? new ChestBoat(world, id, UUID.randomUUID())
                : new StorageMinecart(world, id, UUID.randomUUID());
        world.addEntity(entity);
        server.print("spawned " + id + ": " + type);
    }

    /** A right-click on an entity: a chest boat is boarded unless sneaking, otherwise its storage opens. */
    public void use(Player player, Entity entity) {
        if (fire(new PlayerInteractEntityEvent(player, entity)).isCancelled()) {
            return;
        }
        if (entity instanceof ChestBoat boat && !player.isSneaking()) {
            if (!fire(new VehicleEnterEvent(boat, player)).isCancelled()) {
                boat.addPassenger(player);
                server.print(player.getName() + " rides " + boat.getName());
            }
        } else if (entity instanceof InventoryHolder holder) {
            player.openInventory(holder.getInventory());
        }
    }

    public void hit(Player player, Entity entity) {
        if (fire(new EntityDamageByEntityEvent(entity, EntityDamageEvent.DamageCause.ENTITY_ATTACK, player)).isCancelled()
                || !(entity instanceof Vehicle vehicle)
                || fire(new VehicleDamageEvent(vehicle, player)).isCancelled()) {
            return;
        }
        destroy(vehicle, player);
    }

    public void destroy(Vehicle vehicle, Entity attacker) {
        if (!fire(new VehicleDestroyEvent(vehicle, attacker)).isCancelled()) {
            // The vehicle is removed without dropping itself or its contents, unlike Paper, where
            // a broken chest boat or storage minecart drops its item and the storage inside it.
            vehicle.remove();
            server.print(vehicle.getName() + " destroyed");
        }
    }
}
