package GeneralFunction.storage;

import java.util.ArrayList;

/**
 * What CameraDbReader.read found in the camera's database file: the records read so far.
 */
public class ParseContext {
    final ArrayList<VideoRecord> records = new ArrayList<>();
}
