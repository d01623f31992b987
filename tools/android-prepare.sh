#!/usr/bin/env bash
# Puts the AARs' classes on Maven's class paths and makes R for the app and every library
# package with Debian's aapt (run by exec-maven-plugin in generate-sources).
# usage: android-prepare.sh TARGET_DIR   (target/aars-main.txt and target/aars-test.txt hold the AAR paths)
set -euo pipefail
T=$1
BASE=$(cd "$T/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
W=$T/aar
# Nothing to do when R and the resources are newer than everything they are made from.
if [ -f "$T/resources.ap_" ] && [ -z "$(find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$T"/aars-*.txt "$0" -newer "$T/resources.ap_" 2>/dev/null)" ]; then
  exit 0
fi
rm -rf "$W" "$T/gen"
mkdir -p "$W" "$T/gen" "$T/classes" "$T/test-classes"
# aapt v1 reads API 29 attributes: list the android: attributes it knows, to strip the others.
aapt dump resources "$FW" | sed -n 's/.*android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$W/known-attrs.txt"
resargs=(); pkgs=()
unpack() { # $1 list file, $2 classes dir
  { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    d=$W/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    echo "$d" >> "$W/dirs.txt"
  done
}
: > "$W/dirs.txt"
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"
while read -r d; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  [ -d "$d/res" ] || continue
  r=$d/res-clean; mkdir -p "$r"
  for f in "$d"/res/*; do
    [ -e "$f" ] || continue
    v=$(basename "$f" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
    [ -n "$v" ] && [ "$v" -gt 29 ] && continue
    cp -r "$f" "$r/"
  done
  find "$r" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
    BEGIN { local $/ = "\n"; open(K, "<", "'"$W/known-attrs.txt"'"); %k = map { chomp; $_ => 1 } <K>; }
    s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/\s+android:([A-Za-z0-9_]+)="[^"]*"/exists $k{$1} ? $& : ""/ge;
    s/<attr name="android:([A-Za-z0-9_]+)"\s*\/>/exists $k{$1} ? $& : ""/ge;
    s/<item name="android:([A-Za-z0-9_]+)"[^>]*>[^<]*<\/item>/exists $k{$1} ? $& : ""/ge;'
  resargs+=(-S "$r")
done < "$W/dirs.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${resargs[@]}" -I "$FW" -J "$T/gen" --extra-packages "$extra" \
  -F "$T/resources.ap_"
find "$T/gen" -name R.java > "$W/rfiles.txt"
javac -nowarn -d "$T/classes" @"$W/rfiles.txt"
