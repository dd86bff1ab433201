/*
 * Decides whether an event identified by a key may go ahead, by checking and updating a shared
 * record of which package last claimed each key and when. tryAcquire is the entry point. It takes
 * an exclusive lock on the channel of a separate lock file, then calls checkAndRecord, which reads
 * and rewrites the record file while the lock is held. Records are lines of the form
 * key:package,millis. Errors in setup, locking or writing mostly resolve to true, so the event
 * proceeds.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to provide a file based lock.
 */
public class LockFileGuard {
    /**
     * Returns false only when another package holds a record for the same key newer than 90% of
     * the expiration, in seconds. Otherwise it rewrites the file with every other key's lines plus
     * a fresh record for this key, and returns true. Example: expiration 60 gives a window of
     * 60*1000*0.9 = 54000 ms, so another package's record from 30 s ago yields false.
     */
    private static boolean checkAndRecord(final Context context, final String key,
                                          final long expiration) {
        // This is the same directory that tryAcquire uses for its lock file.
        final File lockFileDir = new File(context.getFilesDir(), "/.vdevdir/");
        if (!DirectoryUtils.ensureDirectory(lockFileDir)) {
            // failed to ensure directory, accepted.
            return true;
        }
        final File lockFile = new File(lockFileDir, "lcfp");

        /**
         * Check if key exists in record file.
         */
        BufferedReader reader = null;
        final List<String> lines = new ArrayList<>();
        final long now = System.currentTimeMillis();
        // The new record is built before reading, for example "k:com.example,1700000000000", using
        // the current time as the timestamp.
        final String newRecord = key + ":" + context.getPackageName() + "," +
                now;
        if (lockFile.exists()) {
            try {
                reader = new BufferedReader(new FileReader(lockFile));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines that do not split into exactly two parts on ':' are skipped and are
                    // not written back.
                    final String[] parts = line.split(":");
                    if (parts.length != 2) {
                        continue;
                    }
                    final String identifier = parts[0];
                    if (TextUtils.equals(identifier, String.valueOf(key))) {
                        final String s = parts[1];
                        final String[] reservedInfo = s.split(",");
                        if (reservedInfo.length != 2) {
                            continue;
                        }
                        // A non-numeric timestamp throws NumberFormatException here, which the
                        // catch below handles.
                        final long ts = Long.parseLong(reservedInfo[1]);
                        // Math.abs also treats a timestamp in the future as recent. Returning here
                        // leaves the file unchanged.
                        if (!TextUtils.equals(reservedInfo[0], context
                                .getPackageName
                                        ()) && Math.abs(now - ts) <
                                expiration * 1000 * 0.9F) {
                            return false;
                        }
                        // same package shouldn't conflict. or expired record.
                    } else {
                        // Only lines for other keys are kept. The old line for this key is
                        // dropped, so the new record replaces it.
                        lines.add(line);
                    }
                }
            } catch (final Exception e) {
                // After any read or parse error, the lines collected so far are discarded, and the
                // file is rewritten holding only the new record.
                lines.clear();
            } finally {
                FileUtils3.closeQuietly(reader);
            }
        } else {
            if (!FileUtils3.createFile(lockFile)) {
                // failed to create file, accepted.
                return true;
            }
        }

        /**
         * Write record
         */
        lines.add(newRecord);

        BufferedWriter writer = null;
        try {
            // FileWriter truncates the file, so the whole record set is replaced by the lines
            // list.
            writer = new BufferedWriter(new FileWriter(lockFile));
            for (final String line : lines) {
                writer.write(line);
                writer.newLine();
                writer.flush();
            }
        } catch (final IOException e) {
            // A write failure is only logged, and the method still reports true.
            ErrorLogger.log(e.toString());
        } finally {
            FileUtils3.closeQuietly(writer);
        }

        return true;
    }

    /**
     * Tell if the guard should notify the business event.
     * <p>
     * It will acquire a system lock and check if the event conflict other
     * apps.
     *
     * @param key        - identifier of business event.
     * @param expiration - action interval presents expiration
     * @return false if should not notify, otherwise true.
     */
    public static synchronized boolean tryAcquire(final Context context, final String key,
                                     final long expiration) {
        // The lock is taken on a companion file, lcfp.lock, not on the record file itself, so the
        // record file can be freely reopened and truncated while it is guarded.
        RandomAccessFile syncLockFile = null;
        FileLock lockFile = null;
        try {
            final File syncLockFileDir = new File(context.getFilesDir(), "/.vdevdir/");
            if (!DirectoryUtils.ensureDirectory(syncLockFileDir)) {
                // failed to ensure directory, accepted.
                return true;
            }
            final File lockFilePref = new File(syncLockFileDir, "lcfp.lock");
            // The result is ignored. Opening a RandomAccessFile in "rw" mode creates the file if
            // it is absent.
            FileUtils3.createFile(lockFilePref);
            syncLockFile = new RandomAccessFile(lockFilePref, "rw");
            // lock() blocks until an exclusive lock on the whole file is free. File locks are held
            // per process, so the synchronized modifier is what keeps two threads of one process
            // from overlapping here.
            lockFile = syncLockFile.getChannel().lock();
            // The finally block runs after checkAndRecord returns, so the lock covers the whole
            // read-modify-write.
            return checkAndRecord(context, key, expiration);
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // The lock is released before the file is closed.
            if (lockFile != null && lockFile.isValid()) {
                try {
                    lockFile.release();
                } catch (IOException ignore) {
                }
            }
            FileUtils3.closeQuietly(syncLockFile);
        }
        // This line is reached only after an IOException, in which case the event is allowed.
        return true;
    }
}
