package com.ralbelio.www.util;

import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int[] compressedSize(int width, int height) throws Exception {
        File photo = folder.newFile(width + "x" + height + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        byte[] data = ImageCompressor.compressImage(photo.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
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
}
