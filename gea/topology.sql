-- The SpatiaLite topology that Topology opens (gea/topology.sqlite): a sample town of four calles
-- and three carreras around lon -74.0123, lat 4.0101, where the device's GPS fix lies on
-- "Carrera 5 entre Calles 3 y 4". Built by provision.sh with sqlite3 and mod_spatialite loaded.
SELECT InitSpatialMetadata(1, 'NONE');
SELECT InsertEpsgSrid(4326);
SELECT InsertEpsgSrid(26986);

-- Street crossings; the first column is the node id that nearest_node reads and network_net routes by.
CREATE TABLE nodes (node_id INTEGER PRIMARY KEY);
SELECT AddGeometryColumn('nodes', 'geometry', 4326, 'POINT', 'XY');
-- Calle 2 (lat 4.0091) to Calle 5 (lat 4.0115); Carrera 4 (lon -74.0131), 5 (-74.0123), 6 (-74.0115).
INSERT INTO nodes VALUES
	(1, MakePoint(-74.0131, 4.0091, 4326)), (2, MakePoint(-74.0123, 4.0091, 4326)), (3, MakePoint(-74.0115, 4.0091, 4326)),
	(4, MakePoint(-74.0131, 4.0099, 4326)), (5, MakePoint(-74.0123, 4.0099, 4326)), (6, MakePoint(-74.0115, 4.0099, 4326)),
	(7, MakePoint(-74.0131, 4.0107, 4326)), (8, MakePoint(-74.0123, 4.0107, 4326)), (9, MakePoint(-74.0115, 4.0107, 4326)),
	(10, MakePoint(-74.0131, 4.0115, 4326)), (11, MakePoint(-74.0123, 4.0115, 4326)), (12, MakePoint(-74.0115, 4.0115, 4326));

-- One row a block (0.0008 degrees), so that a block fits the 0.0007-degree box around a position
-- that find_address_name reads, and the fix lies 0.0002 from its nearest crossing (node 5), inside
-- the 50 m buffer of checkPointInLine when a route starts there.
CREATE TABLE network (pk_uid INTEGER PRIMARY KEY, label TEXT, node_from INTEGER, node_to INTEGER);
SELECT AddGeometryColumn('network', 'geometry', 4326, 'LINESTRING', 'XY');
INSERT INTO network (label, node_from, node_to) VALUES
	('Calle 2 entre Carreras 4 y 5', 1, 2), ('Calle 2 entre Carreras 5 y 6', 2, 3),
	('Calle 3 entre Carreras 4 y 5', 4, 5), ('Calle 3 entre Carreras 5 y 6', 5, 6),
	('Calle 4 entre Carreras 4 y 5', 7, 8), ('Calle 4 entre Carreras 5 y 6', 8, 9),
	('Calle 5 entre Carreras 4 y 5', 10, 11), ('Calle 5 entre Carreras 5 y 6', 11, 12),
	('Carrera 4 entre Calles 2 y 3', 1, 4), ('Carrera 4 entre Calles 3 y 4', 4, 7), ('Carrera 4 entre Calles 4 y 5', 7, 10),
	('Carrera 5 entre Calles 2 y 3', 2, 5), ('Carrera 5 entre Calles 3 y 4', 5, 8), ('Carrera 5 entre Calles 4 y 5', 8, 11),
	('Carrera 6 entre Calles 2 y 3', 3, 6), ('Carrera 6 entre Calles 3 y 4', 6, 9), ('Carrera 6 entre Calles 4 y 5', 9, 12);
UPDATE network SET geometry = MakeLine(
	(SELECT geometry FROM nodes WHERE node_id = node_from), (SELECT geometry FROM nodes WHERE node_id = node_to));
SELECT CreateSpatialIndex('network', 'geometry');

-- Both ways along every block, cost by length, the label as the link name.
SELECT CreateRouting('network_net_data', 'network_net', 'network', 'node_from', 'node_to', 'geometry', NULL, 'label', 1, 1);

-- Category names are those com.dordanor.util.PoiType gives an icon.
CREATE TABLE poi_type (type INTEGER PRIMARY KEY, categoria TEXT);
INSERT INTO poi_type VALUES (1, 'Bancos'), (2, 'Cajeros'), (3, 'Comida'), (4, 'Gasolineras'),
	(5, 'Hospedaje'), (6, 'Médicos'), (7, 'Transporte'), (8, 'Zonas Verdes');

CREATE TABLE poi (pk_uid INTEGER PRIMARY KEY, label TEXT, type INTEGER);
SELECT AddGeometryColumn('poi', 'geometry', 4326, 'POINT', 'XY');
INSERT INTO poi (label, type, geometry) VALUES
	('Banco Agrario', 1, MakePoint(-74.0119, 4.0108, 4326)),
	('Cajero Servibanca', 2, MakePoint(-74.0117, 4.0106, 4326)),
	('Restaurante El Fogon', 3, MakePoint(-74.0127, 4.0114, 4326)),
	('Panaderia La Espiga', 3, MakePoint(-74.0132, 4.0103, 4326)),
	('Estacion Terpel', 4, MakePoint(-74.0114, 4.0095, 4326)),
	('Hotel Central', 5, MakePoint(-74.0119, 4.0092, 4326)),
	('Centro de Salud', 6, MakePoint(-74.0130, 4.0095, 4326)),
	('Terminal de Transportes', 7, MakePoint(-74.0127, 4.0090, 4326)),
	('Parque Principal', 8, MakePoint(-74.0128, 4.0104, 4326));

-- A speed camera on Carrera 5 between Calles 4 and 5, facing traffic heading north (azimuth in degrees).
CREATE TABLE camara (id INTEGER PRIMARY KEY, type TEXT, vel_max DOUBLE, azimuth DOUBLE);
SELECT AddGeometryColumn('camara', 'geometry', 4326, 'POINT', 'XY');
INSERT INTO camara (type, vel_max, azimuth, geometry) VALUES ('camara', 30, 0, MakePoint(-74.0123, 4.0111, 4326));
