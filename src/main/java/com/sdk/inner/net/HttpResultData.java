/*
 * Pairs a response's state and data JSON objects and prints both as one JSON-shaped string,
 * writing null for a missing part.
 */
package com.sdk.inner.net;

import org.json.JSONObject;

public class HttpResultData {

	public JSONObject state;
	public JSONObject data;
	
	@Override
	public String toString(){
		if(this.state!=null&&this.data!=null){
			return "{\"state\":"+this.state.toString()+",\"data\":"+this.data.toString()+"}";
		}else{
			return "{\"state\":"+this.state+",\"data\":"+this.data+"}";
		}
	}
}
