/*
 * Answers map lookups against a read-only SQLite/SpatiaLite file on external storage: nearest
 * network node, street names and their points, a route between two points, and nearby or named
 * points of interest. All instances share one static database handle; the constructor opens it
 * when storage is mounted, and finalize closes it once the instance counter drops to zero. Each
 * lookup builds an SQL string and passes it to an anonymous QueryProcessor, whose processResult
 * steps the rows into the return type. find_route chains two nearest_node calls into a network_net
 * query. Query errors are printed, and the processor's default result is returned.
 */
package com.quavedor.data;

import android.content.Context;
import android.os.Environment;

import com.dordanor.util.LonLat;
import com.dordanor.util.MapGeometry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import jsqlite.Database;
import jsqlite.Stmt;

public class Topology {

	/**
	 * Every instance prepares its statements on this one handle, so opening, closing and querying
	 * all act on shared state.
	 */
	private static Database db = new Database();
	// live instances: the shared handle is closed when the last one is collected
	private static final AtomicInteger instances = new AtomicInteger();

	boolean show_distance = true;

	public Topology(Context ctx) {
		instances.incrementAndGet();
		try {
			// When storage is not mounted, the open is skipped and the constructor still finishes
			// normally; open failures are only printed.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				db.open(Environment.getExternalStorageDirectory()
						+ "/GTaxi/topology.sqlite",
						jsqlite.Constants.SQLITE_OPEN_READONLY);

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The static handle is closed only with the last live instance.
	 */
	protected void finalize() throws java.lang.Throwable {
		// The counter is decremented first, so only the instance that brings it to zero closes the
		// shared handle.
		if (instances.decrementAndGet() == 0)
			db.close();
		super.finalize();
	}

	// doubles the quote character so the value stays inside its SQL literal
	private static String quote(String value, String quote) {
		return value == null ? null : value.replace(quote, quote + quote);
	}

	/**
	 * @return nearest node id, or -1 if none was found
	 */
	public int nearest_node(LonLat lon_lat) {
		String sql;
		QueryProcessor<Integer> qp;
		// BuildCircleMbr gives a box of radius 0.0007 around the point in SRID 4326, with x first.
		// Only nodes whose bounding box lies inside it are kept, nearest first. Locale.US makes %f
		// write a dot decimal separator.
		sql = String
				.format(Locale.US,
						"select     *, distance(Geometry, centroid(p.geom)) as distance  from     nodes,     (select BuildCircleMbr(%f, %f, 0.0007, 4326) as geom) as p where "
								+ "MbrMinX(geometry) >= MbrMinX(p.geom) AND  "
								+ "MbrMaxX(geometry) <= MbrMaxX(p.geom) AND MbrMinY(geometry) >= MbrMinY(p.geom) AND  "
								+ "MbrMaxY(geometry) <= MbrMaxY(p.geom) order by distance asc",
						lon_lat.getX(), lon_lat.getY());

		qp = new QueryProcessor<Integer>(-1) {

			@Override
			public Integer processResult(Stmt st) throws jsqlite.Exception {
				// Only the first, nearest row is read, and its column 0 is taken as the node id.
				// With no rows, the -1 passed to the constructor is returned.
				if (st.step()) {
					result = st.column_int(0);
				}
				return result;
			}

		};

		return qp.execute_reader(sql);
	}

	public LonLat find_address(String address) {
		// The pattern has a leading % only, so labels must end with the given text. The end point
		// of the matching geometry comes back as WKT text.
		String sql = "SELECT DISTINCT label, asText(endpoint(geometry)) as geom FROM network WHERE label like '%"
				+ quote(address, "'") + "'";

		QueryProcessor<LonLat> qp = new QueryProcessor<LonLat>(null) {

			@Override
			public LonLat processResult(Stmt st)
					throws NumberFormatException, jsqlite.Exception {
				if (st.step()) {
					// WKT such as "POINT(1.5 2.5)" is stripped to "1.5 2.5" and split on the space
					// into x and y. Only the first row is used, and null stays when nothing
					// matches.
					String geometry = st.column_string(1).toUpperCase()
							.replace("POINT(", "").replace(")", "");
					String geom[] = geometry.split(" ");
					result = new LonLat(Double.parseDouble(geom[0]),
							Double.parseDouble(geom[1]));
				}
				return result;
			}

		};

		return qp.execute_reader(sql);
	}

	public List<String> find_addresses(String address) {
		// This is a prefix match capped at 20 labels.
		String sql = "SELECT label  FROM network WHERE label like '" + quote(address, "'")
				+ "%' limit 20";
		QueryProcessor<List<String>> qp = new QueryProcessor<List<String>>(null) {

			@Override
			public List<String> processResult(Stmt st) throws jsqlite.Exception {
				// No matching rows give an empty list; null comes back only when preparing or
				// stepping throws.
				List<String> addressList = new ArrayList<String>();
				while (st.step()) {

					addressList.add(st.column_string(0));

				}

				return addressList;
			}

		};

		return qp.execute_reader(sql);
	}

	public String find_address_name(LonLat lonlat) {
		String sql;
		QueryProcessor<String> qp;

		// Candidate pk ids come from the idx_network_Geometry index table, where the row's box
		// lies inside the 0.0007 box around the point. They are joined back to network and kept if
		// they intersect that box. The rows are grouped by label, and the single nearest label is
		// returned.
		sql = String
				.format(Locale.US,
						"select label, distance(Geometry, centroid(bbox.geom)) as distance from (select  "
								+ "\tpkid, p.geom as geom from  "
								+ "\tidx_network_Geometry, "
								+ "\t(select BuildCircleMbr(%f, %f, 0.0007, 4326) as geom) as p where "
								+ "\txmin >= MbrMinX(p.geom) AND xmax <= MbrMaxX(p.geom) AND  "
								+ "\tymin >= MbrMinY(p.geom) AND ymax <= MbrMaxY(p.geom) ) as bbox inner join network on network.pk_uid = bbox.pkid where intersects(geometry, bbox.geom) group by label order by distance asc limit 1",
						lonlat.getX(), lonlat.getY());

		// This default text is returned when no street is found or the query fails.
		qp = new QueryProcessor<String>("No encontrada") {

			@Override
			public String processResult(Stmt st) throws jsqlite.Exception {
				if (st.step()) {
					result = st.column_string(0);
				}
				return result;
			}

		};

		return qp.execute_reader(sql);
	}

	public MapGeometry find_route(LonLat from, LonLat to) {
		int node_from, node_to;
		MapGeometry geometry = null;
		node_from = nearest_node(from);
		node_to = nearest_node(to);

		// A route is looked up only when both ends resolved to a node. Otherwise the method
		// returns null without querying.
		if (node_from > -1 && node_to > -1) {
			String sql = String
					.format(
							"SELECT asText(geometry) FROM network_net where NodeFrom = %d AND NodeTo = %d",
							node_from, node_to);

			QueryProcessor<MapGeometry> qp = new QueryProcessor<MapGeometry>(
					null) {

				@Override
				public MapGeometry processResult(Stmt data_reader)
						throws NumberFormatException, jsqlite.Exception {
					if (data_reader != null) {
						if (data_reader.step()) {
							String geometry = data_reader.column_string(0)
									.toUpperCase();

							// The text is expected as "LINESTRING(x y, x y, ...)". For example,
							// "LINESTRING(1 2, 3 4)" becomes "1 2" and " 3 4" after the comma
							// split. The leading space of the second is trimmed before the split
							// on a space.
							if (geometry.length() > 0
									&& geometry.startsWith("LINESTRING(")
									&& geometry.endsWith(")")) {
								String[] point = geometry.replace(
										"LINESTRING(", "").replace(")", "")
										.split(",");
								if (point != null && point.length > 0) {
									MapGeometry geom = new MapGeometry();
									for (int p = 0; p < point.length; p++) {
										String pt = point[p];
										if (pt.charAt(0) == ' ')
											pt = pt.substring(1);
										String str_lon_lat[] = pt.split(" ");
										// Pieces with fewer than two tokens add no vertex.
										if (str_lon_lat != null
												&& str_lon_lat.length > 1) {
											geom.getVertices().add(
													new LonLat(Double
															.parseDouble(str_lon_lat[0]),
															Double
																	.parseDouble(str_lon_lat[1])));
										}
									}
									return geom;
								}
							}
						}
					}
					// This is reached when there is no row or the text is not a LINESTRING, and
					// gives the null default.
					return result;
				}
			};

			geometry = qp.execute_reader(sql);

		}

		return geometry;
	}

	public List<MarkerType> find_pois(LonLat lonlat, String category) {
		show_distance = true;
		// Points within 0.014 degrees whose type belongs to the category are kept, up to 30. They
		// are ordered by a distance measured after transforming both geometries to SRID 26986.
		// Double quotes in the category are doubled for the inner literal.
		String sql = String
				.format(
						"select AsText(geometry), label,type, distance(transform(geometry, 26986), transform(point.geom, 26986)) as dist from poi, (select makepoint(%s, %s, 4326) as geom) as point where distance(geometry, point.geom) <= 0.014 and type in(%s) order by dist asc limit 30;",
						lonlat.getX().toString().replace(',', '.'), lonlat
								.getY().toString().replace(',', '.'),
						"select type from poi_type where categoria = \""
								+ quote(category, "\"") + "\"");

		QueryProcessor<List<MarkerType>> qp = new QueryProcessor<List<MarkerType>>(
				null) {

			@Override
			public List<MarkerType> processResult(Stmt data_reader)
					throws NumberFormatException, jsqlite.Exception {
				if (data_reader != null) {
					List<MarkerType> list = new ArrayList<MarkerType>();
					while (data_reader.step()) {
						String geometry = data_reader.column_string(0)
								.toUpperCase().replace("POINT(", "").replace(
										")", "");
						String geom[] = geometry.split(" ");
						MarkerType marker = new MarkerType(new LonLat(Double
								.parseDouble(geom[0]), Double
								.parseDouble(geom[1])));
						marker.typeID = data_reader.column_int(2);
						// The distance is divided by 1000 and formatted with the default locale. A
						// dist of 1234 gives the suffix ",1.2 KM".
						marker.Name = data_reader.column_string(1)
								+ (show_distance ? String.format(",%.1f KM",
										data_reader.column_double(3) / 1000)
										: "");
						list.add(marker);
					}

					return list;
				}
				return null;
			}

		};
		return qp.execute_reader(sql);

	}

	public List<MarkerType> find_pois(LonLat lonlat, List<Integer> checks,
			String category, String text) {
		List<MarkerType> marks = null;
		String sql = "";
		// show_distance is an instance field read by both result processors; each overload sets
		// it for its own call.
		show_distance = true;
		// There are two modes. A list of type ids without a category searches within 0.007 degrees
		// by distance. A category without checks searches labels by text. Any other combination
		// leaves sql empty, and null is returned.
		if ((checks != null) && (category == null)) {
			String result = "";
			// The ids are joined with ", ", with no trailing separator, so [3, 7, 9] becomes "3,
			// 7, 9".
			for (int z = 0; z < checks.size(); z++) {
				if ((z + 1) >= checks.size()) {
					result += String.format("%s", checks.get(z));
					break;
				}
				result += String.format("%s, ", checks.get(z));
			}
			sql = String
					.format(
							"select AsText(geometry), label,type, distance(transform(geometry, 26986), transform(point.geom, 26986)) as dist from poi, (select makepoint(%s, %s, 4326) as geom) as point where distance(geometry, point.geom) <= 0.007 and type in(%s) order by dist asc limit 20;",
							lonlat.getX().toString().replace(',', '.'), lonlat
									.getY().toString().replace(',', '.'),
							result);
		} else if ((checks == null) && (category != null)) {
			// The category matches as a prefix and the text anywhere in the label. Because the
			// label is aliased as dist, the results are ordered alphabetically by label.
			sql = String
					.format(
							"select AsText(geometry), label as dist, type from poi where type in ((select type from poi_type p where p.categoria like '%s%%')) and label like '%%%s%%' order by dist asc limit 20;",
							quote(category, "'"), quote(text, "'"));
			// This query selects no fourth column, so the processor must not read column 3 for a
			// distance.
			show_distance = false;
		}

		if (sql.length() > 0) {
			QueryProcessor<List<MarkerType>> qp = new QueryProcessor<List<MarkerType>>(
					null) {

				@Override
				public List<MarkerType> processResult(Stmt data_reader)
						throws NumberFormatException, jsqlite.Exception {
					if (data_reader != null) {
						List<MarkerType> list = new ArrayList<MarkerType>();
						while (data_reader.step()) {
							String geometry = data_reader.column_string(0)
									.toUpperCase().replace("POINT(", "")
									.replace(")", "");
							String geom[] = geometry.split(" ");
							MarkerType marker = new MarkerType(new LonLat(
									Double.parseDouble(geom[0]), Double
											.parseDouble(geom[1])));
							marker.typeID = data_reader.column_int(2);
							// MessageFormat with "0.0" appends one decimal and no unit directly to
							// the label. A dist of 1234 gives "1.2".
							marker.Name = data_reader.column_string(1)
									+ (show_distance ? java.text.MessageFormat
											.format("{0,number,0.0}", data_reader
													.column_double(3) / 1000)
											: "");
							list.add(marker);
						}

						return list;
					}
					return null;
				}
			};
			return qp.execute_reader(sql);
		}

		return marks;
	}

	/**
	 * Holds a result that starts as the constructor's default. execute_reader prepares the SQL,
	 * lets processResult turn the statement into a value, closes the statement in every case, and
	 * returns the current result.
	 */
	abstract public static class QueryProcessor<E> {
		protected E result;

		public QueryProcessor() {

		}

		public QueryProcessor(E defResult) {
			result = defResult;
		}

		public E execute_reader(String sql) {
			Stmt st = null;
			try {
				st = db.prepare(sql);
				// If prepare or processResult throws, result keeps its earlier value, so the
				// caller gets the default.
				result = processResult(st);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (st != null)
					try {
						st.close();
					} catch (jsqlite.Exception e) {
						e.printStackTrace();
					}
			}
			return result;
		}

		public E getResult() {
			return result;
		}

		/**
		 * Implementations step the statement themselves. They may return the inherited result to
		 * signal that nothing was found.
		 */
		public abstract E processResult(Stmt data_reader)
				throws Exception;
	}

}
