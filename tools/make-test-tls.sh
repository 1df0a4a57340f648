#!/usr/bin/env bash
# Makes <dir>/{server.p12,truststore.p12,hosts}: a self-signed certificate for every https host that
# the app's sources name (all one backend) and smtp.163.com, a trust store holding it, and a hosts file
# mapping the names to 127.0.0.1. JDK keytool only. Usage: make-test-tls.sh <basedir> <dir>
set -euo pipefail
BASE=$(cd "$1" && pwd); D=$2; mkdir -p "$D"; cd "$D"
NAMES="$(grep -rhoE 'https://[A-Za-z0-9.-]+' "$BASE/src/main/java" | sed 's#https://##' | sort -u | tr '\n' ' ')smtp.163.com"
echo "$NAMES" > names.now
if ! cmp -s names.now names 2>/dev/null || [ ! -f server.p12 ]; then
  rm -f server.p12 truststore.p12
  san=$(for n in $NAMES; do printf 'dns:%s,' "$n"; done)ip:127.0.0.1
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=localhost" -ext "SAN=$san" \
    -keystore server.p12 -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  keytool -exportcert -rfc -alias server -keystore server.p12 -storepass changeit -file server.cer >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file server.cer \
    -keystore truststore.p12 -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  mv names.now names
fi
echo "127.0.0.1 localhost $NAMES" > hosts
