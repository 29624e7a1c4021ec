#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars: their classes go to <target>/classes, their
# resources join the app's in one aapt run, which writes R (<target>/generated-sources/r) and the
# binary resources with the compiled manifest (<target>/<name>.ap_) that Robolectric reads.
set -euo pipefail
target=$1
name=$2
project=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  dir="$target/aars-unpacked/$(basename "$aar" .aar)"
  rm -rf "$dir"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  rm -rf "$target/classes/META-INF"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/$name.ap_"
