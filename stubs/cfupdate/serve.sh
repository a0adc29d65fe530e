#!/bin/sh
# Stand-in update server for the automatic CF update (stubs/cfupdate): lays it out and starts it.
# serve.sh <work folder> [feed file] reads the feed address from core/UpdateColdFusion.java and, in
# <work folder>: makes a key and certificate for the address's host (keytool, then openssl pkcs12
# for the PEM update-server.py loads), the trust store trust.p12 (password changeit) holding that
# certificate, the file hosts mapping the host to 127.0.0.1, and the folder www/ with the feed file
# (default: feed.xml beside this script, @HOST@ replaced by the host) at the address's path and
# cf-update.jar at /updates/cf-update.jar. Then it starts update-server.py on 127.0.0.1:443 (log:
# <work folder>/server.log) and prints its pid; stop it with kill <pid>. It holds no update logic.
# The JVM that runs the update takes: -Djdk.net.hosts.file=<work folder>/hosts
# -Djavax.net.ssl.trustStore=<work folder>/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -e
here=$(cd "$(dirname "$0")" && pwd)
# Runs a command, showing its output only when it fails.
quiet() {
	out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }
}
if [ -z "$1" ]; then
	echo "Usage: $0 <work folder> [feed file]" >&2
	exit 1
fi
feed=${2:-$here/feed.xml}
[ -f "$feed" ] || { echo "No feed file $feed" >&2; exit 1; }
mkdir -p "$1"
work=$(cd "$1" && pwd)
url=$(grep -o 'https://[^"]*' "$here/../../src/main/java/com/adobe/coldfusion/lockdown/core/UpdateColdFusion.java")
host=${url#https://}
host=${host%%/*}
path=${url#https://$host}

rm -rf "$work/www" "$work/server.p12" "$work/server.pem" "$work/server.crt" "$work/trust.p12" "$work/server.pid" \
	"$work/server.log"
quiet keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 2 -dname "CN=$host" -ext "SAN=dns:$host" \
	-keystore "$work/server.p12" -storetype PKCS12 -storepass changeit
quiet openssl pkcs12 -in "$work/server.p12" -passin pass:changeit -nodes -out "$work/server.pem"
quiet keytool -exportcert -alias server -keystore "$work/server.p12" -storepass changeit -file "$work/server.crt"
quiet keytool -importcert -noprompt -alias server -file "$work/server.crt" -keystore "$work/trust.p12" -storetype PKCS12 \
	-storepass changeit
echo "127.0.0.1 $host" >"$work/hosts"
mkdir -p "$work/www$(dirname "$path")" "$work/www/updates"
sed "s|https://@HOST@/|https://$host/|g" "$feed" >"$work/www$path"
cp "$here/cf-update.jar" "$work/www/updates/"

nohup python3 "$here/update-server.py" "$work/www" "$work/server.pem" "$work/server.pid" >"$work/server.log" 2>&1 </dev/null &
pid=$!
i=0
while [ ! -s "$work/server.pid" ]; do
	if ! kill -0 $pid 2>/dev/null || [ $i -ge 100 ]; then
		echo "The update server did not start; see $work/server.log" >&2
		exit 1
	fi
	sleep 0.1
	i=$((i + 1))
done
echo $pid
