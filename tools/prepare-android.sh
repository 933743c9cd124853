#!/usr/bin/env bash
# Puts every AAR's classes on the class path (target/classes), links the app's and the AARs' resources with
# Debian's aapt into R.java for each package and the resources apk, and tells Robolectric where both are.
set -euo pipefail
app=com.dravevel.resource.resource.investigation
t=target; gen=$t/generated-sources/r; unp=$t/aar-unpacked
mkdir -p $t/classes $gen $unp $t/test-classes/com/android/tools
res=(-S src/main/res); pkgs="$app.soft:io.agora.yshare"
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$unp/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $t/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    # aapt (v1) does not know the <id name=.../> tag
    [ -d "$dir/res" ] && find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g; s/<id name="\([^"]*\)"\s*><\/id>/<item type="id" name="\1"\/>/g' {} +
  fi
  case $name in support-compat-*) continue;; esac   # classes only: ARouter's bytecode calls them
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J $gen --extra-packages "$pkgs" \
  -F $t/resources.apk
here=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$t/resources.apk
android_custom_package=$app
PROPS
