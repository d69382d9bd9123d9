/*
 * Gson-mapped invite response; only inviteUrl has a getter, and it stays "" when the key is
 * missing.
 */
package in.fenravo.data.network.entity;

import com.google.gson.annotations.SerializedName;

public class InviteInfo {

    @SerializedName("accountId")
    private Integer accountId = null;
    @SerializedName("inviteUrl")
    private String inviteUrl = "";

    public String getInviteUrl() {
        return inviteUrl;
    }
}
