// Stand-in for the Agora RTC SDK (io.agora.base.VideoFrame): one video frame and its pixel buffer.
package io.agora.base;

import java.nio.ByteBuffer;

public class VideoFrame {

    public interface Buffer {
        int getWidth();

        int getHeight();

        I420Buffer toI420();
    }

    /** A frame in planar YUV 4:2:0. */
    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();

        /** Lets go of the buffer. */
        void release();
    }

    private final Buffer buffer;

    public VideoFrame(Buffer buffer) {
        this.buffer = buffer;
    }

    public Buffer getBuffer() {
        return buffer;
    }
}
