// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** A player-like entity: its inventory, its own 2x2 crafting grid and the view it has open. */
public class HumanEntity extends Entity implements InventoryHolder {
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final CraftingInventory craftingGrid = new CraftingInventory(this, InventoryType.CRAFTING);
    private InventoryView openView;

    public HumanEntity(World world, String name, UUID uniqueId) {
        super(world, name, uniqueId);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open view; with nothing open, the player's own crafting grid. */
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(this, craftingGrid, Component.text("Crafting"));
    }

    /** Fires InventoryOpenEvent; the view opens, and is shown, unless a handler cancels it. */
    public InventoryView openInventory(Inventory top) {
        InventoryView view = new InventoryView(this, top, top.title());
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return null;
        }
        openView = view;
        Bukkit.getServer().showView(this, view);
        return view;
    }

    public void closeInventory() {
        if (openView != null) {
            openView = null;
            Bukkit.getServer().print(getName() + " closed the inventory");
        }
    }
}
