#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and compiles resources with aapt.
set -euo pipefail
cd "$(dirname "$0")"
out=target; mkdir -p $out/aars $out/classes $out/generated-sources/r
res=(-S src/main/res); pkgs=(com.example.authlibrary com.cytalin.camerasdk com.cytalin.face.livenessdetectorsdk com.tencent.cloud.huiyansdkface.facelivesdk com.video.lib_video_record)
for aar in $(tr ':' '\n' < $out/aar-classpath.txt | grep '\.aar$'); do
  d=$out/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out/classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    { grep -rl "<id " "$d/res" || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
