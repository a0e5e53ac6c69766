#!/bin/bash
# Builds the app's native libraries for this machine into OUTDIR:
#   liblzo-static.so      LZO1X, from the minilzo source Debian's liblzo2-dev ships
#   libpacket_parser.so   the JNI code (packet_parser.c), linked against liblzo-static.so
#   libstlport_shared.so  the empty stand-in for the NDK's STLport runtime (stubs/stlport)
#   libtun.so             the TUN device stand-in's socketpair helper (stubs/tun)
# Usage: build.sh OUTDIR
set -e

OUT=$1
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../../.." && pwd)
MINILZO=/usr/share/lzo/minilzo
JDK=${JAVA_HOME:-$(dirname $(dirname $(readlink -f $(command -v javac))))}

mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$MINILZO" -Wl,-soname,liblzo-static.so \
    -o "$OUT/liblzo-static.so" "$MINILZO/minilzo.c"
gcc -shared -fPIC -O2 -I"$MINILZO" -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/libpacket_parser.so" "$HERE/packet_parser.c" \
    -L"$OUT" -llzo-static -Wl,-rpath,'$ORIGIN'
gcc -shared -fPIC -O2 -Wl,-soname,libstlport_shared.so \
    -o "$OUT/libstlport_shared.so" "$ROOT/stubs/stlport/stlport.c"
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/libtun.so" "$ROOT/stubs/tun/tun.c"
