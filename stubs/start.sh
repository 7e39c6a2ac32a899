#!/usr/bin/env bash
# Starts the app: the schedule stand-in on a free port of 127.0.0.1, then the app under
# Robolectric (stubs/launcher/launcher/AppStart.java) against it; the server stops at the end.
# Usage: bash stubs/start.sh ["Channel 8"]   (the saved default channel, as Settings saves it)
set -euo pipefail
cd "$(dirname "$0")/.."
log=$(mktemp)
java stubs/server/schedule/ScheduleServer.java 0 > "$log" &
server=$!
trap 'kill $server; rm -f "$log"' EXIT
for _ in $(seq 100); do
    url=$(head -n 1 "$log")
    [ -n "$url" ] && break
    sleep 0.2
done
echo "Schedule server: $url"
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dmaven.test.redirectTestOutputToFile=false -Dschedule.url="$url" -Dchannel="${1:-}"
