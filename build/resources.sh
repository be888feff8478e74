#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes and res/) and runs Debian's aapt over the app's and the
# AARs' resources: R for every package the code imports R from, and the resource apk Robolectric reads.
set -euo pipefail
target=${1:-target}
aars=$target/aar
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"; done
        # aapt takes ids declared as <item type="id"/> only
        [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # the support library's classes only: its resources clash with their androidx successors
    case $pkg in android.support.*) continue;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.telredex.positive_sdk com.ad.provider com.iap.provider com.telredex.network com.braletor.news_firebase androidx.appcompat)
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$fw" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.fentevel.ryenovel.miles_land_ryenovels_app
PROPS
