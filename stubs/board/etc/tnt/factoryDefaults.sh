#!/bin/sh
# Stand-in for a TNT board script (the device is not available). It runs with the board's
# folder as its working directory, so etc/ is the board's /etc.
# Restores the board's settings from its factory image (factory/ beside etc/).
cp factory/network/interfaces etc/network/interfaces
cp factory/dhcp/dhcpd.conf etc/dhcp/dhcpd.conf
for f in tntConfigs saNetwork tntSA protocols tcpAddresses; do cp "factory/tnt/state/$f" etc/tnt/state/; done
echo done
