// Part of the stand-in for the Paper API, which no registry here serves.
package org.bukkit.event;

/** An event the server fires; the cancel flag is used by the events that implement Cancellable. */
public abstract class Event {
    private boolean cancelled;

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
