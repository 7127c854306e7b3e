#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that Maven copied, puts their
# classes onto the class paths, and makes R.java and the resources apk that Robolectric loads with aapt.
# Usage: aapt.sh <build directory> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
main=$(dirname "$0")/../main
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # unpack <aar> <class directory>
    rm -rf "${1%.aar}" && mkdir -p "${1%.aar}" && (cd "${1%.aar}" && jar xf "$1")
    for jar in "${1%.aar}"/classes.jar "${1%.aar}"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "$jar" && rm -rf META-INF)
    done
    return 0
}

res=(-S "$main/res")
packages=()
for file in "$target"/aar/*.aar; do
    unpack "$file" "$target/classes"
    aar=${file%.aar}
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    # me.dm7.barcodescanner.zxing keeps its own R.java in src/main/java.
    [ "$package" != me.dm7.barcodescanner.zxing ] && packages+=("$package")
done
for file in "$target"/test-aar/*.aar; do
    unpack "$file" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$main/AndroidManifest.xml" "${res[@]}" -A "$main/assets" -I "$framework" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
