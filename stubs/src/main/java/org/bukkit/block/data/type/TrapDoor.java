// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.Material;

/** A trapdoor, a single block. */
public class TrapDoor extends HingedData {
    public TrapDoor(Material material) {
        super(material);
    }

    @Override
    public TrapDoor clone() {
        return copyInto(new TrapDoor(getMaterial()));
    }
}
