/*
 * Holds one broadcast account's profile and stream settings as mutable fields behind plain getters
 * and setters, with no checks on the values stored. Only the account id is given at construction.
 * The string fields start empty, the two int fields start at zero and the avatar fields start
 * unset. reset puts most of them back to those starting values so the object can be reused.
 */
package ui_Controller.UI_Broadcast.model;

import android.net.Uri;

public class BroadcastInfo {
    private String accountName = "";
    private String accountEmail = "";
    private int privacyIndex = 0;
    private String title = "";
    private String resolution = "";
    private String userName = "";
    private String userEmail = "";
    private String liveUrl = "";
    private int liveStatus = 0;
    /**
     * Unlike most string fields this has no default, so it holds whatever the constructor
     * received, null included, until reset sets it to an empty string.
     */
    private String accountId;
    private Uri avatarUri = null;
    private String description = "";
    /**
     * Starts as null while reset sets it to an empty string, so a reader may see either for an
     * instance with no avatar path.
     */
    private String avatarPath;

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

    public String getResolution(){
        return resolution;
    }

    public void setResolution(String Resolutionlevel){
        this.resolution = Resolutionlevel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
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
     * Clears the account, privacy, resolution, avatar and description fields; title, userName,
     * userEmail, liveUrl and liveStatus keep their current values.
     */
    public void reset(){
        accountName = "";
        accountEmail = "";
        privacyIndex = 0;
        resolution = "";
        accountId = "";
        avatarPath = "";
        avatarUri = null;
        description = "";
    }
}
