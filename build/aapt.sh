#!/bin/bash
# Unpacks the AAR dependencies (Maven puts no AAR on a class path), makes R.java for the app, for
# com.cytaren.gllib (its shaders and name are among the app's resources) and for each library, and
# the resource APK, with the assets, that Robolectric loads.
set -e
t=$PWD/target
unpack() { # $1: folder of .aar files, $2: where their classes go
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d=${a%.aar}
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$a")
    (cd "$2" && jar xf "$d/classes.jar")
  done
}
unpack $t/aars $t/classes
unpack $t/test-aars $t/test-classes
res=() pkgs=()
for d in $t/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
pkgs+=(com.cytaren.gllib)
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  ${extra:+--extra-packages $extra} -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.medion.panorama360
EOT
