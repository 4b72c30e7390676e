-- The data database that DataManager opens (<storage>/gea/data): the tables and columns its
-- queries, inserts and updates use, with sample rows. Built by provision.sh: sqlite3 data < data.sql
BEGIN;

CREATE TABLE vehiculo (
	id_vehiculo INTEGER PRIMARY KEY,
	placa       TEXT
);

CREATE TABLE conductor (
	cedula      TEXT PRIMARY KEY,
	nombres     TEXT,
	apellidos   TEXT,
	id_vehiculo INTEGER
);

-- geometry: "POLYGON((lon lat,lon lat,...))", one space inside a vertex and none after the
-- commas (Polygon splits on ',' and then on ' ').
CREATE TABLE zonas (
	id_zona  INTEGER PRIMARY KEY,
	nombre   TEXT,
	geometry TEXT
);

CREATE TABLE sys_config (
	id_vehiculo INTEGER PRIMARY KEY,
	version     INTEGER
);

-- id orders the inbox (newest first) and picks the oldest row to evict.
CREATE TABLE mensajes_centro_control (
	id            INTEGER PRIMARY KEY,
	id_agente     TEXT,
	nombre_agente TEXT,
	mensaje       TEXT
);

CREATE TABLE mensajes_sms (
	id      INTEGER PRIMARY KEY,
	numero  TEXT,
	mensaje TEXT
);

-- mensajes: "id,texto;id,texto;..." (PredefMessages.getMessages with ',' and ';').
CREATE TABLE predef_messages (
	id_vehiculo INTEGER PRIMARY KEY,
	mensajes    TEXT
);

-- Column order matters: QNumbers reads SELECT * as (id_vehiculo, numeros).
CREATE TABLE predef_numbers (
	id_vehiculo INTEGER PRIMARY KEY,
	numeros     TEXT
);

CREATE TABLE estados (
	id_estado INTEGER PRIMARY KEY,
	nombre    TEXT
);

CREATE TABLE eventos_cancel (
	id_evento INTEGER PRIMARY KEY,
	nombre    TEXT
);

-- The sample town: the GPS fix lon -74.0123 lat 4.0101 lies inside CENTRO; NORTE shares its
-- northern edge (lat 4.0130).
INSERT INTO zonas (id_zona, nombre, geometry) VALUES
	(1, 'CENTRO', 'POLYGON((-74.0160 4.0070,-74.0090 4.0070,-74.0090 4.0130,-74.0160 4.0130,-74.0160 4.0070))'),
	(2, 'NORTE',  'POLYGON((-74.0160 4.0130,-74.0090 4.0130,-74.0090 4.0190,-74.0160 4.0190,-74.0160 4.0130))');

-- Status codes as the central sends them (ShiftHandlerProcessor.write_status).
INSERT INTO estados (id_estado, nombre) VALUES
	(2, 'DISPONIBLE'),
	(3, 'BUSCANDO SERVICIO'),
	(4, 'EN SERVICIO'),
	(5, 'NO DISPONIBLE'),
	(8, 'SANCIONADO');

-- Texts travel to the central as ASCII: no accents, ':' or ';'.
INSERT INTO eventos_cancel (id_evento, nombre) VALUES
	(1, 'CLIENTE NO SALIO'),
	(2, 'DIRECCION ERRADA'),
	(3, 'VEHICULO VARADO'),
	(4, 'CLIENTE CANCELO'),
	(5, 'TRAFICO PESADO');

INSERT INTO predef_messages (id_vehiculo, mensajes) VALUES
	(1, '1,Voy en camino;2,Llegue al sitio;3,El cliente no contesta;4,Trafico pesado en la zona;5,Necesito ayuda');

INSERT INTO sys_config (id_vehiculo, version) VALUES
	(1, 1);

COMMIT;
