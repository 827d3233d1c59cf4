#!/usr/bin/env bash
# Makes R.java (for com.prirovio.partner and each unpacked AAR's package) and the
# binary resource package that Robolectric loads, with Debian's aapt.
# The assets are BUILD_DIR/assets: a copy of src/main/assets plus a SQLite DB made from each
# src/main/sql/NAME.sql (NAME.db, with Debian's sqlite3).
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
rm -rf "$out/assets" && mkdir -p "$out/assets" && cp -R src/main/assets/. "$out/assets"
for sql in src/main/sql/*.sql; do
  sqlite3 "$out/assets/$(basename "$sql" .sql).db" < "$sql"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -I "$framework" -M src/main/AndroidManifest.xml -A "$out/assets" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$extra" "${args[@]}"
