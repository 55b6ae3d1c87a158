/*
 * Holds one Image loaded from a resource path, with its width and height cached. Instances can
 * start empty and be filled or emptied later, which lets GameScreen reuse a fixed pool of them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

class SpriteImage
{
    int height ;                    // 精灵高度
    public Image image = null;      // 精灵对应图像对象
    int width = 0;                  // 精灵宽度

    SpriteImage(String filename)
    {
        height = 0;
        loadImage(filename);
    }

    SpriteImage()
    {
        height = 0;
    }

    /**
     * Returns 0 on success. On an IOException it returns -1 and leaves the previous image and size
     * unchanged.
     */
    public int loadImage(String filename) // 加载精灵图像
    {
        try
        {
            image = Image.createImage(filename);
            width = image.getWidth();
            height = image.getHeight();
        }
        catch(IOException exception)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Drops the image and zeroes the size.
     */
    public void clear()             // 清除精灵
    {
        image = null;
        width = height = 0 ;
    }

    public int getHeight()          // 返回高度
    {
        return height;
    }

    public int getWidth()           // 返回宽度
    {
        return width;
    }
}
