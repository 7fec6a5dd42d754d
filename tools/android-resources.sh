#!/usr/bin/env bash
# Runs inside the Maven build (generate-sources): puts the support AARs' classes on the
# class path, makes every R class with aapt (one set of ids) and the resource file, and
# points Robolectric at it.   Usage: android-resources.sh <basedir> <target> <framework-res.apk>
set -euo pipefail
base=$1 target=$2 framework=$3
unpacked=$target/aar/unpacked
rm -rf "$unpacked"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=(-S "$base/src/main/res")
packages=com.teldevo.support
unpack() { # aar, folder its classes go to
  local dir=$unpacked/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  case ":$packages:" in *":$pkg:"*) ;; *) packages=$packages:$pkg ;; esac
}
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes"; done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/senki.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/senki.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.peltevan.senki
EOF
