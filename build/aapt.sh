#!/bin/bash
# Links the app's resources with those of the unpacked AARs into one resource APK for Robolectric,
# and writes R.java for the app and for each AAR's package. The app's assets are added per app
# folder by the test runner (src/test/java/testing/AppRunner.java).
# usage: aapt.sh AAR_UNPACKED_DIR TARGET_DIR FRAMEWORK_RES_APK
set -e
unpacked=$1; target=$2; framework=$3
root=$(cd "$(dirname "$0")/.." && pwd)
main=$root/src/main
rm -rf "$target/aarres" "$target/generated-sources/r"
mkdir -p "$target/aarres" "$target/generated-sources/r" "$target/classes"
dirs=(); packages=()
for aar in "$unpacked"/*/; do
  name=$(basename "$aar")
  packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$aar/res" ]; then
    cp -r "$aar/res" "$target/aarres/$name"
    dirs+=(-S "$target/aarres/$name")
  fi
done
python3 "$root/build/prepare_res.py" "$target/aarres"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -0 tflite -M "$main/AndroidManifest.xml" -S "$main/res" "${dirs[@]}" \
  -I "$framework" -F "$target/classes/resources.ap_" \
  -J "$target/generated-sources/r" --extra-packages "$extra"
# Without the framework attribute, androidx.core reads its own lStar attribute in its place.
grep -rl 'ColorStateListItem_lStar=' "$target/generated-sources/r" | xargs -r sed -i -E \
  's#(public static final int ColorStateListItem_lStar=([0-9]+);)#\1 public static final int ColorStateListItem_android_lStar=\2;#'
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/classes/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.solvavo.android
PROPS
