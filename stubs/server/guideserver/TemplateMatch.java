// Part of the guide server stand-in: the coordinate look-up's search for a template in a screen image.
package guideserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;

final class TemplateMatch {

    // The search runs on grey levels with the screen's longer side reduced to about this many pixels,
    // then is refined at full scale around the best place found.
    private static final int REDUCED_SIZE = 120;

    private TemplateMatch() {
    }

    /**
     * Where the template best matches in the source (least sum of absolute grey-level
     * differences), in the source's pixels.
     */
    static JsonObject find(BufferedImage source, BufferedImage template) {
        int scale = Math.max(1, (Math.max(source.getWidth(), source.getHeight()) + REDUCED_SIZE - 1) / REDUCED_SIZE);
        int[] best = search(grey(source, scale), grey(template, scale), 0, 0, Integer.MAX_VALUE / 2);
        float[][] fullSource = grey(source, 1);
        float[][] fullTemplate = grey(template, 1);
        int[] refined = search(fullSource, fullTemplate, best[0] * scale - scale, best[1] * scale - scale, 2 * scale);
        JsonObject area = new JsonObject();
        area.addProperty("left", refined[0]);
        area.addProperty("top", refined[1]);
        area.addProperty("width", template.getWidth());
        area.addProperty("height", template.getHeight());
        area.addProperty("windowWidth", source.getWidth());
        area.addProperty("windowHeight", source.getHeight());
        return area;
    }

    /** The best place {x, y} for the template among the places from (x0, y0) to (x0 + span, y0 + span). */
    private static int[] search(float[][] source, float[][] template, int x0, int y0, int span) {
        int maxX = Math.min(source[0].length - template[0].length, x0 + span);
        int maxY = Math.min(source.length - template.length, y0 + span);
        int[] best = {Math.max(0, x0), Math.max(0, y0)};
        double bestDifference = Double.MAX_VALUE;
        for (int y = Math.max(0, y0); y <= maxY; y++) {
            for (int x = Math.max(0, x0); x <= maxX; x++) {
                double difference = 0;
                for (int ty = 0; ty < template.length && difference < bestDifference; ty++) {
                    for (int tx = 0; tx < template[0].length; tx++) {
                        difference += Math.abs(source[y + ty][x + tx] - template[ty][tx]);
                    }
                }
                if (difference < bestDifference) {
                    bestDifference = difference;
                    best = new int[]{x, y};
                }
            }
        }
        return best;
    }

    /** Grey levels, each the mean of a scale-by-scale block of pixels. */
    private static float[][] grey(BufferedImage image, int scale) {
        int width = Math.max(1, image.getWidth() / scale);
        int height = Math.max(1, image.getHeight() / scale);
        float[][] levels = new float[height][width];
        for (int y = 0; y < height * scale && y < image.getHeight(); y++) {
            for (int x = 0; x < width * scale && x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                levels[y / scale][x / scale] += (0.299f * ((rgb >> 16) & 255) + 0.587f * ((rgb >> 8) & 255) + 0.114f * (rgb & 255)) / (scale * scale);
            }
        }
        return levels;
    }
}
