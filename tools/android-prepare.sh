#!/usr/bin/env bash
# Run by Maven in generate-sources, from the project's root.
# 1. Unpacks the AARs that maven-dependency-plugin copied to target/android/aars/{compile,test}: their classes
#    go to target/classes or target/test-classes.
# 2. aapt compiles the app's and the AARs' resources into the package Robolectric loads, and writes R.java
#    for the app and for every AAR package.
set -euo pipefail
A=target/android
mkdir -p target/classes target/test-classes
if [ ! -f $A/exploded/.done ]; then
  for scope in compile test; do
    dest=target/classes; [ $scope = test ] && dest=target/test-classes
    for aar in $A/aars/$scope/*.aar; do
      d=$A/exploded/$(basename "$aar" .aar)
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $dest; done
      # aapt (v1) knows <item type="id" name="x"/>, not the <id name="x"/> that aapt2 writes
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
    done
  done
  touch $A/exploded/.done
fi
# Debian's framework-res.apk is API 29: attributes added since (android:lStar) come from a tiny 'android' package.
aapt package -f -x -M tools/fwext/AndroidManifest.xml -S tools/fwext/res -F $A/fwext.apk
RES=(-S src/main/res) PKGS=()
for d in $A/exploded/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf target/generated-sources/aapt && mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -I $A/fwext.apk \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -J target/generated-sources/aapt -F $A/resources.ap_ 2>&1 | grep -v 'ResourceType W' >&2 || true
[ -f target/generated-sources/aapt/com/dordatro/homerepairtracker/R.java ]
