#!/bin/bash
# Build step run by Maven (initialize): unpacks the AAR libraries that copy-dependencies put in
# target/aars, extracts their classes into target/classes, and compiles the app's resources with
# every AAR's resources by Debian's aapt into R classes and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
root=$PWD
mkdir -p target/aars/x target/classes
res="" pkgs=""
for a in target/aars/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d target/aars/x/$n ]; then
    mkdir -p target/aars/x/$n && (cd target/aars/x/$n && jar xf "$root/$a")
    [ -f target/aars/x/$n/classes.jar ] && (cd target/classes && jar xf "$root/target/aars/x/$n/classes.jar")
    for j in target/aars/x/$n/libs/*.jar; do [ -f "$j" ] && (cd target/classes && jar xf "$root/$j"); done
  fi
  if [ -d target/aars/x/$n/res ] && [ -n "$(ls target/aars/x/$n/res)" ]; then
    res="$res -S target/aars/x/$n/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' target/aars/x/$n/AndroidManifest.xml | head -1); pkgs="$pkgs:$p"
  fi
done
rm -rf target/classes/META-INF
mkdir -p target/generated-sources/r target/test-classes/com/android/tools src/main/assets
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_resource_apk=%s/target/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_merged_assets=%s/src/main/assets\nandroid_custom_package=in.garritra\n' \
  "$root" "$root" "$root" > target/test-classes/com/android/tools/test_config.properties
