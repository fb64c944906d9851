#!/bin/sh
# Builds the stand-in for libsg_jni_ds.so (see README.md) and installs it where DSK loads it
# from; writes /etc/cmcluster.conf with an SGCONF= folder when that file is absent, and creates it.
set -e
here=$(cd "$(dirname "$0")" && pwd)
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
lib=/opt/cmcluster/lib
[ -f /etc/redhat-release ] && lib=/usr/local/cmcluster/lib
mkdir -p "$lib"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$lib/libsg_jni_ds.so" "$here/sg_jni_ds.c"
[ -f /etc/cmcluster.conf ] || echo "SGCONF=/etc/cmcluster" > /etc/cmcluster.conf
mkdir -p "$(sed -n 's/.*SGCONF=//p' /etc/cmcluster.conf | head -n 1)"
