package ui_Controller.UI_Broadcast.model;

import android.net.Uri;

/**
 * One account's broadcast settings. Most string fields start as empty strings, but accountId comes
 * from the constructor and avatarPath starts null.
 */
public class BroadcastInfo {
    private String accountName = "";
    private String accountEmail = "";
    private int privacyIndex = 0;
    private String title = "";
    private int resolution = 0;
    private String accountId;
    private Uri avatarUri = null;
    private String description = "";
    private String avatarPath;

    /**
     * accountId is stored exactly as given, so it may be null.
     */
    public BroadcastInfo(String accountId){
        this.accountId = accountId;
    }

    public String getAccountName(){
        return accountName;
    }

    public void setAccountName(String name){
        accountName = name;
    }

    public String getAccountEmail(){
        return accountEmail;
    }

    public void setAccountEmail(String email){
        accountEmail = email;
    }

    public int getPrivacyIndex() {
        return privacyIndex;
    }

    public void setPrivacyIndex(int privacyIndex) {
        this.privacyIndex = privacyIndex;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setResolution(int Resolutionlevel){
        this.resolution = Resolutionlevel;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
    public Uri getAvatarUri() {
        return avatarUri;
    }

    public void setAvatarUri(Uri avatarUri) {
        this.avatarUri = avatarUri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    /**
     * Sets accountId and avatarPath to empty strings, so after a reset they are never null, unlike
     * a fresh instance.
     */
    public void reset(){
        accountName = "";
        accountEmail = "";
        privacyIndex = 0;
        resolution = 0;
        accountId = "";
        avatarPath = "";
        avatarUri = null;
        description = "";
    }
}
