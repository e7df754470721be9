#!/usr/bin/env bash
# Builds the MIDlet suite JAR and starts it in MicroEmulator's phone window.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
# With no sound card, ALSA's null device stands in for the phone's speaker (stubs/asound.conf).
[ -e /dev/snd ] || export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$PWD/stubs/asound.conf"
exec java -cp "target/lib/*" org.microemu.app.Main target/babyrun.jar
