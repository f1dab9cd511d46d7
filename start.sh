#!/usr/bin/env bash
# Starts the stand-in mall server as its own process on port 8089 (R.string.server_url), then
# opens the app's launcher under Robolectric and prints the screen it reaches.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile
java -cp target/classes server.MallServer 8089 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=StartApp -Dmallserver.external=true -DtrimStackTrace=false
