#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# dependency:copy-dependencies put every AAR of the build into target/aar/.
#  1. explodes each AAR, unpacks its classes.jar (and libs/*.jar) into target/classes
#  2. merges app + AAR res/ with aapt -> target/resources.ap_ and R.java for every package
#  3. compiles the R classes into target/classes and writes Robolectric's test_config.properties
#  4. creates the device's storage, /mnt/sdcard, where it is missing
set -euo pipefail
B="$(cd "${1:-.}" && pwd)"; T="$B/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
X="$T/aar-exploded"; GEN="$T/generated-sources/r"; ASSETS="$T/merged-assets"
rm -rf "$X" "$GEN" "$ASSETS"; mkdir -p "$X" "$GEN" "$ASSETS" "$T/classes" "$T/test-classes/com/android/tools"
RES=(-S "$B/src/main/res"); PKGS=()
for aar in "$T"/aar/*.aar; do
  d="$X/$(basename "$aar" .aar)"; mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$ASSETS/"
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"
javac -nowarn -encoding UTF-8 -d "$T/classes" $(find "$GEN" -name R.java)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.lanlalio.apps.koumi
CFG
mkdir -p /mnt/sdcard
