#!/usr/bin/env bash
# Turns the Android libraries that maven-dependency-plugin copied into $1/libs into what Maven can use:
# the classes of each jar and of each AAR (classes.jar, libs/*.jar) go into $1/classes; then Debian's aapt
# links the app's res/ ($2) with the AARs' res/ into $1/resources.apk and writes the R classes of the app
# and of every library package, compiled into $1/classes too. Robolectric finds the linked app through
# com/android/tools/test_config.properties.
set -euo pipefail
target=$1 main=$(cd "$2" && pwd)
out=$target/classes aars=$target/aars gen=$target/r ids=$target/ids/values
rm -rf "$aars" "$gen" "$target/ids"
mkdir -p "$out" "$aars" "$gen" "$ids"
res=() pkgs=()
for f in "$target"/libs/*; do
    case $f in
    *.jar) unzip -qo "$f" -d "$out" ;;
    *.aar)
        d=$aars/$(basename "$f" .aar)
        unzip -qo "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
        done
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi ;;
    esac
done

# aapt 10 refuses three forms in these libraries: <id name=.../>, a format on a redeclared android:
# attribute, and @id/x used before any @+id/x. Rewrite the first two; declare every id for the third.
find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
    -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
{
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$aars" --include='*.xml' | sed -E 's/.*id\///' | sort -u |
        sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$ids/ids.xml"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" -S "$target/ids" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.apk" --extra-packages "$extra"
find "$gen" -name R.java > "$target/r-files"
javac -nowarn -encoding UTF-8 -d "$out" @"$target/r-files"

mkdir -p "$out/com/android/tools"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.norsano.starperu.starperuapp
PROPS
