/*
 * Wraps a platform Image for engine code; getGraphics draws into it and needs a mutable image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameImage {
    Image image;

    GameImage(Image image) {
        this.image = image;
    }

    final Graphics getGraphics() {
        return image.getGraphics();
    }
}
