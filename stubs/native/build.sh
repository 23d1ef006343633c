#!/usr/bin/env bash
# Builds the stand-in engine library (opencvjni.c) into target/native/libopencvjni.so.
set -euo pipefail
cd "$(dirname "$0")/../.."
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o target/native/libopencvjni.so stubs/native/opencvjni.c -lpthread
