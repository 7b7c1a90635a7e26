/*
 * Keeps a registry of GL resources and a list of draw actions, and replays that list each frame.
 * Programs, textures and render-target meshes are registered under integer ids. addDraw combines a
 * program id, texture ids, a target id, shader parameters and a render state into a DrawItem
 * stored under its own id. draw clears the frame to opaque black and passes each enabled item, in
 * ascending id order, to SceneDrawer with its resolved objects; drawSimple does the same without
 * clearing or textures. Most calls check that they run on the Looper thread that created the
 * pipeline.
 */
package com.cytaren.gllib;

import android.opengl.GLES20;
import android.os.Looper;
import android.util.SparseArray;

import com.cytaren.gllib.render.buffer.VertexBuffer;
import com.cytaren.gllib.render.mesh.Mesh;
import com.cytaren.gllib.render.param.ShaderParam;
import com.cytaren.gllib.render.program.ShaderProgram;
import com.cytaren.gllib.render.state.RenderState;
import com.cytaren.gllib.render.texture.Texture;
import com.cytaren.gllib.util.GlErrorChecker;
import com.cytaren.gllib.util.GlWrapper;
import GeneralFunction.Logger;

import java.nio.ByteBuffer;

public class GlPipeline {
    private final String tag = GlPipeline.class.getName();
    /**
     * Hash of the creating thread's Looper, or -1 when the constructor ran on a thread without
     * one.
     */
    private int threadId = -1;
    private SparseArray<ShaderProgram> programs = new SparseArray<>();
    private SparseArray<Texture> textures = new SparseArray<>();    // 纹理集合
    private SparseArray<VertexBuffer> buffers = new SparseArray<>();
    private SparseArray<Mesh> targets = new SparseArray<>();    // 绘制目标
    private SparseArray<DrawItem> draws = new SparseArray<>();    // 绘制列表， 用于控制每个绘制动作绘制那些贴图 执行哪个shader

    public GlPipeline() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            threadId = looper.hashCode();
        }
    }

    /**
     * Queries GL, so a context must be current on the calling thread, such as one made current by
     * EglSurface.
     */
    public static int getMaxTextureSize() {
        int[] value_out = new int[1];
        GlWrapper.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value_out, 0);
        return value_out[0];
    }

    private void checkThread() {
        Looper looper = Looper.myLooper();
        // Calls from a thread without a Looper pass unchecked; only a different Looper throws.
        if (looper != null && looper.hashCode() != threadId) {
            throw new RuntimeException("API not call on same thread!");
        }
    }

    private void log(String msg, int level) {
        Logger.log(tag, msg, level);
    }

    /**
     * Returns the largest key, or 0 when empty; callers add 1, so ids start at 1 and keys {1, 4}
     * give 5 next, while gaps below the maximum are never refilled.
     */
    private int nextKey(SparseArray array) {
        int id = 0;
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++)
                if (array.keyAt(i) > id)
                    id = array.keyAt(i);
        }

        return id;
    }

    public int addProgram(ShaderProgram program) {
        checkThread();
        // Programs whose isLinked is false are rejected, so a program must be linked before it is
        // registered.
        if (!program.isLinked()) {
            throw new RuntimeException("Program not built!");
        }

        int id = nextKey(programs) + 1;
        programs.put(id, program);

        return id;
    }

    public int addTexture(Texture texture) {
        if (!texture.isCreated()) {
            throw new RuntimeException("Texture not created!");
        }

        int id = nextKey(textures) + 1;
        textures.put(id, texture);

        return id;
    }

    public int addRenderTarget(Mesh target) {
        checkThread();
        int id = nextKey(targets) + 1;
        targets.put(id, target);

        return id;
    }

    /**
     * Keeps the same id, so draw items that reference it use the new mesh on the next draw.
     */
    public void replaceRenderTarget(int id, Mesh target) {
        checkThread();
        targets.remove(id);
        targets.put(id, target);
    }

    public int addDraw(int programId, int[] textures, int targetId, ShaderParam data, RenderState viewMode, int drawMode) {
        checkThread();
        DrawItem item = new DrawItem();
        item.enabled = true;
        item.programId = programId;
        // Stored by reference, so later changes to the caller's array change which textures draw
        // uses.
        item.textureIds = textures;
        item.targetId = targetId;
        item.data = data;
        item.viewMode = viewMode;
        item.drawMode = drawMode;

        // 检测贴图的正确性。目前只初始化了贴图 但没有用到所以不论正确错误都不报错了
        Texture[] textureSets = new Texture[item.textureIds.length];
        for (int index = 0; index < item.textureIds.length; index++) {
            textureSets[index] = this.textures.get(item.textureIds[index]);
        }

        int keyId = nextKey(draws) + 1;
        draws.put(keyId, item);

        return keyId;
    }

    /**
     * Returns 0 when the id exists and -1 otherwise, leaving the draw list unchanged.
     */
    public int setDrawEnabled(int id, boolean enabled) {
        checkThread();
        if (draws.get(id) != null) {
            draws.get(id).enabled = enabled;
            return 0;
        } else {
            return -1;
        }
    }

    public void updateData(int drawId, ShaderParam data) {
        checkThread();
        DrawItem item = draws.get(drawId);
        if (item != null) {
            item.data = data;
        } else {
            // An unknown id is only logged at level 1, not thrown.
            log("updateData with not exist Id:" + drawId, 1);
        }
    }

    public void updateViewMode(int drawId, RenderState viewMode) {
        checkThread();
        DrawItem item = draws.get(drawId);
        if (item != null)
            item.viewMode = viewMode;
        else
            log("updateViewMode with not exist Id:" + drawId, 1);
    }

    public Texture getTexture(int textureId) {
        checkThread();
        return textures.get(textureId);
    }

    public void clearDraws() {
        checkThread();
        draws.clear();
    }

    /**
     * Draw scene to target
     */
    public void draw() {
        checkThread();
        GlWrapper.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GlWrapper.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlErrorChecker.check("glClear");

        for (int i = 0; i < draws.size(); i++) {
            // Disabled items keep their id and place in the list and are only skipped.
            if (draws.get(draws.keyAt(i)).enabled) {
                DrawItem drawItem = draws.get(draws.keyAt(i));

                // Texture ids are resolved every frame, so textures registered after addDraw are
                // found; an unknown id gives a null entry.
                Texture[] tex = new Texture[drawItem.textureIds.length];
                for (int index = 0; index < drawItem.textureIds.length; index++) {
                    tex[index] = textures.get(drawItem.textureIds[index]);
                }

                SceneDrawer.draw(programs.get(drawItem.programId), tex, targets.get(drawItem.targetId), drawItem.data, drawItem.viewMode, drawItem.drawMode);
            }
        }
    }

    /**
     * Draw scene to current Frame Buffer;
     */
    public void drawSimple() {
        checkThread();
        for (int i = 0; i < draws.size(); i++) {
            if (draws.get(draws.keyAt(i)).enabled) {
                DrawItem drawItem = draws.get(draws.keyAt(i));
                SceneDrawer.drawRaw(programs.get(drawItem.programId), targets.get(drawItem.targetId), drawItem.data, drawItem.viewMode);
            }
        }
    }

    /**
     * readPixels to dest
     *
     * @param dest
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void readPixels(ByteBuffer dest, int x, int y, int width, int height) {
        checkThread();
        // Reads RGBA bytes, so dest needs width*height*4 bytes from its position; 1920×1080 needs
        // 8294400.
        GlWrapper.glReadPixels(x, y, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE,
                dest);
        GlErrorChecker.check("glReadPixels");
    }

    public void release() {
        checkThread();
        // Programs, textures and buffers are released before the maps are cleared; the meshes in
        // targets are only dropped from the map, not released.
        for (int i = 0; i < programs.size(); i++)
            programs.get(programs.keyAt(i)).release();
        for (int i = 0; i < textures.size(); i++)
            textures.get(textures.keyAt(i)).release();
        for (int i = 0; i < buffers.size(); i++)
            buffers.get(buffers.keyAt(i)).release();
        programs.clear();
        textures.clear();
        targets.clear();
        draws.clear();
    }

    /**
     * One entry of the draw list; its ids are keys into the pipeline's maps and are resolved only
     * when drawing.
     */
    private class DrawItem {
        boolean enabled;
        int programId;
        int[] textureIds; // 被使用的贴图Id集合
        int targetId; // 当前绘制目标ID
        ShaderParam data;
        RenderState viewMode;
        int drawMode; // 绘制类型
    }
}
