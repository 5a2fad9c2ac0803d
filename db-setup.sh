#!/usr/bin/env bash
# Starts the local MariaDB server if it is not running, sets the SQL mode the program's SQL needs,
# creates the databases dalvilor (program) and dalvilor_test (tests) with the program's user,
# and loads schema and configuration data into dalvilor.
set -e
cd "$(dirname "$0")"
sql=src/main/sql
if ! mariadb-admin ping >/dev/null 2>&1; then
  (service mariadb start || (mysqld_safe >/dev/null 2>&1 &)) >/dev/null 2>&1 || true
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -uroot <<SQL
SET GLOBAL sql_mode='NO_ENGINE_SUBSTITUTION';
CREATE DATABASE IF NOT EXISTS dalvilor CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS dalvilor_test CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'NCUser'@'localhost' IDENTIFIED BY '<DB_PASSWORD>';
CREATE USER IF NOT EXISTS 'NCUser'@'127.0.0.1' IDENTIFIED BY '<DB_PASSWORD>';
GRANT ALL ON dalvilor.* TO 'NCUser'@'localhost';
GRANT ALL ON dalvilor.* TO 'NCUser'@'127.0.0.1';
GRANT ALL ON dalvilor_test.* TO 'NCUser'@'localhost';
GRANT ALL ON dalvilor_test.* TO 'NCUser'@'127.0.0.1';
SQL
mariadb -uroot dalvilor < $sql/schema.sql
mariadb -uroot dalvilor < $sql/data.sql
