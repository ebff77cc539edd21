package app.gallery.ui;

import app.collection.ItemChangeType;

// Switch map from ItemChangeType constants to case labels.
public abstract class ItemChangeSwitchMap {
	/**
	 * Indexed by ItemChangeType ordinal; constants other than ADDED map to 0, the default case.
	 */
	public static final int[] $SwitchMap$app$collection$ItemChangeType;

	static {
		int[] map = new int[ItemChangeType.values().length];
		try {
			map[ItemChangeType.ADDED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$app$collection$ItemChangeType = map;
	}
}
