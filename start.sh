#!/usr/bin/env bash
# Starts the program on http://localhost:8080/ : the local MariaDB with schema and configuration,
# then the web application (built as a war) in Jetty.
set -e
cd "$(dirname "$0")"
bash db-setup.sh
mvn -B -q -DskipTests jetty:run-war
