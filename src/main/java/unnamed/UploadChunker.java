/*
 * Walks a local file in chunks for upload and keeps only the current chunk in memory. The
 * constructor reads the first chunk, advance moves offset to just past endOffset and reads the
 * next one, and setOffset jumps to any position, as when resuming. setState(STATE_COMPLETED)
 * forces offset and progress to the end. Identity comes from computeUploadId, so equals and
 * hashCode change when uniqueSuffix is reset or set. The MessageExtra accessors at the end are
 * further names over the same fields.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UploadChunker implements MessageExtra {
    public static int STATE_NEW = 0;
    public static int STATE_READY = 1;
    public static int STATE_PAUSED = 8;
    public static int STATE_FAILED = 9;
    public static int STATE_COMPLETED = 10;
    String remoteId;
    private UploadFile uploadFile;
    private long totalSize;
    /**
     * setChunkSize only affects chunks read afterwards, not chunkData that is already loaded.
     */
    private int chunkSize = 1024 * 200; // 200KB
    private int progress; // progress, 0 - 100
    private byte[] chunkData; // next chunk of the file
    /**
     * Inclusive end: after a successful read it is offset + size - 1, so a 204800-byte chunk at
     * offset 0 ends at 204799.
     */
    private long endOffset; // end offset of the current chunk data
    private long offset; // start offset of the current chunk data in whole file
    private int state = STATE_NEW;
    private boolean resumable = true; // indicate whether it's resuming
    private String remotePath; // remote storage path of the file
    private String fileName;
    private String mimeType;
    private String uploadUrl;
    private String uniqueSuffix = null;   // for computing a unique upload id
    private boolean paused = false;
    private FilePO filePo;
    private String id;
    private String conversationId;
    private String relationId;

    public UploadChunker(UploadFile uploadFile) {
        this.uploadFile = uploadFile;
        mimeType = detectMimeType(uploadFile.getFile());
        totalSize = uploadFile.getFile().length();
        loadNextChunk();
    }

    private byte[] readChunk() {
        // The size is whatever remains, capped at chunkSize: with 500000 bytes in total and offset
        // 409600 this reads 90400 bytes. At offset == totalSize it is 0 and gives an empty array.
        // Past the end it goes negative, the allocation throws, and null is returned with
        // endOffset unchanged.
        int chunkSize = (int) Math.min(totalSize - offset, this.chunkSize);
        byte[] chunkData = null;
        RandomAccessFile randomAccessFile = null;
        try {
            chunkData = new byte[chunkSize];
            randomAccessFile = new RandomAccessFile(uploadFile.getFile(), "r");
            randomAccessFile.seek(offset);
            int read = 0;

            // A single read may return fewer bytes than asked, so the loop keeps reading until the
            // chunk is full or the file ends.
            while (read < chunkSize) {
                int value = randomAccessFile.read(chunkData, read, chunkSize - read);
                if (value == -1) {
                    break;
                }
                read += value;
            }
            endOffset = offset + chunkSize - 1;
        } catch (FileNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        } catch (NegativeArraySizeException e) {
            MXLog.e("mx_app_warning", e);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return chunkData;
    }

    private int computeUploadId(UploadFile uf) {
        File file = uf.getFile();
        String strUUID = file.getAbsolutePath();
        // The suffix is fixed to the current time on first use and then kept, so the id, the hash
        // of the absolute path plus the name plus the suffix, stays stable until the suffix is
        // cleared or changed.
        if (uniqueSuffix == null) {
            uniqueSuffix = "" + System.currentTimeMillis();
        }
        strUUID += file.getName() + uniqueSuffix;
        int hashCode = strUUID.hashCode();
        return hashCode;
    }


    /**
     * Files are always uploaded as a binary stream.
     */
    private String detectMimeType(File f) {
        return "application/octet-stream";
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public int getUploadId() {
        return computeUploadId(this.uploadFile);
    }

    public long getOffset() {
        return offset;
    }

    public UploadFile getUploadFile() {
        return uploadFile;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public int getState() {
        return state;
    }

    public boolean isComplete() {
        // An empty file is never reported complete, even though its single empty chunk makes
        // isLastChunk true.
        if (totalSize == 0) // empty file
        {
            return false;
        }

        if (offset >= totalSize) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isLastChunk() {
        // True once the loaded chunk reaches the final byte; in a 500000-byte file, the chunk
        // ending at 499999 qualifies.
        return endOffset + 1 >= totalSize;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isPaused() {
        return paused;
    }

    public void loadNextChunk() {
        chunkData = readChunk();
    }

    public void reset() {
        // Only offset, state and the suffix are cleared, and chunkData, endOffset and progress
        // keep their values until the next read. With the suffix null, the next getUploadId picks
        // a new time-based suffix, so equality with earlier chunkers can change.
        offset = 0;
        state = STATE_NEW;
        uniqueSuffix = null;
        computeUploadId(uploadFile);
    }

    public void advance() {
        // Progress uses the new chunk's end. With 500000 bytes and 204800-byte chunks, the second
        // chunk (ending at 409599) gives 81 and the last gives 99; 100 comes only from
        // setState(STATE_COMPLETED). Advancing past the last chunk sets offset to totalSize, loads
        // an empty chunk and makes isComplete true.
        offset = endOffset + 1;
        chunkData = readChunk();
        progress = (int) (endOffset * 100 / totalSize);
    }

    public String getUniqueSuffix() {
        return uniqueSuffix;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UploadChunker)) {
            return false;
        }
        return ((UploadChunker) o).getUploadId() == this.getUploadId();
    }

    @Override
    public int hashCode() {
        return getUploadId();
    }

    public void setFilePo(FilePO filePo) {
        this.filePo = filePo;
    }

    public void setUniqueSuffix(String uniqueSuffix) {
        this.uniqueSuffix = uniqueSuffix;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setOffset(long offset) {
        // Setting the offset immediately rereads the chunk at that position and updates endOffset;
        // progress is not recomputed.
        this.offset = offset;
        chunkData = readChunk();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public byte[] getChunkData() {
        return chunkData;
    }

    public FilePO getFilePo() {
        return filePo;
    }

    public void setState(int state) {
        this.state = state;
        // Completion pins offset to totalSize, so isComplete returns true for any non-empty file.
        if (state == STATE_COMPLETED) {
            progress = 100;
            offset = totalSize;
        }
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setRemoteId(String objectId) {
        this.remoteId = objectId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public int getProgress() {
        return progress;
    }

    public boolean needUpload() { return isResumable(); }

    public String getServerId() { return remoteId; }

    public long getFileSize() { return totalSize; }

    public String getLocalFileSize() { return remotePath; }

    public FilePO getFilePO() { return filePo; }

    public void setFilePO(FilePO filePo) { this.filePo = filePo; }

    public FilePO getUploadInfo() { return filePo; }

    public String getContentType() { return mimeType; }

    public String getDownloadUrl() { return uploadUrl; }

    public String getFileId() { return fileName; }

    public void setFileId(String fileId) { this.fileName = fileId; }

    public String getAttachmentKey() { return remoteId; }

    public void setAttachmentKey(String attachmentKey) { this.remoteId = attachmentKey; }

    /** The key of the row being uploaded (its content URI, whose last segment is the row _id). */
    public String getLocalPath() { return id; }

    public void setId(String id) { this.id = id; }

    public void setConversationId(String conversationId) { this.conversationId = conversationId; }

    public String getRelationId() { return relationId; }

    public void setRelationId(String relationId) { this.relationId = relationId; }
}
