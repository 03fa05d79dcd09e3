#!/bin/bash
# Test network for the device scan: a veth pair rn0 (10.9.0.1/24, this machine) <-> rn1
# in the network namespace "rubnet", where three hosts answer: 10.9.0.5 (MAC a4:5e:60:aa:bb:01,
# a NetBIOS name on UDP 137), 10.9.0.6 (macvlan, 00:1a:11:00:00:02) and 10.9.0.7 (macvlan,
# b8:27:eb:00:00:03). Nothing is routed beyond the namespace. Idempotent: a second run leaves a
# working network as it is and repairs a broken one. Needs root and iproute2.
set -eu
NS=rubnet
command -v ip >/dev/null || { apt-get update -qq && apt-get install -y -qq iproute2; }

if ! ip netns exec "$NS" true 2>/dev/null || ! ip link show rn0 >/dev/null 2>&1; then
  ip link del rn0 2>/dev/null || true
  ip netns pids "$NS" 2>/dev/null | xargs -r kill 2>/dev/null || true
  ip netns del "$NS" 2>/dev/null || true
  ip netns add "$NS"
  ip link add rn0 type veth peer name rn1
  ip link set rn1 netns "$NS"
  ip addr add 10.9.0.1/24 dev rn0
  ip link set rn0 up
  ip netns exec "$NS" sh -e -c '
    ip link set lo up
    echo 1 > /proc/sys/net/ipv4/conf/all/arp_ignore
    echo 2 > /proc/sys/net/ipv4/conf/all/arp_announce
    ip link set rn1 address a4:5e:60:aa:bb:01
    ip addr add 10.9.0.5/24 dev rn1
    ip link set rn1 up
    echo 1 > /proc/sys/net/ipv4/conf/rn1/arp_ignore
    i=6
    for mac in 00:1a:11:00:00:02 b8:27:eb:00:00:03; do
      ip link add rnv$i link rn1 address $mac type macvlan mode bridge
      ip addr add 10.9.0.$i/24 dev rnv$i
      ip link set rnv$i up
      echo 1 > /proc/sys/net/ipv4/conf/rnv$i/arp_ignore
      i=$((i + 1))
    done'
fi
# Hosts the tests took down come back.
ip netns exec "$NS" sh -c 'for d in rn1 rnv6 rnv7; do ip link set $d up; done'

# NetBIOS node status responder on 10.9.0.5:137 naming the host RUBNET-PC.
if ! ip netns exec "$NS" sh -c 'cat /proc/net/udp' | grep -q '0500090A:0089'; then
  ip netns exec "$NS" setsid python3 -c '
import socket, struct
s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
s.bind(("10.9.0.5", 137))
names = [(b"RUBNET-PC", 0x00, 0x0400), (b"WORKGROUP", 0x00, 0x8400)]
while True:
    data, peer = s.recvfrom(1024)
    if len(data) < 50:
        continue
    body = bytes([len(names)])
    for name, suffix, flags in names:
        body += name.ljust(15) + bytes([suffix]) + struct.pack(">H", flags)
    body += bytes(46)
    answer = data[:2] + b"\x84\x00\x00\x00\x00\x01\x00\x00\x00\x00" + data[12:46] \
        + b"\x00\x21\x00\x01\x00\x00\x00\x00" + struct.pack(">H", len(body)) + body
    s.sendto(answer, peer)
' </dev/null >/dev/null 2>&1 &
  for _ in 1 2 3 4 5 6 7 8 9 10; do
    ip netns exec "$NS" cat /proc/net/udp | grep -q '0500090A:0089' && break
    sleep 0.2
  done
fi
echo "testnet: rn0 10.9.0.1/24, hosts 10.9.0.5 10.9.0.6 10.9.0.7 in netns $NS"
