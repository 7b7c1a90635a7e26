/*
 * Re-renders a JPEG through an OpenGL pipeline one tile at a time, applying a 3x3 matrix read from
 * a sidecar .bin file, and saves the result as a JPEG at the output path. editFile reads the image
 * size on the caller's thread and then starts a worker thread that runs doEdit. On that thread,
 * loadSisMatrices fills a RotationTracker, and decodeRegion decodes each tile so it can be
 * uploaded as a texture. For every output tile, all input-tile draws are repositioned and drawn,
 * and copyTile reads the result back into one full-size RGBA buffer. The config, state and timing
 * objects are shared between the caller and the worker, and results reach the listener from the
 * worker through notifyProgress and setState.
 */
package GeneralFunction.photostitch;

import GeneralFunction.Logger;
import ThirdParty.OpenCV.OpenCVFunc;
import ThirdParty.OpenCV.SisFunc;

import com.cytaren.gllib.EglSurface;
import com.cytaren.gllib.GlPipeline;
import com.cytaren.gllib.render.mesh.PanoramicMesh;
import com.cytaren.gllib.render.param.MatrixParam;
import com.cytaren.gllib.render.program.TextureShaderProgram;
import com.cytaren.gllib.render.tile.TileRegion;
import com.cytaren.gllib.render.tile.TileTransform;
import com.cytaren.gllib.render.texture.BitmapTexture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.opengl.Matrix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PhotoEditor {
    /**
     * Groups the EGL surface, pipeline and handles of one edit; doEdit creates a fresh one per
     * run, and its finally block releases the surface and pipeline held here.
     */
    private class GlContext {
        private class GlHandles {
            EglSurface renderer = null;
            GlPipeline processor = null;
            /**
             * -1 marks a handle not yet assigned; doEdit replaces the single-slot arrays with
             * arrays of tileRows*tileCols entries, indexed row*tileCols+col.
             */
            int inputTexture = -1;
            int[] inputTextures = {-1};
            int outputTexture = -1;
            int[] outputTextures = {-1};
        }

        GlHandles handles = new GlHandles();
        /**
         * loadSisMatrices replaces this with a new tracker, and doEdit reads it through next()
         * once per tile while adding the draws.
         */
        RotationTracker matrices = new RotationTracker();
    }

    /**
     * state holds 0 after construction, 1 once editFile has started the worker, 2 on success and 3
     * on failure; failed is set by a caught exception or by copyTile, and decides which of 2 or 3
     * doEdit ends with.
     */
    private class EditState {
        int state = 0;
        boolean failed = false;
        int progress = 0;
    }

    /**
     * Millisecond timings of one run, summed in doEdit and logged at its end; totalTime first
     * holds the start timestamp and is turned into a duration after the finally block.
     */
    private class TimingInfo {
        long initTime = 0;
        long loadTime = 0;
        long textureTime = 0;
        long drawTime = 0;
        long getImageTime = 0;
        long saveTime = 0;
        long totalTime = 0;

        @Override
        public String toString() {
            return "SDEBUG_INFO(lInitialTime:" + initTime +
            ",lLoadJPGTime:" + loadTime +
            ",lUpdateTextureTime:" + textureTime +
            ",lDrawImageTime:" + drawTime +
            ",lGetImageTime:" + getImageTime +
            ",lSaveJPGTime:" + saveTime +
            ",lTotalProgressTime:" + totalTime +
            ",)";
        }
    }

    private static class EditTask implements Runnable {
        private PhotoEditor owner;

        private EditTask(PhotoEditor owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.doEdit();
        }

        /**
         * Runs doEdit on a new thread named PhotoEditTask, keeps it in config.worker, and returns
         * as soon as the thread has started.
         */
        public static void start(PhotoEditor photoEditor) {
            EditTask task = new EditTask(photoEditor);
            photoEditor.config.worker = new Thread(task, "PhotoEditTask");
            photoEditor.config.worker.start();
        }
    }

    /**
     * prepare overwrites the size defaults before any edit; tileCols and tileRows start at 1 and
     * are only ever increased by doEdit, so a later edit on the same instance starts its search
     * from the previous counts.
     */
    private static class EditConfig {
        int imageWidth = 3840;
        int imageHeight = 1920;
        int tileCols = 1;
        int tileRows = 1;
        String sourcePath = null;
        String outputPath = null;

        Thread worker = null;
    }

    private Context context = null;
    private EditConfig config = new EditConfig();
    private TimingInfo timing = new TimingInfo();
    private EditState state = new EditState();
    private EditListener listener = null;

    public interface EditListener {
        void onProgress(int progress);
        void onFinish(boolean failed, String outputPath);
    }

    public PhotoEditor(Context context, EditListener listener){
        this.context = context;
        this.listener = listener;
        setState(0);
    }

    private static void log(String str, int level) {
        Logger.log("PhotoStitchFunc", str, level);
    }

    /**
     * Returns right away, and the result reaches the listener on the worker thread. A failure to
     * start the thread is only printed, and the state still moves to 1.
     */
    public void editFile(String sourcePath, String outputPath){
        prepare(sourcePath, outputPath);
        try {
            EditTask.start(this);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        setState(1);
    }

    /**
     * Only states 2 and 3 reach the listener, as onFinish with failed false or true; states 0 and
     * 1 are stored without a callback.
     */
    private void setState(int state) {
        this.state.state = state;

        if (listener != null) {
            switch (this.state.state) {
                case 2:
                    listener.onFinish(false, config.outputPath);
                break;

                case 3:
                    listener.onFinish(true, config.outputPath);
                break;
            }
        }
    }

    /**
     * Called only from doEdit, so onProgress runs on the worker thread.
     */
    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void prepare(String sourcePath, String outputPath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixel memory is allocated; outWidth and outHeight carry the
        // full image size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);

        config.imageWidth = options.outWidth;
        config.imageHeight = options.outHeight;

        // A size that is not a multiple of 16 is only logged, and the edit goes on.
        if(config.imageWidth%16 != 0 || config.imageHeight%16 != 0){
            log("WARNING: width or height not multiple of 16",1);
        }

        config.sourcePath = sourcePath;
        config.outputPath = outputPath;
    }

    private void doEdit() {
        log("editFile S "+ config.imageWidth + "x" + config.imageHeight, 2);
        GlContext glContext = new GlContext();

        try {
            // Any nonzero result aborts the edit and reports failure. Like every early return
            // inside this try, it skips the progress callback after the finally block.
            if(loadSisMatrices(glContext) != 0){setState(3); return;}
            long currentTime;

            timing.totalTime = System.currentTimeMillis();

            currentTime = System.currentTimeMillis();
            Bitmap bitmap;

            //make sure always split part is valid
            while (config.imageHeight/config.tileRows>4096 ||
                    config.imageHeight%config.tileRows!=0){
                // Rows grow until each band is at most 4096 pixels high and divides the height
                // evenly; height 1920 keeps 1 row, and height 5000 gets 2 rows of 2500.
                config.tileRows++;
            }
            // Columns follow the same rule: width 7680 gives 2 columns of 3840, width 8190 gives 2
            // of 4095, and a prime width above 4096 ends at one-pixel columns.
            while (config.imageWidth/config.tileCols>4096 ||
                    config.imageWidth%config.tileCols!=0){
                config.tileCols++;
            }
            log("Do editFile in "+config.tileRows+"x"+config.tileCols+" area",0);

            final int iTileU = config.tileCols;
            final int iTileV = config.tileRows;
            // Input and output tile sizes come out equal because both divide the same size by the
            // same counts; for example, 7680x3840 gives 2x1 tiles of 3840x3840.
            final int lOutputTileA = config.imageWidth / config.tileCols;
            final int lOutputTileB = config.imageHeight / config.tileRows;
            final int lOutputImageWidth = config.imageWidth;
            final int lOutputImageHeight = config.imageHeight;

            final int lInputTileA = lOutputImageWidth / iTileU;
            final int lInputTileB = lOutputImageHeight / iTileV;

            // The surface is one tile in size, so each draw and readback covers a single tile of
            // the output.
            glContext.handles.renderer = new EglSurface(lInputTileA, lInputTileB);
            log("lOpenGlMaxTextureSize:"+ GlPipeline.getMaxTextureSize(), 2);

            glContext.handles.processor = new GlPipeline();
            // One texture shader program serves every draw, and its handle is kept in
            // inputTexture.
            glContext.handles.inputTexture = glContext.handles.processor.addProgram(new TextureShaderProgram(1).load(context));
            glContext.handles.inputTextures = new int[config.tileRows * config.tileCols];
            glContext.handles.outputTextures = new int[config.tileRows * config.tileCols];

            for (int i = 0; i<config.tileRows; i++) {
                for (int j = 0; j < config.tileCols; j++) {
                    // Tile (i, j) starts at column j*tileWidth and row i*tileHeight. A null
                    // bitmap, from a missing file or a read error, ends the edit with state 3.
                    bitmap = decodeRegion(config.sourcePath, (j * lOutputTileA), (i * lOutputTileB), lOutputTileA, lOutputTileB);
                    if (bitmap == null) {
                        log("decodeRegionCrop fail",0);
                        setState(3);
                        return;
                    }
                    // loadTime runs from the previous mark to the end of this decode, so the first
                    // tile also counts the tiling setup and GL creation above.
                    timing.loadTime += (System.currentTimeMillis() - currentTime);
                    currentTime = System.currentTimeMillis();

                    int index = (i * config.tileCols + j);
                    // Texture handles are stored at row*tileCols+col, the same index the draws use
                    // below. The bitmap is recycled right after upload, so only one decoded tile
                    // is held at a time.
                    glContext.handles.inputTextures[index] = glContext.handles.processor.addTexture(new BitmapTexture().create());
                    ((BitmapTexture) glContext.handles.processor.getTexture(glContext.handles.inputTextures[(i * config.tileCols + j)])).upload(bitmap);
                    bitmap.recycle();
                    currentTime = System.currentTimeMillis();
                }
            }

            // Every draw targets this single render target, and its id is kept in outputTexture.
            glContext.handles.outputTexture = glContext.handles.processor.addRenderTarget(new PanoramicMesh(1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 2, 2));
            for(int i = 0; i<config.tileRows; i++) {
                for(int j = 0; j<config.tileCols;j++){
                    int index = i * config.tileCols + j;

                    // Each input tile gets its own draw with the next matrix from the tracker. The
                    // draw id is stored at the tile's index so that each output tile below can
                    // reposition it.
                    glContext.handles.outputTextures[index] = glContext.handles.processor.addDraw(
                            glContext.handles.inputTexture,
                            new int[] { glContext.handles.inputTextures[index] },
                            glContext.handles.outputTexture,
                            new MatrixParam(glContext.matrices.next()),
                            new TileTransform(new Rect(0, 0, lInputTileA, lInputTileB), 1, 1, 0, 0, 0),
                            0
                    );

                    timing.textureTime += (System.currentTimeMillis()-currentTime);
                }
            }
            // initTime only spans the render-target and draw-adding steps, because currentTime was
            // last reset after the final upload.
            timing.initTime = System.currentTimeMillis() - currentTime;
            currentTime = System.currentTimeMillis();

            // Full-size RGBA buffer at 4 bytes per pixel; 3840x1920 needs 29,491,200 bytes.
            int lArraySize = lOutputImageWidth * lOutputImageHeight * 4;
            ByteBuffer image = ByteBuffer.allocateDirect(lArraySize);
            image.order(ByteOrder.LITTLE_ENDIAN);
            image.rewind();
            // For each destination tile, every source draw gets a region that places its part of
            // the full image relative to that tile's offset. One draw() then renders the tile, and
            // copyTile writes it into image at the same offset.
            for (int i = 0; i < iTileV; i++) {
                for (int j = 0; j < iTileU; j++) {
                    final int lDstOffsetX = j * lInputTileA;
                    final int lDstOffsetY = i * lInputTileB;
                    for (int k = 0; k < iTileV; k++) {
                        for (int l = 0; l < iTileU; l++) {

                            // Index of source tile (row k, column l), matching the layout used
                            // when the draws were added.
                            int lSrcUnitIndex = l + (k * iTileU);

                            glContext.handles.processor.updateViewMode(
                                    glContext.handles.outputTextures[lSrcUnitIndex],
                                    new TileRegion(
                                            new Rect(0, 0, lInputTileA, lInputTileB),
                                            lOutputImageWidth, lOutputImageHeight,
                                            lDstOffsetX, lDstOffsetY, lInputTileA, lInputTileB,
                                            lOutputImageWidth, lOutputImageHeight,
                                            l * lOutputTileA, k * lOutputTileB,
                                            lOutputTileA, lOutputTileB
                                    )
                            );
                        }
                    }

                    glContext.handles.processor.draw();
                    timing.drawTime += (System.currentTimeMillis() - currentTime);
                    currentTime = System.currentTimeMillis();

                    copyTile(glContext.handles.processor, image, lOutputImageWidth, lOutputImageHeight, lDstOffsetX, lDstOffsetY, lInputTileA, lInputTileB);
                    timing.getImageTime += (System.currentTimeMillis() - currentTime);
                    currentTime = System.currentTimeMillis();
                }
            }
            // Writes the assembled buffer at quality 90. This also runs when copyTile has set
            // failed, and in that case the file is deleted after the finally block.
            new OpenCVFunc().saveImageBufferToJPG(config.outputPath,image,lOutputImageWidth,lOutputImageHeight,90);
            timing.saveTime = (System.currentTimeMillis()-currentTime);
            currentTime = System.currentTimeMillis();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            state.failed = true;
        } finally {
            log("shutting down encoder, decoder", 3);
            // The null checks cover failures before the surface or pipeline was created.
            if (glContext.handles.processor != null) { glContext.handles.processor.release(); }
            if (glContext.handles.renderer != null) { glContext.handles.renderer.release(); }

        }

        timing.totalTime = System.currentTimeMillis() - timing.totalTime;
        log("editFile E:\n" + timing.toString(), 0);

        // update
        state.progress = 100;
        // This is the only progress report, so listeners see a single jump to 100 per completed
        // run.
        notifyProgress(state. progress);

        // On failure, any output already written is removed before state 3 is reported.
        if (state.failed) {
            File file = new File(config.outputPath);
            if (file.exists()) { file.delete(); }
            setState(3);

        } else {
            setState(2);
        }
    }

    /**
     * Writes a sidecar .bin next to the source, reads nine little-endian floats into the
     * upper-left 3x3 of an identity 4x4 matrix, adds it to a new tracker and deletes the file.
     * Returns 0 on success, -1 when the file is not 36 bytes (it is then deleted), -2 when it is
     * missing, -3 on a short read and -4 on an I/O error.
     */
    private int loadSisMatrices(GlContext glContext) {
        final File file = new File(config.sourcePath);
        // Every "jpg" in the lowercased name becomes "bin", so /d/IMG_01.JPG gives /d/img_01.bin.
        // A name without "jpg", such as a.png, gets .bin appended, giving a.png.bin.
        String sisFilePath = file.getParent() + "/" + file.getName().toLowerCase().replace("jpg", "bin");
        if (!file.getName().toLowerCase().contains("jpg")) { sisFilePath += ".bin"; }
        new SisFunc().makePhotoSisFile(config.sourcePath, sisFilePath);

        glContext.matrices = new RotationTracker();

        final float[] m = new float[16];
        Matrix.setIdentityM(m, 0);

        //check if sispath exsist
        if(new File(sisFilePath).exists()){
            if(new File(sisFilePath).length()!=4*9){
                log("Sis file size not correct:" + new File(sisFilePath).length(), 0);
                if(!new File(sisFilePath).delete()){
                    log("Delete SIS bin error", 0);
                }
                return -1;
            }
        }else {
            log("Sis file not exist!", 0);
            return -2;
        }

        FileInputStream fInputStream = null;
        try{
            byte[] bBuffer = new byte[4*9];
            fInputStream = new FileInputStream(sisFilePath);
            int count = fInputStream.read(bBuffer,0,4*9);
            if(count!=4*9){
                log("Bin file size not correct!", 0);
                return -3;
            }
            ByteBuffer bFloatBuffer = ByteBuffer.wrap(bBuffer).order(ByteOrder.LITTLE_ENDIAN);
            // count is 36 here, so the loop runs exactly once.
            for (int i = 0; i < count / 36; i++) {
                Matrix.setIdentityM(m,0);
                // The file stores the 3x3 row by row, while GL matrices are column-major, so row
                // r, column c goes to m[c*4+r]; the fourth row and column keep their identity
                // values.
                m[0] = bFloatBuffer.getFloat();
                m[4] = bFloatBuffer.getFloat();
                m[8] = bFloatBuffer.getFloat();
                m[1] = bFloatBuffer.getFloat();
                m[5] = bFloatBuffer.getFloat();
                m[9] = bFloatBuffer.getFloat();
                m[2] = bFloatBuffer.getFloat();
                m[6] = bFloatBuffer.getFloat();
                m[10] = bFloatBuffer.getFloat();

                glContext.matrices.add(m);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(fInputStream!=null){
                try {
                    fInputStream.close();
                } catch (IOException e1) {
                    e.printStackTrace();
                }
            }
            return -4;
        }
        try {
            fInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The .bin is deleted here on success, or above when its size is wrong; the returns for a
        // short read or an I/O error leave it in place.
        if(!new File(sisFilePath).delete()){
            log("Delete SIS bin error", 0);
        }
        return 0;
    }

    /**
     * Reads the rendered tile back in bands of lDivisor rows and copies each row into lImage at
     * (lX, lY); lImage rows are lImageWidth pixels of 4 bytes.
     */
    private void copyTile(GlPipeline glRenderer, ByteBuffer lImage, int lImageWidth, int lImageHeight, int lX, int lY, int lTileWidth, int lTileHeight) {
        int lDivisor = 128;
        // Finds the largest divisor of the tile height that is not above 128, so the bands cover
        // the height exactly: 1920 gives 128, 1000 gives 125 and 4094 gives 89. The loop stops at
        // 1 at worst, and a result below 16 sets failed and leaves the tile unwritten.
        while (lTileHeight % lDivisor != 0) {
            lDivisor--;
        }
        if (lDivisor < 16) {
            Logger.log("PhotoStitchFunc", "lDivisor too low:" + lDivisor, 0);
            state.failed = true;
            return;
        }

        final int fullSize = lTileWidth * lDivisor * 4;
        // Byte offset of the tile's top-left pixel; x 3840, y 0 in a 7680-wide image gives 15,360.
        final int lStartOffset = (lY * lImageWidth + lX) * 4;
        byte[] buffer = new byte[fullSize];
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.rewind();

        for (int j = 0; j < (lTileHeight / lDivisor); j++) {
            int lSrcOffsetY = j * lDivisor;
            // read back a band of rows
            glRenderer.readPixels(byteBuffer, 0, lSrcOffsetY, lTileWidth, lDivisor);

            // copy rows into the output image
            for (int line = 0; line < lDivisor; line++) {
                // Row line of the band lands lSrcOffsetY+line rows lower; continuing the example,
                // row 1 starts at 7680*4 + 15360 = 46,080.
                lImage.position(((lSrcOffsetY + line) * lImageWidth * 4) + lStartOffset);
                lImage.put(buffer, line * lTileWidth * 4, lTileWidth * 4);
            }
        }
    }

    /**
     * Decodes only the given rectangle, opening a new stream and region decoder on each call.
     * Returns null when the file is missing or an I/O error occurs; on the normal and I/O-error
     * paths the stream is closed before returning.
     */
    private Bitmap decodeRegion(String sFilePath, int xPos, int yPos, int lRegionWidth, int lRegionHeight){
        // Rect takes right and bottom edges, so the width and height are added to the start
        // position.
        Rect rect = new Rect(xPos, yPos, xPos + lRegionWidth, yPos + lRegionHeight);
        FileInputStream inputStream = null;
        File file = new File(sFilePath);
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = null;
        try{
            BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(inputStream, false);
            int imageWidth = regionDecoder.getWidth();
            int imageHeight = regionDecoder.getHeight();
            try {
                // A rectangle outside the image is rethrown with the image size in the message.
                // doEdit catches it and reports failure.
                bitmap = regionDecoder.decodeRegion(rect, new BitmapFactory.Options());
            } catch (IllegalArgumentException e) { // If rectangle is not inside the image...
                throw new IllegalArgumentException("Rectangle " + rect
                        + " is outside of the image ("
                        + imageWidth + "," + imageHeight + ")", e);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
