#!/usr/bin/env python3
"""Makes the placeholder art and sounds under res/ beside it: solid cells, no drawings.

Card faces: strips of 13 cells (rank 2 .. A left to right), suit by hue, rank by lightness.
Backs: strips of 6 cells, each back its own colour. Colors: 4 squares (clubs, diamonds, spades,
hearts); selectors: those 4, a grey question mark and a black cross. Icons: solid squares.
Sounds: four short tones of different pitch. Run it from anywhere.
"""
import colorsys, math, os, struct, wave, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), "res")
SUFFIX = ["", "_m", "_l", "_xl", "_xxl", "_xxxl"]
CELLS = [(30, 44), (40, 60), (56, 84), (72, 108), (108, 162), (144, 216)]
SQUARES = [20, 24, 32, 40, 60, 80]
HUES = {"c": 0.78, "d": 0.08, "s": 0.60, "h": 0.0}   # purple, orange, blue, red
SUITS = "cdsh"                                          # clubs, diamonds, spades, hearts
BACKS = [(20, 40, 120), (120, 20, 30), (0, 110, 110), (110, 110, 0), (100, 60, 20), (60, 60, 60)]


def png(path, cells, w, h):
    """Writes a strip of solid cells, each w x h, side by side."""
    rows = b""
    for _ in range(h):
        line = b"\0"
        for rgb in cells:
            line += bytes(rgb) * w
        rows += line
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    head = struct.pack(">IIBBBBB", w * len(cells), h, 8, 2, 0, 0, 0)
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", head) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def hue(h, light):
    return tuple(int(255 * v) for v in colorsys.hls_to_rgb(h, light, 0.85))


def tone(path, freq):
    with wave.open(path, "wb") as w:
        w.setnchannels(1); w.setsampwidth(1); w.setframerate(8000)
        w.writeframes(bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / 8000)) for i in range(1200)))


os.makedirs(os.path.join(RES, "drawable"), exist_ok=True)
os.makedirs(os.path.join(RES, "raw"), exist_ok=True)
for suffix, (w, h), sq in zip(SUFFIX, CELLS, SQUARES):
    for s in SUITS:
        png(os.path.join(RES, "drawable", "c" + s + suffix + ".png"),
            [hue(HUES[s], 0.25 + 0.04 * r) for r in range(13)], w, h)
    png(os.path.join(RES, "raw", "backs" + suffix + ".png"), BACKS, w, h)
    suits = [hue(HUES[s], 0.5) for s in SUITS]
    png(os.path.join(RES, "raw", "colors" + suffix + ".png"), suits, sq, sq)
    png(os.path.join(RES, "raw", "selectors" + suffix + ".png"), suits + [(160, 160, 160), (0, 0, 0)], sq, sq)
for name, rgb in (("chat", (255, 220, 0)), ("chat_fs", (255, 140, 0)), ("maximize", (0, 200, 255))):
    png(os.path.join(RES, "drawable", name + ".png"), [rgb], 32, 32)
for name, freq in (("throw_card", 880), ("knock", 220), ("alaaf", 1320), ("bummer", 150)):
    tone(os.path.join(RES, "raw", name + ".wav"), freq)
