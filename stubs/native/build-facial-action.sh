#!/usr/bin/env bash
# Builds the stand-in native library libfacial_action.so into target/native.
set -euo pipefail
cd "$(dirname "$0")/../.."
jh=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p target/native
gcc -shared -fPIC -I"$jh/include" -I"$jh/include/linux" -o target/native/libfacial_action.so stubs/native/facial_action.c
