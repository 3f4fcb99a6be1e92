#!/bin/sh
# Stand-in for a TNT board script (the device is not available). It runs with the board's
# folder as its working directory, so etc/ is the board's /etc.
[ -d etc/tnt/state ] && echo connected
