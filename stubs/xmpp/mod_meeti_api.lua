-- Meeti: Prosody module, the backend replacement's way into the chat server (stubs/server, server.Xmpp), on the
-- loopback HTTP port: POST /api/register and /api/change_password {"user","password"}, /api/send_admin {"user","body"}
-- (a chat message from admin@<domain>, kept offline until the user logs in), /api/send_chat {"user","from","body"}
-- (the same from <from>@<domain>). Answers 200, 400, 404 or 409.
local usermanager = require "core.usermanager";
local nodeprep = require "util.encodings".stringprep.nodeprep;
local json = require "util.json";
local st = require "util.stanza";
local new_id = require "util.id".medium;

module:depends("http");

local host = module.host;

local function answer(response, status, text)
	response.status_code = status;
	response.headers.content_type = "application/json";
	return json.encode(text);
end

-- handler(response, user, data) for a JSON body with a valid "user"
local function command(handler)
	return function (event)
		local data = json.decode(event.request.body or "");
		local user = type(data) == "table" and type(data.user) == "string" and nodeprep(data.user);
		if not user or user == "" then
			return answer(event.response, 400, "bad request");
		end
		return handler(event.response, user, data);
	end
end

module:provides("http", {
	default_path = "/api";
	route = {
		["POST /register"] = command(function (response, user, data)
			if type(data.password) ~= "string" then
				return answer(response, 400, "bad request");
			end
			if usermanager.user_exists(user, host) then
				return answer(response, 409, "already registered");
			end
			local ok, err = usermanager.create_user(user, data.password, host);
			if not ok then
				return answer(response, 400, tostring(err));
			end
			return answer(response, 200, "registered");
		end);
		["POST /change_password"] = command(function (response, user, data)
			if type(data.password) ~= "string" then
				return answer(response, 400, "bad request");
			end
			if not usermanager.user_exists(user, host) then
				return answer(response, 404, "unknown user");
			end
			-- the same password again (each start of the backend) keeps the user's sessions, which a change closes
			if usermanager.test_password(user, host, data.password) then
				return answer(response, 200, "unchanged");
			end
			local ok, err = usermanager.set_password(user, data.password, host);
			if not ok then
				return answer(response, 400, tostring(err));
			end
			return answer(response, 200, "changed");
		end);
		["POST /send_admin"] = command(function (response, user, data)
			if type(data.body) ~= "string" then
				return answer(response, 400, "bad request");
			end
			module:send(st.message({ from = "admin@" .. host .. "/meeti", to = user .. "@" .. host,
				type = "chat", id = new_id() }):text_tag("body", data.body));
			return answer(response, 200, "sent");
		end);
		["POST /send_chat"] = command(function (response, user, data)
			local from = type(data.from) == "string" and nodeprep(data.from);
			if not from or from == "" or type(data.body) ~= "string" then
				return answer(response, 400, "bad request");
			end
			module:send(st.message({ from = from .. "@" .. host .. "/meeti", to = user .. "@" .. host,
				type = "chat", id = new_id() }):text_tag("body", data.body));
			return answer(response, 200, "sent");
		end);
	};
});
