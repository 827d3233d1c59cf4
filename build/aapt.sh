#!/usr/bin/env bash
# Makes R.java (for com.prirovio.partner and each unpacked AAR's package) and the
# binary resource package that Robolectric loads, with Debian's aapt.
# Each AAR in AARS_DIR is unpacked beside it first, into a folder of its name.
# Usage: build/aapt.sh AARS_DIR BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
aars=$1; out=$2; framework=$3
for file in "$aars"/*.aar; do
  dir=${file%.aar}
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$file")
done
args=(-S src/main/res -S stubs/res)
packages=()
for aar in "$aars"/*/; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I "$framework" -M src/main/AndroidManifest.xml -A src/main/assets \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra" "${args[@]}"
