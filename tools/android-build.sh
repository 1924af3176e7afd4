#!/usr/bin/env bash
# Android build step that Maven has no plugin for: unpacks the AAR dependencies (their classes go
# to target/classes, their res/ to aapt), runs Debian's aapt over the app's and the AARs'
# resources to generate the R classes and the packaged resources, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes/com/android/tools" "$t/generated-sources/r" "$t/aar-unpacked"

res_args=()
packages=(com.tortetec.LuckyCam com.pelveren.hfk.watermark)
for aar in "$t"/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' 'libs/*' -d "$dir" 2>/dev/null || [ -f "$dir/AndroidManifest.xml" ]
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*'
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I "$framework" \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" \
    --extra-packages "$extra"

cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.tortetec.hfk
EOF
