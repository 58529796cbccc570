package app.encoder;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;

/**
 * Writes the frames it is given into an H.264 MP4 file, through jcodec.
 */
public class VideoEncoder {
    public final int width;
    public final int height;
    public final int fps;
    public final int durationMs;
    public SequenceEncoder encoder;

    public VideoEncoder(File file, int width, int height, int fps, int durationMs) throws IOException {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.durationMs = durationMs;
        // The folder is made when missing: only the start screen creates it.
        file.getParentFile().mkdirs();
        // Frame timing comes from fps alone; durationMs is only stored here.
        this.encoder = SequenceEncoder.createSequenceEncoder(file, fps);
    }

    /**
     * Encodes one frame, scaled to the video size when it differs.
     */
    public void drawFrame(Bitmap frame) throws IOException {
        if (frame.getWidth() != width || frame.getHeight() != height) {
            frame = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        // The frame is already at the video size here, so one row of width pixels fits the stride.
        int[] pixels = new int[width * height];
        // Alpha is dropped: only the three colour bytes are kept.
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        // Pixel i fills bytes 3i to 3i+2 as R, G, B. For example, 0xFF8040 gives 127, 0 and -64.
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            // jcodec keeps each channel as value - 128.
            data[3 * i] = (byte) (((color >> 16) & 0xff) - 128);
            data[3 * i + 1] = (byte) (((color >> 8) & 0xff) - 128);
            data[3 * i + 2] = (byte) ((color & 0xff) - 128);
        }
        encoder.encodeNativeFrame(picture);
    }

    public void release() throws IOException {
        // Call this once after the last frame; the MP4 is complete only after finish.
        encoder.finish();
    }
}
