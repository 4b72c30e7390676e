/*
 * Keeps one process-wide DataManager that wraps a single database helper and maps rows of the
 * driver, vehicle, zone, status, cancel-event, predefined message and number, stored-message and
 * config tables to and from model objects. One of the init overloads must run before getInstance.
 * After that, every method goes through the shared dbHelper: reads turn cursor rows into objects,
 * and writes build ContentValues. Read methods close their cursor in finally. Most of them return
 * null on failure, and the write methods return an int code instead of throwing. Most writes are
 * upserts, where a SELECT on the key chooses between update and insert, while the two message
 * tables act as bounded logs that drop their lowest id.
 */
package com.quavedor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Both constructors are private, so the init overloads are the only way to build the instance, and
 * only the first init call takes effect.
 */
public class DataManager {

    /**
     * Stays null until init runs. getInstance throws instead of building the instance lazily,
     * because building it needs a Context that getInstance does not receive.
     */
    private static DataManager _instance = null;
    DatabaseHelper dbHelper;
    /**
     * Result codes returned by the I-prefixed write methods. UPDATE_OK and INSERT_OK differ only
     * in whether a row with the key already existed before the write.
     */
    public static int UPDATE_OK = 0;
    public static int INSERT_OK = 1;
    public static int PROCESS_FAILED = -1;

    /**
     * Opens the helper's default database. An exception from open is printed and swallowed, so the
     * instance is still created and later queries run against the helper in whatever state open
     * left it.
     */
    private DataManager(Context ctx)
    {
        dbHelper = new DatabaseHelper(ctx, "data", "smart99");
        try {
            dbHelper.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the default constructor, except that path is passed to open so the database can be
     * opened from a location the caller chooses.
     */
    private DataManager(Context ctx, String path)
    {
        dbHelper = new DatabaseHelper(ctx, "data", "smart99");
        try {
            dbHelper.open(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context ctx)
    {
        // A later init call, even with a different Context, is ignored once the instance exists.
        if(_instance == null) {
            _instance = new DataManager(ctx);
        }
    }

    public static void init(Context ctx, String path)
    {
        // Because the first init wins, the path given here is ignored if the other overload ran
        // first, and the location is then fixed for the life of the class.
        if(_instance == null) {
            _instance = new DataManager(ctx, path);
        }
    }

    /**
     * Fails fast with a RuntimeException when no init call has run yet, instead of returning null.
     */
    public static DataManager getInstance() {
        if (_instance == null)
            throw new RuntimeException("DataManager must use init method before return an instance");
        return _instance;
    }

    /**
     * Closes the helper when the instance is garbage collected. Since _instance holds a static
     * reference, that can only happen once the class itself is no longer reachable.
     */
    @Override
    protected void finalize() throws Throwable {
        dbHelper.close();
        super.finalize();
    }

    /**
     * Joins each driver to its vehicle on id_vehiculo, so a driver whose vehicle row is missing is
     * left out of the result. On an exception it returns the rows read so far rather than null, so
     * an empty list can also mean a failed query.
     */
    public List<Drivers> QDrivers()
    {
        Cursor sqlCeDr = null;
        List<Drivers> driverList = new ArrayList<>();
        try {
            String statement = "SELECT c.cedula, c.nombres, c.apellidos," +
                    "        v.placa " +
                    "FROM   conductor c, vehiculo v " +
                    "WHERE  c.id_vehiculo = v.id_vehiculo";
            sqlCeDr = dbHelper.executeRaw(statement, null);

            while (sqlCeDr.moveToNext()) {
                driverList.add(new Drivers(sqlCeDr.getString(0),
                        sqlCeDr.getString(1),
                        sqlCeDr.getString(2),
                        sqlCeDr.getString(3)));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return  driverList;
    }

    /**
     * Loads every zone ordered by id. The integer id_zona is turned into a string, and
     * coordinate_separator is passed unchanged into each Zone. Any failure logs the message and
     * returns null, never a partial list.
     */
    public List<Zone> QZones(char coordinate_separator)
    {
        Cursor sqlCeDr = null;
        List<Zone> list;
        try {
            String statement = "SELECT   id_zona, nombre, geometry " +
                    "FROM     zonas " +
                    "ORDER BY id_zona ASC";
            sqlCeDr = dbHelper.executeRaw(statement, null);
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new Zone(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1),
                        sqlCeDr.getString(2), coordinate_separator));
            }
        }
        catch(Exception e)
        {
            Log.e("DataManager", e.getMessage());
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Looks up one zone by id through a bound argument. It returns the first matching row as a
     * Zone, or null both when no row matches and when an exception occurs, so callers cannot tell
     * those two cases apart.
     */
    public Zone QZones(String zone_id, char coordinate_separator)
    {
        Cursor sqlCeDr = null;
        try {
            String statement = "SELECT id_zona, nombre, geometry " +
                    "FROM   zonas " +
                    "WHERE  id_zona = ?";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{zone_id});
            if (sqlCeDr.moveToNext()) {
                return new Zone(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1),
                        sqlCeDr.getString(2), coordinate_separator);
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return null;
    }

    /**
     * Lists the config rows of one vehicle. Both columns are read as ints and then converted to
     * strings, so a version stored as 7 comes back as "7". Returns null on failure and an empty
     * list when no row matches.
     */
    public List<SysConfig> QSys_Config(String vehicle_id)
    {
        Cursor sqlCeDr = null;
        List<SysConfig> list;

        try {
            String statement = "SELECT id_vehiculo, version " +
                    "FROM   sys_config " +
                    "WHERE  id_vehiculo = ?";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{vehicle_id});
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new SysConfig(String.valueOf(sqlCeDr.getInt(0)), String.valueOf(sqlCeDr.getInt(1))));
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Deletes every control-centre row whose text equals mensaje exactly, including duplicates.
     * Errors are swallowed, so the caller gets no sign of whether anything was removed.
     */
    public void QMsgControlCenterDelete(String mensaje)
    {
        try {
            dbHelper.delete("mensajes_centro_control", "mensaje = ?", new String[]{mensaje});
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Empties the whole control-centre table with no WHERE clause. Any error is swallowed.
     */
    public void QMsgControlCenterDelete()
    {
        try {
            String statement = "delete from mensajes_centro_control";
            dbHelper.execute(statement);
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Lists messages newest first by id. Unlike most reads here, an exception returns the rows
     * gathered so far instead of null.
     */
    public List<GTaxiMessage> QMsgControlCenter()
    {
        Cursor sqlCeDr = null;
        List<GTaxiMessage> list = new ArrayList<>();

        try {
            String statement = "SELECT id_agente, nombre_agente, mensaje " +
                    "FROM   mensajes_centro_control " +
                    "ORDER  BY id DESC";
            sqlCeDr = dbHelper.executeRaw(statement, null);

            while (sqlCeDr.moveToNext()) {
                list.add(new GTaxiMessage(sqlCeDr.getString(0),
                        sqlCeDr.getString(1),
                        sqlCeDr.getString(2)));
            }
        }
        catch(Exception e)
        {
            return list;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Removes every SMS row whose text equals mensaje exactly. Failures are swallowed, as in the
     * control-centre delete.
     */
    public void QMsgSMSDelete(String mensaje)
    {
        try {
            dbHelper.delete("mensajes_sms", "mensaje = ?", new String[]{mensaje});
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Lists stored SMS rows newest first, with the integer id returned as a string. Returns null
     * on failure.
     */
    public List<SMS> QMsgSMS()
    {
        Cursor sqlCeDr = null;
        List<SMS> list;

        try {
            String statement = "SELECT id, numero, mensaje " +
                    "FROM   mensajes_sms " +
                    "ORDER BY id DESC";
            sqlCeDr = dbHelper.executeRaw(statement, null);
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new SMS(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1),
                        sqlCeDr.getString(2)));
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Returns the predefined-message rows of all vehicles. With no ORDER BY, the order is whatever
     * the database yields. Returns null on failure.
     */
    public List<PredefMessages> QPredef_Messages()
    {
        Cursor sqlCeDr = null;
        List<PredefMessages> list;

        try {
            String statement = "SELECT id_vehiculo, mensajes " +
                    "FROM   predef_messages ";
            sqlCeDr = dbHelper.executeRaw(statement, null);
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new PredefMessages(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1)));
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Filters predef_numbers by vehicle id through a bound argument. Returns an empty list when
     * the vehicle has no row, and null on failure.
     */
    public List<PredefNumbers> QPredef_Numbers(String vehicle_id)
    {
        Cursor sqlCeDr = null;
        List<PredefNumbers> list;

        try {
            String statement = "SELECT id_vehiculo, numeros " +
                    "FROM   predef_numbers " +
                    "WHERE  id_vehiculo = ?";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{vehicle_id});
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new PredefNumbers(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1)));
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Lists statuses in ascending id order, with the id turned into a string. Returns null on
     * failure.
     */
    public List<Status> QStatus()
    {
        Cursor sqlCeDr = null;
        List<Status> list;

        try {
            String statement = "SELECT id_estado, nombre " +
                    "FROM   estados " +
                    "ORDER BY id_estado ASC";
            sqlCeDr = dbHelper.executeRaw(statement, null);
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new Status(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1)));
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Lists cancel events in ascending id order, with the id turned into a string. Returns null on
     * failure.
     */
    public List<Event> QEventsCancel()
    {
        Cursor sqlCeDr = null;
        List<Event> list;

        try {
            String statement = "SELECT id_evento, nombre " +
                    "FROM   eventos_cancel " +
                    "ORDER BY id_evento ASC";
            sqlCeDr = dbHelper.executeRaw(statement, null);
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new Event(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1)));
            }
        }
        catch(Exception e)
        {
           return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }


    /**
     * Reads every predef_numbers row with SELECT * and takes columns 0 and 1 by position. It
     * therefore fills PredefNumbers like QPredef_Numbers only while the table's first two columns
     * are id_vehiculo and numeros.
     */
    public List<PredefNumbers> QNumbers()
    {
        Cursor sqlCeDr = null;
        List<PredefNumbers> list;

        try {
            String statement = "SELECT * FROM predef_numbers";
            sqlCeDr = dbHelper.executeRaw(statement, null);
            list = new ArrayList<>();
            while (sqlCeDr.moveToNext()) {
                list.add(new PredefNumbers(String.valueOf(sqlCeDr.getInt(0)), sqlCeDr.getString(1)));
            }
        }
        catch(Exception e)
        {
            return null;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return list;
    }

    /**
     * Upserts each status by id: a lookup chooses between the UPDATE statement and an insert. A
     * null list returns PROCESS_FAILED. An empty list returns INSERT_OK without touching the
     * table, and INSERT_OK is also returned when every row took the update path.
     */
    public int IStatus(ArrayList<Status> list)
    {
        Cursor sqlCeDr = null;
        try {

            if (list != null) {

                int i = 0;
                while (i < list.size()) {
                    Status status = list.get(i);

                    String statement = "SELECT id_estado " +
                            "FROM   estados " +
                            "WHERE  id_estado = ?";
                    if (sqlCeDr != null)
                        sqlCeDr.close();
                    sqlCeDr = dbHelper.executeRaw(statement, new String[]{status.id});
                    // Any positive count, including one from duplicate ids, sends this status down
                    // the update path.
                    if (sqlCeDr.getCount() > 0) {
                        statement = "UPDATE estados " +
                                "SET    nombre = ? " +
                                "WHERE  id_estado = ?";
                        // The lookup cursor is closed before it is replaced; the update runs when
                        // its own cursor is stepped, and the next iteration or finally closes it.
                        sqlCeDr.close();
                        sqlCeDr = dbHelper.executeRaw(statement, new String[]{status.name, status.id});
                        sqlCeDr.moveToFirst();
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("id_estado",  status.id);
                        values.put("nombre", status.name);
                        dbHelper.insert("estados", null, values);
                    }
                    i++;
                }
                return INSERT_OK;
            }
            return PROCESS_FAILED;
        }
        catch (Exception e)
        {
            return PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }
    }


    /**
     * Replaces the whole cancel-event table: all rows are deleted first, then the list is inserted
     * in order, so ids missing from the list disappear. A null list returns PROCESS_FAILED before
     * the delete and leaves the table as it was. An empty list clears the table and returns
     * INSERT_OK.
     */
    public int IEventsCancel(ArrayList<Event> list)
    {
        Cursor sqlCeDr = null;
        try {

            if (list != null) {

                String statement = "DELETE from eventos_cancel;";
                dbHelper.execute(statement);


                int j = 0;
                while (j < list.size()) {
                    Event anEvent = list.get(j);

                    ContentValues values = new ContentValues();
                    values.put("id_evento",  anEvent.id);
                    values.put("nombre", anEvent.name);
                    dbHelper.insert("eventos_cancel", null, values);

                    j++;
                }
                return INSERT_OK;
            }
            return PROCESS_FAILED;
        }
        catch (Exception e)
        {
            return PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }
    }



    /**
     * Upserts each zone by id_zona, writing id, name and geometry on both paths. A null list
     * returns PROCESS_FAILED. Otherwise the method returns INSERT_OK once the loop finishes,
     * whether rows were updated or inserted.
     */
    public int IZones(ArrayList<Zone> zones)
    {
        Cursor sqlCeDr = null;
        try {

            if (zones != null) {

                int i = 0;
                while (i < zones.size())
                {
                    Zone zone = zones.get(i);
                    String statement = "SELECT id_zona " +
                            "FROM   zonas " +
                            "WHERE  id_zona = @idzona";

                    // The one bound argument fills the @idzona parameter. The cursor of the earlier
                    // iteration is closed before it is replaced.
                    if (sqlCeDr != null)
                        sqlCeDr.close();
                    sqlCeDr = dbHelper.executeRaw(statement, new String[]{zone.id_zona});
                    if (sqlCeDr.getCount() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("id_zona", zone.id_zona);
                        values.put("geometry", zone.geometry);
                        values.put("nombre", zone.nombre);
                        // SQLite matches table names without regard to case, so "Zonas" here names
                        // the same table as the zonas lookup above.
                        dbHelper.update("Zonas", values, "id_zona = ?", new String[]{zone.id_zona});

                    } else {
                        ContentValues values = new ContentValues();
                        values.put("id_zona", zone.id_zona);
                        values.put("geometry", zone.geometry);
                        values.put("nombre", zone.nombre);
                        dbHelper.insert("Zonas", null, values);
                    }
                    i++;
                }
                return INSERT_OK;
            }

            return PROCESS_FAILED;
        }
        catch (Exception e)
        {
            return PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }
    }

    /**
     * Upserts one vehicle. If a row with this id exists, only placa is changed and UPDATE_OK is
     * returned. Otherwise both columns are inserted and INSERT_OK is returned. IDrivers calls this
     * to create a vehicle that is missing.
     */
    public int IVehicle(String id_vehiculo, String placa)
    {
        Cursor sqlCeDr = null;
        int response;
        try {

            String statement = "SELECT id_vehiculo " +
                    "FROM   vehiculo " +
                    "WHERE  id_vehiculo = ?";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{id_vehiculo});

            if(sqlCeDr.getCount() > 0 )
            {
                ContentValues values = new ContentValues();
                values.put("placa",  placa);
                dbHelper.update("vehiculo", values, "id_vehiculo = ?", new String[]{ id_vehiculo });
                response = UPDATE_OK;
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("id_vehiculo",  id_vehiculo);
                values.put("placa", placa);
                dbHelper.insert("vehiculo", null, values);
                response = INSERT_OK;
            }

        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }

    /**
     * Upserts the predefined-message string of one vehicle, keyed on the vehicle id. The whole
     * messages argument is stored as a single column value.
     */
    public int IPredef_Messages(String vehicle_id,  String messages)
    {
        Cursor sqlCeDr = null;
        int response;
        try {

            String statement = "SELECT id_vehiculo " +
                    "FROM   predef_messages " +
                    "WHERE  id_vehiculo = @idvehiculo";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{vehicle_id});

            // A count above zero means the vehicle already has a row, so only mensajes is
            // rewritten and UPDATE_OK is returned.
            if(sqlCeDr.getCount() > 0 )
            {
                ContentValues values = new ContentValues();
                values.put("mensajes",  messages);
                dbHelper.update("predef_messages", values, " id_vehiculo =  ?", new String[]{ vehicle_id });
                response = UPDATE_OK;
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("id_vehiculo",  vehicle_id);
                values.put("mensajes", messages);
                dbHelper.insert("predef_messages", null, values);

                response = INSERT_OK;
            }

        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }

    /**
     * Upserts the config version of one vehicle. It returns UPDATE_OK when the vehicle already has
     * a row, INSERT_OK when a row is added, and PROCESS_FAILED on any exception.
     */
    public int ISys_Config(String vehicle_id,  String version)
    {
        Cursor sqlCeDr = null;
        int response;
        try {

            String statement = "SELECT id_vehiculo " +
                    "FROM   sys_config " +
                    "WHERE  id_vehiculo = ?";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{vehicle_id});

            if(sqlCeDr.getCount() > 0 )
            {
                ContentValues values = new ContentValues();
                values.put("version",  version);
                dbHelper.update("sys_config", values, " id_vehiculo =  ?", new String[]{ vehicle_id });
                response = UPDATE_OK;
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("id_vehiculo",  vehicle_id);
                values.put("version", version);
                dbHelper.insert("sys_config", null, values);

                response = INSERT_OK;
            }

        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }


    /**
     * Makes sure the driver's vehicle exists, creating it through IVehicle with the driver's
     * plate, then upserts the driver keyed on cedula. IVehicle catches its own errors and its code
     * is ignored here, so the returned code covers only the driver step.
     */
    public int IDrivers(Driver driver)
    {
        Cursor sqlCeDr = null;
        int response;
        try {

            String statement = "SELECT id_vehiculo " +
                    "FROM   vehiculo " +
                    "WHERE  id_vehiculo = @idvehiculo";
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{driver.vehicleID});

            // Only a missing vehicle triggers IVehicle. An existing vehicle keeps its stored plate
            // even when driver.Plate differs.
            if(sqlCeDr.getCount() == 0)
            {
                IVehicle(driver.vehicleID, driver.Plate);
            }

            statement = "SELECT cedula " +
                        "FROM   conductor " +
                        "WHERE  cedula = @cedula";
            // The vehicle lookup's cursor is closed here, since finally closes only the last one.
            sqlCeDr.close();
            sqlCeDr = dbHelper.executeRaw(statement, new String[]{driver.Cedula});

            // The update path also rewrites id_vehiculo, so moving a driver to another vehicle
            // happens here without any new row.
            if(sqlCeDr.getCount() > 0)
            {
                ContentValues values = new ContentValues();
                values.put("nombres",  driver.Name);
                values.put("apellidos",  driver.LastName);
                values.put("id_vehiculo",  driver.vehicleID);
                dbHelper.update("conductor", values, "cedula = ?", new String[]{ driver.Cedula });
                response = UPDATE_OK;
            }
            else
            {

                ContentValues values = new ContentValues();
                values.put("nombres",  driver.Name);
                values.put("apellidos",  driver.LastName);
                values.put("id_vehiculo",  driver.vehicleID);
                values.put("cedula", driver.Cedula);
                dbHelper.insert("conductor", null, values);

                response = INSERT_OK;
            }

        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }


    /**
     * Stores one control-centre message and evicts the row with the smallest id once max_msgs
     * rows exist. QMsgControlCenter lists them newest first by id.
     */
    public int IMsgControlCenter(String agent_id, String agent_username,
                                 String message, int max_msgs)
    {
        Cursor sqlCeDr = null;
        int response;

        try {

            // An aggregate without GROUP BY always yields exactly one row, so the loop below runs
            // once. IFNULL turns the MIN of an empty table into 0. Example: with max_msgs 3 and
            // stored ids 4, 5, 6, the count of 3 reaches the limit, so id 4 is deleted and the new
            // row is added, leaving three rows.
            String statement = "SELECT COUNT(*), IFNULL(MIN(id), 0) " +
                    "FROM   mensajes_centro_control";
            sqlCeDr = dbHelper.executeRaw(statement, null);

            if(sqlCeDr.getColumnCount() > 0 )
            {
                while (sqlCeDr.moveToNext()) {

                    int total_msgs = sqlCeDr.getInt(0);
                    int first_msg = sqlCeDr.getInt(1);

                    // Once the limit is reached, the oldest message makes room for the new one
                    if(total_msgs >= max_msgs)
                    {
                        dbHelper.delete("mensajes_centro_control", "id = ?", new String[] { String.valueOf(first_msg)});
                        ContentValues values = new ContentValues();
                        values.put("id_agente",  agent_id);
                        values.put("nombre_agente",  agent_username);
                        values.put("mensaje",  message);
                        dbHelper.insert("mensajes_centro_control", null, values);
                    }
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put("id_agente",  agent_id);
                        values.put("nombre_agente",  agent_username);
                        values.put("mensaje",  message);
                        dbHelper.insert("mensajes_centro_control", null, values);
                    }
                }
                response = INSERT_OK;
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("id_agente", agent_id);
                values.put("nombre_agente", agent_username);
                values.put("mensaje", message);
                dbHelper.insert("mensajes_centro_control", null, values);
                response = 5;
            }

        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }


    /**
     * Adds one SMS row and keeps the table near max_msgs by evicting the row with the smallest
     * id. Returns INSERT_OK on success and PROCESS_FAILED on any exception.
     */
    public int IMsgSMS(String number, String message, int max_msgs)
    {
        Cursor sqlCeDr = null;
        int response;
        try {
            // Same single-row aggregate as in IMsgControlCenter: one pass of the loop, with the
            // count and the smallest id, which is 0 when the table is empty.
            String statement = "SELECT COUNT(*), IFNULL(MIN(id), 0) " +
                    "FROM   mensajes_sms";
            sqlCeDr = dbHelper.executeRaw(statement, null);

            if(sqlCeDr.getColumnCount() > 0 )
            {
                while (sqlCeDr.moveToNext())
                {
                    int total_msgs = sqlCeDr.getInt(0);
                    int first_msg = sqlCeDr.getInt(1);

                    // Once the limit is reached, the oldest message makes room for the new one
                    if(total_msgs >= max_msgs)
                    {
                        dbHelper.delete("mensajes_sms", "id = ?", new String[] { String.valueOf(first_msg)});
                        ContentValues values = new ContentValues();
                        values.put("numero", number);
                        values.put("mensaje",  message);
                        dbHelper.insert("mensajes_sms", null, values);
                    }
                    else
                    {
                        ContentValues values = new ContentValues();
                        values.put("numero", number);
                        values.put("mensaje",  message);
                        dbHelper.insert("mensajes_sms", null, values);
                    }
                }
                response = INSERT_OK;
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("numero", number);
                values.put("mensaje",  message);
                dbHelper.insert("mensajes_sms", null, values);
                response = INSERT_OK;
            }

        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }


    /**
     * Upserts the predefined-number string of one vehicle. When a row exists, only numeros changes
     * and UPDATE_OK is returned. Otherwise both columns are inserted and INSERT_OK is returned,
     * and any exception yields PROCESS_FAILED.
     */
    public int IPredef_Numbers(String vehicle_id, String numbers)
    {
        Cursor sqlCeDr = null;
        int response;
        try {
            String statement = "SELECT id_vehiculo " +
                    "FROM   predef_numbers " +
                    "WHERE  id_vehiculo = ?";
            sqlCeDr = dbHelper.executeRaw(statement, new String[] { vehicle_id});
            if(sqlCeDr.getCount() > 0)
            {
                ContentValues values = new ContentValues();
                values.put("numeros",  numbers);
                dbHelper.update("predef_numbers", values, "id_vehiculo = ?", new String[]{ vehicle_id});
                response = UPDATE_OK;
            }
            else
            {
                ContentValues values = new ContentValues();
                values.put("numeros",  numbers);
                values.put("id_vehiculo",  vehicle_id);

                dbHelper.insert("predef_numbers", null, values);
                response = INSERT_OK;
            }
        }
        catch (Exception e)
        {
            response = PROCESS_FAILED;
        }
        finally
        {
            if(sqlCeDr != null) {
                sqlCeDr.close();
            }
        }

        return response;
    }

}
