#!/bin/sh
# Stand-in Windows (stubs/windows/cfroot, laid over a copy of stubs/cfhome): the Windows form of the
# instance's version tool, not the real one. cfinfo.bat -version prints what cfinfo.sh beside it
# prints: major,minor,update,build.
exec "$(dirname "$0")/cfinfo.sh" "$@"
