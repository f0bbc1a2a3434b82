# Called by Maven (antrun, generate-sources) after dependency:copy-dependencies put every AAR in target/aar-files.
#  1. unpack each AAR to target/aars/<repo path>/
#  2. put its classes.jar and libs/*.jar contents into target/classes (so javac, kotlinc and surefire see them)
#  3. fix-res.py: copy each AAR's res/ to res-fixed/ in a form aapt v1 + API-29 framework-res can link
#  4. aapt (v1): app res + all AAR res -> target/resources.ap_, the app's R.java and R.txt;
#     lib-r.py: an R.java per library package with the ids from the app's R.txt
#  5. tell Robolectric where the resources APK and manifest are: com/android/tools/test_config.properties
set -euo pipefail
BASE=$1; FW=$2; T=$BASE/target
MANIFEST=$BASE/src/main/AndroidManifest.xml
PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
unz() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else python3 -m zipfile -e "$1" "$2"; fi; }
unz_keep() { if command -v unzip >/dev/null; then unzip -qn "$1" -d "$2"; else python3 -m zipfile -e "$1" "$2"; fi; }

# a changed AAR set (versions bumped without `mvn clean`) would leave stale classes behind: start over
SET=$(find "$T/aar-files" -name '*.aar' | sort | md5sum | cut -d' ' -f1)
if [ "$(cat "$T/aars/.set" 2>/dev/null)" != "$SET" ]; then rm -rf "$T/aars" "$T/classes"; fi
mkdir -p "$T/aars" "$T/classes"; echo "$SET" > "$T/aars/.set"
LIBS=()
while IFS= read -r aar; do
  rel=${aar#"$T/aar-files/"}; d="$T/aars/${rel%.aar}"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unz "$aar" "$d"
    [ -f "$d/classes.jar" ] && unz_keep "$d/classes.jar" "$T/classes"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz_keep "$j" "$T/classes"; done
    touch "$d/.done"
  fi
  LIBS+=("$d")
done < <(find "$T/aar-files" -name '*.aar' | sort)

# names of the resources Debian's framework-res.apk (API 29) has, for fix-res.py
[ -s "$T/framework-res.txt" ] || aapt dump resources "$FW" | grep -oE 'spec resource 0x[0-9a-f]+ android:[a-z]+/[A-Za-z0-9_.]+' | awk '{print $4}' | sort -u > "$T/framework-res.txt"
RES_ARGS=(-S "$BASE/src/main/res")
LIBR=()
for d in "${LIBS[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && LIBR+=("$pkg=$d/R.txt")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f "$d/res-fixed/.done" ] || { python3 "$BASE/src/build/fix-res.py" "$d/res" "$d/res-fixed" "$T/framework-res.txt"; touch "$d/res-fixed/.done"; }
    RES_ARGS+=(-S "$d/res-fixed")
  fi
done
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/assets" "$T/r-txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" "${RES_ARGS[@]}" -A "$T/assets" \
  -J "$T/generated-sources/r" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
# one R class per library package, holding only the symbols that library's R.txt lists
python3 "$BASE/src/build/lib-r.py" "$T/r-txt/R.txt" "$T/generated-sources/r" "${LIBR[@]}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$MANIFEST
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
