#!/usr/bin/env bash
# Unpacks the support library AARs into target/classes and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/aar-unpacked target/generated-sources/r
res=()
pkgs=()
for aar in target/aar/*.aar; do
	dir=target/aar-unpacked/$(basename "$aar" .aar)
	rm -rf "$dir" && mkdir -p "$dir"
	unzip -q -o "$aar" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
	fi
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	-F target/resources.ap_ --extra-packages "$extra"
rm -f target/generated-sources/r/com/sellelor/app/Manifest.java
