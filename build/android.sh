#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes go on the class path, their
# res to aapt) and makes R and the linked resources with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=se.emilsjolander.stickylistheaders:android.support.v7.appcompat
for aar in $t/aars/*.aar; do
	d=$t/aar/$(basename "$aar" .aar)
	# androidx.test AARs come with Robolectric: their classes go on the test class path only.
	case "$d" in */androidx.test.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
	if [ ! -d "$d" ]; then
		mkdir -p "$d"
		(cd "$d" && jar xf "../../../$aar")
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -f "$jar" ] && (cd $out && jar xf "$OLDPWD/$jar")
		done
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		res+=(-S "$d/res")
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
		pkgs="$pkgs:$pkg"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J $t/generated-sources/r --extra-packages "$pkgs" -F $t/resources.ap_
