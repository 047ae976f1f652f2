#!/usr/bin/env bash
# Called by the pom at generate-sources, with the build folder as its argument. Unpacks the AARs
# that Maven copied to <build>/aars, puts their classes (classes.jar, libs/*.jar) in <build>/classes
# where javac and the tests see them, then runs Debian's aapt once to make R.java for the app and
# for each library with resources, and the resource package that Robolectric loads.
set -euo pipefail
build=$1
gen=$build/generated-sources/r
rm -rf "$gen" "$build/aar"
mkdir -p "$gen" "$build/classes" "$build/aar"
res=() assets=()
for aar in "$build"/aars/*.aar; do
  dir=$build/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$build/classes" -x 'META-INF/*'; fi
  done
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then assets+=(-A "$dir/assets"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$gen" -F "$build/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:com.melnykov.fab:com.wdullaer.materialdatetimepicker
