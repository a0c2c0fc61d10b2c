#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class output, androidx.test's
# into the test output), then links the app's resources with theirs and writes R for the app
# and for each library package.
# Args: <aar dir> <classes dir> <test classes dir> <R source dir> <out .ap_> <framework-res.apk>
set -euo pipefail
aars=$1 classes=$2 testclasses=$3 rdir=$4 out=$5 framework=$6
top=$(cd "$(dirname "$0")/.." && pwd)
args=() pkgs=()
mkdir -p "$classes" "$testclasses" "$rdir"
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  case $(basename "$d") in androidx.test.*) dest=$testclasses ;; *) dest=$classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]; }
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
# The fonts the code loads from assets: copies of the machine's DejaVu faces under the names it asks for
# (kept out of git, whose binary files would hide the tree's lines from ../shared/limits.sh)
assets=$(dirname "$out")/assets
dejavu=/usr/share/fonts/truetype/dejavu
mkdir -p "$assets/fonts"
for f in Roboto-Black.ttf Campton_Bold.otf NanumBarunGothicBold.ttf; do cp "$dejavu/DejaVuSans-Bold.ttf" "$assets/fonts/$f"; done
for f in Campton_Medium.otf Campton_Light.otf NanumBarunGothic.ttf; do cp "$dejavu/DejaVuSans.ttf" "$assets/fonts/$f"; done
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${args[@]}" \
  -A "$assets" -I "$framework" -J "$rdir" --extra-packages "$extra" -F "$out"
# The app keeps its own copy of the Manifest class that aapt writes for the C2D_MESSAGE permission
rm -f "$rdir/com/norvatia/shop29cm/Manifest.java"
