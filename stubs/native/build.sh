#!/usr/bin/env bash
# Builds the stand-in native libraries into target/native: the face engine (opencvjni.c ->
# libopencvjni.so) and the liveness engine's library (facial_action.c -> libfacial_action.so).
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o target/native/libopencvjni.so stubs/native/opencvjni.c -lpthread
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o target/native/libfacial_action.so stubs/native/facial_action.c
