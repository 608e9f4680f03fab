#!/bin/bash
# What the Android build does before compiling: unpacks the AARs onto the class path, makes R and the
# merged resources with aapt, writes the view bindings from the layouts and Robolectric's test config.
set -e
cd "$(dirname "$0")/.."
T=target; G=$T/generated-sources/android
rm -rf $T/aar $T/r $G; mkdir -p $T/aar $T/r $G $T/classes $T/test-classes/com/android/tools
RES=(); PKGS=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/MANIFEST.MF'; done
  if [ -d $d/res ]; then
    grep -rl '<id name=' $d/res | xargs -r sed -i -E 's/<id name=("[^"]*")[^>]*>/<item type="id" name=\1\/>/g'
    RES+=(-S $d/res); PKGS+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/r -F $T/resources.ap_
mkdir -p $G/com/app && mv $T/r/com/app/informationdelivery $G/com/app/
javac -nowarn -d $T/classes $(find $T/r -name R.java)
python3 build/bindings.py src/main/res/layout $G/com/app/informationdelivery/databinding
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.app.informationdelivery
P
