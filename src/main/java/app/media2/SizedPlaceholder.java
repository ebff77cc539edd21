/*
 * ListChangeInfo carrying one int size that is fixed at construction.
 */
package app.media2;

import app.event.ListChangeInfo;

public class SizedPlaceholder extends ListChangeInfo {

	public final int size;

	public SizedPlaceholder(int size) {
		this.size = size;
	}
}
