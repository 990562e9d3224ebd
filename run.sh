#!/usr/bin/env bash
# Start command: builds the MIDlet and runs it in MicroEmulator's window, on a 240x320 phone.
set -e
cd "$(dirname "$0")"
mvn -q -B package -DskipTests
mvn -q -B dependency:copy-dependencies -DincludeScope=test -DoutputDirectory=target/lib
java -cp 'target/lib/*:target/twc.jar:src/emulator' org.microemu.app.Main \
  --device device/phone-240x320.xml --appclassloader system TWC.Application --propertiesjad target/twc.jad
