// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    Half getHalf();

    void setHalf(Half half);

    enum Half {
        TOP,
        BOTTOM
    }
}
