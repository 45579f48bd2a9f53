#!/usr/bin/env bash
# The app's backend on this machine (a replacement, see index.js): PostgreSQL 15 + PostGIS (Debian) and
# parse-server (npm), loopback only.
#   backend.sh install   apt packages (if missing) + npm ci + TLS material (make-tls.sh)
#   backend.sh start     private PG cluster on 127.0.0.1:$PGPORT + parse-server on 127.0.0.1:$PARSE_PORT,
#                        and the same app on https://127.0.0.1:443 for the app's host names (HTTPS=0 turns it off)
#   backend.sh stop | reset | status
# Runs as root (runuser acts as the postgres OS user; binding 443 needs root).
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="${BACKEND_RUN_DIR:-/tmp/lapz-backend}"       # PG data, uploaded files, logs, pid (never committed)
PGBIN=/usr/lib/postgresql/15/bin
PGDATA="$RUN/pgdata"
PGPORT="${PGPORT:-5433}"                               # not 5432: the distro's own cluster stays untouched
export PARSE_PORT="${PARSE_PORT:-1337}"
export DATABASE_URI="postgres://parse:parse@127.0.0.1:$PGPORT/parse"
if [ "${HTTPS:-1}" = 1 ]; then
  export HTTPS_PORT=443 TLS_DIR="$HERE/tls"
  export PARSE_PUBLIC_SERVER_URL="${PARSE_PUBLIC_SERVER_URL:-https://www.app-backend.example/parse}"
fi

as_pg() { runuser -u postgres -- "$@"; }

install() {
  if ! dpkg -s postgresql-15 postgresql-15-postgis-3 >/dev/null 2>&1; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends \
      postgresql-15 postgresql-15-postgis-3 postgresql-client-15
  fi
  [ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund)
  [ -s "$HERE/tls/truststore.jks" ] || "$HERE/make-tls.sh" "$HERE/tls"
}

pg_start() {
  mkdir -p "$RUN"; chmod 755 "$RUN"
  if [ ! -s "$PGDATA/PG_VERSION" ]; then
    mkdir -p "$PGDATA"; chown postgres:postgres "$PGDATA"; chmod 700 "$PGDATA"
    as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >"$RUN/initdb.log"
  fi
  # socket dir and log must be writable by postgres ($RUN itself is root's)
  mkdir -p "$RUN/sock"; touch "$RUN/pg.log"; chown postgres:postgres "$RUN/sock" "$RUN/pg.log"
  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$RUN/pg.log" -w -t 60 -o "-c listen_addresses=127.0.0.1 -p $PGPORT \
    -k $RUN/sock -c fsync=off -c synchronous_commit=off -c full_page_writes=off" start >/dev/null
  local PSQL=("$PGBIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qAt)
  if [ "$("${PSQL[@]}" -d postgres -c "select 1 from pg_database where datname='parse'")" != 1 ]; then
    "${PSQL[@]}" -d postgres -c "create role parse login password 'parse'" -c "create database parse owner parse"
    "${PSQL[@]}" -d parse -c "create extension if not exists postgis"   # needs superuser: done as postgres
  fi
}

parse_start() {
  # exec: the background subshell becomes node, so $! is node's pid and no pipe of the caller stays open
  ( cd "$RUN" && exec node "$HERE/index.js" ) </dev/null >"$RUN/parse.log" 2>&1 &
  echo $! >"$RUN/parse.pid"
  for _ in $(seq 1 240); do
    if curl -fsS "http://127.0.0.1:$PARSE_PORT/parse/health" >/dev/null 2>&1; then
      echo "parse-server up (pid $(cat "$RUN/parse.pid"))"; return 0; fi
    kill -0 "$(cat "$RUN/parse.pid")" 2>/dev/null || { cat "$RUN/parse.log"; return 1; }
    sleep 0.25
  done
  cat "$RUN/parse.log"; return 1
}

stop() {
  if [ -f "$RUN/parse.pid" ]; then
    pid="$(cat "$RUN/parse.pid")"; kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 40); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    rm -f "$RUN/parse.pid"
  fi
  if [ -s "$PGDATA/postmaster.pid" ]; then as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null || true; fi
}

case "${1:-start}" in
  install) install ;;
  start)   pg_start; parse_start ;;
  stop)    stop ;;
  reset)   stop; rm -rf "$RUN" ;;
  status)  as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status || true; curl -sS "http://127.0.0.1:$PARSE_PORT/parse/health"; echo ;;
  *) echo "usage: $0 install|start|stop|reset|status" >&2; exit 2 ;;
esac
