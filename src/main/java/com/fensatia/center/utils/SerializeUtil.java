/*
 * Converts Java-serializable objects to Base64 text and back so they can be stored as strings;
 * deserialize reverses serialize.
 */
package com.fensatia.center.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtil {
	/**
	 * Object 对象序列化 sign:String
	 */
	public static String serialize(Object obj) {
		String ret = "";
		if (null != obj) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ObjectOutputStream objOut = new ObjectOutputStream(out);
				objOut.writeObject(obj);
				// Base64.DEFAULT inserts line breaks into long output, and decoding with the same
				// flag accepts them.
				ret = new String(Base64.encode(out.toByteArray(), Base64.DEFAULT));
				objOut.close();
				out.close();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
		// Returns "" for a null object or when writing fails, for example on an object that is not
		// Serializable.
		return ret;
	}

	/**
	 * String sign 反序列化为 object
	 */
	public static Object deserialize(String str) {
		Object ret = null;
		try {
			// A null input throws here and, like malformed Base64, ends in a null result.
			byte[] data = Base64.decode(str.getBytes(), Base64.DEFAULT);
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ObjectInputStream objIn = new ObjectInputStream(in);
			ret = objIn.readObject();
			objIn.close();
			in.close();
		} catch (Exception ex) {
			LogUtils.logException(ex);
			LogUtils.logError(ex.toString());
		}
		return ret;
	}

}
