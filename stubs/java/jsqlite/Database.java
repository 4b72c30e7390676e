// Stand-in for SpatiaLite's Java binding (jsqlite.Database), which is not served: a connection of
// org.xerial sqlite-jdbc with mod_spatialite loaded, so the spatial SQL runs for real.
package jsqlite;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteConfig;

public class Database {

	private Connection conn;

	/**
	 * Opens the file (closing any file opened before); with SQLITE_OPEN_READONLY in mode it is
	 * read-only and must exist.
	 */
	public synchronized void open(String filename, int mode) throws Exception {
		close();
		SQLiteConfig config = new SQLiteConfig();
		config.setReadOnly((mode & Constants.SQLITE_OPEN_READONLY) != 0);
		config.enableLoadExtension(true);
		try {
			conn = config.createConnection("jdbc:sqlite:" + filename);
			Statement st = conn.createStatement();
			try {
				st.execute("SELECT load_extension('mod_spatialite')");
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			close();
			throw new Exception(e.getMessage());
		}
	}

	public synchronized void close() throws Exception {
		if (conn == null)
			return;
		try {
			conn.close();
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		} finally {
			conn = null;
		}
	}

	public synchronized Stmt prepare(String sql) throws Exception {
		if (conn == null)
			throw new Exception("database not open");
		try {
			return new Stmt(conn.prepareStatement(sql));
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}
}
