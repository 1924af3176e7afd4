/*
 * Draws a video frame texture over the whole surface and then, if a watermark bitmap was available
 * at init, blends a bitmap texture over it with an identical full-screen quad. The constructor
 * only fills the coordinate buffers, so init must run on a thread with a current GL context before
 * update or draw. init builds the shader program, the shared pixel staging buffer and the
 * watermark texture. update re-uploads the current bitmap into that texture, draw renders both
 * layers each frame, and destroy frees the texture so later draws show only the video.
 */
package com.pelveren.hfk.watermark.process;

import android.graphics.Bitmap;
import android.util.Log;

import unnamed.GlHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class WaterMarkRender {

    private static final String TAG = "WaterMarkRender";

    /**
     * Zero when program creation fails in init; the attribute and uniform handles are then never
     * looked up and stay zero.
     */
    private int mProgram;

    // Shader的入参句柄
    private int mVertexPositionHandler;
    private int mTexturePositionHandler;
    private int mSampler2DHandler;

    // 顶点坐标数据源
    private final float[] VIDEO_VERTEX_POSITION = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};
    // 水印顶点坐标数据源
    private float[] WATERMARK_VERTEX_POSITION = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f};
    // 纹理顶点坐标数据源
    private final float[] TEXTURE_POSITION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f};


    /**
     * Direct, native-order float views of the arrays above, because glVertexAttribPointer reads
     * client memory; each holds four (x, y) pairs, and the watermark quad spans the same full clip
     * space as the video quad.
     */
    private FloatBuffer mVideoVertextPositionBuffer = null;
    private FloatBuffer mWaterMarkVertextPositionBuffer = null;
    /**
     * The texture coordinates map the bottom-left vertex (-1, -1) to t = 1, so the first uploaded
     * row, the bitmap's top row, appears at the top of the surface.
     */
    private FloatBuffer mTexturePositionBuffer = null;

    /**
     * -1 means no watermark texture; draw and update skip the watermark while it holds.
     */
    private int mWaterMarkTextureId = -1;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    private WaterMarkBitmapUtil mWaterMarkBitmapUtil = null;
    /**
     * Heap buffer sized in init to surfaceWidth * surfaceHeight * 4 bytes and reused for every
     * upload; a bitmap must need no more bytes than that (1280x720 allows 3,686,400), or
     * copyPixelsToBuffer throws.
     */
    private ByteBuffer mDataSwapBuffer = null;



    // 将bitmap的像素数据上传为纹理，返回纹理id
    private int createBitmapTexture(Bitmap bitmap) {

        int[] textures = new int[1];

        // 生成纹理
        glGenTextures(1, textures, 0);
        // 绑定纹理
        glBindTexture(GL_TEXTURE_2D, textures[0]);
        // 设置环绕方式: GLES 2.0 samples a texture whose sides are not powers of two only when it
        // clamps to the edge.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        // 设置MIN采样方式
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        // 设置MAG采样方式
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

        // clear resets the position so the copy starts at byte 0, and flip limits the buffer to
        // the copied bytes so glTexImage2D reads from the start; the bytes are passed as GL_RGBA,
        // four per pixel.
        mDataSwapBuffer.clear();
        bitmap.copyPixelsToBuffer(mDataSwapBuffer);
        mDataSwapBuffer.flip();
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE, mDataSwapBuffer);

        // 解除纹理绑定
        glBindTexture(GL_TEXTURE_2D, 0);
        // The caller owns this id and frees it with glDeleteTextures, as destroy does.
        return textures[0];
    }

    public WaterMarkRender(WaterMarkBitmapUtil waterMarkBitmapUtil, int surfaceWidth, int surfaceHeight) {
        mSurfaceWidth = surfaceWidth;
        mSurfaceHeight = surfaceHeight;
        mWaterMarkBitmapUtil = waterMarkBitmapUtil;

        // 把坐标数据放入缓冲区
        mVideoVertextPositionBuffer = ByteBuffer.allocateDirect(VIDEO_VERTEX_POSITION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(VIDEO_VERTEX_POSITION);
        // Rewinding after put lets GL read from the first coordinate.
        mVideoVertextPositionBuffer.position(0);
        mWaterMarkVertextPositionBuffer = ByteBuffer.allocateDirect(WATERMARK_VERTEX_POSITION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(WATERMARK_VERTEX_POSITION);
        mWaterMarkVertextPositionBuffer.position(0);
        mTexturePositionBuffer = ByteBuffer.allocateDirect(TEXTURE_POSITION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(TEXTURE_POSITION);
        mTexturePositionBuffer.position(0);
    }

    public void init() {
        // 开启混合模式
        glEnable(GL_BLEND);
        // Blending uses source alpha, so transparent watermark pixels leave the video visible
        // beneath them.
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

        // 创建Program
        mProgram = GlHelper.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        // Returning here skips the staging buffer and the watermark texture, so
        // mWaterMarkTextureId stays -1 and update does nothing.
        if (mProgram == 0) {
            Log.e(TAG, "create program failed!");
            return;
        }
        // 从Shader中获取入参
        mVertexPositionHandler = glGetAttribLocation(mProgram, "vertexPosition");
        // These names must match the attribute and uniform names in the shader sources below, or
        // the lookups return -1.
        mTexturePositionHandler = glGetAttribLocation(mProgram, "texturePosition");
        mSampler2DHandler = glGetUniformLocation(mProgram, "sampler2DObject");

        // Allocated before the first upload because createBitmapTexture writes into it.
        mDataSwapBuffer = ByteBuffer.allocate(mSurfaceWidth * mSurfaceHeight * 4);

        // 创建水印纹理
        Bitmap waterMarkBitmap = mWaterMarkBitmapUtil.getWaterMarkBitmap();
        // With no bitmap now, no texture is created, and later update calls stay no-ops even if a
        // bitmap appears.
        if (waterMarkBitmap != null) {
            mWaterMarkTextureId = createBitmapTexture(waterMarkBitmap);
        }
    }

    // 用新的bitmap数据更新已有纹理
    private void updateBitmapTexture(int textureId, Bitmap bitmap) {

        // 绑定纹理
        glBindTexture(GL_TEXTURE_2D, textureId);

        // Same staging steps as createBitmapTexture; glTexImage2D reallocates the texture storage,
        // so the new bitmap may differ in size from the old one as long as it fits the staging
        // buffer.
        mDataSwapBuffer.clear();
        bitmap.copyPixelsToBuffer(mDataSwapBuffer);
        mDataSwapBuffer.flip();
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0, GL_RGBA, GL_UNSIGNED_BYTE, mDataSwapBuffer);

        // 解除纹理绑定
        glBindTexture(GL_TEXTURE_2D, 0);
    }

    public void update() {
        Bitmap waterMarkBitmap = mWaterMarkBitmapUtil.getWaterMarkBitmap();
        if (waterMarkBitmap != null && mWaterMarkTextureId != -1) {
            updateBitmapTexture(mWaterMarkTextureId, waterMarkBitmap);
        }
    }


    /**
     * textureId must name a GL_TEXTURE_2D texture, because the fragment shader samples a
     * sampler2D.
     */
    public void draw(int textureId) {
        // 设置绘制区域
        glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        glClear(GL_COLOR_BUFFER_BIT);
        glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        glUseProgram(mProgram);

        glBindTexture(GL_TEXTURE_2D, textureId);

        // 传入顶点坐标
        glEnableVertexAttribArray(mVertexPositionHandler);
        // Stride 8 is two 4-byte floats, one (x, y) pair per vertex; four vertices drawn as a
        // triangle strip form two triangles covering the quad.
        glVertexAttribPointer(mVertexPositionHandler, 2, GL_FLOAT, false, 8, mVideoVertextPositionBuffer);

        // 传入纹理坐标
        glEnableVertexAttribArray(mTexturePositionHandler);
        glVertexAttribPointer(mTexturePositionHandler, 2, GL_FLOAT, false, 8, mTexturePositionBuffer);

        // 绘制视频纹理
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        // Drawn after the video so the watermark lands on top; only the vertex buffer differs, and
        // the texture coordinates are reused.
        if (mWaterMarkTextureId != -1) {
            // 绑定水印纹理
            glBindTexture(GL_TEXTURE_2D, mWaterMarkTextureId);

            // 传入顶点坐标
            glEnableVertexAttribArray(mVertexPositionHandler);
            glVertexAttribPointer(mVertexPositionHandler, 2, GL_FLOAT, false, 8, mWaterMarkVertextPositionBuffer);

            // 传入纹理坐标
            glEnableVertexAttribArray(mTexturePositionHandler);
            glVertexAttribPointer(mTexturePositionHandler, 2, GL_FLOAT, false, 8, mTexturePositionBuffer);

            // 绘制水印纹理
            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        }

        // 关闭向量数组
        glDisableVertexAttribArray(mVertexPositionHandler);
        glDisableVertexAttribArray(mTexturePositionHandler);
        glBindTexture(GL_TEXTURE_2D, 0);
    }


    public void destroy() {
        //销毁纹理
        if (mWaterMarkTextureId > 0) {
            // glGenTextures returns nonzero names, so the > 0 check covers every created texture;
            // resetting to -1 makes draw and update skip the watermark.
            glDeleteTextures(1, new int[]{mWaterMarkTextureId}, 0);
            mWaterMarkTextureId = -1;
        }

        // After this, neither init nor update can run on this object, since both read the bitmap
        // source.
        mWaterMarkBitmapUtil = null;
        mDataSwapBuffer = null;
    }


    // 着色器源码
    private String VERTEX_SHADER = "attribute vec4 vertexPosition;\n" +
            "attribute vec2 texturePosition;\n" +
            "varying vec2 sharedTexturePosition;\n" +
            "\n" +
            "void main() {\n" +
            "    sharedTexturePosition = texturePosition;\n" +
            "    gl_Position = vertexPosition;\n" +
            "}\n";

    /**
     * Outputs the sampled color unchanged, alpha included, so the blend function set in init
     * decides how the watermark covers the video.
     */
    private String FRAGMENT_SHADER = "precision mediump float;\n" +
            "varying vec2 sharedTexturePosition;\n" +
            "uniform sampler2D sampler2DObject;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sampler2DObject, sharedTexturePosition);\n" +
            "}\n";


}
