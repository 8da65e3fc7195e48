#!/bin/bash
# Build step run by Maven (generate-sources): explodes the AARs and the apklib, runs aapt for R,
# and builds the stand-in server with its TLS certificate.
set -e
x() { [ -f "$1" ] || return 0; local j=$1 d=$2; shift 2; unzip -qqo "$j" -d "$d" -x 'META-INF/*' "$@" 2>/dev/null || [ $? = 11 ]; }
T=${1:-target}; GEN=$T/generated-sources/aapt; X=$T/aar/x
rm -rf $X $GEN $T/apklib && mkdir -p $X $GEN $T/classes $T/test-classes $T/apklib
res=(); pkgs=()
for aar in $(find $T/aar/main -name '*.aar' | sort); do
  d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  x "$d/classes.jar" $T/classes 'com/nispok/snackbar/SnackbarManager*'
  for j in "$d"/libs/*.jar; do x "$j" $T/classes; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$d/R.txt" ] && [[ $p != me.dm7.barcodescanner* ]]; then pkgs+=("$p"); fi
done
for aar in $(find $T/aar/test -name '*.aar'); do
  [ -n "$(find $T/aar/main -name "$(basename "$aar")")" ] && continue
  d=$X/test-$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  x "$d/classes.jar" $T/test-classes
done
apk=$(find $T/aar/main -name '*.apklib' | head -1)
if [ -n "$apk" ]; then
  unzip -qo "$apk" -d $T/apklib -x 'libs/*'
  sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' $T/apklib/src/com/viewpagerindicator/IcsLinearLayout.java
  res+=(-S $T/apklib/res); pkgs+=("$(grep -o 'package="[^"]*"' $T/apklib/AndroidManifest.xml | head -1 | cut -d'"' -f2)")
fi
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $GEN -F $T/resources.ap_
find $GEN -name Manifest.java -delete

S=$T/stub-server; mkdir -p $S/classes
[ -n "$(find stubs/server/src -name "*.java" 2>/dev/null)" ] && javac -nowarn -encoding UTF-8 -cp $S/json.jar -d $S/classes $(find stubs/server/src -name '*.java')
if [ ! -f $S/server.p12 ]; then
  san=$(awk '{for(i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' stubs/server/hosts)
  keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias stub -dname CN=store.example \
    -ext "SAN=$san" -keystore $S/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias stub -keystore $S/server.p12 -storepass changeit -file $S/stub.crt >/dev/null 2>&1
  keytool -importcert -noprompt -alias stub -file $S/stub.crt -keystore $S/truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
