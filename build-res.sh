#!/usr/bin/env bash
# Build step (generate-sources): puts each unpacked AAR's classes on the class paths and makes
# flipboard.app.R (plus the libraries' R classes) and the resource apk with Debian's aapt.
set -euo pipefail
target="$1"; base="$(cd "$(dirname "$0")" && pwd)"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(); pkgs=()
for file in "$target"/aar-files/*.aar; do
  aar="$target/aars/$(basename "$file" .aar)"
  # Robolectric's own AARs (androidx.test) go on the test class path only.
  case "$(basename "$file")" in androidx.test*) out="$target/test-classes" ;; *) out="$target/classes" ;; esac
  if [ ! -d "$aar" ]; then
    mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file")
    # unzip exits 11 when a jar holds no META-INF to leave out
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$out" && unzip -qo "$jar" -x 'META-INF/*') || [ $? -eq 11 ]; fi
    done
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done
pkgs+=(android.support.design)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=flipboard.app
PROPS
