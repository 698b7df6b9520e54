#!/bin/bash
# Android part of the Maven build, run by maven-antrun-plugin in generate-sources, after
# dependency:copy-dependencies has put the AARs in target/aar/main (compile+runtime scope) and
# target/aar/test (test scope). Maven puts no AAR on a class path, so this script
#  1. unpacks each AAR to target/aar/x/<name>/ and its classes.jar (+ libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test AARs: androidx.test:monitor ...);
#  2. patches the AAR resources that Debian's aapt 1 (10.0.0) can't read as they come;
#  3. runs aapt against Debian's API 29 framework-res.apk: target/resources.ap_ (binary manifest,
#     resources.arsc, res/, assets/) that Robolectric loads via test_config.properties, and R.java
#     for the app package into target/generated-sources/r (a compile source root);
#  4. writes an R for every other package (EXTRA_PACKAGES + each AAR's package) whose nested
#     classes extend the app's: static fields are inherited both by javac and by getstatic in the
#     AARs' bytecode. R_MODE=full instead has aapt write full copies (--extra-packages): same
#     result, but ~2 MB of source per package and ~15 s more javac time.
set -euo pipefail
cd "$(dirname "$0")"
EXTRA_PACKAGES=(com.selsatra.morecross.core)   # code packages other than the app's R package that use R
app=com.selsatra.elight                         # the code's R package (the manifest's is the application id)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=target G=target/generated-sources/r
res=(); pkgs=("${EXTRA_PACKAGES[@]}")
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p "$out"
  for f in "$T/aar/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$T/aar/x/$(basename "$f" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d "$out"; done
    [ $scope = main ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
    [ -d "$d/res" ] || continue
    # aapt 1 vs resources written for aapt 2: <id name="x"/> -> <item type="id" name="x"/>
    # (lifecycle 2.3, savedstate 1.1); no format= on an android: attr inside a declare-styleable
    # (constraintlayout 2.x); @+id/ where a layout names an id defined further down (material 1.4)
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  done
done
rm -rf "$G"; mkdir -p "$G" "$T/tmp"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=(); [ "${R_MODE:-}" = full ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" -J "$G" -F "$T/resources.ap_" --custom-package "$app" "${extra[@]}"
rm -f "$G/${app//.//}/Manifest.java"   # src/main/java holds the first commit's copy
[ "${R_MODE:-}" = full ] && exit 0
appR=$G/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
types=$(sed -n 's/^ *public static class \([a-z]*\) {.*/\1/p' "$appR")
for p in "${pkgs[@]}"; do
  f=$G/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for t in $types; do echo "  public static final class $t extends $app.R.$t {}"; done
    echo "}"; } > "$f"
done
