#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that it copied into target/aar, puts their
# classes on the class path (Robolectric's own androidx ones on the tests' only), makes R from
# src/main/res and the AARs' res with Debian's aapt, and tells Robolectric where the result is.
set -e
cd "$(dirname "$0")"
res=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" -d "$dir"
  case $(basename "$aar") in androidx.*) out=target/test-classes ;; *) out=target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/res.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/res.ap_
android_custom_package=com.syneto.daystory
EOF
