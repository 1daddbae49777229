// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event;

public interface Listener {
}
