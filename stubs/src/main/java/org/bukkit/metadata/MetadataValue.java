// Stand-in: a metadata value.
package org.bukkit.metadata;

public interface MetadataValue {
	Object value();
}
