#!/usr/bin/env bash
# Starts the program on http://localhost:8080/ : the local MariaDB with schema and configuration,
# the calculation back-end stand-in (stubs/) and the web application (built as a war) in Jetty.
set -e
cd "$(dirname "$0")"
bash db-setup.sh
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "$(cat target/classpath.txt)" stubs/CalculationBackend.java &
trap 'kill $! 2>/dev/null' EXIT
mvn -B -DskipTests jetty:run-war
