/*
 * A background thread that turns a queue of image file paths into a video with VideoEncoder.
 * startEncoding() stores the queue, records its size as the total, then starts the thread. run()
 * decodes the first image, picks an output size from its dimensions and sets up one scale factor
 * used for every image. It then initializes the encoder and feeds one queued image per loop pass,
 * reporting progress and state through the listener on this worker thread. cancel() may be called
 * from another thread; the loop sees the volatile state and ends the file early.
 */
package GeneralFunction.f.video;

import GeneralFunction.f.encode.VideoEncoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * <p>说明: 由图片序列制作视频的线程</p>
 */
public class VideoCreator extends Thread {
    private int frameRate = 0;
    private String filePath = null;
    private boolean encoding = false;
    private Context context = null;
    private CreateStatusListener listener = null;
    /**
     * Snapshot of the queue size, including the first frame, taken when encoding starts and used
     * as the progress denominator.
     */
    private int totalFrames = 0;
    // 状态: 0 初始, 1 初始化失败, 2 工作中, 3 中止, 4 完成, 5 错误
    private volatile int state = 0;

    /**
     * Replaced by the queue given to startEncoding; polling removes entries, so the caller's queue
     * is emptied.
     */
    private BlockingQueue<String> frameQueue = new ArrayBlockingQueue<>(16);
    private VideoEncoder encoder = null;
    private BitmapFactory.Options decodeOptions = null;

    private Bitmap currentBitmap = null;



    /**
     * 设置监听器
     * @param listener
     */
    public void setListener(CreateStatusListener listener){
        this.listener = listener;
    }


    /**
     * <p>说明: 取消编码</p>
     */
    public void cancel(){
        // Only the field is set here; the listener hears state 3 when the loop handles the cancel
        // and calls setState.
        state = 3;
    }


    private void setState(int state){
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * <p>说明: 状态监听器接口</p>
     */
    public interface CreateStatusListener {
        void onStateChanged(int status);
        void onProgress(int progress);
    }

    private void notifyProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    private void startWorker(Context context ,int frameRate, String filePath) {
        this.frameRate = frameRate;
        this.filePath = filePath;
        this.context = context;
        // A Thread can be started only once, so each VideoCreator encodes a single video.
        this.start();
    }

    public void startEncoding(Context context,int frameRate, BlockingQueue<String> frameQueue, String filePath) {
        this.frameQueue = frameQueue;
        this.totalFrames = frameQueue.size();
        this.startWorker(context,frameRate, filePath);
    }

    @Override
    public void run() {
        // An empty queue ends the thread at once, without any state callback.
        if (this.frameQueue.size() == 0) {
            return;
        }

        Matrix matrix = new Matrix();

        if(!encoding){
            encoder = new VideoEncoder();
            String frameFilePath = frameQueue.poll();
            decodeOptions = createDecodeOptions();
            // decodeOptions also receives outWidth and outHeight, so each later decode refreshes
            // them with that image's size.
            currentBitmap = BitmapFactory.decodeFile(frameFilePath, decodeOptions);

            // Example: a 4000x2000 source has ratio 2.0 and height of at least 1920, so the output
            // is 3840x1920.
            Size targetSize = computeTargetSize(decodeOptions.outWidth, decodeOptions.outHeight, true);
            float scaleW = targetSize.width;
            float scaleH = targetSize.height;

            float ratioW = scaleW / decodeOptions.outWidth;
            float ratioH = scaleH / decodeOptions.outHeight;
            // Taking the larger ratio makes the scaled image cover the target; for example,
            // 3000x2000 into 1440x1080 gives max(0.48, 0.54) = 0.54, or 1620x1080.
            float ulRatio = Math.max(ratioW, ratioH);
            Log.e("CreateVideoFunction", "ulRatio:"+ulRatio);
            matrix.postScale(ulRatio,ulRatio);
            // The same matrix is reused for every later frame, so each image is scaled by the
            // first image's factor.
            Bitmap bitmap = Bitmap.createBitmap(currentBitmap, 0, 0, decodeOptions.outWidth, decodeOptions.outHeight,
                    matrix, true);
            // Copied into a mutable ARGB_8888 bitmap before it is drawn.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Log.e("CreateVideoFunction", "bitmap:"+bitmap.getWidth()+","+bitmap.getHeight());

            // Scales 16 MiB/s by pixel count relative to 1920x1080 and by frame rate relative to
            // 30; for example, 1920x1080 at 15 fps gives 16,777,216 * 1 * 15 / 30 = 8,388,608.
            int bitRate = (int) (16 * 1024 * 1024 * ((scaleW * scaleH) / (1920 * 1080)) * frameRate / 30);

            int res = encoder.initialize(context, filePath, (int) scaleW, (int) scaleH, frameRate, 1, bitRate);
            // 分辨率无法支持，跳过绘制
            if (res == -2) {
                // The encoder cannot take the size, so everything is released and encoding stays
                // false, which skips the loop.
                currentBitmap.recycle();
                bitmap.recycle();
                encoder.destroy();
                this.setState(1);
            }else{
                // A cancel that arrived before this point keeps state 3, so the loop finishes the
                // file at once.
                if (this.state != 3) {
                    this.setState(2);
                }
                encoding = true;
                encoder.encodeFrame(bitmap);
                currentBitmap.recycle();
                bitmap.recycle();
            }
        }

        // Each pass handles one frame, the normal end or a cancel; while none applies, the loop
        // spins without sleeping.
        while (encoding) {
            if (this.state == 2 && this.frameQueue.size() != 0) {
                String frameFilePath = frameQueue.poll();
                currentBitmap = BitmapFactory.decodeFile(frameFilePath, decodeOptions);
                Bitmap bitmap = Bitmap.createBitmap(currentBitmap, 0, 0, decodeOptions.outWidth, decodeOptions.outHeight,
                        matrix, true);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Log.e("CreateVideoFunction", "bitmap:"+bitmap.getWidth()+","+bitmap.getHeight());
                // On failure the encoder is destroyed and state 5 is set, yet this pass still
                // reports progress and recycles its bitmaps.
                if (this.encoder.encodeFrame(bitmap) == -1) {
                    // The encoder is given up and the loop ends with the error.
                    this.encoder.destroy();
                    encoding = false;
                    this.setState(5);
                }
                // Example: with 10 frames in total and 8 still queued, progress is 1 - 8/10 = 0.2,
                // reported as 20.
                float progress = 1 - (float) this.frameQueue.size() / this.totalFrames;
                this.notifyProgress((int) (progress * 100f));
                currentBitmap.recycle();
                bitmap.recycle();
            }

            // Finishing drains the codec and writes the silent audio before destroy stops the
            // muxer.
            if (this.state == 2 && this.frameQueue.size() == 0) {
                this.encoder.finish();
                this.encoder.destroy();
                this.notifyProgress(100);
                currentBitmap.recycle();
                encoding = false;
                this.setState(4);
                // encoding is now false, so continuing ends the loop.
                continue;
            }
            // A cancel still finishes the encoder, leaving a file with the frames encoded so far;
            // the rest of the queue is discarded.
            if (this.state == 3) {
                this.encoder.finish();
                this.encoder.destroy();
                this.frameQueue.clear();
                encoding = false;
                this.setState(3);
            }
        }

    }



    /**
     * <p>说明: 根据源图尺寸选择输出视频尺寸</p>
     * @param scaleW 源图宽
     * @param scaleH 源图高
     * @param useFourK 是否允许4K尺寸
     * @return 输出尺寸
     */
    private Size computeTargetSize(int scaleW, int scaleH, boolean useFourK) {
        Size size = new Size();
        // Wide sources (ratio above 1.8) get 2:1 sizes, those above 1.5 get 16:9 sizes, and the
        // rest get 4:3 sizes, each picked by source height.
        double ratio = scaleW / (float) scaleH;
        if (ratio > 1.8) {
            if (scaleH >= 1920 && useFourK) {
                size.width = 3840;
                size.height = 1920;
            } else if (scaleH >= 960) {
                size.width = 1920;
                size.height = 960;
            } else {
                size.width = 1280;
                size.height = 640;
            }
        } else if (ratio > 1.5) {
            if (scaleH >= 1080) {
                size.width = 1920;
                size.height = 1080;
            } else {
                size.width = 1280;
                size.height = 720;
            }
        } else {
            // 2880 * 1.2 = 3456, so only a 4:3 source at least 3456 high, with 4K allowed, gets
            // 4608x3456.
            if (scaleH >= (2880 * 1.2) && useFourK) {
                size.width = 4608;
                size.height = 3456;
            } else if (scaleH >= 1080) {
                size.width = 1440;
                size.height = 1080;
            } else if (scaleH >= 720) {
                size.width = 960;
                size.height = 720;
            } else {
                size.width = 640;
                size.height = 480;
            }
        }
        return size;
    }

    private BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full resolution in ARGB_8888; the later scale step sets the final size.
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * <p>说明: 一个大小类</p>
     */
    public static class Size {
        /**
         * Output video width and height, filled in by computeTargetSize.
         */
        public int width = 0;
        public int height = 0;

        Size() {}
    }
}
