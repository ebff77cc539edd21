/*
 * ListChangeInfo tagged with the Type that owns it. The static slots array has one element per
 * Type entry, and every element starts null.
 */
package app.media2;

import app.event.ListChangeInfo;

public final class SlotHolder extends ListChangeInfo {

	public static final SlotHolder[] slots = new SlotHolder[Type.ENTRIES.size()];
	public final Type owner;

	public SlotHolder(Type type) {
		this.owner = type;
	}
}
