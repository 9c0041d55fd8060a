#!/usr/bin/env bash
# Unpacks the support libraries' AARs (classes to the class path, res/ to aapt) and makes
# R.java and the resource APK with Debian's aapt; tells Robolectric where they are.
set -euo pipefail
aar=$1 base=$2 rdir=$3 target=$4 fw=$5
classes=$target/classes tclasses=$target/test-classes
res_args=() pkgs=(com.lorvirel.edu.tvplayer)
for f in "$aar"/files/*.aar; do
  n=$(basename "$f" .aar) d=$aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  out=$classes; case "$n" in androidx.test*) out=$tclasses;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out" -x "META-INF/*" || [ $? -eq 11 ]
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ ! -d "$base/src/main/assets" ] || assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$fw" -J "$rdir" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
mkdir -p "$tclasses/com/android/tools"
cat > "$tclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=tv.huan.unity
PROPS
