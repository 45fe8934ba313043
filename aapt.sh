#!/bin/sh
# Run by Maven in generate-sources: unpacks each AAR that Maven copied to target/aar, puts its
# classes into target/classes and links the app's resources with theirs, using Debian's aapt.
# Writes target/resources.ap_ and the libraries' R classes; the committed com/mirorex/R.java stays.
set -e
cd target
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res= packages=
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes
  [ ! -d "$dir/res" ] || res="$res -S $dir/res"
  packages="$packages:$(sed -n 's/.* package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${packages#:}" \
  -J generated-sources/r -F resources.ap_
rm generated-sources/r/com/mirorex/R.java
