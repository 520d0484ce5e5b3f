-- Meeti: configuration of the XMPP server for the app's chat (Debian's prosody), on loopback only.
-- Read by stubs/xmpp/start.sh, which passes the MEETI_XMPP_* settings in the environment.
-- Users log in as "<uid>@<domain>" over SASL PLAIN without TLS (mod_auth_meeti); the backend replacement
-- (stubs/server, server.Xmpp) creates accounts, changes passwords and sends admin notices over HTTP (mod_meeti_api).
-- State is in memory: every start begins empty.

local run_dir = ENV_MEETI_XMPP_DIR or "/tmp/meeti-xmpp"
local domain = ENV_MEETI_XMPP_DOMAIN or "localhost"

run_as_root = true
data_path = run_dir
certificates = run_dir -- none: no TLS
pidfile = run_dir .. "/prosody.pid"
log = { { levels = { min = "warn" }, to = "file", filename = run_dir .. "/prosody.log" } }
plugin_paths = { ENV_MEETI_XMPP_MODULES }

interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_MEETI_XMPP_PORT) or 5222 }
http_interfaces = { "127.0.0.1" }
http_ports = { tonumber(ENV_MEETI_XMPP_API_PORT) or 5280 }
https_ports = {}
http_default_host = domain

storage = "memory"
authentication = "meeti"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

modules_enabled = { "saslauth", "roster", "http", "meeti_api" }
modules_disabled = { "s2s", "s2s_auth_certs" }

VirtualHost(domain)
