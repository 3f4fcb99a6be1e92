#!/bin/sh
# Stand-in for a TNT board script (the device is not available). It runs with the board's
# folder as its working directory, so etc/ is the board's /etc.
# $1 radio IP, $2 radio type. Answers from the radios the board knows: ip state mgrs lat lon.
line=$(awk -v ip="$1" '$1 == ip' etc/tnt/state/radios)
set -- $line
if [ "$2" != ACTIVE ]; then echo "Radio Status: INACTIVE"
elif [ "$3" = - ]; then echo "Radio Status: ACTIVE,MGRS: No GPS Source"
else echo "Radio Status: ACTIVE,MGRS: $3,$4,$5"
fi
