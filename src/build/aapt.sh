#!/bin/bash
# Does for Maven what the Android Gradle plugin would: unpacks the AARs that Maven resolved
# (target/aars-*.txt), puts their classes on the class path, and runs aapt over the app's and the
# AARs' resources into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/generated-sources/r $T/ids
mkdir -p $T/aars $T/classes $T/test-classes $T/generated-sources/r $T/ids/values
res=() packages=()

unpack() { # unpack AAR CLASS_FOLDER
    local dir=$T/aars/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither aapt2's <id name=...> nor a format on an android: attribute.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

main_aars=$(tr ':' '\n' < $T/aars-main.txt)
for aar in $main_aars; do unpack "$aar" $T/classes; done
for aar in $(tr ':' '\n' < $T/aars-test.txt); do
    grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" $T/test-classes
done

# The AARs' layouts refer to ids that other values files declare; declare them all up front.
{
    echo '<resources>'
    grep -rhoE '@\+id/[A-Za-z0-9_]+' $T/aars/*/res 2>/dev/null | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#'
    echo '</resources>'
} > $T/ids/values/ids.xml

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/ids "${res[@]}" \
    -I $FRAMEWORK -F $T/resources.ap_ -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java, with its fixed ids, stays the app's R.
rm $T/generated-sources/r/com/soltaren/R.java
