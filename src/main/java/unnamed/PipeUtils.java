package unnamed;

import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies data between a given stream and the other side of a pipe.
 * For invoking, call createWritePipe(OutputStream) or createReadPipe(InputStream).
 */
public class PipeUtils {

    /**
     * create read pipe file descriptor
     * The content of the given InputStream is written into the pipe
     *
     * @param outputStream InputStream whose content is copied into this read pipe
     */
    public static ParcelFileDescriptor createReadPipe(InputStream outputStream, Callback2 listener) throws IOException {
        // Returns the read end, and the caller owns it. The daemon thread copies the stream into
        // the write end. AutoCloseOutputStream closes that end afterwards, so the reader sees end
        // of file.
        ParcelFileDescriptor[] pipeFds = ParcelFileDescriptor.createReliablePipe();
        ParcelFileDescriptor readSide = pipeFds[0];
        ParcelFileDescriptor writeSide = pipeFds[1];

        // start the transfer thread
        TransferThread thread = new TransferThread(
                outputStream,
                new ParcelFileDescriptor.AutoCloseOutputStream(writeSide),
                listener
        );
        thread.pipeSide = writeSide;
        thread.start();

        return readSide;
    }

    /**
     * create write pipe file descriptor
     * The content written into the pipe is copied to the given OutputStream
     *
     * @param inputStream OutputStream that receives the content written into this write pipe
     */
    public static ParcelFileDescriptor createWritePipe(OutputStream inputStream, Callback2 listener) throws IOException {
        // Returns the write end. Data is copied into the given stream until the writer closes. The
        // given stream is then closed by the transfer thread.
        ParcelFileDescriptor[] pipeFds = ParcelFileDescriptor.createReliablePipe();
        ParcelFileDescriptor readSide = pipeFds[0];
        ParcelFileDescriptor writeSide = pipeFds[1];

        // start the transfer thread
        TransferThread thread = new TransferThread(
                new ParcelFileDescriptor.AutoCloseInputStream(readSide),
                inputStream,
                listener
        );
        thread.pipeSide = readSide;
        thread.start();

        return writeSide;
    }

    public interface Callback2 {
        void onFinished(Thread thread);
    }


    /**
     * thread to transfer data from an InputStream to an OutputStream
     */
    static class TransferThread extends Thread {
        final InputStream input;
        final OutputStream output;
        final Callback2 listener;
        // Local end of the pipe, closed with an error status if the copy fails.
        ParcelFileDescriptor pipeSide;

        TransferThread(InputStream input, OutputStream out, Callback2 listener) {
            super("ParcelFileDescriptor Transfer Thread");
            this.input = input;
            this.output = out;
            this.listener = listener;
            // Daemon, so an unfinished transfer does not keep the process alive.
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[1024];
            int len;
            try {
                // Stops at -1 (end of stream). A 0 return cannot occur here because buf is never
                // empty.
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
                output.flush();
            } catch (IOException e) {
                if (pipeSide != null) {
                    try {
                        pipeSide.closeWithError(e.toString());
                    } catch (IOException ignored) {
                    }
                }
            } finally {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }

            // Runs on the transfer thread, after both streams are closed.
            if (listener != null) {
                listener.onFinished(this);
            }
        }

    }

}
