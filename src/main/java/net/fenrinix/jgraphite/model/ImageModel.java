package net.fenrinix.jgraphite.model;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import net.fenrinix.jgraphite.ctrl.JGraphiteController;
import net.fenrinix.jgraphite.util.Settings;

/**
 * This class holds all informations about the image loaded, its modified
 * versions and contains all the logic to actually modify images (filters)
 */
public class ImageModel {

    /**
     * Loaded image
     */
    private BufferedImage image = null;

    /**
     * Scaled image
     */
    private BufferedImage scaledImage = null;

    /**
     * Scaled and converted image
     */
    private BufferedImage convertedImage = null;

    /**
     * Controller
     */
    private JGraphiteController controller;

    /**
     * Brightness level to achieve a normalized brightness level.
     */
    private int autoBrightnessLevel = 0;

    /**
     * Constructor accepting a controller
     */
    public ImageModel(JGraphiteController c) {
        // The controller is only stored here; no method in this class calls it.
        this.controller = c;
    }

    /**
     * Tests if an image is available
     */
    public boolean isImageAvailable() {
        if (image != null) {
            return true;
        }

        return false;
    }

    /**
     * Gets the scaled image ready to be displayed to the user
     */
    public BufferedImage getScaledImage() {
        return scaledImage;
    }

    /**
     * Get the scaled image ready to be displayed to the user, already
     * converted
     */
    public BufferedImage getConvertedImage() {
        return convertedImage;
    }

    /**
     * Loads an image from disk
     */
    public void loadImage(String path) throws IOException {
        // If no reader can decode the file, the IOException leaves the previously loaded image and
        // its previews in place, because fields are assigned only after a successful read.
        File imgFile = new File(path);

        // loads the image
        BufferedImage newImage = ImageIO.read(imgFile);

        // test if image is valid
        if (newImage != null) {
            this.image = newImage;
        } else {
            throw new IOException("Image has not been loaded correctly");
        }

        // calculates scaled image for display
        int width = this.image.getWidth(null);
        int height = this.image.getHeight(null);

        int newWidth = 0, newHeight = 0;

        // The longer side becomes 480 and the aspect ratio is kept, e.g. 1200x800 gives 480x320.
        // Square images take the else branch and become 480x480.
        if (width > height) {
            double aspectRatio = ((double) height / width);
            newWidth = Settings.THUMB_MAX_SIZE;
            newHeight = (int) (aspectRatio * Settings.THUMB_MAX_SIZE);
        } else {
            double aspectRatio = ((double) width / height);
            newHeight = Settings.THUMB_MAX_SIZE;
            newWidth = (int) (aspectRatio * Settings.THUMB_MAX_SIZE);
        }

        Image img = this.image.getScaledInstance(newWidth, newHeight,
                Image.SCALE_SMOOTH);

        scaledImage = toBufferedImage(img);

        // Starts blank; it is filled only when convertImage() runs.
        this.convertedImage = new BufferedImage(newWidth, newHeight,
                BufferedImage.TYPE_INT_RGB);

        // The level is measured on the 480-pixel preview and is also applied to the full-size
        // image when saving.
        this.autoBrightnessLevel = calculateAutoBrightnessLevel(this.scaledImage);
    }

    /**
     * Save image to a given file
     */
    public void saveImage(String path) throws IOException {
        // Nothing is written when no image has been loaded.
        if (this.image == null) {
            return;
        }

        // Convert an RGB copy of the full size image before writing it, as
        // the preview does: a GIF or a grey JPEG has only one band
        BufferedImage dstImage = new BufferedImage(this.image.getWidth(),
                this.image.getHeight(), BufferedImage.TYPE_INT_RGB);

        convertImage(toBufferedImage(this.image), dstImage);

        saveImage(dstImage, path);
    }

    /**
     * Converts an image and stores it to convertedImage
     */
    public void convertImage() {
        // Does nothing until loadImage has succeeded.
        if (this.scaledImage == null || this.convertedImage == null) {
            return;
        }

        convertImage(this.scaledImage, this.convertedImage);

    }

    /**
     * Saves an image as JPEG with quality setting
     *
     * @param img
     *            The image to save
     * @param path
     *            complete path to store the image to
     * @throws IOException
     */
    private void saveImage(BufferedImage img, String path) throws IOException {
        // save image with explicit quality setting
        Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName("jpeg");
        // Throws NoSuchElementException if the runtime has no JPEG writer.
        ImageWriter writer = iter.next();
        ImageWriteParam iwp = writer.getDefaultWriteParam();
        iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        iwp.setCompressionQuality(Settings.OUTPUT_JPG_QUALITY);

        File file = new File(path);
        try (FileImageOutputStream output = new FileImageOutputStream(file)) {
            writer.setOutput(output);
            IIOImage image = new IIOImage(img, null, null);
            writer.write(null, image, iwp);
        } finally {
            // The stream is closed and the writer disposed on both success and failure.
            writer.dispose();
        }
    }

    /**
     * Implements some awkwardness of Java: Getting a Image to a BufferedImage
     */
    private BufferedImage toBufferedImage(Image src) {
        int w = src.getWidth(null);
        int h = src.getHeight(null);
        int type = BufferedImage.TYPE_INT_RGB;
        // Drawing into a TYPE_INT_RGB image gives the three-band raster that convertImage
        // requires.
        BufferedImage dest = new BufferedImage(w, h, type);
        Graphics2D g2 = dest.createGraphics();
        g2.drawImage(src, 0, 0, null);
        g2.dispose();
        return dest;
    }

    /**
     * This method converts the given source image with the settings as of
     * latest. Conversions are stored to the destination image. Both images
     * need to be fully instantiated before calling this method
     *
     * @param dst
     *            Destination image
     * @param src
     *            Source image
     */
    private void convertImage(BufferedImage src, BufferedImage dst) {
        if (src == null || dst == null) {
            return;
        }

        int width = src.getWidth();
        int height = src.getHeight();

        WritableRaster destRast = dst.getRaster();

        // The curve is looked up once per call, so every pixel in one pass uses the same table.
        int[] mapping = Settings.getToneCurves()
                .get(Settings.TONE_CURVE)
                .getMappingTable();

        WritableRaster srcRast = src.getRaster();
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        int rMax = (int) Math.sqrt((halfWidth * halfWidth) + (halfHeight * halfHeight));

        // Only three-band sources are converted; any other source leaves dst unchanged.
        if (srcRast.getNumBands() != 3) {
            System.out.println("Num of bands != 3");
            return;
        }

        /*
         *
         * Various parameters for the algorithms
         *
         */
        double vk1 = (0.002 * Settings.VIGNETTE_STRENGTH_IN_PERCENT);
        double vk2 = (0.005 * Settings.VIGNETTE_STRENGTH_IN_PERCENT);

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // some conversions
                int r = srcRast.getSample(x, y, 0);
                int g = srcRast.getSample(x, y, 1);
                int b = srcRast.getSample(x, y, 2);

                // Gray is the plain average of the source channels, taken before any adjustment.
                int gray = ((r + g + b) / 3);

                // Run through brightness adjustment
                int brightness = Settings.AUTO_BRIGHTNESS ? this.autoBrightnessLevel
                        : Settings.BRIGHTNESS;

                r = ((brightness + 100) * r) / 100;
                // Clamping keeps every value a valid index into the 256-entry mapping table.
                if (r > 255) {
                    r = 255;
                }
                if (r < 0) {
                    r = 0;
                }

                g = ((brightness + 100) * g) / 100;
                if (g > 255) {
                    g = 255;
                }
                if (g < 0) {
                    g = 0;
                }

                b = ((brightness + 100) * b) / 100;
                if (b > 255) {
                    b = 255;
                }
                if (b < 0) {
                    b = 0;
                }

                gray = ((brightness + 100) * gray) / 100;
                if (gray > 255) {
                    gray = 255;
                }
                if (gray < 0) {
                    gray = 0;
                }

                // Run through tonecurve adjustment
                r = r > 0 ? ((r * mapping[r]) / r) : 0;
                g = g > 0 ? ((g * mapping[g]) / g) : 0;
                b = b > 0 ? ((b * mapping[b]) / b) : 0;
                gray = mapping[gray];

                // Vignette implementation
                double rad = Math.sqrt(((halfWidth - x) * (halfWidth - x))
                        + ((halfHeight - y) * (halfHeight - y)));

                double f = rad / rMax;
                int vVal = (int) (255 * (1 - (vk1 * (f * f * f * f)) - (vk2 * (f * f * f * f * f * f * f * f))));

                r = ((vVal * r) / 255);
                g = ((vVal * g) / 255);
                b = ((vVal * b) / 255);
                gray = ((vVal * gray) / 255);

                // Conversion
                switch (Settings.CONVERSION_TYPE) {
                // Tinted modes derive their channels from the adjusted gray. For example, sepia
                // with gray 100 writes (120, 100, 80).
                case GRAYSCALE:
                    // set gray values
                    destRast.setSample(x, y, 0, gray);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, gray);
                    break;
                case SEPIA:
                    // sepia filter
                    r = gray + 20;
                    if (r > 255) {
                        r = 255;
                    }

                    b = gray - 20;
                    if (b < 0) {
                        b = 0;
                    }

                    destRast.setSample(x, y, 0, r);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, b);
                    break;
                case CYANOTYPE:
                    // cyanotype filter
                    b = gray + 20;
                    if (b > 255) {
                        b = 255;
                    }

                    r = gray - 20;
                    if (r < 0) {
                        r = 0;
                    }

                    destRast.setSample(x, y, 0, r);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, b);
                    break;
                case KEEP_RED:
                    // keeps red channel colors, grays other values
                    if (r < gray) {
                        r = gray;
                    }

                    destRast.setSample(x, y, 0, r);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, gray);
                    break;
                case KEEP_GREEN:
                    // keeps green channel colors, grays other values
                    if (g < gray) {
                        g = gray;
                    }

                    destRast.setSample(x, y, 0, gray);
                    destRast.setSample(x, y, 1, g);
                    destRast.setSample(x, y, 2, gray);
                    break;
                case KEEP_BLUE:
                    // keeps blue channel colors, grays other values
                    if (b < gray) {
                        b = gray;
                    }

                    destRast.setSample(x, y, 0, gray);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, b);
                    break;
                case EXPERIMENTAL_RED:
                    destRast.setSample(x, y, 0, r);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, gray);
                    break;
                case EXPERIMENTAL_GREEN:
                    destRast.setSample(x, y, 0, gray);
                    destRast.setSample(x, y, 1, g);
                    destRast.setSample(x, y, 2, gray);
                    break;
                case EXPERIMENTAL_BLUE:
                    destRast.setSample(x, y, 0, gray);
                    destRast.setSample(x, y, 1, gray);
                    destRast.setSample(x, y, 2, b);
                    break;
                // Any other conversion type writes the adjusted color channels.
                default:
                    destRast.setSample(x, y, 0, r);
                    destRast.setSample(x, y, 1, g);
                    destRast.setSample(x, y, 2, b);
                }
            }
        }
    }

    /**
     * Return an image scaled down to maxWidth and maxHeight
     *
     * @param maxWidth
     *            Maximum width of the image
     * @param maxHeight
     *            Maximum height of the image
     * @return A reference to a scaled and converted version of the loaded image
     */
    public BufferedImage getScaledConvertedImage(int maxWidth, int maxHeight) {

        if (image == null) {
            return null;
        }

        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();

        double scaleW = 1.0;
        double scaleH = 1.0;
        double scale = 1.0;

        // The image is only scaled down, never up, and one factor keeps the aspect ratio. For
        // example, 4000x3000 into 800x800 gives scale 0.2 and a result of 800x600.
        if (imgWidth > maxWidth) {
            scaleW = ((double) maxWidth) / imgWidth;
        }

        if (imgHeight > maxHeight) {
            scaleH = ((double) maxHeight) / imgHeight;
        }

        if (scaleW < 1.0 || scaleH < 1.0) {
            scale = (scaleW < scaleH) ? scaleW : scaleH;
        }

        int newWidth = (int) (imgWidth * scale);
        int newHeight = (int) (imgHeight * scale);

        // calculate a converted and scaled image as new BufferedImage
        Image scaledImage = image.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
        BufferedImage scaledBufferedImage = toBufferedImage(scaledImage);

        BufferedImage scaledConvertedImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_BGR);

        convertImage(scaledBufferedImage, scaledConvertedImage);

        return scaledConvertedImage;
    }

    /**
     * Calculate the auto brightness level
     */
    private int calculateAutoBrightnessLevel(BufferedImage img) {
        // Now run through the image and figure out the brightest pixel we
        // have
        int histoData[] = new int[256];

        WritableRaster imgRast = img.getRaster();

        int width = img.getWidth();
        int height = img.getHeight();

        int bands = imgRast.getNumBands();

        if (bands != 1 && bands != 3) {
            System.out.println("Wrong no of bands: " + bands);
            throw new IllegalArgumentException();
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int value = 0;

                if (bands == 1) {
                    value = imgRast.getSample(x, y, 0);
                } else {
                    int r = imgRast.getSample(x, y, 0);
                    int g = imgRast.getSample(x, y, 1);
                    int b = imgRast.getSample(x, y, 2);

                    value = ((r + g + b) / 3);
                }

                // Clamping guards the histogram index.
                if (value < 0) {
                    value = 0;
                }

                if (value > 255) {
                    value = 255;
                }

                histoData[value]++;
            }
        }

        // find brightest pixel
        int i;
        // On an empty image no bin is set, so i ends at -1 and the method returns 0.
        for (i = 255; i >= 0; i--) {
            if (histoData[i] > 0) {
                break;
            }
        }

        // scale factor
        if (i != 255 && i >= 50) {
            // 50 to avoid a higher brightness level
            return ((25500 / i) - 100);
        } else {
            return 0;
        }
    }

    /**
     * Return the auto brightness level
     */
    public int getAutoBrightnessLevel() {
        return this.autoBrightnessLevel;
    }
}
