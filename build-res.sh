#!/usr/bin/env bash
# Run by Maven at generate-sources, after the AARs are copied to target/aar. Unpacks each AAR's
# classes into target/classes, compiles the app's and the libraries' resources with Debian's aapt
# into target/resources.ap_ and the libraries' R classes, and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target gen=$PWD/target/generated-sources/r
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$gen"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"; done
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  # What aapt1 can't read: <id name=…/>, a format on an android: attr, "@id/" before its "@+id/",
  # and android:lStar, which API 29's framework lacks (the name keeps core's R field as it is).
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/name="android:lStar"/format="float" name="android_lStar"/g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  case $aar in */material-*|*/appcompat-*) res=(-S "$d/res" "${res[@]}") ;; */core-1*) core=$d/res ;; *) res+=(-S "$d/res") ;; esac
done
rm -rf "${gen:?}"/*
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -S "$core" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$t/resources.ap_"
rm "$gen/com/lanlato/screenshotupload/R.java" # the project's own R.java holds the app's ids
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lanlato.screenshotupload
EOF
