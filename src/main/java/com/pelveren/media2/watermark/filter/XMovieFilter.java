/*
 * Renders one frame from an existing texture. draw paints that texture as a full-viewport quad
 * with a shader that copies texels straight through, then calls the filter hook so subclasses can
 * draw over it in the same pass. init must run on the GL thread before draw: it stores the
 * viewport size, turns on alpha blending and builds the program and its handles. writePixelToFile
 * reads the current framebuffer back and saves it as a JPEG, reusing one buffer across calls, and
 * destroy deletes the program.
 */
package com.pelveren.media2.watermark.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Environment;

import com.pelveren.android.base.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.GlHelper;

public class XMovieFilter {

    // 顶点和纹理着色器
    private final String vertexShaderSource =
            "attribute vec4 vertexPosition;\n" +
            "attribute vec2 texturePosition;\n" +
            "varying vec2 sharedTexturePosition;\n" +
            "\n" +
            "void main() {\n" +
            "    sharedTexturePosition = texturePosition;\n" +
            "    gl_Position = vertexPosition;\n" +
            "}\n";
    private final String fragmentShaderSource =
            "precision mediump float;\n" +
            "varying vec2 sharedTexturePosition;\n" +
            "uniform sampler2D sampler2DObject;\n" +
            "\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sampler2DObject, sharedTexturePosition);\n" +
            "}\n";
    // 程序id
    private int programId;
    // 顶点数组
    private final float[] vertexCoords = {
            -1f, -1f,   // 左下角
            1f, -1f,    // 右下角
            -1f, 1f,    // 左上角
            1f, 1f,     // 右上角
    };
    // 顶点纹理数组（左下角会跟顶点对应，所以纹理要调换一下上下）
    private final float[] textureCoords = {
            0f, 1f, // 左上角
            1f, 1f, // 右上角
            0f, 0f, // 左下角
            1f, 0f, // 右下角
    };
    // 顶点buffer
    protected FloatBuffer vertexBuffer = null;
    // 顶点纹理buffer
    protected FloatBuffer textureBuffer = null;
    // 各个句柄
    private int samplerHandle;
    /**
     * Protected so subclass hooks can point the position attribute at their own geometry while
     * this program is in use.
     */
    protected int positionHandle;
    protected int texturePositionHandle;
    private int width = 0, height = 0;

    /**
     * Both buffers are direct and in native byte order, as glVertexAttribPointer needs; each
     * position is reset to 0 because put leaves it at the end.
     */
    public XMovieFilter() {
        // 初始化顶点buffer
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords);
        ((Buffer) vertexBuffer).position(0);
        // 初始化顶点纹理buffer
        textureBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(textureCoords);
        ((Buffer) textureBuffer).position(0);
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        // 启用混合模式
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source alpha weights the incoming colour, so pixels with alpha 0 in an overlay leave the
        // frame beneath unchanged.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // 初始化程序id
        programId = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);
        // When creation fails, the attribute and uniform handles are not looked up and keep their
        // previous values.
        if (programId == 0) {
            Logger.t("Media2").e("filter: create program failed");
            return;
        }
        // 获取句柄
        positionHandle = GLES20.glGetAttribLocation(programId, "vertexPosition");
        texturePositionHandle = GLES20.glGetAttribLocation(programId, "texturePosition");
        samplerHandle = GLES20.glGetUniformLocation(programId, "sampler2DObject");
    }

    /**
     * nsec is not used for the base quad; it is only passed on to filter.
     */
    public void draw(int textureId, long nsec) {
        // 指定视口的大小
        GLES20.glViewport(0, 0, width, height);
        // 擦除颜色缓存
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // 设置清除颜色缓存时对应颜色的值
        GLES20.glClearColor(0f, 0f, 0f, 1f);

        // 加载程序
        GLES20.glUseProgram(programId);
        // 绑定纹理对象
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // 加载顶点坐标
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(
                positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer
        );
        // 加载顶点纹理坐标
        GLES20.glEnableVertexAttribArray(texturePositionHandle);
        GLES20.glVertexAttribPointer(
                texturePositionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, textureBuffer
        );
        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Runs after the base quad is drawn and before the attribute arrays are disabled, so
        // overlay drawing lands on top and can rely on the program and both arrays still being
        // active.
        this.filter(nsec);

        // 禁止顶点数组
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texturePositionHandle);
        // 解除纹理绑定
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void filter(long nsec) {}

    /**
     * Kept between calls and replaced only when a frame needs more than width * height * 4 bytes.
     */
    private ByteBuffer pixelBuffer;

    public void writePixelToFile(int index) {
        // RGBA, 4 bytes per pixel
        if (pixelBuffer == null || pixelBuffer.capacity() < width * height * 4) {
            pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
        }
        long timestamp = System.currentTimeMillis();
        // Reads the framebuffer currently bound, starting at its bottom-left corner, as tightly
        // packed RGBA bytes.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Logger.t("Media2").e("read pixels cost time: %d", System.currentTimeMillis() - timestamp);

        FileOutputStream fos = null;
        // The Download/Pixels folder under external storage is not created here; if it is absent,
        // opening the stream throws FileNotFoundException, which is printed, and the method
        // carries on.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/Pixels/img" + index + ".jpg");
        try {
            fos = new FileOutputStream(file);

            // timestamp is set only once here, so the three debug logs that follow report time
            // elapsed since before createBitmap, not time per step.
            timestamp = System.currentTimeMillis();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Logger.t("Media2").d("createBitmap cost time: %d", System.currentTimeMillis() - timestamp);
            // ARGB_8888 keeps its bytes in R, G, B, A order in memory, which matches the GL_RGBA
            // data read above.
            bitmap.copyPixelsFromBuffer(pixelBuffer);
            Logger.t("Media2").d("copyPixels cost time: %d", System.currentTimeMillis() - timestamp);
            // Quality 10 out of 100 gives small files with heavy JPEG loss.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fos);
            Logger.t("Media2").d("compress cost time: %d", System.currentTimeMillis() - timestamp);
            fos.flush();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Measured from the same timestamp, so it covers bitmap creation, copy, compression and
        // closing the file.
        Logger.t("Media2").e("write bitmap cost time: %d", System.currentTimeMillis() - timestamp);

        //reset
        ((Buffer) pixelBuffer).clear();
    }

    public void destroy() {
        // GL ignores deleting program 0, so a second destroy call has no further effect on GL
        // state.
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }
}
