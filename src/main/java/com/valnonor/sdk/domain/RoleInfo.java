/*
 * Built by reportRole, stored in UConstants.ROLE and passed to NetWork.reportRole. Its fields are
 * final with getters only, but ext is held by reference, so later changes to that JSONObject show
 * through.
 */
package com.valnonor.sdk.domain;

import org.json.JSONObject;

/**
 * The player's role as the game reports it.
 */
public class RoleInfo {
    private final String id;
    private final String name;
    private final String level;
    private final String serverId;
    private final String serverName;
    /**
     * Extra role data as the game passed it; it may be null, as no check is made.
     */
    private final JSONObject ext;

    public RoleInfo(String id, String name, String level, String serverId, String serverName, JSONObject ext) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.serverId = serverId;
        this.serverName = serverName;
        this.ext = ext;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public JSONObject getExt() {
        return ext;
    }
}
