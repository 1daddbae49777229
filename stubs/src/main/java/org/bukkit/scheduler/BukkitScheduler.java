// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Tasks given to runTask run on the next tick. */
public class BukkitScheduler {
    private final List<Runnable> nextTick = new ArrayList<>();

    public void runTask(Plugin plugin, Runnable task) {
        nextTick.add(task);
    }

    /** Runs the tasks queued before this tick; those they queue wait for the next one. */
    public void tick() {
        List<Runnable> due = new ArrayList<>(nextTick);
        nextTick.clear();
        due.forEach(Runnable::run);
    }
}
