#!/usr/bin/env bash
# The start (stands in for installing and opening the app on a phone): builds the app and the host,
# then runs start.Start, which starts the stand-in game back-end (backend.Backend) and hosts the app
# under Robolectric. Commands are read from standard input (js, tap, back, pick, restart, quit).
# Usage: stubs/start.sh [-v]     (-v also prints the app's log)
set -euo pipefail

root="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
cd "$root"

# Build (main and test scope: stubs/host is a test source root) and write the test class path.
mvn -B -q -DskipTests test-compile dependency:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath
# Robolectric finds android-all in the local Maven repository.
repo="$(mvn -B -q -Dstyle.color=never help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g')"

# The back-end's host names resolve to 127.0.0.1 through stubs/backend/hosts; the app trusts the
# certificate that Backend makes in target/backend.p12 before anything connects. Real bitmaps
# (Session runs with NATIVE graphics) need java.io open to Robolectric's FileDescriptor interceptor.
exec java \
    --add-opens=java.base/java.io=ALL-UNNAMED \
    -Drobolectric.usePreinstrumentedJars=false \
    -Dmaven.repo.local="$repo" \
    -Djdk.net.hosts.file=stubs/backend/hosts \
    -Djavax.net.ssl.trustStore=target/backend.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit \
    -Dfile.encoding=UTF-8 \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" \
    start.Start "$@"
