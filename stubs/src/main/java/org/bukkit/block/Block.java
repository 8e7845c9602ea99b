// Stand-in: a block.
package org.bukkit.block;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.metadata.MetadataValue;

public class Block {
	private final int x, y, z;
	private Material type = Material.AIR;
	private byte data;
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

	public Block(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		data = 0;
	}

	public byte getData() {
		return data;
	}

	public void setData(byte data) {
		this.data = data;
	}

	/**
	 * Bukkit also drops the items and gives false on air; this stub only sets air and gives true.
	 */
	public boolean breakNaturally() {
		setType(Material.AIR);
		return true;
	}

	public void setMetadata(String key, MetadataValue value) {
		metadata.put(key, Collections.singletonList(value));
	}

	public List<MetadataValue> getMetadata(String key) {
		return metadata.getOrDefault(key, Collections.emptyList());
	}
}
