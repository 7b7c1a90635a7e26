package GeneralFunction.media;

import GeneralFunction.GreenDAO.Gallery;
import GeneralFunction.GreenDAO.Group;
import GeneralFunction.GreenDAO.MediaFile;

import java.util.ArrayList;

/**
 * A group with the files of it that a job (download, delete, move, share) works on.
 */
public class MediaGroup {
    private final Group group;
    private final ArrayList<MediaFile> files;

    public MediaGroup(Group group, ArrayList<MediaFile> files) {
        this.group = group;
        this.files = files;
    }

    public Group getGroup() {
        return group;
    }

    public ArrayList<MediaFile> getFiles() {
        return files;
    }

    /** The gallery the group is in, as it is now. */
    public Gallery getGallery() {
        return group.getWhichDate().getGallery();
    }
}
