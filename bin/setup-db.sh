#!/usr/bin/env bash
# 准备 PostgreSQL 15：缺则安装，启动集群，建库 productmodel，载入平台替身的表与种子及本模块的表（以 root 运行，可重复执行）
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$(pwd)"

if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq >/dev/null
    apt-get install -y -qq postgresql >/dev/null
fi
if ! pg_lsclusters -h | grep -q '^15 *main '; then
    pg_createcluster 15 main >/dev/null
fi
if ! pg_lsclusters -h | grep -q '^15 *main .* online'; then
    pg_ctlcluster 15 main start
fi
for _ in $(seq 1 30); do
    pg_isready -q && break
    sleep 1
done
pg_isready -q

export PGOPTIONS="-c client_min_messages=warning"
as_pg() { runuser -u postgres -- "$@"; }
as_pg psql -q -v ON_ERROR_STOP=1 -c "alter user postgres password 'postgres'" >/dev/null
if [ -z "$(as_pg psql -tA -c "select 1 from pg_database where datname = 'productmodel'")" ]; then
    as_pg createdb productmodel
fi
for f in "$ROOT/stubs/sql/platform.sql" "$ROOT/src/main/sql/productmodel.sql"; do
    if [ -f "$f" ]; then
        as_pg psql -q -X -v ON_ERROR_STOP=1 -d productmodel <"$f" >/dev/null
    fi
done
