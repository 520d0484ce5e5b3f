/*
 * A NameValuePair list whose single-argument add rejects, returning false, any pair whose value
 * QStrOperate.hasValue refuses, so optional parameters can be added unconditionally.
 */
package com.pellebex.meeti.weibo.tencent.utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair>{
	
	private static final long serialVersionUID = 1L;

	public boolean add(NameValuePair nameValuePair){
		//If nameValuePair's value is empty ,it will not be put in List
		if(QStrOperate.hasValue(nameValuePair.getValue())){
			return super.add(nameValuePair);
		}else{
			return false;
		}		
	}
}
