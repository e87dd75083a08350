#!/bin/sh
# Starts the app on this machine, inside the test network namespace (netns.sh): first the ESP
# stand-in (token ESP_TOKEN, MAC ESP_MAC), then the app under Robolectric, its host (stubs/host).
# Standard input gives the device's input; see README. Usage: ./start.sh [seconds]
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
./netns.sh java stubs/devices/EspDevice.java "${ESP_TOKEN:-1234}" "${ESP_MAC:-a1:b2:c3:d4:e5:f6}" &
ESP=$!
trap 'kill $ESP 2>/dev/null' EXIT
sleep 2
./netns.sh java -Dfile.encoding=UTF-8 -Drobolectric.usePreinstrumentedJars=false \
    -Dhost.seconds="${1:-0}" -Dhost.apps="${HOST_APPS:-com.galralia.EvApp,com.example.cleaner,com.example.tvonline}" \
    -cp "target/classes:target/test-classes:$(cat target/classpath.txt)" \
    org.junit.runner.JUnitCore com.galralia.anhtra.youtubeutils.host.AppHost
