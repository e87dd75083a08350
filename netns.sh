#!/bin/sh
# Runs a command inside the project's test network namespace "tvbox", made here when missing:
# lo and a veth pair eth0/esp0, both ends inside, eth0 10.77.0.1/24 (broadcast 10.77.0.255),
# so the app's broadcasts never reach this machine's real network. Needs root.
# Copied by the build to target/netns/bin/java, it runs $REAL_JAVA there (surefire's test JVM).
set -e
(
  flock 9
  if ! ip netns exec tvbox ip link show eth0 >/dev/null 2>&1; then
    ip netns add tvbox 2>/dev/null || true
    ip netns exec tvbox ip link set lo up
    ip netns exec tvbox ip link add eth0 type veth peer name esp0
    ip netns exec tvbox ip addr add 10.77.0.1/24 brd + dev eth0
    ip netns exec tvbox ip link set eth0 up
    ip netns exec tvbox ip link set esp0 up
  fi
) 9>/tmp/tvbox-netns.lock
case "$0" in */bin/java) exec ip netns exec tvbox "$REAL_JAVA" "$@";; esac
exec ip netns exec tvbox "$@"
