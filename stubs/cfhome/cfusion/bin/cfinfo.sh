#!/bin/sh
# Stand-in CF home (stubs/cfhome): the instance's version tool, not the real one.
# cfinfo.sh -version prints major,minor,update,build from lib/version.properties, e.g. 2023,0,5,330608.
CF_DIR=$(cd "$(dirname "$0")/.." && pwd)

value() {
	sed -n "s/^$1=//p" "$CF_DIR/lib/version.properties" | tail -n 1
}

case "$1" in
-version)
	echo "$(value major),$(value minor),$(value update),$(value build)"
	;;
*)
	echo "Usage: $0 -version" >&2
	exit 1
	;;
esac
