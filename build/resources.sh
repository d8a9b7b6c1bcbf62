#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that the dependency plugin copied to
# target/aar, puts their classes in target/classes, and compiles the app's resources together
# with theirs (Debian's aapt): R in target/generated-sources/r and the resource APK that
# Robolectric reads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
# Kotlin writes to target/classes through this link (see the Kotlin plugin's arguments in pom.xml).
ln -sfn classes "$t/kotlin-classes"
res=()
packages=()
for aar in "$t"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes"
    if [ -d "$dir/res" ]; then
        # aapt 1 knows <item type="id">, not the newer <id> tag.
        sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values/values.xml 2>/dev/null || true
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.evsanor.pressreader.android
PROPS
