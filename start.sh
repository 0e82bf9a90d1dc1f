#!/usr/bin/env bash
# Starts the app under Robolectric against the stub university server (stubs/server) with its
# sample data on a free local port; saves the screen it lands on to target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
java -cp target/test-classes ru.garletia.stubserver.UniversityServer 0 stubs/server/data > target/server.out &
server=$!
trap 'kill $server' EXIT
until [ -s target/server.out ]; do sleep 0.2; done
root="http://127.0.0.1:$(head -n 1 target/server.out)/"
mvn -B surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dgarletia.api="$root" -Dgarletia.site="$root" -Dgarletia.update="${root}app/GarleTiaUpdate.txt" \
    -Dgarletia.png="$PWD/target/start.png" > target/start.log
grep '^Started: ' target/start.log
