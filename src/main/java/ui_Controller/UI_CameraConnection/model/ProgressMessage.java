/*
 * Holds a title and a message as plain mutable strings with getters and setters; both start null.
 */
package ui_Controller.UI_CameraConnection.model;

public class ProgressMessage
{
    private String title;
    private String message;

    public ProgressMessage() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
