#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, then has Debian's aapt make the R classes of the app and of every library, and the
# resource package that Robolectric loads.
set -euo pipefail
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
if [ ! -e "$t/aar/.done" ] || [ pom.xml -nt "$t/aar/.done" ]; then
  for scope in compile test; do
    dest=$t/classes; [ "$scope" = test ] && dest=$t/test-classes
    for aar in "$t/aars/$scope"/*.aar; do
      [ -e "$aar" ] || continue
      d=$t/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d" -x 'jni/*' 'assets/*'
      for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF'
      done
      # Debian's aapt reads neither <id name=.../> nor the API 31 attribute android:lStar.
      if [ -f "$d/res/values/values.xml" ]; then
        sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
               -e '/<attr name="android:lStar"\/>/d' "$d/res/values/values.xml"
      fi
    done
  done
  touch "$t/aar/.done"
fi
res=(-S src/main/res); pkgs=()
for d in "$t"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The app's own R.java is checked in: keep it, after checking that aapt gave the same ids.
gen=$t/generated-sources/r/com/velroto/android/R.java
for name in ic_launcher ic_launcher_round app_name Theme_VelroTo file_paths; do
  want=$(grep -o "int $name = 0x[0-9a-f]*" src/main/java/com/velroto/android/R.java | awk '{print $4}')
  got=$(grep -o "int $name=0x[0-9a-f]*" "$gen" | cut -d= -f2)
  [ "$want" = "$got" ] || { echo "R.$name: aapt gave $got, R.java has $want" >&2; exit 1; }
done
rm "$gen"
printf 'android_resource_apk=%s\nandroid_merged_manifest=\n' "$PWD/$t/resources.ap_" \
  > "$t/test-classes/com/android/tools/test_config.properties"
