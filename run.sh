#!/bin/bash
# The start command: runs the app folder (its application.properties and .js scripts) under
# Robolectric, prints what the scripts print and the runtime's errors, and saves the window as PNG.
# usage: ./run.sh APP_FOLDER [PNG_FILE] [-Dapp.gms=false -Dapp.location=lat,lon -Dapp.wait=ms ...]
set -e
cd "$(dirname "$0")"
app=$(realpath "${1:?usage: ./run.sh APP_FOLDER [PNG_FILE]}")
png=$(realpath -m "${2:-window.png}")
mvn -q -B install -DskipTests
mvn -q -B -pl app surefire:test -Dtest=launcher.Start -Dapp.dir="$app" -Dapp.png="$png" "${@:3}"
