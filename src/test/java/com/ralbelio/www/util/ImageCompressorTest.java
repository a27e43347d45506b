/*
 * Checks ImageCompressor.compressImage under Robolectric. Each test writes a JPEG with
 * javax.imageio into a temporary folder, compresses it by path and reads the bytes back. The first
 * test reads only the decoded size through BitmapFactory bounds, to see when a picture is sampled
 * down. The second reads the quantization table from the JPEG metadata, to see which quality a
 * turned, large picture was saved at.
 */
package com.ralbelio.www.util;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGQTable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a black JPEG of the given size, compresses it and returns the result's width and
     * height without decoding its pixels.
     */
    private int[] compressedSize(int width, int height) throws Exception {
        File photo = folder.newFile(width + "x" + height + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        byte[] data = ImageCompressor.compressImage(photo.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeByteArray fills only outWidth and outHeight and
        // returns no bitmap, so its return value is ignored.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    @Test
    public void onlyPicturesOverTheMaxPixelCountAreSampledDown() throws Exception {
        // 1680 x 1680 is exactly MAX_WIDTH * MAX_HEIGHT pixels
        assertArrayEquals(new int[]{1680, 1680}, compressedSize(1680, 1680));
        // a few pixels more gives a sample size of 2
        assertArrayEquals(new int[]{850, 840}, compressedSize(1700, 1680));
    }

    @Test
    public void aTurnedPictureOver600KBIsSavedAt80Too() throws Exception {
        // noise: about 700KB at quality 100
        BufferedImage noise = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same noise on each run, so the file size, and with it the case
        // the compressor takes, stays the same.
        Random random = new Random(1);
        // Each i maps to column i % 640 and row i / 640, so the loop fills the picture row by row.
        for (int i = 0; i < 640 * 640; i++)
            noise.setRGB(i % 640, i / 640, random.nextInt());
        File photo = folder.newFile("turned.jpg");
        ImageIO.write(noise, "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // Marks the file as turned 90 degrees, so compressImage takes its turned case.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // saved at quality 80: its luminance table is not the all-ones table of quality 100
        ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(ImageCompressor.compressImage(photo.getPath()))));
        // The native JPEG metadata tree holds the quantization tables as dqtable nodes, and the
        // first of them is the luminance table.
        IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0");
        JPEGQTable luminance = (JPEGQTable) ((IIOMetadataNode) tree.getElementsByTagName("dqtable").item(0)).getUserObject();
        assertTrue(luminance.getTable()[0] > 1);
    }
}
