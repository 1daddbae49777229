// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.block.data;

public interface Openable extends BlockData {
    boolean isOpen();

    void setOpen(boolean open);
}
