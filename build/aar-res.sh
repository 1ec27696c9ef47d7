#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes.jar and libs/*.jar go into
# target/classes (Maven puts no AAR on a class path), their res/ folders go to Debian's aapt,
# which makes the R classes and the resource apk that Robolectric reads.
# Usage: aar-res.sh BUILD_DIR (Maven's project.build.directory)
set -eu
cd "$(dirname "$0")/.."
out=$1
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_args=(-S src/main/res)
packages=com.quatatec.myapplication:com.quatatec.rich:com.lorvivia.sdk
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  classes="$out/classes"
  case "$name" in androidx.test.*) classes="$out/test-classes" ;; esac   # Robolectric's own AARs
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # an empty classes.jar makes unzip exit 1 or 11
    unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" || { rc=$?; [ $rc -eq 1 ] || [ $rc -eq 11 ]; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -f "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$packages" -F "$out/resources.ap_"
# Robolectric finds the resources through this file on the test class path
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.quatatec.fenghongmao
PROPS
