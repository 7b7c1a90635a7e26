/*
 * Exposes conversion through Converter and muxing through AacH264Muxer behind one ResultCallback
 * type, with each listener forwarding its result code unchanged.
 */
package GeneralFunction.mp4mux;

import java.util.ArrayList;

public class MuxFacade {
    private Converter core = new Converter();
    private AacH264Muxer muxer = new AacH264Muxer();

    public interface ResultCallback{
        void onResult(int result);
    }

    /**
     * Wraps the single source path in a list and passes delay and length through to Converter.
     */
    public void convert(String source, String target, int delay, int length, final ResultCallback callback){
        ArrayList<String> paths = new ArrayList<>();
        paths.add(source);
        Converter.ConvertListener listener = new Converter.ConvertListener(){
            @Override
            public void onResult(int result) {
                callback.onResult(result);
            }
        };
        core.convert(paths, target, listener, delay, length);
    }

    /**
     * Runs asynchronously, and the callback fires on AacH264Muxer's background thread.
     */
    public void mux(MuxRequest request, final ResultCallback callback){
        AacH264Muxer.MuxCallback muxCallback = new AacH264Muxer.MuxCallback(){
            @Override
            public void onResult(int result) {
                callback.onResult(result);
            }
        };
        muxer.muxAsync(request, muxCallback);
    }
}
