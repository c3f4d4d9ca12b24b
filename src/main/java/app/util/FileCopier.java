/*
 * Copies the whole content of one file into another through file channels, creating the
 * destination or truncating it when it already exists.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class FileCopier {
	
	public static void copyFile(File sourceFile, File dstFile) throws IOException {
        try (FileInputStream src = new FileInputStream(sourceFile);
             final FileChannel in = src.getChannel();
             FileOutputStream dst = new FileOutputStream(dstFile);
             final FileChannel out = dst.getChannel()) {
            // Transfers from offset zero up to the source size; try-with-resources then closes all
            // four handles.
            in.transferTo(0, in.size(), out);
        }
	}
	
}
