#!/usr/bin/env bash
# Does what the Android Gradle plugin would, for Maven (pom.xml runs it at generate-sources):
# unpacks the AARs' classes onto the class paths, makes R with Debian's aapt from the app's and the
# libraries' resources, tells Robolectric where they are, and compiles the one API 36 source file.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() packages=()
for scope in compile test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for aar in "$t"/aars/$scope/*.aar; do
    dir=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ]; then
      # Debian's aapt knows neither the <id name=".."/> shorthand nor android:lStar (API 31).
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
      res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=gr.talrotor.photos
EOF
# Its API 36 classes are in the Java 21 android-all 16 jar only, which JDK 17's javac can't read.
jdk25=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)
"$jdk25/bin/javac" -nowarn --release 17 -cp "$t/android-36/android-all-36.jar" -d "$t/classes" \
  'src/main/java/androidx/emoji2/text/flatbuffer/Utf8Old$$ExternalSyntheticApiModelOutline0.java'
