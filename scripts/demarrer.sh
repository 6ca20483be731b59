#!/usr/bin/env bash
# Starts the app as its users run it here: builds, starts the stub server and launches MainActivity under
# Robolectric (stubs/src/main/java/stubs/Demarrage.java), then prints the main screen and its screenshot's path.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p /mnt/sdcard
exec mvn -B test -Dtest=Demarrage -Dsurefire.failIfNoSpecifiedTests=false
