/*
 * Keeps a second copy of the program from running by holding an exclusive OS file lock on
 * songkong.lock in the platform preferences folder. tryAcquire keeps the channel and the lock in
 * static fields, because closing the channel would drop the lock. It then writes the process id
 * into the file and registers release as a shutdown hook.
 */
package com.bravaza.songkong.util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public final class SingleInstanceLock {

	private static FileChannel channel;
	private static FileLock lock;
    private static String LOCK_FILE = "songkong.lock";

    public static Path getLockFile()
    {
        return Paths.get(Platform.getPlatformPreferencesFolder().getPath(), LOCK_FILE);
    }

	public static boolean tryAcquire(Path lockFile) {
		FileChannel opened = null;
		try {
            Files.createDirectories(lockFile.getParent());
			opened = FileChannel.open(lockFile, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
			// tryLock returns null at once, without waiting, when another process holds the lock.
			FileLock acquired = opened.tryLock();
			if (acquired == null) {
				opened.close();
				return false;
			}
			channel = opened;
			lock = acquired;
			// Truncating first replaces any pid left from an earlier run, rather than overwriting
			// only the start of it.
			channel.truncate(0);
            channel.write(ByteBuffer.wrap(("pid=" + ProcessHandle.current().pid() + System.lineSeparator())
                    .getBytes(StandardCharsets.UTF_8)));
			// force(true) flushes both the pid and the file metadata to disk.
			channel.force(true);
			Runtime.getRuntime().addShutdownHook(new Thread(SingleInstanceLock::release));
			return true;
		} catch (OverlappingFileLockException e) {
			// opened is left open: this JVM already holds the lock through the first channel,
			// and closing any channel on the file drops that lock.
			return false;
		} catch (IOException e) {
			closeQuietly(opened);
			return false;
		}
	}

	private static void closeQuietly(FileChannel ch) {
		try {
			if (ch != null && ch.isOpen()) ch.close();
		} catch (IOException ignored) {}
	}

	public static void release() {
		try {
			if (lock != null && lock.isValid()) lock.release();
		} catch (IOException ignored) {}
		try {
			if (channel != null && channel.isOpen()) channel.close();
		} catch (IOException ignored) {}
	}

}
