#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/ and makes R with Debian's aapt.
# "aapt.sh" for the main build; "aapt.sh test" for the test-scope AARs and Robolectric's config.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
unpack() { # $1: folder of AARs, $2: where their classes go
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
if [ "${1:-}" = test ]; then
  unpack "$t/test-aars" "$t/test-classes"
  mkdir -p "$t/test-classes/com/android/tools"
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=de.pribera.safetynet\n' \
    "$t/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
  exit 0
fi
unpack "$t/aars" "$t/classes"
res=() pkgs=()
for d in "$t"/aar/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [ -d "$d/res" ] || [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  # aapt 1 fix-ups: <id name=..> items, format on android: attrs inside styleables
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
    -e 's|(<attr name="android:[^"]*") format="[^"]*"|\1|g' -e 's|<attr format="[^"]*" (name="android:)|<attr \1|g' {} +
done
# aapt 1 does not see forward @id references to ids made later: declare every id up front
mkdir -p "$t/ids/values" "$t/generated-sources/r"
{ echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$t"/aar/*/res 2>/dev/null | sed 's/.*\///' | sort -u \
    | sed 's|.*|<item type="id" name="&"/>|'
  echo '</resources>'; } > "$t/ids/values/ids.xml"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -S "$t/ids" -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
