#!/bin/bash
# Run by pom.xml (generate-sources) with the paths of the AARs, ':'-separated. Maven puts no AAR on
# a class path: this unpacks each one's classes into target/classes, then Debian's aapt makes R
# (the app's and each AAR's that has resources) and target/resources.ap_, which Robolectric reads.
set -e
t=target
gen=$t/generated-sources/r
rm -rf $t/aar $gen
mkdir -p $t/aar $gen $t/classes $t/test-classes/com/android/tools
res=()
packages=()
n=0
for aar in ${1//:/ }; do
    n=$((n + 1))
    unzip -qo "$aar" -d $t/aar/$n
    for jar in $t/aar/$n/classes.jar $t/aar/$n/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
    done
    if [ -d $t/aar/$n/res ]; then res+=(-S $t/aar/$n/res); fi
    if [ -s $t/aar/$n/R.txt ]; then
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/$n/AndroidManifest.xml))
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_ --extra-packages "$extra"
echo "android_resource_apk=$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
