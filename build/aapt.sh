#!/usr/bin/env bash
# 解开 aar：classes.jar 进 target/classes（测试用的进 target/test-classes），res 交给 aapt 生成 R。
# 用法: build/aapt.sh <应用包名> <其他 R 包名, 冒号分隔>
set -euo pipefail
pkg=$1; extra=$2
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
unpack() { # $1 = aar 目录, $2 = classes 目标
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$2" != "$t/classes" ] && [ -e "$t/aars/${aar##*/}" ] && continue
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
      # aapt v1 不认识 <id name="x"/> 这种简写
      find "$d/res" -path '*/values*/*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    fi
    if [ "$2" = "$t/classes" ]; then
      if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && extra="$extra:$p"
    fi
  done
}
unpack $t/aars $t/classes
unpack $t/test-aars $t/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$extra" -F $t/resources.ap_
