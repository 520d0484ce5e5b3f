-- Meeti: Prosody auth module for the app's chat. Accounts with their passwords in Prosody's storage, and SASL PLAIN
-- that takes the login name "<uid>@<domain>" as the app sends it (XmppTool: con.login(uid + "@" + domain, password)).
local new_sasl = require "util.sasl".new;
local nodeprep = require "util.encodings".stringprep.nodeprep;
local saslprep = require "util.encodings".stringprep.saslprep;

local host = module.host;
local accounts = module:open_store("accounts");

local provider = {};

function provider.test_password(username, password)
	local account = accounts:get(username);
	if account and password and account.password == saslprep(password) then
		return true;
	end
	return nil, "Auth failed. Invalid username or password.";
end

function provider.set_password(username, password)
	local account = accounts:get(username);
	password = saslprep(password);
	if not account or not password then
		return nil, "Account not available.";
	end
	account.password = password;
	return accounts:set(username, account);
end

function provider.user_exists(username)
	if accounts:get(username) then
		return true;
	end
	return nil, "Auth failed. Invalid username";
end

function provider.create_user(username, password)
	password = saslprep(password);
	if not password then
		return nil, "Password fails SASLprep.";
	end
	return accounts:set(username, { password = password });
end

function provider.get_sasl_handler()
	return new_sasl(host, {
		-- "<uid>@<domain>" is the account <uid>
		nodeprep = function (name)
			local node, domain = name:match("^(.*)@([^@]*)$");
			if node and domain == host then
				name = node;
			end
			return nodeprep(name);
		end;
		plain_test = function (_, username, password)
			return provider.test_password(username, password), true;
		end;
	});
end

module:provides("auth", provider);
