# Stand-in for the app's backend (the catalogue server is not reachable here).
# Serves data/<name>.json for the path /<name>; vod_info, series_info, vods_streams and
# series_streams hold a map keyed by the id in the query (vod_id, series_id, category_id).
# /img/<kind>/... answers a small solid-colour PNG per kind; /stream/... answers, for every
# path, the same 120 s MPEG-TS of silence: PAT and PMT, one AAC (ADTS) audio stream in PES
# packets with PTS, PCR on the audio PID. Range requests are ignored.
# Usage: python3 server.py [port]   (default 8089, 127.0.0.1 only)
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


def crc32_mpeg(data):
    crc = 0xFFFFFFFF
    for b in data:
        crc ^= b << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7 if crc & 0x80000000 else crc << 1) & 0xFFFFFFFF
    return struct.pack(">I", crc)


def section(table_id, ext, body):
    head = struct.pack(">BHHBBB", table_id, 0xB000 | (len(body) + 9), ext, 0xC1, 0, 0)
    return head + body + crc32_mpeg(head + body)


def ts_stream(seconds=120, rate=16000, per_pes=14, audio=0x100, pmt=0x1000):
    """MPEG-TS of silent AAC-LC mono frames (ADTS, 1024 samples each), grouped per_pes to a PES."""
    cc = {}

    def pcr_field(pcr):  # flags with PCR_flag, then 33-bit base, 6 reserved bits, 9-bit extension 0
        return b"\x10" + struct.pack(">Q", pcr << 15 | 0x7E00)[2:]

    def packets(pid, payload, pcr=None):
        out, first = b"", True
        while first or payload:
            af = None if pcr is None or not first else pcr_field(pcr)
            room = 184 - (0 if af is None else len(af) + 1)
            if len(payload) < room:  # the rest fits: pad it with adaptation-field stuffing
                n = room - len(payload)
                af = (b"\x00" + b"\xff" * (n - 2))[:n - 1] if af is None else af + b"\xff" * n
                room = len(payload)
            cc[pid] = (cc.get(pid, -1) + 1) & 15
            out += struct.pack(">BHB", 0x47, first << 14 | pid, (0x10 if af is None else 0x30) | cc[pid])
            out += (b"" if af is None else bytes([len(af)]) + af) + payload[:room]
            payload, first = payload[room:], False
        return out

    def psi(pid, sec):
        return packets(pid, (b"\x00" + sec).ljust(184, b"\xff"))

    tables = (psi(0, section(0, 1, struct.pack(">HH", 1, 0xE000 | pmt)))
              + psi(pmt, section(2, 1, struct.pack(">HHBHH", 0xE000 | audio, 0xF000, 0x0F, 0xE000 | audio, 0xF000))))
    # ADTS with no CRC: AAC-LC, mono, 11 bytes; the raw block is one SCE with no bands (silence)
    index = [96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000].index(rate)
    frame = (0xFFF1 << 40 | 1 << 38 | index << 34 | 1 << 30 | 11 << 13 | 0x7FF << 2).to_bytes(7, "big") + b"\0\0\0\x07"
    total, out = seconds * rate // 1024, b""
    for start in range(0, total, per_pes):
        pts = start * 1024 * 90000 // rate
        ts = bytes([0x21 | pts >> 29 & 0x0E]) + struct.pack(">HH", pts >> 14 & 0xFFFE | 1, pts << 1 & 0xFFFE | 1)
        data = frame * min(per_pes, total - start)
        pes = b"\0\0\x01\xc0" + struct.pack(">HBBB", len(data) + 8, 0x80, 0x80, 5) + ts + data
        out += tables + packets(audio, pes, pts)
    end = total * 1024 * 90000 // rate  # a last PCR at the end, so the duration comes out whole
    return out + struct.pack(">BHB", 0x47, audio, 0x20 | cc[audio]) + b"\xb7" + pcr_field(end) + b"\xff" * 176


TS = ts_stream()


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
