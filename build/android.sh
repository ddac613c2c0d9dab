#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts their
# classes on the class paths, links all resources with aapt into R.java and target/resources.ap_,
# and tells Robolectric where the manifest and the resources are.
set -euo pipefail
root=$(pwd)
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"
res=(-S src/main/res)
pkgs=com.marcasralib
for aar in "$t"/aars/main/*.aar "$t"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$t/aar/$name
  [[ -d $dest ]] && continue
  unzip -qo "$aar" -d "$dest"
  if [[ $aar == */main/* ]]; then classes=$t/classes; else classes=$t/test-classes; fi
  for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
    if [[ -f $jar ]]; then unzip -qo "$jar" -d "$classes"; fi
  done
  # aapt v1 does not know aapt2's short <id name="…"/> form.
  if [[ -d $dest/res ]]; then find "$dest/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +; fi
done
for aar in "$t"/aars/main/*.aar; do
  dest=$t/aar/$(basename "$aar" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -n 1)
  [[ -d $dest/res && -n $pkg ]] || continue
  res+=(-S "$dest/res")
  pkgs+=":$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.talsavia.flashlightlneon
EOF
