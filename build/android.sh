#!/usr/bin/env bash
# Links the app's resources with those of its AARs (aapt2), writes R for each package,
# and puts the AARs' classes where javac and the tests find them.
# Last, it makes the HTTPS key of the replacement backend (stubs/server/keystore.sh).
set -euo pipefail
T=target; A=$T/aars
rm -rf $T/res-flat $T/generated-sources/r; mkdir -p $T/res-flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
pkgs=(); flats=()
for f in $A/*.aar; do
  n=$(basename "$f" .aar); d=$A/$n
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$T/res-flat/$n.zip"; flats+=(-R "$T/res-flat/$n.zip"); fi
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --auto-add-overlay "${flats[@]}" $T/res-flat/app.zip --java $T/generated-sources/r \
  --extra-packages "$extra" -o $T/app.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.video18.dating
P
bash stubs/server/keystore.sh
