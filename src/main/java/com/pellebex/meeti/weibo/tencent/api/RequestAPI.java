/*
 * Declares a client that sends a URL, name–value parameters and an OAuth bean, returns the reply
 * as a string, and can release its connection.
 */
package com.pellebex.meeti.weibo.tencent.api;

import com.pellebex.meeti.weibo.tencent.beans.OAuth;

import java.util.List;

import org.apache.http.NameValuePair;

public interface RequestAPI {
	public String getResource(String url, List<NameValuePair> parlist, OAuth auth) throws Exception;

	public String postContent(String url, List<NameValuePair> parlist, OAuth auth) throws Exception;

	public String postFile(String url, List<NameValuePair> parlist, List<NameValuePair> filepar, OAuth auth) throws Exception;

	public void shutdownConnection();
}
