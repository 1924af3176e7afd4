/*
 * Helpers for OpenGL ES 2.0 work: building a shader program from vertex and fragment source,
 * drawing a text string into an ARGB bitmap, uploading a bitmap into a 2D texture, and converting
 * points between pixel coordinates and normalized device coordinates. Every GL call here acts on
 * the context that is current on the calling thread, so the compile, link and upload helpers must
 * run on a thread that has one. Failures come back as return values: 0 for a shader or program id.
 * NO_TEXTURE is what a caller passes to ask uploadTexture for a new texture.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.pelveren.android.base.logger.Logger;

/**
 * opengl 辅助类
 */
public final class GlHelper {
    /**
     * Sentinel passed as textureId to make uploadTexture generate and allocate a new texture
     * instead of updating an existing one.
     */
    public static final int NO_TEXTURE = -1;

    /**
     * 编译Shader
     *
     * @param type   {@link GLES20#GL_VERTEX_SHADER} 或者 {@link GLES20#GL_FRAGMENT_SHADER}
     * @param source shader scripts 着色器脚本
     * @return shader id，如果为0说明创建失败
     */
    private static int compileShader(int type, String source) {
        // glCreateShader returns 0 when it cannot create a shader, so the compile step is skipped
        // and that 0 is returned unchanged.
        int shaderId = GLES20.glCreateShader(type);
        if (shaderId != 0) {
            GLES20.glShaderSource(shaderId, source);
            GLES20.glCompileShader(shaderId);
            // check compile status
            int[] status = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, status, 0);
            // A failed compile deletes the shader object and returns 0, so the caller never holds
            // a half-built handle; createProgram treats 0 as failure.
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteShader(shaderId);
                shaderId = 0;
                Logger.t("Media2").e("shader compiler filed");
            }
        }
        return shaderId;
    }

    /**
     * 链接 program
     *
     * @param vertexSource   vertex shader scripts
     * @param fragmentSource fragment shader scripts
     * @return program id，如果为0说明创建失败
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // Both shaders are compiled before either result is checked; if only one succeeds, the
        // else branch deletes it so no shader object is left behind.
        int shaderIdV = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int shaderIdF = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int programId = 0;
        if (shaderIdV != 0 && shaderIdF != 0) {
            programId = GLES20.glCreateProgram();
            GLES20.glAttachShader(programId, shaderIdV);
            GLES20.glAttachShader(programId, shaderIdF);
            GLES20.glLinkProgram(programId);
            // check link status
            int[] status = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, status, 0);
            // On link failure both shaders and the program are deleted and 0 is returned; on
            // success the shaders stay attached to the returned program.
            if (status[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteShader(shaderIdV);
                GLES20.glDeleteShader(shaderIdF);
                GLES20.glDeleteProgram(programId);
                programId = 0;
                Logger.t("Media2").e("program link filed");
            }
        } else {
            if (shaderIdV != 0) {
                GLES20.glDeleteShader(shaderIdV);
            }
            if (shaderIdF != 0) {
                GLES20.glDeleteShader(shaderIdF);
            }
        }

        return programId;
    }

    /**
     * 将文字绘制为位图
     *
     * @param str             文字内容
     * @param textSize        文字大小
     * @param textColor       文字颜色 #FF0000 #FFFF0000
     * @param backgroundColor 背景颜色 #FF0000 #FFFF0000
     * @param padding         内边距，单位像素
     */
    private static Bitmap renderText(String str, int textSize, String textColor, String backgroundColor, int padding) {
        // 文字画笔
        Paint textPaint = new Paint();
        textPaint.setColor(Color.parseColor(textColor));
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        // Height is the font metrics' bottom minus top, where top is negative above the baseline;
        // for example top -30 and bottom 8 give a height of 38.
        float textWidth = textPaint.measureText(str, 0, str.length());
        float textHeight = textPaint.getFontMetrics().top;
        textHeight = textPaint.getFontMetrics().bottom - textHeight;

        // 准备一个合适大小的画布
        float canvasWidth = textWidth + padding * 2;
        float canvasHeight = textHeight + padding * 2;
        // The float sizes are truncated by the int cast: with padding 4, text width 100.6 and
        // height 38, the bitmap is 108 by 46.
        Bitmap bmp = Bitmap.createBitmap((int) canvasWidth, (int) canvasHeight, Bitmap.Config.ARGB_8888);
        // The background fills the whole bitmap, then the baseline is placed at padding minus
        // fontMetrics.top, so the tallest glyph starts padding pixels below the top edge; padding
        // 4 and top -30 put the baseline at y 34.
        Canvas canvas = new Canvas(bmp);
        // 绘制背景
        canvas.drawColor(Color.parseColor(backgroundColor));
        // 绘制文字
        canvas.drawText(str, padding, padding - textPaint.getFontMetrics().top, textPaint);
        return bmp;
    }

    // 将位图上传到纹理，textureId 为 NO_TEXTURE 时新建纹理
    private static int uploadTexture(Bitmap bmp, int textureId) {
        // 绑定纹理
        int[] textures = new int[1];
        // A new texture gets nearest-neighbour filtering and edge clamping, and texImage2D
        // allocates it at the bitmap's size.
        if (textureId == NO_TEXTURE) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
        } else {
            // An existing texture is overwritten in place from (0,0) with texSubImage2D, so the
            // bitmap must fit inside the size the texture was first allocated with.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
            textures[0] = textureId;
        }
        // GL_TEXTURE_2D is left bound to 0, so later texture calls do not change this texture;
        // callers bind it again before drawing.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }

    /**
     *
     * @param p 像素坐标
     * @param w 画面宽度
     * @param h 画面高度
     * @return 标准坐标
     */
    private static PointF toNormalized(Point p, int w, int h) {
        // Maps pixel (0,0) at the top left to (-1,1) and (w,h) to (1,-1). Y is negated because
        // pixel y grows downward while normalized y grows upward. Example: (320,120) in 640x480
        // gives (0, 0.5). A w or h of 0 gives infinite or NaN floats.
        float px = (float)p.x / (float)w;
        float py = (float)p.y / (float)h;
        float nx = (px * 2.0f) - 1.0f;
        float ny = -((py * 2.0f) - 1.0f);
        return new PointF(nx, ny);
    }

    /**
     *
     * @param n 标准坐标
     * @param w 画面宽度
     * @param h 画面高度
     * @return 像素坐标
     */
    private static Point toPixel(PointF n, int w, int h) {
        // Inverse of toNormalized, with the result truncated toward zero by the int cast: (0, 0.5)
        // in 640x480 gives (320,120).
        float px = (n.x + 1.0f) * 0.5f;
        float py = (-n.y + 1.0f) * 0.5f;
        return new Point((int)((float)w * px), (int)((float)h * py));
    }
}
