#!/bin/sh
# Compiles src/main/res with the resources of each AAR dependency into target/resources.ap_ and R.java.
set -e
cd target/aar
S=''; P=''
for a in *.aar; do
  unzip -p "$a" classes.jar > "$a.jar"
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$a" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -d "$d/res" ] || continue
  S="$S -S target/aar/$d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
cd ../..
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S \
  --extra-packages "${P#:}:com.huawei.uikit.hwbutton" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_
