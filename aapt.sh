#!/usr/bin/env bash
# Unpacks the AARs in $1: their classes go to target/classes. Then compiles the app's manifest, res/ and
# assets/ with the AARs' res/ (Debian's aapt) into R sources for the app and each AAR package, and the
# resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
res=() packages=()
for aar in "$1"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir "$dir" && (cd "$dir" && jar xf "$aar")
  [ ! -f "$dir/classes.jar" ] || (cd target/classes && jar xf "$dir/classes.jar")
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  [ ! -s "$dir/R.txt" ] || packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J target/generated-sources/r -F target/resources.ap_
