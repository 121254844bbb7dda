#!/usr/bin/env bash
# Makes the online speech stand-in's certificate for the five service hosts (target/standin.p12)
# and a trust store holding it (target/standin-trust.p12), which the test JVM trusts.
set -e
keytool="$1/bin/keytool"; out="$2"
rm -f "$out/standin.p12" "$out/standin-trust.p12" "$out/standin.crt"
"$keytool" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext SAN=dns:translate.google.com,dns:dict.naver.com,dns:dict.youdao.com,dns:fanyi.baidu.com,dns:tiktok-tts.weilnet.workers.dev \
  -keystore "$out/standin.p12" -storetype PKCS12 -storepass changeit
"$keytool" -exportcert -alias standin -keystore "$out/standin.p12" -storepass changeit -file "$out/standin.crt"
"$keytool" -importcert -noprompt -alias standin -file "$out/standin.crt" -keystore "$out/standin-trust.p12" \
  -storetype PKCS12 -storepass changeit
