#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: blank art, silent music and
resources6.bin in the layout that BitmapFont.loadResources reads. Every string is stored empty
but the default player name, one character long. Run it from anywhere: python3 tools/make_resources.py"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")


def png(width, height):
    """A fully transparent RGBA image."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    rows = b"".join(b"\0" + b"\0" * 4 * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def utf(text):
    data = text.encode("utf-8")
    return struct.pack(">H", len(data)) + data


def ints(*values):
    return b"".join(struct.pack(">i", v) for v in values)


# Text entries and how many strings each holds; every other index is a frame entry.
TEXTS = dict([(i, 2) for i in range(57, 66)] + [(70, 1), (90, 1), (108, 1)])
# Frame entries that the code reads more than one row of.
ROWS = {53: 2, 71: 2, 80: 2, 85: 2, 76: 4, 83: 4, 91: 5, 74: 30}
ENTRIES = 109
DEFAULT_NAME = "A"  # index 0 of a string is stored as it is


def resources6():
    fonts = [png(16, 12), png(16, 12)]
    out = ints(len(fonts)) + b"".join(ints(len(f)) + f for f in fonts)
    for _ in fonts:
        out += ints(12, 2, 0, 6, 0)  # height, offsets table {0, 6}, empty character map
    out += ints(1) + utf("") + ints(ENTRIES)
    for i in range(ENTRIES):
        if i in TEXTS:
            texts = [DEFAULT_NAME if i == 90 else ""] * TEXTS[i]
            out += ints(0, len(texts)) + b"".join(utf(t) for t in texts)
        else:
            rows = ROWS.get(i, 1)
            out += ints(2, 0, rows) + ints(*([0] * rows))  # base 0, spacing 0, empty glyph lists
    return out


def midi():
    track = b"\x00\xff\x2f\x00"  # end of track at once: a silent tune
    return b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track


def main():
    files = {
        "resources6.bin": resources6(),
        "bp.png": png(40, 20), "bp_anim.png": png(27 * 17, 20),
        "flags6.png": png(16, 48), "us6.png": png(16, 36), "txt6.png": png(1, 1),
        "logo6.png": png(1, 1), "message.png": png(1, 1), "bela_niebieska.png": png(1, 1),
        "cyfry_duze.png": png(44, 16), "p.png": png(1, 1), "bar6.png": png(240, 40),
        "zwykle6.all": b"".join(ints(len(png(25, 25))) + png(25, 25) for _ in range(36)),
    }
    for track in (0, 4, 5, 6):
        files["%d.mid" % track] = midi()
    for name, data in files.items():
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
