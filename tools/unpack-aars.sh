#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars/<scope>/, puts their classes.jar on the
# main (compile scope) or test class path, and runs Debian's aapt over the app's resources and
# the AARs' to make R for every package and the resource apk that Robolectric reads.
# Usage: unpack-aars.sh <target dir> <src/main dir> <framework-res.apk>
set -euo pipefail
target=$1 main=$2 framework=$3
res=() packages=()
for aar in "$target"/aars/*/*.aar; do
    dir=${aar%.aar} scope=$(basename "$(dirname "$aar")")
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ "$scope" != test ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$main/AndroidManifest.xml" \
    "$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
