// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.InventoryType;

/** Slots of item stacks, with a holder, a type and the title a view of it shows. */
public class Inventory {
    private final Block block;
    private InventoryHolder holder;
    private final InventoryType type;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.block = null;
        this.holder = holder;
        this.type = type;
        this.items = new ItemStack[size];
        this.title = title;
    }

    /** A container block's inventory; its holder is a fresh state of the block, as on Paper. */
    public Inventory(Block block, InventoryType type) {
        this.block = block;
        this.type = type;
        this.items = new ItemStack[type.getDefaultSize()];
        this.title = Component.text(type.getDefaultTitle());
    }

    public InventoryHolder getHolder() {
        if (block != null) {
            return block.getState() instanceof InventoryHolder state ? state : null;
        }
        return holder;
    }

    public void setHolder(InventoryHolder holder) {
        this.holder = holder;
    }

    public InventoryType getType() {
        return type;
    }

    public Component title() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[getSize()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < getSize(); i++) {
            setItem(i, i < contents.length && contents[i] != null ? contents[i].clone() : null);
        }
    }

    /**
     * Adds each stack, first onto equal stacks up to their maximum, then into empty slots; what does
     * not fit comes back under the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int index = 0; index < stacks.length; index++) {
            ItemStack stack = stacks[index].clone();
            int remaining = stack.getAmount();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int slot = 0; slot < getSize() && remaining > 0; slot++) {
                    ItemStack present = getItem(slot);
                    if (pass == 0 && present != null && present.isSimilar(stack)) {
                        int moved = Math.min(remaining, stack.getMaxStackSize() - present.getAmount());
                        if (moved > 0) {
                            present.setAmount(present.getAmount() + moved);
                            remaining -= moved;
                        }
                    } else if (pass == 1 && present == null) {
                        ItemStack placed = stack.clone();
                        placed.setAmount(Math.min(remaining, stack.getMaxStackSize()));
                        setItem(slot, placed);
                        remaining -= placed.getAmount();
                    }
                }
            }
            if (remaining > 0) {
                stack.setAmount(remaining);
                leftover.put(index, stack);
            }
        }
        return leftover;
    }
}
