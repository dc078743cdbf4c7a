#!/bin/bash
# Unpacks the AARs onto the class path and compiles their resources with the app's by aapt, making R.
set -e
B="$1"; T="${2:-$B/target}"
rm -rf "$T/aars" "$T/res-staged" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/res-staged" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
stage() {
  local S="$1" D="$2"
  cp -r "$S" "$D"
  find "$D" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$D" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$D" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}
stage "$B/src/main/res" "$T/res-staged/app"
RES=(-S "$T/res-staged/app")
PKGS="com.browser.translator"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o "$f" -d "$T/aars/$n"
  [ -f "$T/aars/$n/classes.jar" ] && unzip -q -o "$T/aars/$n/classes.jar" -d "$T/classes"
  for j in "$T/aars/$n"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"; done
  if [ -d "$T/aars/$n/res" ] && [ -n "$(ls -A "$T/aars/$n/res")" ]; then
    stage "$T/aars/$n/res" "$T/res-staged/$n"
    RES+=(-S "$T/res-staged/$n")
  fi
  if [ -s "$T/aars/$n/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aars/$n/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$p"
  fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 29 \
  -M "$B/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${RES[@]}" -A "$B/src/main/assets" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$PKGS"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=acr.browser.lightning
P
