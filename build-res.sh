#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR into its own folder, puts its classes on the
# class path, makes R with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
t=$PWD/target
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p "$out"
  for a in "$t"/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$t/aar/$scope/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$out" && jar xf "$j"); done
  done
done
# aapt v1 can't read the aapt2 shorthand <id name="x"/>.
find "$t"/aar/main -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
res=(); for r in "$t"/aar/main/*/res; do res+=(-S "$r"); done
pkgs=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$t"/aar/main/*/AndroidManifest.xml | paste -sd:)
mkdir -p "$t"/generated-sources/r "$t"/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$pkgs" -J "$t"/generated-sources/r -F "$t"/cropvideo-resources.ap_
c=$t/test-classes/com/android/tools; mkdir -p "$c"
cat > "$c"/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/cropvideo-resources.ap_
android_custom_package=com.norlevik.cropvideo
P
