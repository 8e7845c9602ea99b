// Stand-in: 1.12 block materials.
package org.bukkit;

public enum Material {
	AIR, DIRT, LOG, LOG_2, LEAVES, LEAVES_2, SAPLING;

	// No MaterialData classes here: a block's data is a byte.
	public Class<?> getData() {
		return byte.class;
	}
}
