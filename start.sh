#!/usr/bin/env bash
# Starts the app under Robolectric against the stand-in server and performs the given steps, e.g.
#   ./start.sh 닫기 닫기 btn_home_menu BRAND back
# Each argument is one step: an id name or shown text to tap, type:ID=TEXT, enter:ID, scroll:ID,
# long:TARGET, drag:TARGET, spread, wait:SECONDS, photo[:DEGREES], back. HOST_DATA=<address> hands the launcher an app link;
# SHOP_MODE=maintenance|closed|fail makes the server answer so; SHOP_VERSION=<x.y.z> is its app version.
# Prints the texts on screen after each step and writes target/screens/NN.png.
set -o pipefail
cd "$(dirname "$0")"
steps=$(printf '%s\n' "$@")
# (Robolectric's resource loader logs each android:background="@null" as "Invalid ID 0x00000000.": left out)
mvn -q -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false \
  -Dhost.steps="$steps" -Dhost.data="${HOST_DATA:-}" -Dshop.mode="${SHOP_MODE:-}" \
  ${SHOP_VERSION:+"-Dshop.version_and=$SHOP_VERSION"} 2>&1 | grep -a -v '^Invalid ID 0x00000000\.$'
