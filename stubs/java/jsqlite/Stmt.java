// Stand-in for SpatiaLite's Java binding (jsqlite.Stmt), which is not served: a prepared statement
// of sqlite-jdbc, stepped row by row; columns count from 0.
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {

	private final PreparedStatement ps;
	private ResultSet rs;

	Stmt(PreparedStatement ps) {
		this.ps = ps;
	}

	/**
	 * Runs the statement on the first call; true while a row is there to read.
	 */
	public boolean step() throws Exception {
		try {
			if (rs == null) {
				if (!ps.execute())
					return false;
				rs = ps.getResultSet();
			}
			return rs.next();
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public int column_int(int col) throws Exception {
		try {
			return rs.getInt(col + 1);
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public double column_double(int col) throws Exception {
		try {
			return rs.getDouble(col + 1);
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public String column_string(int col) throws Exception {
		try {
			return rs.getString(col + 1);
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void close() throws Exception {
		try {
			ps.close();
		} catch (SQLException e) {
			throw new Exception(e.getMessage());
		}
	}
}
