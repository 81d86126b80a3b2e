/*
 * Serializable holder for one login's account name, password and a tip flag. Both strings start
 * empty and their setters ignore null, so a null arrives only through a constructor; the flag
 * starts true and setTip can only clear it.
 */
package com.sdk.inner.base;

import java.io.Serializable;

/***
 * 用户登录对象
 * Class for user data
 */
public class LoginInfo implements Serializable {
    // 用户名
	private String u;
    // 用户密码
	private String p;
	private boolean isTip = true;

	public LoginInfo() {
		super();
		u = "";
		p = "";
	}

	public LoginInfo(String acc, String psw) {
		super();
		u = acc;
		p = psw;
	}
	
	public LoginInfo(String acc, String psw, boolean isTip) {
		this(acc, psw);
		this.isTip = isTip;
	}

	public String getU() {
		return u;
	}

    public void setU(String u) {
        if (u != null) {
            this.u = u;
        }
    }

	public String getP() {
		return p;
	}

    public void setP(String p) {
        if (p != null) {
            this.p = p;
        }
    }

	public void setTip() {
		isTip = false;
	}
	
	public boolean isTip() {
		return isTip;
	}
}
