// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit;

import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.block.data.type.TrapDoor;

/** The materials the plugin names, and the few the stand-in itself needs. */
public enum Material {
    AIR, STONE, DIRT, OAK_PLANKS, IRON_BLOCK, BARRIER, CAULDRON, TRIPWIRE_HOOK,
    LIGHT_BLUE_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE,
    CHEST, TRAPPED_CHEST, BARREL, HOPPER, FURNACE, BLAST_FURNACE, SMOKER,
    OAK_DOOR, SPRUCE_DOOR, IRON_DOOR, OAK_TRAPDOOR, IRON_TRAPDOOR,
    SHULKER_BOX, WHITE_SHULKER_BOX, ORANGE_SHULKER_BOX, MAGENTA_SHULKER_BOX, LIGHT_BLUE_SHULKER_BOX,
    YELLOW_SHULKER_BOX, LIME_SHULKER_BOX, PINK_SHULKER_BOX, GRAY_SHULKER_BOX, LIGHT_GRAY_SHULKER_BOX,
    CYAN_SHULKER_BOX, PURPLE_SHULKER_BOX, BLUE_SHULKER_BOX, BROWN_SHULKER_BOX, GREEN_SHULKER_BOX,
    RED_SHULKER_BOX, BLACK_SHULKER_BOX,
    IRON_NUGGET(false), IRON_INGOT(false), GOLD_INGOT(false), BLAZE_ROD(false), SLIME_BALL(false),
    STICK(false), IRON_HOE(false), PAPER(false), BOOK(false), BONE(false), EMERALD(false), ARROW(false),
    ENDER_EYE(false), ENDER_PEARL(false), COMPASS(false), OAK_BOAT(false), CHEST_BOAT(false),
    CHEST_MINECART(false), HOPPER_MINECART(false);

    private final boolean block;

    Material() {
        this(true);
    }

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** Tools, vehicles and shulker boxes do not stack. */
    public int getMaxStackSize() {
        return this == IRON_HOE || name().endsWith("SHULKER_BOX") || name().endsWith("BOAT") || name().endsWith("MINECART") ? 1 : 64;
    }

    /** A new block data of this material: doors and trapdoors carry their open state and half. */
    public BlockData createBlockData() {
        if (name().endsWith("_TRAPDOOR")) {
            return new TrapDoor(this);
        }
        if (name().endsWith("_DOOR")) {
            return new Door(this);
        }
        Material material = this;
        return new BlockData() {
            @Override
            public Material getMaterial() {
                return material;
            }

            @Override
            public BlockData clone() {
                return this;
            }
        };
    }
}
