// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit;

import java.util.EnumSet;
import java.util.Set;

/** A named set of materials. */
public final class Tag<T> {
    /** The plain shulker box and its sixteen colours. */
    public static final Tag<Material> SHULKER_BOXES;

    static {
        Set<Material> boxes = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            if (material.name().endsWith("SHULKER_BOX")) {
                boxes.add(material);
            }
        }
        SHULKER_BOXES = new Tag<>(boxes);
    }

    private final Set<T> values;

    private Tag(Set<T> values) {
        this.values = values;
    }

    public boolean isTagged(T item) {
        return values.contains(item);
    }
}
