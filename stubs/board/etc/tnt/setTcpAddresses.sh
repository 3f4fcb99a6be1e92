#!/bin/sh
# Stand-in for a TNT board script (the device is not available). It runs with the board's
# folder as its working directory, so etc/ is the board's /etc.
# One TCP alert address an argument; the list replaces the stored one.
: > etc/tnt/state/tcpAddresses
for a in "$@"; do echo "$a" >> etc/tnt/state/tcpAddresses; done
