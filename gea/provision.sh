#!/bin/sh
# Provisions a device's gea/ folder: copies setup.xml and the map tiles (maps/), and builds the data
# database and the SpatiaLite topology from their SQL. Usage: sh gea/provision.sh <device>/gea
# Needs sqlite3 and mod_spatialite (Debian: sqlite3, libsqlite3-mod-spatialite).
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:?usage: provision.sh <device storage>/gea}
mkdir -p "$out"
cp "$here/setup.xml" "$out/"
[ -d "$here/maps" ] && cp -r "$here/maps" "$out/"
rm -f "$out/data" "$out/topology.sqlite"
sqlite3 "$out/data" < "$here/data.sql"
sqlite3 -cmd ".load mod_spatialite" "$out/topology.sqlite" < "$here/topology.sql"
