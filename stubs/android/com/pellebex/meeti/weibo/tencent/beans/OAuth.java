// Stand-in for the Tencent Weibo SDK's OAuth bean (bundled in the app's weibo.tencent package):
// the sign-in state the API calls share. Status 0 means signed in; a new one is not.
package com.pellebex.meeti.weibo.tencent.beans;

import java.io.Serializable;

public class OAuth implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status = 1;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
