// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * One position of the world. It holds the live block data, and for containers the live tile data
 * and inventory; getState gives a snapshot of them.
 */
public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private BlockData data = Material.AIR.createBlockData();
    private PersistentDataContainer tileData = new PersistentDataContainer();
    private Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return data.getMaterial();
    }

    /** A new block of the material, with empty tile data and, for a container, an empty inventory. */
    public void setType(Material type) {
        data = type.createBlockData();
        tileData = new PersistentDataContainer();
        InventoryType inventoryType = containerType(type);
        inventory = inventoryType == null ? null : new Inventory(this, inventoryType);
    }

    public BlockData getBlockData() {
        return data.clone();
    }

    /** With physics, a door's other half follows the open state, as the game keeps them together. */
    public void setBlockData(BlockData blockData, boolean applyPhysics) {
        data = blockData.clone();
        if (applyPhysics && data instanceof Door door) {
            Block other = getRelative(door.getHalf() == Door.Half.TOP ? BlockFace.DOWN : BlockFace.UP);
            if (other.data instanceof Door otherDoor) {
                otherDoor.setOpen(door.isOpen());
            }
        }
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    /** A snapshot: tile data is copied, the inventory stays the live one. */
    public BlockState getState() {
        Material type = getType();
        if (type == Material.CHEST || type == Material.TRAPPED_CHEST) {
            return new Chest(this, type, tileData.copy(), inventory);
        }
        if (inventory != null) {
            return new Container(this, type, tileData.copy(), inventory);
        }
        return new BlockState(this, type);
    }

    /** Where update() of a tile state writes its data back. */
    public void setTileData(PersistentDataContainer data) {
        tileData = data;
    }

    /** The live inventory of a container block, or null. */
    public Inventory getContainerInventory() {
        return inventory;
    }

    /** The inventory type of a container material, or null for other blocks. */
    public static InventoryType containerType(Material type) {
        if (Tag.SHULKER_BOXES.isTagged(type)) {
            return InventoryType.SHULKER_BOX;
        }
        return switch (type) {
            case CHEST, TRAPPED_CHEST -> InventoryType.CHEST;
            case BARREL -> InventoryType.BARREL;
            case HOPPER -> InventoryType.HOPPER;
            case FURNACE -> InventoryType.FURNACE;
            case BLAST_FURNACE -> InventoryType.BLAST_FURNACE;
            case SMOKER -> InventoryType.SMOKER;
            default -> null;
        };
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block that && world == that.world && x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
