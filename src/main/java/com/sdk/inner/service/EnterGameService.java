/*
 * Sends a role's data to the SDK server as one sdk.game.enterGame request and returns what result
 * makes of the reply; every field but the session comes from the ExtraData given.
 */
package com.sdk.inner.service;

import com.sdk.inner.base.ExtraData;
import com.sdk.inner.net.HttpResultData;
import com.sdk.inner.net.HttpUtility;
import com.sdk.inner.platform.ControlCenter;

/**
 * Uploads the game's role data.
 */
public class EnterGameService extends HttpUtility {

    public HttpResultData enterGame(ExtraData data) {
        // The session id is read from ControlCenter at each call, not kept here.
        return result(request("sdk.game.enterGame", "uid", data.getUid(), "type", data.getType(),
                "username", data.getUsername(), "serverID", data.getServerID(), "serverName", data.getServerName(),
                "roleID", data.getRoleID(), "roleName", data.getRoleName(), "roleLV", data.getRoleLV(),
                "payLevel", data.getPayLevel(), "extends", data.getExtendstr(), "roleCTime", data.getRoleCTime(),
                "roleZsLevel", data.getRoleZsLevel(), "sid", ControlCenter.getInstance().getBaseInfo().gSessionId));
    }
}
