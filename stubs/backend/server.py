# Stand-in for the app's backend (the catalogue server is not reachable here).
# Serves data/<name>.json for the path /<name>; vod_info, series_info, vods_streams and
# series_streams hold a map keyed by the id in the query (vod_id, series_id, category_id).
# /img/<kind>/... answers a small solid-colour PNG per kind, /stream/... a few MPEG-TS null
# packets. Usage: python3 server.py [port]   (default 8089, 127.0.0.1 only)
import json, os, struct, sys, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
KEYS = {"vod_info": "vod_id", "series_info": "series_id", "vods_streams": "category_id", "series_streams": "category_id"}


def png(rgb, w=32, h=32):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    raw = (b"\0" + bytes(rgb) * w) * h
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


COLOURS = {"poster": (40, 70, 140), "back": (20, 30, 50), "icon": (150, 40, 40), "ep": (60, 110, 60),
           "season": (120, 90, 30), "logo": (200, 200, 200), "": (90, 90, 90)}
PNGS = {k: png(c) for k, c in COLOURS.items()}
TS = (b"\x47\x1f\xff\x10" + b"\xff" * 184) * 200


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        if parts[0] == "img":
            return self.send(PNGS.get(parts[1] if len(parts) > 2 else "", PNGS[""]), "image/png")
        if parts[0] == "stream":
            return self.send(TS, "video/mp2t")
        path = os.path.join(DATA, parts[0] + ".json")
        if len(parts) != 1 or not parts[0].replace("_", "").isalnum() or not os.path.isfile(path):
            return self.send(b"not found", "text/plain", 404)
        with open(path, encoding="utf-8") as f:
            obj = json.load(f)
        if parts[0] in KEYS:
            obj = obj.get(parse_qs(url.query).get(KEYS[parts[0]], [""])[0])
            if obj is None:
                return self.send(b"not found", "text/plain", 404)
        self.send(json.dumps(obj, ensure_ascii=False).encode(), "application/json; charset=utf-8")

    def send(self, body, ctype, code=200):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
