#!/bin/sh
# Replacement of the app's backend: makes the HTTPS key of the upload server at build time.
# target/fakebackend-keystore.p12 holds the key (FakeBackend reads it); target/fakebackend-truststore.jks
# holds only its certificate, for the app JVM's -Djavax.net.ssl.trustStore.
set -e
cd "$(dirname "$0")/../.."
mkdir -p target
KS=target/fakebackend-keystore.p12
TS=target/fakebackend-truststore.jks
PW=fakebackend
[ -f "$KS" ] && [ -f "$TS" ] && exit 0
rm -f "$KS" "$TS" target/fakebackend.crt
keytool -genkeypair -noprompt -alias fakebackend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=127.0.0.1" -ext "SAN=ip:127.0.0.1" \
    -storetype PKCS12 -keystore "$KS" -storepass "$PW" -keypass "$PW"
keytool -exportcert -rfc -noprompt -alias fakebackend -keystore "$KS" -storetype PKCS12 -storepass "$PW" \
    -file target/fakebackend.crt
keytool -importcert -noprompt -alias fakebackend -file target/fakebackend.crt \
    -storetype JKS -keystore "$TS" -storepass "$PW"
