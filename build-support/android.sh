#!/usr/bin/env bash
# Android steps of the Maven build (generate-sources): unpacks the AARs that Maven copied to
# target/aars, runs Debian's aapt2 for the R classes and the resource APK that Robolectric reads,
# and builds the native stand-in of bpg_decoder (stubs/native).
# Usage: android.sh TARGET_DIR JAVA_HOME
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/native" \
         "$target/test-classes/com/android/tools"

# Resources go through aapt2 (Debian's aapt package): unlike aapt it keeps the ids that
# res/values/public.xml pins for com.alsatec.statistic.R, whose attr type is not the first type.
mkdir -p "$target/res-flat"
res_args=()
packages=com.alsatec.fineadsdk
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
        done
        # AndroidX appcompat 1.1.0 gives buttonGravity a center_vertical flag that the support
        # library's lacks; aapt2 overlays no attr, so it takes the support library's definition
        if [[ $name == androidx.appcompat.appcompat-* ]]; then
            sed -i '/<attr name="buttonGravity">/,/<\/attr>/{/center_vertical\|vertical center/d}' "$dir/res/values/values.xml"
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f "$target/res-flat/$name.zip" ] || aapt2 compile --dir "$dir/res" -o "$target/res-flat/$name.zip"
        res_args+=(-R "$target/res-flat/$name.zip")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt2 compile --dir "$base/src/main/res" -o "$target/res-flat/app.zip"

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link --auto-add-overlay --no-version-vectors \
    --java "$target/generated-sources/r" \
    --manifest "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" -R "$target/res-flat/app.zip" "${assets[@]}" \
    --extra-packages "$packages" \
    -I "$framework" \
    -o "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=in.fenravo
EOF

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libbpg_decoder.so" "$base/stubs/native/bpg_decoder.c"
