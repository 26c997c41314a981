/*
 * Accessor that always throws UnsupportedOperationException, so getUnsupportedProperty never
 * returns normally.
 */
package welderex.hub;

public final class UnsupportedLocalPropertyKt {
	public static final Void getUnsupportedProperty() {
		return throwUnsupported();
	}

	private static final Void throwUnsupported() {
		throw new UnsupportedOperationException("Not supported for local property reference.");
	}
}
