#!/bin/sh
# Stand-in for a TNT board script (the device is not available). It runs with the board's
# folder as its working directory, so etc/ is the board's /etc.
# Prints one line of space-separated values for the option in $1.
case "$1" in
network)
    ip=$(awk '$1 == "address" {print $2}' etc/network/interfaces)
    mask=$(awk '$1 == "netmask" {print $2}' etc/network/interfaces)
    gw=$(awk '$1 ~ /gateway$/ {print $2}' etc/network/interfaces)
    if grep -q '^authoritative;' etc/dhcp/dhcpd.conf; then dhcp=true; else dhcp=false; fi
    if grep -q '#gateway' etc/network/interfaces; then gwflag='#'; else gwflag=on; fi
    echo "$ip $mask $dhcp $(cat etc/tnt/state/protocols) $gw $gwflag"
    ;;
*)
    cat "etc/tnt/state/$1"
    ;;
esac
