// Stand-in: marks listeners.
package org.bukkit.event;

public interface Listener {
}
