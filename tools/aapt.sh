#!/bin/bash
# Unpacks every AAR (and its jars) into the class output, runs aapt over the app's res and each
# AAR's res to make R.java and resources.ap_, and tells Robolectric where they are.
# Args: target dir, project dir, framework-res.apk, app package.
set -e
cd "$1"
rm -rf aar-x generated-sources/r
mkdir -p aar-x generated-sources/r classes test-classes/com/android/tools
S=(); P=""
for a in aars/*.aar; do
  n=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$n"
  for j in "$n"/classes.jar "$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*' >/dev/null; fi
  done
  if [ -n "$(ls "$n"/res 2>/dev/null)" ]; then
    S+=(-S "$n/res")
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n"/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M "$2"/src/main/AndroidManifest.xml \
  -S "$2"/src/main/res "${S[@]}" -I "$3" -J generated-sources/r -F resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$1"/resources.ap_ "$2"/src/main/AndroidManifest.xml "$4" > test-classes/com/android/tools/test_config.properties
