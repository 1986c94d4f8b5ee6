#!/bin/bash
# Runs in generate-sources, after maven-dependency-plugin copied every AAR (transitively) to target/aars/*.aar:
# 1) unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, so they are on the compile and test class paths
# 2) aapt v1 compiles app res + every AAR's res into R.java (app + one per library package) and target/resources.ap_
# 3) writes com/android/tools/test_config.properties, which Robolectric reads from the test class path
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
S=(); P=()
for aar in "$T"/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    # aapt2-only shorthand <id name="x"/> -> the aapt v1 form
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -f "$T/classes/META-INF/MANIFEST.MF"
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" "${A[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=tk.belriria.mtools
P
