#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): unpacks the AARs that dependency:copy-dependencies
# left in target/aars, puts their classes where the compile and test class paths see them
# (target/classes), and runs Debian's aapt to make R.java for the app, com.zalbera.paysys and
# each AAR with resources, and the resource apk (assets included) that Robolectric reads.
# src/test/res comes first, so its values (Repertory on loopback) win over src/main/res.
set -euo pipefail
base=$1
target=$2
res=()
assets=()
packages=com.zalbera.paysys
mkdir -p "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x META-INF/MANIFEST.MF
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt 1 refuses format= on android: attrs inside declare-styleable (constraintlayout)
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
done
aapt package -f -m --no-crunch --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/test/res" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" "${assets[@]}" \
    --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
