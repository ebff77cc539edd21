package app.gallery.ui;

import app.collection.ItemChange;

// Switch map from ItemChange constants to case labels.
public abstract class ItemChangeSwitchMap {
	/**
	 * Indexed by ItemChange ordinal; constants other than ADDED map to 0, the default case.
	 */
	public static final int[] $SwitchMap$app$collection$ItemChangeType;

	static {
		int[] map = new int[ItemChange.values().length];
		try {
			map[ItemChange.ADDED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$app$collection$ItemChangeType = map;
	}
}
