#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files and makes R (app and library
# packages) and target/resources.ap_ with Debian's aapt. Called by the pom in generate-sources.
set -euo pipefail
base=$1
target=$2
cd "$target/aar-files"
res_dirs=()
packages=()
for aar in $(find . -name '*.aar' | sort); do
    dir="$target/aar/$(dirname "$aar")"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" 'classes.jar' 'libs/*' 'AndroidManifest.xml' 'res/*' 'assets/*' -d "$dir" || true
    fi
    case "$aar" in ./androidx/test/*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
