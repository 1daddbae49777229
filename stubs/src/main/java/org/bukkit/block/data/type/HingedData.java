// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block.data.type;

import org.bukkit.Material;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.Openable;

/** What doors and trapdoors share: material, half and open state. */
abstract class HingedData implements Openable, Bisected {
    private final Material material;
    private Half half = Half.BOTTOM;
    private boolean open;

    HingedData(Material material) {
        this.material = material;
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void setOpen(boolean open) {
        this.open = open;
    }

    @Override
    public Half getHalf() {
        return half;
    }

    @Override
    public void setHalf(Half half) {
        this.half = half;
    }

    @Override
    public abstract HingedData clone();

    <T extends HingedData> T copyInto(T copy) {
        copy.setHalf(half);
        copy.setOpen(open);
        return copy;
    }
}
