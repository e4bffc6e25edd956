#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars: puts each AAR's classes
# on the class path (target/classes), makes every R class and the resource package (.ap_) with
# Debian's aapt, and writes the test_config.properties through which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf $t/aar-unpacked $t/generated-sources/r $t/android
mkdir -p $t/aar-unpacked $t/classes $t/generated-sources/r $t/android/assets
res=(-S src/main/res -S $cap/res)
packages=com.getcapacitor.android
for aar in $t/aars/*.aar; do
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d $t/classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not read aapt2's <id name=".."/> shorthand.
    grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
cp -r $cap/assets/. $t/android/assets/
if [ -d src/main/assets ]; then cp -r src/main/assets/. $t/android/assets/; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A $t/android/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/android/resources.ap_ --extra-packages "$packages"
mkdir -p $t/classes/com/android/tools
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$t/android/resources.ap_
android_custom_package=fr.dalrolix.lec
PROPS
