#!/usr/bin/env bash
# Maven runs this in generate-sources (see pom.xml). It does what the Android Gradle plugin would:
# unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes, test-only AARs in target/test-classes), compiles the app's and the
# AARs' resources with Debian's aapt into target/resources.ap_ with R.java for every package, and
# writes the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail

framework_res="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"

if [ ! -f "$framework_res" ]; then
    echo "missing $framework_res: apt-get install aapt android-framework-res" >&2
    exit 1
fi

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/merged-assets"

res_args=(-S "$base/src/main/res")
packages=()

unpack() { # unpack <aar> <classes dir>
    local aar="$1" classes="$2" dir
    dir="$work/$(basename "$aar" .aar)"
    [ -d "$dir" ] && return 1
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qq -o "$dir/classes.jar" -d "$classes"
    fi
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$classes"
    done
    return 0
}

for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes" || continue
    dir="$work/$(basename "$aar" .aar)"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Three patches that aapt v1 needs on resources made for aapt2.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
    if [ -d "$dir/assets" ]; then
        cp -r "$dir/assets/." "$target/merged-assets/"
    fi
done

for aar in "$target"/aars/test/*.aar; do
    name=$(basename "$aar")
    [ -f "$target/aars/main/$name" ] && continue
    unpack "$aar" "$target/test-classes" || true
done

cp -r "$base/src/main/assets/." "$target/merged-assets/" 2>/dev/null || true

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework_res" \
    "${res_args[@]}" \
    -A "$target/merged-assets" \
    --extra-packages "$extra" \
    -J "$gen" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralroto.door
EOF
