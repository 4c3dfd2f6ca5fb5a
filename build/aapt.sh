#!/bin/bash
# Build step run by Maven (generate-sources): puts the classes of each AAR dependency on the class
# paths and compiles src/main/res with Debian's aapt into target/wytown.ap_ and the R classes.
set -e
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
RES=()
PKGS=com.example.reader

unpack() { # $1 folder of copied AARs, $2 classes folder, $3 "res" to hand their resources to aapt
    for aar in $(find "$T/$1" -name '*.aar' | sort); do
        rel="${aar#$T/*/}"
        d="$T/aar-x/${rel%.aar}"
        [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
        if [ "$1" = aar-test ] && [ -f "$T/aar/$rel" ]; then continue; fi
        mkdir -p "$2"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
        if [ "$3" = res ]; then
            [ -d "$d/res" ] && RES+=(-S "$d/res")
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
            [ -n "$p" ] && PKGS="$PKGS:$p"
        fi
    done
}

unpack aar "$T/classes" res
unpack aar-test "$T/test-classes"

ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${ASSETS[@]}" \
    -S "$B/src/main/res" "${RES[@]}" --extra-packages "$PKGS" \
    -J "$T/generated-sources/r" -F "$T/wytown.ap_"
