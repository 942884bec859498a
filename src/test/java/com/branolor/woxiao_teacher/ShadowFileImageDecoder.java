package com.branolor.woxiao_teacher;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Test shadow: Robolectric 4.18's legacy ImageDecoder shadow lacks SDK 35's
 * nCreate(FileDescriptor, long, boolean, Source), so ImageView.setImageURI(file://...) meets a null
 * decoder. This reads the file through the shadow's stream decoder. For the legacy graphics mode only:
 * use it with @Config(shadows = ShadowFileImageDecoder.class).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
            throws IOException {
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }
}
