#!/usr/bin/env bash
# Start command: builds the MIDlet, starts the replacement weather server (stubs/) and runs the
# MIDlet in MicroEmulator's window, on a 240x320 phone. The server stops when the window closes.
# JAD=target/twc-authorize.jad ./run.sh starts it with the authorization check on.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:copy-dependencies -DincludeScope=test -DoutputDirectory=target/lib
java stubs/WeatherServer.java > target/weather-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
until grep -q ready target/weather-server.log; do sleep 0.5; done
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub-tls.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -cp 'target/lib/*:target/twc.jar:target/emulator:src/emulator' org.microemu.app.Main \
  --device device/phone-240x320.xml --appclassloader system TWC.Application --propertiesjad "${JAD:-target/twc.jad}"
