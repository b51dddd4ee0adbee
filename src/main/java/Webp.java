/*
 * Reads one WebP file from a fixed path through ImageIO and prints the image, which is null when
 * no reader handles it.
 */
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class Webp
{

	public static void main(String[] args) throws Exception
	 {
		 BufferedImage bi= ImageIO.read(new File("C:\\code\\vendor\\songkong\\test.webp"));
		 System.out.println(bi);

	 }
}
