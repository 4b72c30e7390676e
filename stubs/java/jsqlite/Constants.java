// Stand-in for SpatiaLite's Java binding (jsqlite.Constants), which is not served: the open flag
// the app passes to Database.open.
package jsqlite;

public final class Constants {

	/**
	 * Only this flag is defined here; jsqlite's real Constants also holds SQLite's other open
	 * flags and result codes.
	 */
	public static final int SQLITE_OPEN_READONLY = 0x00000001;
}
