#!/bin/bash
# Meeti: starts the XMPP server for the app's chat (Debian's prosody, with stubs/xmpp/prosody.cfg.lua and the two
# modules beside it) in the background on 127.0.0.1, waits until it answers and registers admin@<domain>.
# If it already runs, only the admin registration is done. Settings (environment, with defaults):
# MEETI_XMPP_DIR (run folder: pid and log; /tmp/meeti-xmpp), MEETI_XMPP_DOMAIN (localhost), MEETI_XMPP_PORT (5222),
# MEETI_XMPP_API_PORT (5280, HTTP API for the backend replacement), MEETI_XMPP_ADMIN_PASSWORD (admin),
# MEETI_XMPP_START_TIMEOUT (seconds, 60).
set -u

export MEETI_XMPP_MODULES="$(cd "$(dirname "$0")" && pwd)"
export MEETI_XMPP_DIR="${MEETI_XMPP_DIR:-/tmp/meeti-xmpp}"
export MEETI_XMPP_DOMAIN="${MEETI_XMPP_DOMAIN:-localhost}"
export MEETI_XMPP_PORT="${MEETI_XMPP_PORT:-5222}"
export MEETI_XMPP_API_PORT="${MEETI_XMPP_API_PORT:-5280}"
ADMIN_PASSWORD="${MEETI_XMPP_ADMIN_PASSWORD:-admin}"
TIMEOUT="${MEETI_XMPP_START_TIMEOUT:-60}"
CONFIG="$MEETI_XMPP_MODULES/prosody.cfg.lua"
PID_FILE="$MEETI_XMPP_DIR/prosody.pid"

port_open() {
	(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

# api COMMAND JSON: posts to the server's HTTP API, prints the HTTP status code
api() {
	local length
	length=$(LC_ALL=C; echo ${#2})
	exec 3<>"/dev/tcp/127.0.0.1/$MEETI_XMPP_API_PORT" 2>/dev/null || return 1
	printf 'POST /api/%s HTTP/1.0\r\nHost: 127.0.0.1\r\nContent-Type: application/json\r\nContent-Length: %s\r\n\r\n%s' \
		"$1" "$length" "$2" >&3
	head -n 1 <&3 | sed -n 's/^HTTP[^ ]* \([0-9]*\).*/\1/p'
	exec 3<&-
}

json_string() {
	local value="${1//\\/\\\\}"
	printf '"%s"' "${value//\"/\\\"}"
}

register_admin() {
	local account
	account="{\"user\":\"admin\",\"password\":$(json_string "$ADMIN_PASSWORD")}"
	case "$(api register "$account")" in
	200) return 0 ;;
	409) [ "$(api change_password "$account")" = 200 ] ;;
	*) return 1 ;;
	esac
}

if port_open "$MEETI_XMPP_PORT"; then
	if register_admin; then
		echo "xmpp: already running on 127.0.0.1:$MEETI_XMPP_PORT (domain $MEETI_XMPP_DOMAIN)"
		exit 0
	fi
	echo "xmpp: port $MEETI_XMPP_PORT is taken by another program (no Meeti API on port $MEETI_XMPP_API_PORT)" >&2
	exit 1
fi

pid=""
[ -f "$PID_FILE" ] && pid=$(cat "$PID_FILE")
if [ -z "$pid" ] || ! grep -aq "$CONFIG" "/proc/$pid/cmdline" 2>/dev/null; then
	command -v prosody >/dev/null || {
		echo "xmpp: prosody is not installed (apt-get install -y prosody)" >&2
		exit 1
	}
	mkdir -p "$MEETI_XMPP_DIR" || exit 1
	rm -f "$PID_FILE" "$MEETI_XMPP_DIR/prosody.log"
	(cd "$MEETI_XMPP_DIR" && prosody -D --config "$CONFIG") || exit 1
fi

waited=0
until port_open "$MEETI_XMPP_PORT" && register_admin; do
	if [ "$waited" -ge $((TIMEOUT * 5)) ]; then
		echo "xmpp: the server did not answer within $TIMEOUT s; see $MEETI_XMPP_DIR/prosody.log" >&2
		tail -n 20 "$MEETI_XMPP_DIR/prosody.log" >&2 2>/dev/null
		exit 1
	fi
	sleep 0.2
	waited=$((waited + 1))
done
echo "xmpp: prosody on 127.0.0.1:$MEETI_XMPP_PORT (domain $MEETI_XMPP_DOMAIN, API 127.0.0.1:$MEETI_XMPP_API_PORT)," \
	"folder $MEETI_XMPP_DIR"
