#!/usr/bin/env python3
"""Stand-in update server for the automatic CF update (stubs/cfupdate), not the real update feed:
it only serves a folder over HTTPS on 127.0.0.1:443 (http.server wrapped in ssl) and holds no
update logic. serve.sh lays the folder out, makes the key and certificate and runs it as:
update-server.py <folder> <PEM with key and certificate> <pid file>.
Once the port is bound it writes its pid to <pid file>; it logs each request to stderr.
"""
import functools
import os
import ssl
import sys
from http.server import HTTPServer, SimpleHTTPRequestHandler


def main():
	folder, pem, pid_file = sys.argv[1:4]
	httpd = HTTPServer(("127.0.0.1", 443), functools.partial(SimpleHTTPRequestHandler, directory=folder))
	context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	context.load_cert_chain(pem)
	httpd.socket = context.wrap_socket(httpd.socket, server_side=True)
	with open(pid_file, "w") as f:
		f.write("%d\n" % os.getpid())
	print("Serving %s on https://127.0.0.1:443" % folder, file=sys.stderr, flush=True)
	httpd.serve_forever()


if __name__ == "__main__":
	main()
