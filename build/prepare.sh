#!/bin/bash
# Android steps of the Maven build (run by exec-maven-plugin in generate-sources):
# copies the sources that compile (src/main/java and stubs/ less build/todo.txt) to target/,
# unpacks the AAR libraries' classes onto the class path, and links all resources with
# Debian's aapt, which writes R for the app and for each library package.
set -euo pipefail
FRAMEWORK="$1"
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/src-main $T/src-stubs $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt

cp -r src/main/java $T/src-main
cp -r stubs $T/src-stubs
sed -e 's/#.*//' -e '/^\s*$/d' build/todo.txt | while read -r f; do
  case "$f" in stubs/*) rm -f "$T/src-stubs/${f#stubs/}" ;; *) rm -f "$T/src-main/${f#src/main/java/}" ;; esac
done

RES_ARGS=()
PACKAGES=()
unpack() { # $1: AAR, $2: where its classes go
  local aar=$1 dir=$T/aar/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  local pkg
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then PACKAGES+=("$pkg=$dir/R.txt"); fi
}
IFS=: read -r -a MAIN_AARS < $T/aars.txt || true
for a in "${MAIN_AARS[@]}"; do unpack "$a" $T/classes; done
IFS=: read -r -a TEST_AARS < $T/test-aars.txt || true
for a in "${TEST_AARS[@]}"; do
  [[ " ${MAIN_AARS[*]} " == *" $a "* ]] || unpack "$a" $T/test-classes
done
rm -rf $T/classes/META-INF/versions $T/test-classes/META-INF/versions

aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" -S src/main/res "${RES_ARGS[@]}" --output-text-symbols $T \
  -J $T/generated-sources/aapt -F $T/resources.ap_
# each library's R holds the symbols of its own R.txt, with the ids linked above
python3 build/r_classes.py $T/R.txt $T/generated-sources/aapt "${PACKAGES[@]}"
