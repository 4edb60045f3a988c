#!/usr/bin/env bash
# Staged build: copies (hard links) src/main/java to <buildDir>/staged-src, leaving out each
# first-commit file named in tools/not-built.txt (the one list of files not built yet).
#   stage-src.sh <basedir> <buildDir>
set -euo pipefail
BASE=$1; OUT=$2; DEST=$OUT/staged-src
rm -rf "$DEST"; mkdir -p "$OUT"
cp -al "$BASE/src/main/java" "$DEST" 2>/dev/null || cp -a "$BASE/src/main/java" "$DEST"
n=0
# STAGE_ALL=1 stages every file (to see the compiler's errors in the files that are not built yet)
[ "${STAGE_ALL:-0}" = 1 ] && { echo "stage-src: all files staged"; exit 0; }
while IFS= read -r f; do
  f=${f%%#*}; f=$(echo "$f" | xargs)
  [ -n "$f" ] || continue
  rm -f "$DEST/$f"; n=$((n+1))
done < "$BASE/tools/not-built.txt"
echo "stage-src: $(find "$DEST" -type f | wc -l) files staged, $n left out (tools/not-built.txt)"
