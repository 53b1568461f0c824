#!/usr/bin/env bash
# Stands in for public DNS and for the public certificate authorities during test runs:
# writes a hosts file that sends every name in hosts.txt to 127.0.0.1, and a throw-away CA
# plus a server certificate for those names. Output goes to target/network (or $NETWORK_DIR):
#   hosts          for -Djdk.net.hosts.file
#   server.p12     server key + chain (password changeit), used by ServersListener
#   ca-trust.p12   the CA certificate only (password changeit), for -Djavax.net.ssl.trustStore
# The CA private key only lives in a temporary folder and is deleted at the end.
set -euo pipefail

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
out="${NETWORK_DIR:-target/network}"
pass=changeit
mkdir -p "$out"

hosts=()
while IFS= read -r line || [ -n "$line" ]; do
  line="${line%%#*}"; line="${line//[[:space:]]/}"
  [ -n "$line" ] && hosts+=("$line")
done < "$here/hosts.txt"

# With jdk.net.hosts.file set, names missing from the file no longer resolve at all.
{
  echo "127.0.0.1 localhost"
  echo "127.0.0.1 $(hostname)"
  for h in "${hosts[@]}"; do echo "127.0.0.1 $h"; done
} > "$out/hosts.tmp"
mv "$out/hosts.tmp" "$out/hosts"

# Certificates: made only when missing, or when hosts.txt changed since they were made.
if [ -s "$out/server.p12" ] && [ -s "$out/ca-trust.p12" ] && [ ! "$here/hosts.txt" -nt "$out/server.p12" ]; then
  exit 0
fi

tmp="$(mktemp -d)"
trap 'rm -rf "$tmp"' EXIT
san="dns:localhost,ip:127.0.0.1"
for h in "${hosts[@]}"; do san="$san,dns:$h"; done
kt() { keytool -storetype PKCS12 -storepass "$pass" -keypass "$pass" "$@"; }

kt -genkeypair -keystore "$tmp/ca.p12" -alias ca -keyalg RSA -keysize 2048 -validity 3650 \
   -dname "CN=Throw-away test CA, O=stub servers" -ext bc:c -ext ku=keyCertSign,cRLSign
kt -exportcert -rfc -keystore "$tmp/ca.p12" -alias ca -file "$tmp/ca.pem"

kt -genkeypair -keystore "$tmp/server.p12" -alias server -keyalg RSA -keysize 2048 -validity 3650 \
   -dname "CN=stub servers, O=stub servers"
kt -certreq -keystore "$tmp/server.p12" -alias server -file "$tmp/server.csr"
kt -gencert -rfc -keystore "$tmp/ca.p12" -alias ca -infile "$tmp/server.csr" -outfile "$tmp/server.pem" \
   -validity 3650 -ext "san=$san" -ext ku=digitalSignature,keyEncipherment -ext eku=serverAuth
kt -importcert -noprompt -keystore "$tmp/server.p12" -alias ca -file "$tmp/ca.pem"
kt -importcert -noprompt -keystore "$tmp/server.p12" -alias server -file "$tmp/server.pem"
kt -delete -keystore "$tmp/server.p12" -alias ca

kt -importcert -noprompt -keystore "$tmp/ca-trust.p12" -alias stub-ca -file "$tmp/ca.pem"

mv "$tmp/server.p12" "$out/server.p12"
mv "$tmp/ca-trust.p12" "$out/ca-trust.p12"
cp "$tmp/ca.pem" "$out/ca.pem"
echo "make-network: wrote $out/{hosts,server.p12,ca-trust.p12,ca.pem} for ${#hosts[@]} hosts"
