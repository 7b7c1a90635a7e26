/*
 * Copies the Exif APP1 blocks and the following XMP segment from a source JPEG and writes them in
 * front of the image data of a target JPEG, overwriting the target file. process() runs
 * parseSource and parseTarget first; these fill the shared byte-array and offset fields. Only when
 * both return 0 does it call writeTarget, which reads those fields back. All three steps reuse the
 * one RandomAccessFile field and close it in finally. Results go to the Callback as one onSuccess,
 * or one onError per failed step, using -1 for I/O failures and -2 for unexpected layout or
 * unparsable bytes.
 */
package GeneralFunction;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ExifWriter {

    private String sourcePath, targetPath;
    private Callback callback;
    private RandomAccessFile file = null;


    public interface Callback {
        void onSuccess();
        void onError(String vError);
    }

    public ExifWriter(String sourcePath, String targetPath, Callback callback) {
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
        this.callback = callback;
    }

    /**
     * Absolute offset of the segment after the first APP1: its length field plus 4, for the two
     * SOI bytes and two marker bytes in front of the length.
     */
    private long XMPposition;
    private long offset;
    private long IFD0entries;
    private byte[] IFDEXIF;
    /**
     * Set to the read pointer after the Exif IFD trailer minus 4, then written as the new APP1
     * length. The rebuilt APP1 therefore ends exactly where the copied blocks end, and the XMP
     * segment follows it directly.
     */
    private long newXMPposition;
    private long size;
    /**
     * Holds the whole XMP segment, including its marker and length bytes (size + 2 bytes), so it
     * can be written back verbatim.
     */
    private byte[] XMP;
    /**
     * Everything in the target from the DQT marker up to, but not including, the final two bytes.
     */
    private byte[] imageData;

    private String IFD0entrieshex;

    /**
     * 2 SOI bytes + 2 marker + 2 length + 6 Exif header + 8 TIFF header = 20, the offset of the
     * IFD0 entry count in both the parsed and the written layout.
     */
    private int IFD0SIZE = 20;

    /**
     * Both arrays are written unchanged as the 14-byte prefix after the APP1 length, which puts
     * the IFD0 count at offset 20 as parseSource expects.
     */
    private static final byte[] EXIF_HEADER = new byte[] { 0x45, 0x78, 0x69, 0x66, 0x00, 0x00 };
    private static final byte[] TIFF_HEADER_LITTLE_ENDIAN = new byte[] { 0x49, 0x49, 0x2A, 0x00, 0x08, 0x00, 0x00, 0x00 };

    private String exifentries;

    /**
     * Despite the name, holds the IFD0 entries themselves, 12 bytes each.
     */
    private byte[] ifd0PostData;
    private int ifd0PostDataSize = 4;
    /**
     * The four bytes that follow the IFD0 entries are only skipped while parsing; these zeros are
     * written in their place.
     */
    private byte[] ifd0NextIfdOffset = { 0x00, 0x00, 0x00, 0x00 };

    private byte[] exifIfdPostData;

    /**
     * exifPostData holds the exifhexsize (134) bytes read after IFD0. exifPostDataSize (108) is
     * the length of the block after the Exif IFD entries, which is stored in exifIfdPostData.
     */
    private byte[] exifPostData;
    private int exifPostDataSize = 108;
    private int exifhexsize = 134;

    /**
     * log() drops level 7, so every trace message at logLevel is silent and only the level-1 break
     * messages reach Logger.
     */
    private int logLevel = 7;

    private void log(String msg, int defLvl) {
        if (defLvl != 7) {
            Logger.log("ExifWriter", msg, defLvl);
        }
    }

    public void process() {
        int retval = parseSource(sourcePath);
        int targetResult = parseTarget(targetPath);
        if(retval == 0 && targetResult == 0) {
            retval = writeTarget(targetPath);
            if (retval == 0) {
                callback.onSuccess();
            } else {
                callback.onError("writeTargetFile error:" + retval);
            }
        } else {
            if(retval != 0) {
                callback.onError("parseSourceFile error:" + retval);
            }
            if(targetResult != 0) {
                callback.onError("parseTargetFile error:" + targetResult);
            }
        }
    }

    private int parseSource(String path) {
        log("parseSourceFile:" + path, logLevel);
        try {
            // The source must have APP1 right after SOI at offset 2. The marker bytes are compared
            // as unpadded hex strings, so 0xFF,0xE1 gives "ffe1".
            file = new RandomAccessFile(path, "r"); // read exif data of source
            file.seek(2);
            String tmp1 = Integer.toString(file.read(), 16);
            String tmp2 = Integer.toString(file.read(), 16);
            String tmp = tmp1 + tmp2;
            if (!tmp.equals("ffe1"))
            {
                log("not ffe1, break", 1);
                throw new InvalidExifException("");
            }
            log("tmp1:" + tmp1, logLevel);
            log("tmp2:" + tmp2, logLevel);
            log("tmp:" + tmp, logLevel);

            // Each length byte is padded to two hex digits. For example 0x01,0x0A gives "010a" =
            // 266, and offset becomes 270.
            tmp1 = Integer.toString(file.read(), 16);
            tmp2 = Integer.toString(file.read(), 16);
            if (tmp1.length() != 2) {
                tmp1 = "0" + tmp1;
            }
            if (tmp2.length() != 2) {
                tmp2 = "0" + tmp2;
            }
            tmp = tmp1 + tmp2;
            log("tmp1:" + tmp1, logLevel);
            log("tmp2:" + tmp2, logLevel);
            log("tmp:" + tmp, logLevel);

            offset = Long.parseLong(tmp, 16);
            log("offset:" + offset, logLevel);
            offset += 4;
            if (offset > file.length()) // SIZE > FILESIZE
            {
                log("size > pFile size, break", 1);
                throw new InvalidExifException("");
            }
            XMPposition = offset; // XMP
            log("XMPposition:" + XMPposition, logLevel);

            // EXIF/IFD0 Variables
            file.seek(IFD0SIZE); // IFD0

            // read IFD0Entries
            String tmp3 = Integer.toString(file.read(), 16);
            // Only the byte at offset 20 is used as the IFD0 entry count; the seek to 22 skips the
            // byte after it. For example 0x0B gives 11 entries, or 132 bytes.
            if (tmp3.length() != 2) {
                tmp3 = "0" + tmp3;
            }
            tmp = "";
            tmp += tmp3;
            log("tmp1:" + tmp3, logLevel);
            log("tmp:" + tmp, logLevel);
            IFD0entrieshex = tmp;
            IFD0entries = Long.parseLong(tmp, 16);

            log("IFD0entries:" + IFD0entries, logLevel);
            // Rejects a count whose entries would run past the end of the file, before the array
            // is allocated.
            if (IFD0entries < 0 || IFD0SIZE + 2 + IFD0entries * 12 > file.length()) // SIZE > FILESIZE
            {
                log("IFD0 size > pFile size, break", 1);
                throw new InvalidExifException("");
            }
            
            file.seek(IFD0SIZE + 2); // skip pIFD Entries count

            // read IFD0 entries, 12 bytes each
            byte[] exifhex = new byte[(int) IFD0entries * 12];
            file.read(exifhex);

            ifd0PostData = exifhex;
            log("ExifHeadreAndIFD0:" + new String(exifhex), logLevel);

            // These bytes are read only to move the pointer past them; writeTarget emits
            // ifd0NextIfdOffset instead.
            byte[] ifd0Post = new byte[ifd0PostDataSize];
            file.read(ifd0Post);

            // fixed-size block following IFD0
            byte[] blockAfterIfd0 = new byte[exifhexsize];
            file.read(blockAfterIfd0);

            exifPostData = blockAfterIfd0;
            log("BLOCK1:" + new String(blockAfterIfd0), logLevel);

            // The Exif IFD count is likewise a single byte; the read on the next line just moves
            // past the following byte.
            String tmp5 = Integer.toString(file.read(), 16);
            file.read(); // high byte of the Exif IFD entry count is ignored
            if (tmp5.length() != 2) {
                tmp5 = "0" + tmp5;
            }
            tmp = "";
            tmp += tmp5;
            log("tmp1:" + tmp5, logLevel);

            log("tmp:" + tmp, logLevel);

            exifentries = tmp;
            long exifentry = Long.parseLong(tmp, 16);

            log("ExifIFDentries:" + exifentry, logLevel);
            if (exifentry < 0 || file.getFilePointer() + exifentry * 12 > file.length()) // SIZE > FILESIZE
            {
                log("ExifIFD size > pFile size, break", 1);
                throw new InvalidExifException("");
            }
            IFDEXIF = new byte[(int) exifentry * 12];
            file.read(IFDEXIF);

            byte[] exifhex2 = IFDEXIF;
            log("ExifIFD:" + new String(exifhex2), logLevel);

            byte[] exifhex3 = new byte[exifPostDataSize];
            file.read(exifhex3);

            exifIfdPostData = exifhex3;
            log("BLOCK2:" + new String(exifhex3), logLevel);

            // At this point the pointer has passed every block that writeTarget will copy back.
            newXMPposition = file.getFilePointer() - 4;
            log("newXMPposition:" + newXMPposition, logLevel);

            // read XMP
            file.seek(XMPposition);
            // The segment at XMPposition must itself be another APP1, otherwise the result is -2.
            String tmp7 = Integer.toString(file.read(), 16);
            String tmp8 = Integer.toString(file.read(), 16);
            tmp = tmp7 + tmp8;
            if (!tmp.equals("ffe1")) {
                log("not ffe1, break", 1);
                throw new InvalidExifException("");
            } // XMP HEADER
            log("tmp1:" + tmp7, logLevel);
            log("tmp2:" + tmp8, logLevel);
            log("tmp:" + tmp, logLevel);

            String tmp9 = Integer.toString(file.read(), 16);
            String tmp10 = Integer.toString(file.read(), 16);
            if (tmp9.length() != 2) {
                tmp9 = "0" + tmp9;
            }
            if (tmp10.length() != 2) {
                tmp10 = "0" + tmp10;
            }
            tmp = tmp9 + tmp10;
            log("tmp1:" + tmp9, logLevel);
            log("tmp2:" + tmp10, logLevel);
            log("tmp:" + tmp, logLevel);

            size = Long.parseLong(tmp, 16);
            log("XMPsize:" + size, logLevel);

            if (size < 0 || XMPposition + size > file.length()) // SIZE > FILESIZE
            {
                log("size > pFile size, break", 1);
                throw new InvalidExifException("");
            }
            // Reading from XMPposition again captures marker, length and payload. The pointer ends
            // at XMPposition + size + 2, which is where the next marker is checked.
            XMP = new byte[(int) size + 2];
            file.seek(XMPposition);
            file.read(XMP);
            log("XMP:" + new String(XMP), logLevel);

            String tmp11 = Integer.toString(file.read(), 16);
            String tmp12 = Integer.toString(file.read(), 16);
            tmp = tmp11 + tmp12;
            log("tmp1:" + tmp11, logLevel);
            log("tmp2:" + tmp12, logLevel);
            log("tmp:" + tmp, logLevel);
            // The XMP segment must be followed directly by an APP2 marker.
            if (!tmp.equals("ffe2")) {
                log("not ffe2, break", 1);
                throw new InvalidExifException("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return  -1;
        } catch (InvalidExifException e) {
            return -2;
        } catch (NumberFormatException e) {
            return -2;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    private int parseTarget(String path) {
        log("parseTargetFile:" + path, logLevel);
        try {
            // The target must have APP0 at offset 2, and a DQT marker directly after that APP0.
            // The whole target is read into memory here, which is what allows writeTarget to
            // overwrite the same file afterwards.
            file = new RandomAccessFile(path, "r"); // read image from target
            file.seek(2);
            String tmp1 = Integer.toString(file.read(), 16);
            String tmp2 = Integer.toString(file.read(), 16);
            String tmp = tmp1 + tmp2;
            if (!tmp.equals("ffe0"))
            {
                log("not ffe0, break", 1);
                throw new InvalidExifException("");
            }
            log("tmp1:" + tmp1, logLevel);
            log("tmp2:" + tmp2, logLevel);
            log("tmp:" + tmp, logLevel);

            tmp1 = Integer.toString(file.read(), 16);
            tmp2 = Integer.toString(file.read(), 16);
            if (tmp1.length() != 2) {
                tmp1 = "0" + tmp1;
            }
            if (tmp2.length() != 2) {
                tmp2 = "0" + tmp2;
            }
            tmp = tmp1 + tmp2;
            log("tmp1:" + tmp1, logLevel);
            log("tmp2:" + tmp2, logLevel);
            log("tmp:" + tmp, logLevel);

            offset = Long.parseLong(tmp, 16);
            log("offset:" + offset, logLevel);
            // Same length-plus-4 rule as the source. For example an APP0 length of 16 places DQT
            // at offset 20.
            offset += 4;
            if (offset > file.length()) // SIZE > FILESIZE
            {
                log("size > pFile size, break", 1);
                throw new InvalidExifException("");
            }
            file.seek(offset);
            tmp1 = Integer.toString(file.read(), 16);
            tmp2 = Integer.toString(file.read(), 16);
            tmp = tmp1 + tmp2;

            if (!tmp.equals("ffdb"))
            {
                log("not ffdb, break", 1);
                throw new InvalidExifException("");
            }
            log("tmp1:" + tmp1, logLevel);
            log("tmp2:" + tmp2, logLevel);
            log("tmp:" + tmp, logLevel);

            // Excludes the last two bytes. For example a 10000-byte file with DQT at 20 gives 9978
            // bytes of image data.
            long imageDataLength = file.length() - offset - 2;
            if (imageDataLength < 0 || imageDataLength > Integer.MAX_VALUE)
            {
                log("image size invalid, break", 1);
                throw new InvalidExifException("");
            }
            imageData = new byte[(int) imageDataLength]; //ImageData
            file.seek(offset);
            // After this read the pointer sits on the last two bytes of the file, which must be
            // the EOI marker.
            file.read(imageData);
            log("ImageData:" + new String(imageData), logLevel);

            // check ffd9;
            tmp1 = Integer.toString(file.read(), 16);
            tmp2 = Integer.toString(file.read(), 16);
            tmp = tmp1 + tmp2;
            log("tmp1:" + tmp1, logLevel);
            log("tmp2:" + tmp2, logLevel);
            log("tmp:" + tmp, logLevel);
            if (!tmp.equals("ffd9"))
            {
                log("not ffd9, break", 1);
                throw new InvalidExifException("");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (InvalidExifException e) {
            return -2;
        } catch (NumberFormatException e) {
            return -2;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Rewrites the target from offset 0: SOI, the rebuilt APP1, the copied XMP segment, the
     * target's own data from DQT on, then EOI. The target's APP0 is not written back.
     */
    private int writeTarget(String path) {
        log("writeTargetFile:" + path, logLevel);
        // update EXIF to target file;
        try {
            file = new RandomAccessFile(path, "rw");
            file.write(0xFF); // SOI marker
            file.write(0xD8);
            file.write(0xFF); // APP1 marker
            file.write(0xE1);
            // writeShort stores the APP1 length big-endian, as JPEG segment lengths require.
            file.writeShort((int) newXMPposition);
            file.write(EXIF_HEADER);
            file.write(TIFF_HEADER_LITTLE_ENDIAN);

            // op1; output exif
            file.write(Integer.valueOf(this.IFD0entrieshex, 16));  // IFD0 entry count
            file.write(0x00);//IFD0Entry.size == 2
            file.write(this.ifd0PostData);

            // op3; write exif
            file.write(ifd0NextIfdOffset);
            file.write(exifPostData);
            // write ExifIFD
            file.write(Integer.valueOf(this.exifentries, 16));
            file.write(0x00);
            file.write(IFDEXIF);

            // write exifIfdPostData;
            file.write(exifIfdPostData);

            // op5; output XMP
            file.write(XMP);

            // op6; write image
            file.write(imageData);

            file.write(0xFF);
            file.write(0xD9); // EOI marker
            // A result shorter than the old file must not keep the old bytes after EOI.
            file.setLength(file.getFilePointer());
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Thrown only inside the parse methods, to jump to their -2 return.
     */
    private class InvalidExifException extends Exception {

        InvalidExifException(String msg) {
            super(msg);
        }
    }
}
