#!/usr/bin/env bash
# Build step for the stand-in server (run by Maven antrun in generate-test-resources, from the
# project directory, with the JDK's home as $1). Makes in target/stand-in/:
#   server.p12  the server's self-signed certificate for both API host names (PKCS12),
#   trust.p12   the JDK's default CA certificates plus that certificate, so other HTTPS still works,
#   hosts       a hosts file mapping both host names to this machine.
# The JVM that runs the app is pointed at them by settings (the pom's host.args). Kept once made.
set -euo pipefail
java_home=${1:-${JAVA_HOME:?give the JDK home}}
keytool=$java_home/bin/keytool
out=target/stand-in
pass=standin
if [ -f "$out/server.p12" ] && [ -f "$out/trust.p12" ] && [ -f "$out/hosts" ]; then exit 0; fi
rm -rf "$out"; mkdir -p "$out"
log=$out/keytool.log
trap 'cat "$log" >&2' ERR
"$keytool" -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=api-host.example, O=Stand-in server for tests" \
  -ext "SAN=DNS:api-host.example,DNS:business-app.example" \
  -keystore "$out/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass" >>"$log" 2>&1
"$keytool" -exportcert -rfc -alias stand-in -keystore "$out/server.p12" -storepass "$pass" -file "$out/stand-in.crt" >>"$log" 2>&1
"$keytool" -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
  -destkeystore "$out/trust.p12" -deststoretype PKCS12 -deststorepass "$pass" >>"$log" 2>&1
"$keytool" -importcert -noprompt -alias stand-in -file "$out/stand-in.crt" -keystore "$out/trust.p12" -storepass "$pass" >>"$log" 2>&1
# jdk.net.hosts.file replaces name lookup entirely, so localhost is listed too.
printf '127.0.0.1 localhost\n127.0.0.1 api-host.example business-app.example\n' >"$out/hosts"
