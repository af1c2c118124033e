#!/bin/sh
# Stand-in certificate maker: a self-signed key for the https hosts the stand-in server answers
# (gpodder.net, news.google.com), and a truststore holding its certificate for the test JVMs.
# Usage: sh stubs/server/make-cert.sh [keystore] [truststore]
#   defaults: target/standin.jks and target/standin-trust.jks, password "standin" for both.
# Both stores are PKCS12 (the JDK default type); they are made only when missing, so a server
# already running keeps matching the truststore.
set -e
KEYSTORE=${1:-target/standin.jks}
TRUSTSTORE=${2:-${KEYSTORE%.jks}-trust.jks}
PASS=standin
[ -f "$KEYSTORE" ] && [ -f "$TRUSTSTORE" ] && exit 0
mkdir -p "$(dirname "$KEYSTORE")" "$(dirname "$TRUSTSTORE")"
rm -f "$KEYSTORE" "$TRUSTSTORE" "$KEYSTORE.cer"
keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=gpodder.net, O=Stand-in" -ext SAN=dns:gpodder.net,dns:news.google.com \
    -storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASS" -keypass "$PASS"
keytool -exportcert -alias standin -keystore "$KEYSTORE" -storepass "$PASS" -file "$KEYSTORE.cer"
keytool -importcert -noprompt -alias standin -file "$KEYSTORE.cer" \
    -storetype PKCS12 -keystore "$TRUSTSTORE" -storepass "$PASS"
rm -f "$KEYSTORE.cer"
