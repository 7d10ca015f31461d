#!/usr/bin/env bash
# Does the Android build steps that Maven has no plugin for, in the initialize phase:
# unpacks the classes of the AARs that copy-dependencies put in target/aar/{main,test},
# then runs aapt over src/main/res and the AARs' res to make the R classes
# (compiled into target/classes) and target/app.ap_, the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
stamp=$T/android-prepare.stamp
if [ -f "$stamp" ] && [ -z "$(find pom.xml tools src/main/AndroidManifest.xml src/main/res -newer "$stamp" | head -1)" ] \
   && [ -f $T/classes/com/welredex/R.class ]; then
  exit 0
fi

unpack() { # unpack AARs of $1 into the classes folder $2
  mkdir -p "$2"
  for aar in $T/aar/$1/*.aar; do
    [ -e "$aar" ] || continue
    tmp=$(mktemp -d)
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
    done
    rm -rf "$tmp"
  done
}
unpack main $T/classes
unpack test $T/test-classes

# The AARs' resources, rewritten where aapt v1 can't read them.
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/generated-sources/r
res_args=(-S src/main/res) packages=()
for aar in $T/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item name="\1" type="id"/>#g' \
      -e 's#[[:space:]]android:lStar="[^"]*"##g' -e '/<attr name="android:lStar"/d' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
touch "$stamp"
