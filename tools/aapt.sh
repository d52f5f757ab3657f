#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies, puts their classes
# on the class path, and runs aapt over the app's resources and the AARs' resources, making the
# R classes, the resource apk and the config that Robolectric reads.
set -euo pipefail
FRAMEWORK=$1
cd "$(dirname "$0")/.."
T=${2:-${T:-target}}
rm -rf $T/aar/x $T/generated-sources/r
mkdir -p $T/aar/x $T/classes $T/test-classes $T/generated-sources/r
T=$(cd "$T" && pwd)
RES=()
PKGS=com.quavatra.base:com.quavatra.forum:com.quavatra.nunu
for aar in $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/x/$name
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  if [ -f "$T/aar/main/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [ "$out" = $T/classes ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS=$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  "${ASSETS[@]}" --extra-packages "$PKGS" -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixverix.read
PROPS
