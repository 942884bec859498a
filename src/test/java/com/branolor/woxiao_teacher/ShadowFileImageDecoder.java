package com.branolor.woxiao_teacher;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Robolectric's legacy ImageDecoder shadow lacks SDK 35's nCreate(fd, length, ...), so
 * ImageView.setImageURI on an existing file (the screens' avatars) throws; this passes it to the
 * shadow's file-descriptor decoder. Use with @Config(shadows = ShadowFileImageDecoder.class).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                          ImageDecoder.Source src) throws IOException {
        return nCreate(fd, preferAnimation, src);
    }
}
