package org.zalsavel.util;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Utility class to save image on hard drive using <tt>ImageIO</tt>
 * class.
 *
 */
public final class ImageSaver
{
    /**
     * Hidden constructor.
     */
    private ImageSaver()
    {
    }

    /**
     * Write given <tt>BufferedImage</tt> to given destination. The
     * extension of <tt>destination</tt> determines the used codec.
     */
    public static boolean write(String destination, BufferedImage im) throws IOException
    {
        // reject names without extension
        int lastDot = destination.lastIndexOf('.');
        // Checked before the file is opened, so a name without extension creates no file.
        if (lastDot == -1) {
            throw new IllegalArgumentException("filename must have extension");
        }
        
        FileOutputStream fos = new FileOutputStream(destination);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        // The text after the last dot is the ImageIO format name; "graph.png" gives "png".
        String extension = destination.substring(lastDot + 1);
        Logger.global.finer("extension = " + extension);
        
        try {
            // ImageIO.write returns false when no writer handles the format. The file has already
            // been created by then and stays.
            boolean write = ImageIO.write(im, extension, bos);
            bos.flush();
            return write;
        } finally {
            // The flush above moves buffered bytes into fos before it is closed.
            fos.close();
        }
    }
}
