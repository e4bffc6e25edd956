#!/usr/bin/env bash
# Starts the app under Robolectric with the stand-in servers and posts the plugin calls given
# (see README.md): [--port N] [--wait MILLIS] [--config key=value]... [message JSON]...
set -euo pipefail
cd "$(dirname "$0")/.."
[ -d node_modules ] || npm ci --silent
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" fr.dalrolix.lec.LecStart "$@"
