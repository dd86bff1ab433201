package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account. It holds one identity (user) per joined network: identityMap maps the
 * network id as a string to that identity, networkIdentifyMap maps the network id as a string to the
 * identity's user id as a string, and joined_networks lists the networks.
 */
public class UserAccount implements Serializable {
    private static final long serialVersionUID = 1L;
    private int account_id;
    private String email;
    private String login_name;
    private String feedback_channel;
    private int push_client_id;
    private String push_channel_id;
    private UserIdentity currentIdentity;
    private Map<String, UserIdentity> identityMap = new HashMap<String, UserIdentity>();
    private Map<String, String> networkIdentifyMap = new HashMap<String, String>();
    private List<WBNetworkPO> joined_networks = new ArrayList<WBNetworkPO>();

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getFeedback_channel() {
        return feedback_channel;
    }

    public void setFeedback_channel(String feedback_channel) {
        this.feedback_channel = feedback_channel;
    }

    public int getPush_client_id() {
        return push_client_id;
    }

    public void setPush_client_id(int push_client_id) {
        this.push_client_id = push_client_id;
    }

    public String getPush_channel_id() {
        return push_channel_id;
    }

    public void setPush_channel_id(String push_channel_id) {
        this.push_channel_id = push_channel_id;
    }

    public UserIdentity getCurrentIdentity() {
        return currentIdentity;
    }

    public void setCurrentIdentity(UserIdentity currentIdentity) {
        this.currentIdentity = currentIdentity;
    }

    public Map<String, UserIdentity> getIdentityMap() {
        return identityMap;
    }

    public Map<String, String> getNetworkIdentifyMap() {
        return networkIdentifyMap;
    }

    public List<WBNetworkPO> getJoined_networks() {
        return joined_networks;
    }

    /**
     * Registers the identity under its network id, replacing an earlier identity of that network.
     */
    public void addUserIdentify(UserIdentity identity) {
        String networkId = String.valueOf(identity.getNetwork_id());
        identityMap.put(networkId, identity);
        networkIdentifyMap.put(networkId, String.valueOf(identity.getId()));
    }

    public void removeUserIdentify(int networkId) {
        identityMap.remove(String.valueOf(networkId));
        networkIdentifyMap.remove(String.valueOf(networkId));
    }

    /**
     * A network with the same id replaces the earlier entry.
     */
    public void addNetworkInfo(WBNetworkPO network) {
        removeNetworkInfo(network.getId());
        joined_networks.add(network);
    }

    public void removeNetworkInfo(int networkId) {
        for (Iterator<WBNetworkPO> it = joined_networks.iterator(); it.hasNext(); ) {
            if (it.next().getId() == networkId) {
                it.remove();
            }
        }
    }
}
