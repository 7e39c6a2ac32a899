#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs listed in target/aars.txt (Maven puts no AAR
# on a class path), puts their classes into target/classes, and has aapt make R for the app and
# for each library, with the resources that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aars target/generated-sources/r
mkdir -p target/aars target/classes target/test-classes/com/android/tools target/generated-sources/r

res_args=()
packages=()
i=0
for aar in $(tr ':' ' ' < target/aars.txt); do
    dir=target/aars/$i
    i=$((i + 1))
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d target/classes
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
PROPS
