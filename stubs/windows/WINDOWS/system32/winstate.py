"""Stand-in Windows (stubs/windows): the shared part of the stand-in Windows programs, not a
Windows library. The programs in this folder (cmd, net, sc.exe, wmic, icacls, reg.exe, find.exe,
fsutil.exe, netsh, inetsrv/appcmd.exe), the CF tools of stubs/windows/cfroot and Apache24/bin/httpd.exe
import it.

It keeps the machine's state in config/windows.json beside this file (users and groups, services,
registry values, file ACLs, service logon rights, volumes, firewall profiles), appends one line per
call to <WINDIR>/calls.log, and reads arguments the way a Windows program reads its command line
(double quotes group and are dropped). Paths: WINDIR is the WINDOWS folder above this file.
"""
import fcntl
import json
import os
import sys
import time

SYSTEM32 = os.path.dirname(os.path.realpath(__file__))
WINDIR = os.path.dirname(SYSTEM32)
STATE_FILE = os.path.join(SYSTEM32, "config", "windows.json")
LOCK_FILE = os.path.join(SYSTEM32, "config", ".lock")
CALL_LOG = os.path.join(WINDIR, "calls.log")


def log_call(program, args):
	"""One line per call: time, program, arguments as received."""
	with open(CALL_LOG, "a", encoding="utf-8") as f:
		f.write("%s %s %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), program, json.dumps(args)))


def unquote(arg):
	"""An argument as a Windows program sees it: the double quotes that group it are dropped."""
	return arg.replace('"', "")


def split_command_line(line):
	"""Splits a Windows command line into arguments: spaces outside double quotes separate, the
	quotes themselves are dropped ("a b"c -> a bc)."""
	args, current, quoted, started = [], [], False, False
	for ch in line:
		if ch == '"':
			quoted = not quoted
			started = True
		elif ch in " \t" and not quoted:
			if started:
				args.append("".join(current))
			current, started = [], False
		else:
			current.append(ch)
			started = True
	if started:
		args.append("".join(current))
	return args


class State(object):
	"""The machine state, read and written under a lock: `with State() as s: s.data[...]`."""

	def __init__(self, path=STATE_FILE):
		self.path = path

	def __enter__(self):
		self.lock = open(LOCK_FILE, "w")
		fcntl.flock(self.lock, fcntl.LOCK_EX)
		with open(self.path, encoding="utf-8") as f:
			self.data = json.load(f)
		return self

	def __exit__(self, kind, value, trace):
		if kind is None:
			with open(self.path + ".new", "w", encoding="utf-8") as f:
				json.dump(self.data, f, indent=1, sort_keys=True)
				f.write("\n")
			os.replace(self.path + ".new", self.path)
		fcntl.flock(self.lock, fcntl.LOCK_UN)
		self.lock.close()
		return False


def user_name(principal):
	"""The account part of DOMAIN\\user (or DOMAIN/user, which cmd leaves after reading paths)."""
	return principal.replace("/", "\\").split("\\")[-1]


def find_user(data, principal):
	"""The local account named (any domain part is the machine's), case-insensitive, or None."""
	name = user_name(principal).lower()
	for user in data["users"]:
		if user.lower() == name:
			return user
	return None


def find_service(data, name):
	for service in data["services"]:
		if service.lower() == name.lower():
			return service
	return None


def out(text=""):
	sys.stdout.write(text + "\r\n")


def err(text=""):
	sys.stderr.write(text + "\r\n")
