#!/bin/bash
# Android's build steps that Maven lacks: unpacks the AARs that Maven copied, puts their classes on the
# class paths, and has Debian's aapt make R (final ids) and the resources apk that Robolectric reads.
set -e
T=$(realpath -m "$1")
FW=$2
cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for aar in "$T"/aars/main/*.aar "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar/$name
    if [ ! -d "$d" ]; then
        unzip -qo "$aar" -d "$d"
        # aapt v1 does not know aapt2's <id name=.../>
        find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
    out=$T/classes
    case "$aar" in */aars/test/*) [ -f "$T/aars/main/$name.aar" ] && continue; out=$T/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
done
apk=$T/resources.ap_
if [ -f "$apk" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer "$apk" 2>/dev/null)" ]; then
    exit 0
fi
args=()
packages=
for aar in "$T"/aars/main/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    [ -d "$d/res" ] && args+=(-S "$d/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${args[@]}" \
    -A src/main/assets --extra-packages "${packages#:}" -J "$T/generated-sources/r" -F "$apk"
