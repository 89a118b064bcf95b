#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# unpacks the AARs onto the class path, runs Debian's aapt to make R.java and the
# resource apk, and writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar-x"

unpack() { # $1 = aar dir, $2 = class output dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$t/aar/main" ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
    d="$t/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qo "$j" -x 'META-INF/*' -d "$2" >/dev/null || [ $? -eq 11 ]
    done
  done
  return 0
}
unpack "$t/aar/main" "$t/classes"
unpack "$t/aar/test" "$t/test-classes"

res_args=()
[ -d "$base/src/main/res" ] && res_args+=(-S "$base/src/main/res")
pkgs=()
while read -r size d; do
  [ "$size" -gt 0 ] || continue
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done < <(for d in "$t"/aar-x/*/; do
           d="${d%/}"
           for m in "$t"/aar/main/*.aar; do [ "$(basename "$m" .aar)" = "$(basename "$d")" ] && \
             echo "$(stat -c %s "$d/R.txt" 2>/dev/null || echo 0) $d"; done
         done | sort -rn)
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args+=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$t/generated-sources/r" -F "$t/app-res.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app-res.ap_
CFG
