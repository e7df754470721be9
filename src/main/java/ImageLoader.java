import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Reads pictures out of a pack file.
 * A pack is a resource that holds its pictures one after another, each as a 4-byte big-endian
 * length followed by that many bytes of PNG data.
 */
public class ImageLoader {

    /**
     * Fills images[0..count-1] with the pictures first..first+count-1 of the pack at path.
     */
    public void load(Image[] images, String path, int first, int count) {
        DataInputStream dataIn = new DataInputStream(getClass().getResourceAsStream(path));
        try {
            for (int i = 0; i < first + count; i++) {
                byte[] data = new byte[dataIn.readInt()];
                dataIn.readFully(data);
                if (i >= first) {
                    images[i - first] = Image.createImage(data, 0, data.length);
                }
            }
            dataIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
