/*
 * Checks WechatShare's image and webpage sharing without the WeChat app: after init,
 * keepTheRequests swaps the static api field for a proxy that records each sendReq argument and
 * forwards every other call to the api object it replaced. Each test writes a small JPEG to the
 * cache directory, fills a ShareInfo, expects 0 from the share call and then inspects the captured
 * SendMessageToWX.Req.
 */
package com.cytaren.abilitysnsmanager.share.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.cytaren.abilitysnsmanager.share.ShareInfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WechatShareTest {

    @Test
    public void sharingAPickedPhotoSendsAnImageRequestForThatFileToTheChat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "pick.jpg");
        // A solid-colour 64×32 bitmap gives the file real JPEG bytes from which a thumbnail can be
        // made.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3080C0);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WechatShare share = new WechatShare();
        share.init(context);
        // Called after init, so the proxy wraps the api object that init left in place.
        List<Object> sent = keepTheRequests();
        ShareInfo info = new ShareInfo();
        info.setPlatform(8197);
        info.setFilePath(photo.getPath());

        assertEquals(0, share.shareImage(info, context));

        // The first captured request is the one the share sent; the cast fails if it is of another
        // type.
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The image object carries the file path from ShareInfo, not the image bytes.
        assertEquals(photo.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(req.transaction.startsWith("img"));
        // The thumbnail built from the photo must hold data.
        assertTrue(req.message.thumbData.length > 0);
        // The SDK's own check of what it would send.
        assertTrue(req.checkArgs());
    }

    // Real decoding, where a path that is not an image gives no bitmap.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharingAWebpageSendsItsLinkWithThePhotoAsTheThumbnail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "thumb.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is left unfilled; the webpage share only needs a file that decodes.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WechatShare share = new WechatShare();
        share.init(context);
        List<Object> sent = keepTheRequests();
        ShareInfo info = new ShareInfo();
        // The text of the ShareInfo is what becomes the webpage URL below.
        info.setText("https://example.com/live");
        info.setFilePath(photo.getPath());

        assertEquals(0, share.shareWebpage(info, context));

        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals("https://example.com/live", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Under native graphics a non-empty thumbnail shows the photo was decoded.
        assertTrue(req.message.thumbData.length > 0);
    }

    /** The SDK's api hands the request to the WeChat app; here it is kept, and taken. */
    private static List<Object> keepTheRequests() {
        // Kept so that calls other than sendReq still reach the real api object.
        IWXAPI sdk = WechatShare.api;
        List<Object> sent = new ArrayList<>();
        WechatShare.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    // sendReq answers with the result of add, always true, so the share sees a
                    // send that succeeded; every other method goes to the saved api.
                    if (method.getName().equals("sendReq")) return sent.add(args[0]);
                    return method.invoke(sdk, args);
                });
        return sent;
    }
}
