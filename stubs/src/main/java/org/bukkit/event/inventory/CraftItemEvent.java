// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class CraftItemEvent extends InventoryClickEvent {
    private final Recipe recipe;

    /**
     * Unlike Bukkit's constructor, this one takes no slot type and puts the recipe last.
     */
    public CraftItemEvent(InventoryView view, int rawSlot, ClickType click, InventoryAction action, Recipe recipe) {
        super(view, rawSlot, click, action);
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) getView().getTopInventory();
    }
}
