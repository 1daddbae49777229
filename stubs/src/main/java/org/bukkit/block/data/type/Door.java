// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.Material;

/** One half of a door. */
public class Door extends HingedData {
    public Door(Material material) {
        super(material);
    }

    @Override
    public Door clone() {
        return copyInto(new Door(getMaterial()));
    }
}
