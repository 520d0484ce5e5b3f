#!/bin/bash
# Meeti: stops the XMPP server that stubs/xmpp/start.sh started (by the pid in its run folder MEETI_XMPP_DIR,
# default /tmp/meeti-xmpp), and waits until it is gone.
set -u

RUN_DIR="${MEETI_XMPP_DIR:-/tmp/meeti-xmpp}"
PID_FILE="$RUN_DIR/prosody.pid"
CONFIG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"

pid=""
[ -f "$PID_FILE" ] && pid=$(cat "$PID_FILE")
if [ -z "$pid" ] || ! grep -aq "$CONFIG" "/proc/$pid/cmdline" 2>/dev/null; then
	echo "xmpp: not running"
	exit 0
fi
kill "$pid"
for i in $(seq 1 100); do
	kill -0 "$pid" 2>/dev/null || break
	sleep 0.1
done
if kill -0 "$pid" 2>/dev/null; then
	kill -9 "$pid"
fi
rm -f "$PID_FILE"
echo "xmpp: stopped"
