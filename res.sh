#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes in target/classes, compiles all resources with Debian's aapt into
# target/app.apk (R classes of the libraries to target/generated-sources/r) and tells Robolectric
# where the manifest and the apk are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
res=()
pkgs=()
mkdir -p "$T/classes"
for aar in "$T"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 reads no <id name="x"/>.
        find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.apk" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is the hand-written src/main/java/ru/zenrorel/key/R.java.
rm -rf "$T/generated-sources/r/ru"
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/app.apk" \
    > "$T/test-classes/com/android/tools/test_config.properties"
