#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks each AAR's classes onto the class path, makes
# R.java for the app and the support packages and the resource package (.ap_) that Robolectric
# reads, and writes target/classpath.txt (the whole compile class path).
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/aars-unpacked" "$t/generated-sources/r"

unpack() { # aar, classes folder
  local name dir
  name=$(basename "$1" .aar); dir="$t/aars-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    # exit 11: the jar holds nothing but META-INF
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}

res=(); pkgs=()
for aar in "$t"/aars/*.aar; do
  unpack "$aar" "$t/classes"
  dir="$t/aars-unpacked/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$t"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$t/test-classes"
done

# the app's assets, with the jQuery its login pages inject (from the webjar the build unpacks)
rm -rf "$t/assets"; mkdir -p "$t/assets/scripts"
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets"
cp "$t"/webjars/META-INF/resources/webjars/jquery/2.1.3/jquery.min.js "$t/assets/scripts/jquery-2.1.3.min.js"
assets=(-A "$t/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

echo "$PWD/$t/classes:$(tr : "\n" < "$t/dependencies-classpath.txt" | grep -v "\.aar$" | paste -sd:)" > "$t/classpath.txt"
