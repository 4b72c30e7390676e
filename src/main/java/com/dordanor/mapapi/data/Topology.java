/*
 * Wraps one read-only spatial SQLite database behind a singleton: init opens it once, either from
 * the default external-storage path or from a given directory, and getInstance hands it out
 * afterwards. Each query method builds SQL text and passes it to an anonymous QueryProcessor. The
 * processor's execute_reader prepares the statement on the shared static Database, lets
 * processResult read the rows, and closes the statement. find_route chains two nearest_node
 * lookups and then reads one precomputed network_net row. The showDistance field is instance state
 * that both find_pois overloads set and that their row callbacks read.
 */
package com.dordanor.mapapi.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.dordanor.util.LonLat;
import com.dordanor.util.MapGeometry;
import com.dordanor.util.Marker;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jsqlite.Database;
import jsqlite.Stmt;

public class Topology {
	/**
	 * Static, so every Topology and every QueryProcessor.execute_reader use this same connection.
	 */
	private static Database db = new Database();
	private static Topology _instance =  null;	
	/**
	 * Set true only when storage is mounted and open did not throw.
	 */
	private boolean dbOpen = false;	
	boolean showDistance = true;
	
	
	public boolean isOpen(){
		return this.dbOpen;
	}
	//Initialize singleton
	public static void init(Context ctx){
		// Only the first init call creates the instance, so a later call with another path has no
		// effect.
		if(_instance == null)
		{
			_instance =  new Topology(ctx);
		}
	}	
	
	public static void init(Context ctx, String path){
		if(_instance == null)
		{
			_instance =  new Topology(ctx, path);
		}
	}
	
	public static Topology getInstance() {
		// Without a prior init this logs an error and returns null.
		if(_instance == null )
		{
			Log.e("Topology", " Init method must be called ");
			assert(_instance == null);
		}
		return _instance;
	}
	
	private Topology(Context ctx) {
		initializeDB(ctx, Environment.getExternalStorageDirectory() + "/gea/topology.sqlite");		
	}	
	
	private Topology(Context ctx, String dbPath) {
		// dbPath is a directory, and the fixed file name is appended to it.
		initializeDB(ctx, dbPath + "/topology.sqlite");		
	}	
	
	private void initializeDB(Context ctx, String dbPath){		
		try{
			String extStorageState = Environment.getExternalStorageState();
			// When storage is not mounted, nothing is opened and dbOpen stays false without any
			// exception.
			if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
				db.open(dbPath, jsqlite.Constants.SQLITE_OPEN_READONLY);
				dbOpen = true;
			}
		}catch(Exception ex){
			ex.printStackTrace();
			dbOpen = false;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		db.close();
		super.finalize();
	}
	
	public int nearest_node(LonLat lon_lat){		
		//Encuentra el nodo más cercano
		
		String sql = String.format(Locale.US, "select " +
				"    *, distance(Geometry, centroid(p.geom)) as distance " +
				" from " +
				"    nodes, " +
				"    (select BuildCircleMbr(%f, %f, 0.0007, 4326) as geom) as p " +
				"where MbrMinX(geometry) >= MbrMinX(p.geom) AND  " +
				"MbrMaxX(geometry) <= MbrMaxX(p.geom) AND " +
				"MbrMinY(geometry) >= MbrMinY(p.geom) AND  " +
				"MbrMaxY(geometry) <= MbrMaxY(p.geom) " +				
				"order by distance asc",
				lon_lat.getX(), lon_lat.getY());
		
		// -1 stays the result when no node falls in the box or the query fails, and find_route
		// tests for it.
		QueryProcessor<Integer> qp = new QueryProcessor<Integer>(-1){
			@Override
			public Integer processResult(Stmt st)
					throws jsqlite.Exception {
				if(st.step())
				{
					result = st.column_int(0);
				}
				return result;
			}
		};
		
		return qp.execute_reader(sql);		
		
	}
	
public LonLat find_address(String address) {
		
		// The leading '%' makes this match labels that end with the address. Only the first
		// returned row is used.
		String sql = "SELECT DISTINCT label, asText(endpoint(geometry)) as geom " +
				"FROM network " +
				"WHERE label like '%" + escapeSql(address) + "'";
		
		QueryProcessor<LonLat> qp = new QueryProcessor<LonLat>(null) {
			@Override
			public LonLat processResult(Stmt st) throws NumberFormatException,
					jsqlite.Exception {
				if(st.step()){
					// Strips the WKT wrapper and splits on the space. For example, "POINT(2.1
					// 41.3)" gives ["2.1","41.3"], and x is taken first as the longitude.
					String [] geometry = st.column_string(1).toUpperCase().
						replace("POINT(", "").replace(")","").split(" ");
					
					result = new LonLat(Double.parseDouble(geometry[0]), Double.parseDouble(geometry[1]));	
				}
				return result;				
			}
			
		};
		
		return qp.execute_reader(sql);
	}
	
	public List<String> find_addresses(String address) {		
		// Prefix match on label, capped at 20 rows. With no match the result is an empty list, but
		// if prepare throws it is null.
		String sql = "SELECT label " +
				" FROM network " +
				"WHERE label like '" + escapeSql(address) + "%' limit 20";
		QueryProcessor<List<String>> qp = new QueryProcessor<List<String>>(null) {
			@Override
			public List<String> processResult(Stmt st) throws jsqlite.Exception {
				List<String> addressList = new ArrayList<String>();
				while (st.step()) {
					addressList.add(st.column_string(0));
				}
				return addressList;
			}
		};
		
		return qp.execute_reader(sql);
	}
	
	public String find_address_name(LonLat lonlat){
		// The subquery filters candidate rows through the idx_network_Geometry index table by
		// their bounding boxes. The join then keeps network rows that really intersect the circle.
		// After grouping by label, it returns the single nearest label.
		String sql = String.format(Locale.US, 
				"select label, distance(Geometry, centroid(bbox.geom)) as distance " +
				"from (select  " +
				"	pkid, p.geom as geom " +
				"from  " +
				"	idx_network_Geometry, " +
				"	(select BuildCircleMbr(%f, %f, 0.0007, 4326) as geom) as p " +
				"where " +
				"	xmin >= MbrMinX(p.geom) AND xmax <= MbrMaxX(p.geom) AND  " +
				"	ymin >= MbrMinY(p.geom) AND ymax <= MbrMaxY(p.geom) ) as bbox " +
				"inner join network on network.pk_uid = bbox.pkid " +
				"where intersects(geometry, bbox.geom) " +
				"group by label " +
				"order by distance asc " +
				"limit 1" ,lonlat.getX(), lonlat.getY());
		
		// This default string is returned when no row comes back or the query fails.
		QueryProcessor<String> qp = new QueryProcessor<String>("No encontrada"){
			@Override
			public String processResult(Stmt st) throws jsqlite.Exception {
				if(st.step())
				{
					result = st.column_string(0);
				}
				return result;
			}			
		};
		
		return qp.execute_reader(sql);
	}
	
	public boolean checkPointInLine(MapGeometry mgeom, LonLat point){
		// The line is transformed to SRID 26986, buffered by 50 in that system's units, and
		// transformed back to 4326. The query then asks whether the buffer contains the point.
		String sql = String.format(Locale.US, "select " +
					" Contains(Transform(Buffer( Transform(GeomFromText('"+ mgeom.getWktInfo() +"',4326),26986),50), " +
					"4326),GeomFromText('"+ point.toWKTString() +"'))");
		
		Log.d("Topology", "CheckPoint SQL: "+sql);
		
		QueryProcessor<Boolean> qp = new QueryProcessor<Boolean>(false){			
			@Override
			public Boolean processResult(Stmt data_reader) throws Exception {
				if(data_reader != null && data_reader.step()){
					// Only a Contains value of 1 counts as true, and any other value gives false.
					return data_reader.column_int(0) == 1;					
				}
				return false;
			}
		};
		
		
		
		return qp.execute_reader(sql);
	}
	
	public MapGeometry find_route(LonLat from, LonLat to){
		// Both endpoints are resolved on their own. If either is -1, no route query runs and null
		// is returned.
		int node_from = nearest_node(from);
		int node_to = nearest_node(to);
		MapGeometry geometry = null;
		
		if( node_from > -1 && node_to > -1 ) {
			Locale.getAvailableLocales();
			// This matches one stored row by exact node pair and does no path search, so a pair
			// with no row yields null.
			String sql = String.format(Locale.US, "SELECT asText( geometry ) FROM network_net where NodeFrom = %d AND NodeTo = %d", node_from, node_to);			
			QueryProcessor<MapGeometry> qp = new QueryProcessor<MapGeometry>(null) {

				@Override
				public MapGeometry processResult(Stmt data_reader) throws NumberFormatException, jsqlite.Exception {

					if(data_reader != null && data_reader.step()){
						String wkt = data_reader.column_string(0).toUpperCase(Locale.US);
						return new MapGeometry(wkt);
					}
					else			
						return result;

				}			

			};
			geometry = qp.execute_reader(sql); 
		}	

		return geometry;
	}
	
	public List<Marker> find_pois(LonLat lonlat, String category) {		
		showDistance = true;
		// Double quotes inside the category are doubled. A null category is concatenated as the
		// text null.
		String subquery = "select type from poi_type where categoria = \"" + (category == null ? null : category.replace("\"", "\"\"")) + "\"";			
		
		// The dist column is measured after transforming to SRID 26986. The filter instead
		// compares plain distance in SRID 4326 units against 0.014. Coordinates go in as %s with
		// ',' replaced by '.'.
		String sql = String.format(Locale.US,
				"select AsText(geometry), label,type, distance(transform(geometry, 26986), transform(point.geom, 26986)) as dist " +				
				"from poi, (select makepoint(%s, %s, 4326) as geom) as point " +
				"where distance(geometry, point.geom) <= 0.014 " +
				"and type in(%s) order by dist asc limit 30;", 
				lonlat.getX().toString().replace(',','.'), 
				lonlat.getY().toString().replace(',','.'), 
				subquery);
	
		
		QueryProcessor<List<Marker> > qp = new QueryProcessor<List<Marker> >(null){
			@Override
			public List<Marker> processResult(Stmt data_reader)
					throws NumberFormatException, jsqlite.Exception {
				// A null statement yields null, not an empty list.
				if(data_reader != null ){
					DecimalFormat newFormat = new DecimalFormat("#.##");				
					List<Marker> list = new ArrayList<Marker>();
					while (data_reader.step()) {
						String [] geometry = data_reader.column_string(0).toUpperCase(Locale.US).
								replace("POINT(", "").replace(")", "").split(" ");
						Marker marker = new Marker(new LonLat(Double.parseDouble(geometry[0]), Double.parseDouble(geometry[1])));
						marker.typeID = data_reader.column_int(2);
						// Metres are divided by 1000 and formatted with "#.##". For example,
						// 1234.5 gives "Name,1.23 KM", with the decimal mark taken from the
						// default locale.
						marker.Name = data_reader.column_string(1) + ((showDistance)?String.format(",%s KM", newFormat.format(data_reader.column_double(3)/1000.0)) : "");
						list.add(marker);
					}
					return list;
				}
				return null;				
			}			
		};
		
		return  qp.execute_reader(sql);		
	}
	
	public List<Marker> find_pois(LonLat lonlat, List<Integer> checks, String category, String name) {
		String sql = "";
		// Sets the shared showDistance field, which the two-argument find_pois also reads and sets
		// for its own call.
		showDistance = true;
		// The query mode depends on which argument is set. With only checks, it searches by type
		// ids near the point. With only category, it searches by text with no distance. If both or
		// neither are set, sql stays empty and null is returned.
		if(checks != null && category == null){
			String subquery = "";
			// Joins the ids with ", ". For example, [3, 7, 9] becomes "3, 7, 9", and the last
			// element is appended without a trailing separator.
			for (int z = 0; z < checks.size(); z++) {
				if (z + 1 >= checks.size()) {
					subquery += checks.get(z);
					break;
				}
				subquery += String.format("%s, ", checks.get(z));
			}
			
			sql = String.format(Locale.US, "select AsText(geometry), label,type, distance(transform(geometry, 26986), transform(point.geom, 26986)) as dist " +
					"from poi, (select makepoint(%s, %s, 4326) as geom) as point " +
					"where distance(geometry, point.geom) <= 0.007 " +
					"and type in(%s) order by dist asc limit 20;",
					lonlat.getX().toString().replace(',','.'), 
					lonlat.getY().toString().replace(',','.'), subquery);					
		} else if(checks == null && category != null){
			// '%%' yields a literal '%' in the output. label is aliased as dist, so results sort
			// by label. Only three columns are selected, so there is no distance column 3.
			sql = String.format(Locale.US, 
			"select AsText(geometry), label as dist, type " +
			"from poi where type in " +
			"((select type from poi_type p where p.categoria like '%s%%')) " +
			"and label like '%%%s%%' order by dist asc limit 20;" ,escapeSql(category), escapeSql(name));
			
			// This must be set before execute_reader, because processResult reads it while
			// stepping rows.
			showDistance = false;
		}
		
		if (sql.length() > 0) {
			QueryProcessor<List<Marker>> qp = new QueryProcessor<List<Marker>>(
					null) {

				@Override
				public List<Marker> processResult(Stmt data_reader)
						throws NumberFormatException, jsqlite.Exception {
					if (data_reader != null) {
						List<Marker> list = new ArrayList<Marker>();
						while (data_reader.step()) {
							String[] geometry = data_reader
									.column_string(0).toUpperCase()
									.replace("POINT(", "").replace(")", "")
									.split(" ");
							Marker marker = new Marker(new LonLat(Double
									.parseDouble(geometry[0]), Double
									.parseDouble(geometry[1])));
							marker.typeID = data_reader.column_int(2);
							// MessageFormat "{0,number,0.0}" turns 1234.5 m into "1.2". Unlike the
							// two-argument overload, it is appended to the label with no comma or
							// unit.
							marker.Name = data_reader.column_string(1)
									+ ((showDistance) ? MessageFormat.format("{0,number,0.0}",						
									data_reader.column_double(3)/1000.0) :"");
							
							list.add(marker);
						}
						return list;
					}
					return null;
				}
			};

			return qp.execute_reader(sql);
		} else
			return null;

	}
	
	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// A null value passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Subclasses implement processResult to read rows from a prepared Stmt. The result field holds
	 * the constructor default until processResult replaces it.
	 */
	public static abstract class QueryProcessor<E> {
		protected E result; 		
		
		public QueryProcessor() {			
		}
		
		public QueryProcessor(E defResult) {
			result = defResult;
		}

		/**
		 * Any exception from prepare or processResult, including NumberFormatException from
		 * parsing, is caught and printed. result then keeps the default or whatever processResult
		 * had already assigned. The statement is closed in finally whether or not reading
		 * succeeded.
		 */
		public E execute_reader(String sql){			
			Stmt data_reader = null;
			try{
				data_reader = db.prepare(sql);
				result = processResult(data_reader);
			}catch(Exception ex){
				ex.printStackTrace();				
			}finally {				
				if(data_reader != null)
					try {
						data_reader.close();
					} catch (jsqlite.Exception e) {
						e.printStackTrace();
					}
			}
			return result;
		}
		
		public abstract E processResult(Stmt st) throws Exception;
		/**
		 * Returns the last value held, which is the default if execute_reader was never called.
		 */
		public E getResult(){
			return result;
		}
	}


}
