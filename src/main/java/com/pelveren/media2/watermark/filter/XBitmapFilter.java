/*
 * Draws a bitmap on top of each frame that the parent filter renders. When the subclass reports
 * that a new image is due, its bitmap is uploaded into a GL texture that this object keeps from
 * frame to frame. That texture is then drawn as a full-viewport quad from inside the parent's draw
 * pass, so the blending set up in init mixes it over the frame by its alpha. destroy releases the
 * texture along with the program.
 */
package com.pelveren.media2.watermark.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class XBitmapFilter extends XMovieFilter {

    private FloatBuffer vertexBuffer2 = null;
    /**
     * -1 means no texture has been generated yet; updateTexture, filter and destroy all test for
     * this value.
     */
    private int textureId = -1;// 纹理id
    /**
     * Same corner order as the parent's quad, so a four-vertex triangle strip covers the whole
     * viewport.
     */
    private float[] vertexCoords2 = {   // 顶点数组
            -1f, -1f,   // 左下角
            1f, -1f,    // 右下角
            -1f, 1f,    // 左上角
            1f, 1f,     // 右上角
    };

    /**
     * Copies the corners into a direct, native-order buffer, which glVertexAttribPointer needs;
     * position is reset to 0 because put leaves it at the end.
     */
    public XBitmapFilter() {
        // 初始化顶点buffer
        vertexBuffer2 = ByteBuffer.allocateDirect(vertexCoords2.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertexCoords2);
        ((Buffer) vertexBuffer2).position(0);
    }

    @Override
    public void init(int width, int height) {
        super.init(width, height);
    }

    public abstract Bitmap getBitmap();

    /**
     * Called once per frame with the frame time; returning false keeps the last uploaded texture
     * unchanged.
     */
    public abstract boolean shouldUpdate(long nsec);

    private boolean updateTexture(long nsec) {
        // 检查是否需要更新图片
        if (!shouldUpdate(nsec)) {
            return false;
        }
        // 获取要绘制的图片
        Bitmap bitmap = this.getBitmap();
        int textureId = this.textureId;
        // The first upload allocates storage sized to that bitmap with texImage2D. Later uploads
        // use texSubImage2D at offset 0,0, which replaces pixels in place, so each later bitmap
        // must fit inside the first one's size.
        if (textureId == -1) {
            // 生成纹理id
            int[] textureIds = new int[1];
            GLES20.glGenTextures(textureIds.length, textureIds, 0);
            int textureId1 = textureIds[0];
            // 绑定纹理对象
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId1);
            // 设置纹理参数
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

            // 更新纹理
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            textureId = textureId1;
        } else {
            // 绑定纹理对象
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // 更新纹理
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        // 解绑纹理
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        this.textureId = textureId;
        return this.textureId != -1;
    }

    @Override
    public final void filter(long nsec) {
        super.filter(nsec);
        // 加载纹理
        this.updateTexture(nsec);

        // Nothing is drawn until a bitmap has been uploaded, since shouldUpdate may return false
        // on early frames.
        if (this.textureId != -1) {
            // 绑定纹理对象
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureId);
            // 加载顶点坐标
            GLES20.glEnableVertexAttribArray(positionHandle);
            // Only the position pointer is replaced; the texture-coordinate array enabled by the
            // parent's draw stays active and is reused for this quad.
            GLES20.glVertexAttribPointer(
                    positionHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, vertexBuffer2
            );
            // 绘制
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (this.textureId != -1) {
            int[] textureIds = new int[1];
            textureIds[0] = this.textureId;
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            // Resetting to -1 makes a second destroy do nothing and lets a later updateTexture
            // generate a fresh texture.
            this.textureId = -1;
        }
    }
}
