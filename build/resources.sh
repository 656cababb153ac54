#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): puts the classes of the AARs that dependency:copy-dependencies
# copied on the class path, and makes R.java and the resource apk with Debian's aapt in one run, so the ids agree.
set -euo pipefail
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/aar-res" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

# unpack <aar> <class folder>: classes.jar and libs/*.jar into the folder, res/ beside the others
unpack() {
  local name tmp
  name=$(basename "$1" .aar); tmp="$t/aar-res/$name"
  mkdir -p "$tmp"
  unzip -qo "$1" 'classes.jar' 'libs/*' 'res/*' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    # exit code 11: the jar holds nothing but META-INF
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
  done
  rm -rf "$tmp"/classes.jar "$tmp"/libs
}

res=()
for aar in "$t"/aars/main/*.aar; do
  unpack "$aar" "$t/classes"
  name=$(basename "$aar" .aar)
  [ -d "$t/aar-res/$name/res" ] && res+=(-S "$t/aar-res/$name/res")
done
# test AARs (androidx.test:monitor, which Robolectric needs) that the app does not use
for aar in "$t"/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:com.makeramen.roundedimageview:uk.co.chrisjenx.calligraphy

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.selvirio.hdthemes
PROPS
