#!/usr/bin/env python3
"""Stand-in CF home (stubs/cfhome): the instance's web server and its administrator lockdown
component, not the real server. bin/coldfusion runs it as: cfserver.py <instance folder>.

On 127.0.0.1 at the port of the HTTP/1.1 Connector of runtime/conf/server.xml it answers
POST /CFIDE/lockdown/lockdown.cfc?method=... with form fields username, password,
settingtocall, settingvalue:
  checkAdminCredentials  <boolean value='true'/> or <boolean value='false'/>
  getAdminSettings       <string>value of settingtocall</string>
  setAdminSettings       stores settingvalue under settingtocall, <string>Success</string>
each in a WDDX packet. The settings live in lib/neo-runtime.xml, the credentials in
lib/password.properties (a change keeps the settings before it in lib/neo-runtime.bak); a wrong account, method, setting or value gets an HTTP error.
It also listens on 127.0.0.1 at the shutdown port (the root port of server.xml) and stops on
the shutdown command. Once both ports are bound it writes its pid to logs/cfserver.pid.
"""
import os
import signal
import socket
import sys
import threading
import xml.etree.ElementTree as ET
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

CF_DIR = os.path.abspath(sys.argv[1])
SERVER_XML = os.path.join(CF_DIR, "runtime", "conf", "server.xml")
SETTINGS_FILE = os.path.join(CF_DIR, "lib", "neo-runtime.xml")
PASSWORD_FILE = os.path.join(CF_DIR, "lib", "password.properties")
PID_FILE = os.path.join(CF_DIR, "logs", "cfserver.pid")
LOCKDOWN_CFC = "/CFIDE/lockdown/lockdown.cfc"
PACKET = "<wddxPacket version='1.0'><header/><data>%s</data></wddxPacket>"
BOOLEANS = {"true": "true", "yes": "true", "false": "false", "no": "false"}


def read_properties(path):
	props = {}
	with open(path, encoding="utf-8") as f:
		for line in f:
			line = line.strip()
			if line and line[0] not in "#!" and "=" in line:
				key, value = line.split("=", 1)
				props[key.strip()] = value.strip()
	return props


def read_settings():
	"""name -> (kind, value), kind being the WDDX element of the var: boolean or string."""
	settings = {}
	for var in ET.parse(SETTINGS_FILE).getroot().iter("var"):
		value = var[0]
		settings[var.get("name")] = (value.tag, value.get("value") if value.tag == "boolean" else value.text or "")
	return settings


def write_settings(settings):
	# Rewritten in place, keeping the file's owner and mode, and the text before the packet.
	with open(SETTINGS_FILE, encoding="utf-8") as f:
		text = f.read()
	lines = [text[:text.index("<wddxPacket")] + "<wddxPacket version='1.0'><header/><data><struct>"]
	for name, (kind, value) in settings.items():
		name = escape(name, {"'": "&apos;"})
		if kind == "boolean":
			lines.append("<var name='%s'><boolean value='%s'/></var>" % (name, value))
		else:
			lines.append("<var name='%s'><string>%s</string></var>" % (name, escape(value)))
	lines.append("</struct></data></wddxPacket>\n")
	# As the server does, the settings before the change are kept beside them as neo-runtime.bak.
	with open(SETTINGS_FILE[:-len(".xml")] + ".bak", "w", encoding="utf-8") as f:
		f.write(text)
	with open(SETTINGS_FILE, "w", encoding="utf-8") as f:
		f.write("\n".join(lines))


class LockdownHandler(BaseHTTPRequestHandler):

	def do_POST(self):
		url = urlsplit(self.path)
		if url.path != LOCKDOWN_CFC:
			return self.reply(404, "Not found: " + url.path)
		length = int(self.headers.get("Content-Length") or 0)
		form = parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)
		form.update(parse_qs(url.query, keep_blank_values=True))
		field = lambda name: form.get(name, [""])[0]
		method = field("method")

		account = read_properties(PASSWORD_FILE)
		valid = field("username") == account.get("admin.username") and field("password") == account.get("admin.password")
		if method == "checkAdminCredentials":
			return self.reply(200, PACKET % ("<boolean value='%s'/>" % str(valid).lower()))
		if method not in ("getAdminSettings", "setAdminSettings"):
			return self.reply(400, "Unknown method: " + method)
		if not valid:
			return self.reply(401, "Invalid administrator username or password")

		settings = read_settings()
		name = field("settingtocall")
		if name not in settings:
			return self.reply(400, "Unknown setting: " + name)
		kind, value = settings[name]
		if method == "getAdminSettings":
			return self.reply(200, PACKET % ("<string>%s</string>" % escape(value)))

		value = field("settingvalue")
		if kind == "boolean":
			if value.strip().lower() not in BOOLEANS:
				return self.reply(400, "Not a boolean value for %s: %s" % (name, value))
			value = BOOLEANS[value.strip().lower()]
		settings[name] = (kind, value)
		write_settings(settings)
		return self.reply(200, PACKET % "<string>Success</string>")

	def reply(self, status, body):
		data = body.encode("utf-8")
		self.send_response(status)
		self.send_header("Content-Type", "text/xml;charset=UTF-8" if status == 200 else "text/plain;charset=UTF-8")
		self.send_header("Content-Length", str(len(data)))
		self.end_headers()
		self.wfile.write(data)


def await_shutdown(listener, command, httpd):
	while True:
		conn, _ = listener.accept()
		with conn:
			received = conn.recv(256).decode("utf-8", "replace").strip()
		if received == command:
			httpd.shutdown()
			return


def main():
	root = ET.parse(SERVER_XML).getroot()
	http_port = next(int(c.get("port")) for c in root.iter("Connector") if c.get("protocol") == "HTTP/1.1")
	httpd = HTTPServer(("127.0.0.1", http_port), LockdownHandler)
	listener = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
	listener.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
	listener.bind(("127.0.0.1", int(root.get("port"))))
	listener.listen(1)
	threading.Thread(target=await_shutdown, args=(listener, root.get("shutdown", "SHUTDOWN"), httpd), daemon=True).start()

	signal.signal(signal.SIGTERM, lambda signum, frame: sys.exit(0))
	with open(PID_FILE, "w") as f:
		f.write("%d\n" % os.getpid())
	print("Serving the admin service on 127.0.0.1:%d, shutdown port %s" % (http_port, root.get("port")), file=sys.stderr, flush=True)
	try:
		httpd.serve_forever()
	finally:
		try:
			os.remove(PID_FILE)
		except OSError:
			pass


if __name__ == "__main__":
	main()
