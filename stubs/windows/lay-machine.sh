#!/bin/sh
# Stand-in Windows (stubs/windows): lays a fresh stand-in Windows machine and a stand-in CF root on
# it, as a machine with IIS and CF installed would be:
#   lay-machine.sh <machine folder> <CF root> <admin port> <shutdown port>
# copies stubs/windows to <machine folder> (WINDIR is <machine folder>/WINDOWS, the PATH folder is
# WINDIR/system32), copies stubs/cfhome to <CF root> with stubs/windows/cfroot laid over it (the
# Windows CF tools and the lockdown's resources folder) and its server.xml moved to the given
# ports (the AJP port is the shutdown port + 11), adds the IIS sites "Default Web Site" (id 1,
# DefaultAppPool) and "Intranet" (id 2, pool Intranet) with webroots under <machine folder>/inetpub,
# installs the CF 2023 services (the Application Server service runs <CF root>/cfusion/bin/coldfusion)
# and starts them. Any earlier copy is stopped and removed first. In <machine folder>/run it makes a
# link to <CF root>/cfusion named as the Windows Apache lockdown spells that path, with backslashes
# (\opt\cfw\cfusion): a relative name here, found when the runner runs in that folder.
set -e
[ $# -eq 4 ] || { echo "usage: $0 <machine folder> <CF root> <admin port> <shutdown port>" >&2; exit 1; }
STUBS=$(cd "$(dirname "$0")/.." && pwd)
MACHINE=$1 CFROOT=$2
[ -x "$CFROOT/cfusion/bin/coldfusion" ] && "$CFROOT/cfusion/bin/coldfusion" stop >/dev/null 2>&1 || true
rm -rf "$MACHINE" "$CFROOT"
cp -a "$STUBS/windows" "$MACHINE"
cp -a "$STUBS/cfhome" "$CFROOT"
cp -a --remove-destination "$MACHINE/cfroot/." "$CFROOT/"
mkdir "$MACHINE/run"
ln -s "$(cd "$CFROOT" && pwd)/cfusion" "$MACHINE/run/$(cd "$CFROOT" && pwd | tr / '\\')\\cfusion"
sed -i "s/port=\"8007\"/port=\"$4\"/; s/port=\"8500\"/port=\"$3\"/; s/port=\"8018\"/port=\"$(($4 + 11))\"/" "$CFROOT/cfusion/runtime/conf/server.xml"
export WINDIR="$MACHINE/WINDOWS" PATH="$MACHINE/WINDOWS/system32:$PATH"
APPCMD="$WINDIR/system32/inetsrv/appcmd.exe"
mkdir -p "$MACHINE/inetpub/wwwroot" "$MACHINE/inetpub/intranet"
echo '<h1>IIS</h1>' >"$MACHINE/inetpub/wwwroot/index.html"
echo '<h1>Intranet</h1>' >"$MACHINE/inetpub/intranet/index.html"
"$APPCMD" add site /name:"Default Web Site" /id:1 /physicalPath:"$MACHINE/inetpub/wwwroot" /bindings:http/*:80:
"$APPCMD" add site /name:Intranet /id:2 /physicalPath:"$MACHINE/inetpub/intranet" /bindings:http/*:8081: /applicationPool:Intranet
sc.exe create "ColdFusion 2023 Application Server" binPath= "$CFROOT/cfusion/bin/coldfusion"
for service in "ColdFusion 2023 .NET Service" "ColdFusion 2023 ODBC Agent" "ColdFusion 2023 ODBC Server" "ColdFusion2023Add-onServices"; do
	sc.exe create "$service" binPath= 'C:\ColdFusion2023\bin\service.exe'
	net start "$service"
done
net start "ColdFusion 2023 Application Server"
