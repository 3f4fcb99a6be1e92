#!/bin/sh
# Stand-in for a TNT board script (the device is not available). It runs with the board's
# folder as its working directory, so etc/ is the board's /etc.
# Stores the values given for the option in $1, so that getConfigs.sh returns them, and prints done
# only once they are stored.
set -e
opt=$1
shift
case "$opt" in
network)
    # ip netmask dhcp udp tcp gateway subnet broadcast range1 range2 gatewayToggled
    if [ "${11}" = true ]; then g=''; else g='#'; fi
    if [ "$3" = true ]; then a=''; else a='#'; fi
    printf 'auto eth0\niface eth0 inet static\n\taddress %s\n\tnetmask %s\n\tnetwork %s\n\t%sgateway %s\n' \
        "$1" "$2" "$7" "$g" "$6" > etc/network/interfaces
    printf '%sauthoritative;\nsubnet %s netmask %s {\n  %srange %s %s;\n  option routers %s;\n  option broadcast-address %s;\n}\n' \
        "$a" "$7" "$2" "$a" "$9" "${10}" "$1" "$8" > etc/dhcp/dhcpd.conf
    echo "$4 $5" > etc/tnt/state/protocols
    ;;
saNetwork)
    # a leading vlan flag comes before the nine values
    [ $# -eq 10 ] && shift
    echo "$*" > etc/tnt/state/saNetwork
    ;;
tntSA)
    # lat lon mode radio rate; the sixth stored value is kept
    echo "$1 $2 $3 $4 $5 $(cut -d' ' -f6 etc/tnt/state/tntSA)" > etc/tnt/state/tntSA.new
    mv etc/tnt/state/tntSA.new etc/tnt/state/tntSA
    ;;
*)
    echo "$*" > "etc/tnt/state/$opt"
    ;;
esac
echo done
