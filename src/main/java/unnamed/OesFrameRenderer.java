/*
 * Draws an external OES texture into an offscreen RGBA framebuffer and can read that framebuffer
 * back into a JPEG file. The constructor fills direct buffers with a full-screen quad. init
 * allocates a width*height*4 pixel buffer, builds the shader program, a framebuffer with a
 * matching 2D colour texture, and a separate external texture. draw samples the external texture
 * across the quad into the framebuffer, savePixelsToFile reads it back, disableAttributes resets
 * state and release deletes the GL objects. Every GL call needs a current context on the calling
 * thread, and init must run before drawing or reading.
 */
package unnamed;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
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

public final class OesFrameRenderer {
    /**
     * Passes clip-space positions through unchanged and forwards each vertex's texture coordinate
     * to the fragment shader.
     */
    public String vertexShaderSource =
            "attribute vec4 vertexPosition;\n"
                    + "attribute vec2 texturePosition;\n"
                    + "varying vec2 sharedTexturePosition;\n"
                    + "\n"
                    + "void main() {\n"
                    + "    sharedTexturePosition = texturePosition;\n"
                    + "    gl_Position = vertexPosition;\n"
                    + "}\n";

    /**
     * samplerExternalOES needs the GL_OES_EGL_image_external extension; a plain sampler2D cannot
     * read an external texture.
     */
    public String fragmentShaderSource =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 sharedTexturePosition;\n"
                    + "uniform samplerExternalOES samplerObject;\n"
                    + "\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(samplerObject, sharedTexturePosition);\n"
                    + "}\n";

    public int programId;
    public int vertexPositionLocation;
    public int texturePositionLocation;
    public int samplerLocation;
    /**
     * Four 2D corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right)
     * that cover the whole viewport.
     */
    private final float[] vertexCoords = {
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f
    };
    /**
     * Same corner order as the vertices, so the full texture maps onto the full quad with no flip
     * or crop.
     */
    private final float[] textureCoords = {
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
    };
    /**
     * -1 means no external texture; release() resets to -1, while the other ids use 0.
     */
    public int oesTextureId = -1;
    public FloatBuffer vertexBuffer = null;
    public FloatBuffer textureBuffer = null;
    public int framebufferId = 0;
    public int frameTextureId = 0;
    public int width = 0;
    public int height = 0;
    /**
     * One RGBA frame of width*height*4 bytes; e.g. 1280x720 needs 3,686,400 bytes.
     */
    public ByteBuffer pixelBuffer = null;

    private int getOesTextureId() {
        return oesTextureId;
    }

    private int getFrameTextureId() {
        return frameTextureId;
    }

    private void init(int width, int height) {
        String str;
        this.width = width;
        this.height = height;

        // Direct memory in native byte order, so glReadPixels can write straight into it.
        this.pixelBuffer = ByteBuffer.allocateDirect(this.width * this.height * 4).order(ByteOrder.nativeOrder());
        this.pixelBuffer.position(0);

        programId = GlHelper.createProgram(vertexShaderSource, fragmentShaderSource);

        // A zero id means compiling or linking failed; no framebuffer or textures are then created
        // and the ids keep their earlier values.
        if (programId == 0) {
            str = "render: create program failed";
            Logger.t("Media2").e(str);
        } else {
            vertexPositionLocation = GLES20.glGetAttribLocation(programId, "vertexPosition");
            texturePositionLocation = GLES20.glGetAttribLocation(programId, "texturePosition");
            samplerLocation = GLES20.glGetUniformLocation(programId, "samplerObject");
            // Pack alignment 1 makes glReadPixels write rows with no padding, exactly width*4
            // bytes each.
            GLES20.glPixelStorei(GLES20.GL_PACK_ALIGNMENT, 1);
            int[] buffer = new int[1];
            GLES20.glGenFramebuffers(1, buffer, 0);
            framebufferId = buffer[0];
            buffer = new int[1];
            GLES20.glGenTextures(1, buffer, 0);
            frameTextureId = buffer[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // No mipmaps are built, so a non-mipmap minification filter is needed for the texture
            // to be complete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            // The texture is attached before glTexImage2D gives it storage; the framebuffer is
            // only complete after that call.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameTextureId, 0);
            // Null data reserves width x height RGBA storage without uploading pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            buffer = new int[1];
            GLES20.glGenTextures(1, buffer, 0);
            oesTextureId = buffer[0];
            // External textures accept only CLAMP_TO_EDGE wrapping and NEAREST or LINEAR
            // filtering, which is what is set here.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        }

    }

    public OesFrameRenderer() {
        ((Buffer) (this.vertexBuffer = ByteBuffer.allocateDirect(this.vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(this.vertexCoords))).position(0);
        ((Buffer) (this.textureBuffer = ByteBuffer.allocateDirect(this.textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                .put(this.textureCoords))).position(0);
       // Numbers saved images from img0.jpg upward.
       this.fileIndex = 0;
    }

    private void draw() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        // Viewport matches the framebuffer texture size set in init, so the quad fills the whole
        // texture.
        GLES20.glViewport(0, 0, this.width, this.height);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(programId);
        GLES20.glEnableVertexAttribArray(vertexPositionLocation);
        // Two floats per vertex with an 8-byte stride (2 x 4) for tightly packed pairs.
        GLES20.glVertexAttribPointer(vertexPositionLocation, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texturePositionLocation);
        GLES20.glVertexAttribPointer(texturePositionLocation, 2, GLES20.GL_FLOAT, false, 8, textureBuffer);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
        // Sampler set to unit 0 to match glActiveTexture(GL_TEXTURE0) above.
        GLES20.glUniform1i(samplerLocation, 0);
        // Four vertices as a triangle strip give two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    /**
     * Unbinding the framebuffer here means a readback must run after draw() and before this call,
     * or glReadPixels reads the default framebuffer.
     */
    private void disableAttributes() {
        GLES20.glDisableVertexAttribArray(vertexPositionLocation);
        GLES20.glDisableVertexAttribArray(texturePositionLocation);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void release() {
        // Each object is deleted only if its id is positive and the id is reset afterwards, so
        // calling release() twice does nothing the second time.
        if (programId > 0) {
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }

        if (oesTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
            oesTextureId = -1;
        }

        if (frameTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{frameTextureId}, 0);
            frameTextureId = 0;
        }

        if (framebufferId > 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
            framebufferId = 0;
        }

    }

    private int fileIndex;

    // Reads the framebuffer contents and writes them as a JPEG to external storage.
    private void savePixelsToFile() {
        long t = System.currentTimeMillis();
        // Reads from whichever framebuffer is currently bound into pixelBuffer, starting at its
        // current position.
        GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        Logger.t("Media2").d("read pixels cost time: %d", System.currentTimeMillis() - t);
        // fileIndex advances even if writing fails; a missing Download/Pixels directory makes
        // FileOutputStream throw FileNotFoundException, which is only printed.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/Pixels/img" + fileIndex++  + ".jpg");
        FileOutputStream stream = null;

        try {
            stream = new FileOutputStream(file);
            t = System.currentTimeMillis();
            // ARGB_8888 holds 4 bytes per pixel, the same size as the RGBA bytes read back, so
            // copyPixelsFromBuffer copies the buffer as is.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Logger.t("Media2").d("createBitmap cost time: %d",  System.currentTimeMillis() - t);
            bitmap.copyPixelsFromBuffer(this.pixelBuffer);
            // t is not reset after createBitmap, so this and the later timings are cumulative from
            // that point.
            Logger.t("Media2").d("copyPixels cost time: %d",  System.currentTimeMillis() - t);
            // Quality 10 out of 100 trades image detail for small files.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
            Logger.t("Media2").d("compress cost time: %d", System.currentTimeMillis() - t);
            stream.flush();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        Logger.t("Media2").d("write bitmap cost time: %d",  System.currentTimeMillis() - t);
        // clear() resets position and limit without zeroing the bytes, so the next glReadPixels
        // writes from the start.
        pixelBuffer.clear();
    }
}
