#!/bin/bash
# Unpacks the AAR dependencies (their classes go onto the class path, their resources into aapt),
# makes R and resources.ap_ with aapt, and writes the hosts file and TLS trust store that point
# the app's server names at the content server stand-in (stubs/) on this machine.
# Usage: build/resources.sh [build dir] [loopback address]
set -e
t=${1:-target}; addr=${2:-127.0.0.1}
case "$t" in /*) ;; *) t="$PWD/$t" ;; esac
mkdir -p $t/classes $t/generated-sources/r $t/aar-x
res=(-S src/main/res); pk=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-x/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes -x "META-INF/*" 2>/dev/null || true
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); pk+=("$p"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r ${extra:+--extra-packages $extra} -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.calbedor.xizang.voice\n' "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/test-classes/com/android/tools/test_config.properties
# The host names the code names, mapped to this machine (-Djdk.net.hosts.file in surefire's argLine).
hosts="www.radio-portal.example m.media-portal.example www.app-update.example service.example m.media.example www.duitang.com"
printf '%s %s\n' "$addr" "$hosts" > $t/hosts
# A fresh certificate for the https stand-in, trusted by the test JVM; no key is committed.
if [ ! -f $t/server.jks ]; then
  keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 30 -dname CN=service.example \
    -ext SAN=dns:service.example -keystore $t/server.jks -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -alias server -keystore $t/server.jks -storepass changeit -file $t/server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file $t/server.cer -keystore $t/truststore.jks -storepass changeit >/dev/null 2>&1
fi
