#!/usr/bin/env bash
# Build step that Maven has no plugin for here: unpacks the AARs that the dependency plugin
# copied, puts their classes on the class path and makes R.java and the resource package
# (target/app.ap_) with Debian's aapt. Arguments: project dir, build dir.
set -euo pipefail
base=$1
out=$2
aars=$out/aar
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r"

res_args=()
packages=()
unpack() { # $1: aar, $2: where its classes go
  local dir=$aars/x/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
  done
  echo "$dir"
}
for aar in "$aars"/test/*.aar; do
  unpack "$aar" "$out/test-classes" > /dev/null
done
for aar in "$aars"/main/*.aar; do
  dir=$(unpack "$aar" "$out/classes")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
  # The old com.android.support resources clash with androidx appcompat's; leave them out (their
  # R classes still come, from the androidx resources of the same names).
  case $(basename "$aar") in com.android.support.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 knows neither the <id name=".."/> shorthand nor API 31's android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' {} +
    find "$dir/res" -name '*.xml' -exec sed -i -e 's| android:lStar="[^"]*"||g' {} +
    res_args+=(-S "$dir/res")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$fw" \
  -J "$out/generated-sources/r" \
  -F "$out/app.ap_"
