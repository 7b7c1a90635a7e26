package app.ability.remote.core;

import java.io.Serializable;

/** One file on the camera: DOS path, date and time, attributes and media details. */
public class FileEntry implements Serializable {
    public String path;
    public String date;
    public String time;
    public int attribute;
    public int duration;
    public int height;
    public int width;
    public int orientation;
    public long size;
    public int fileType;
}
