#!/bin/sh
# Unpacks the AAR libraries, puts their classes into the build, links their resources with the
# app's and writes R.java for each package.
set -e
cd "$(dirname "$0")/target"
res_args=""; packages=""
for lib in aar/*.aar; do
  dir=${lib%.aar}
  rm -rf "$dir" && unzip -qo "$lib" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res_args="$res_args -S $dir/res"
  [ -s "$dir/R.txt" ] && packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res_args \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  -F resources.ap_ --extra-packages "${packages#:}"
