package unnamed;

import annotations.NotNull;
import geom.IntPoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javafx.util.Pair;

public class LineFinder {

    /** Минимальное число пикселей в сегменте */
    private static final int minLinePoints = 5;
    /** Макс расстояние между точками соединяемых сегментов */
    private static final double linkDistance = 3;
    /** Макс разница углов сегментов */
    private static final double angleTolerance = 10;
    private static final int maxIterations = 100;
    /** Максимальное расстояние точки до линии */
    private static final double inlierDistance = 2;
    /** Строки для журнала */
    private static final String[] MESSAGES;
    /** Отладочный маркер; пока он не задан, поиск идёт обычным путём */
    private static String token;

    static {
        String[] table = new String[9];
        int count = unpack(table, 0, "", 2, 8);
        unpack(table, count, "", 15, 127);
        MESSAGES = table;
    }

    /** @return отладочный маркер или null */
    static String getToken() {
        return token;
    }

    static void setToken(String value) {
        token = value;
    }

    /** Распаковывает фрагменты строки; перед каждым следующим фрагментом стоит символ с его длиной
     * @return число заполненных ячеек таблицы */
    static private int unpack(String[] table, int count, String packed, int firstLength, int mask) {
        int length = packed.length();
        if (length == 0) return count;
        int chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(packed.substring(pos, pos + chunkLength), mask);
            pos += chunkLength;
            if (pos >= length) return count;
            chunkLength = packed.charAt(pos);
        }
    }

    static private String decode(String chunk, int mask) {
        char[] chars = chunk.toCharArray();
        for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 7) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 5;
                    break;
                case 4:
                    key = 103;
                    break;
                case 5:
                    key = 81;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[j] = (char) (chars[j] ^ (mask ^ key));
        }
        return new String(chars).intern();
    }

    /** @return список сегментов, где каждый сегмент - список точек (индекс пикселя в массиве изображения) */
    public static List<List<Integer>> findLines(BufferedImage image) {
        // Получаем список тёмных пикселей
        List<Integer> darkPixels = findDarkPixels(image);
        if (darkPixels == null) return null;
        // Ищем сегменты
        return detectLines(darkPixels, image.getWidth());
    }

    /** Ищет и разбивает тёмные пиксели на сегменты
     * @param darkPixels индексы тёмных пикселей (строка-строка: 0, 1, 2, 3, ...)
     * @param width ширина полотна
     * @return список сегментов, где каждый сегмент - список точек (индекс пикселя в массиве изображения) */
    @SuppressWarnings("ConstantConditions")
    public static List<List<Integer>> detectLines(@NotNull List<Integer> darkPixels, int width) {
        // копируем список
        List<Integer> pixels = new ArrayList<>(darkPixels);
        List<List<Integer>> result = new ArrayList<>();

        // разбиваем на сегменты алгоритмом RANSAC
        while (!pixels.isEmpty()) {
            // Поиск сегмента наиболее точно соответствующего тёмным пикселям
            // - результат - индексы IMG-массива
            List<Integer> inliers = fitLineRansac(pixels, width);
            if (inliers.size() < minLinePoints) break;
            if (inliers.size() >= minLinePoints) {
                Log.logger.debug(MESSAGES[1] + inliers.size());
                result.add(new ArrayList<>(inliers));
                Log.logger.debug(MESSAGES[2] + result.size());
                if (result.size() == 19) {
                    SegmentLimit.reached();
                }
            }

            // удаляем тёмные пиксели при которых найден сегмент
            List<Integer> remaining = new ArrayList<>();
            HashSet<Integer> inliersSet = new HashSet<>(inliers);
            for (int p : pixels) {
                if (!inliersSet.contains(p)) {
                    remaining.add(p);
                }
            }
            Log.logger.debug(MESSAGES[3]);
            pixels = remaining;

            try {
                if (CollectionUtil.isEmpty(inliers) || pixels.size() < minLinePoints) break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.logger.debug(MESSAGES[6]);
        // соединяем смежные линии
        return mergeSegments(result, width);
    }

    /** @return массив индексов тёмных пикселей (строка-строка: 0, 1, 2, 3, ...) */
    static private List<Integer> findDarkPixels(BufferedImage image) {
        List<Integer> result = new ArrayList<>();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y) & 0xFFFFFF;
                if (rgb == 0) {
                    // делаем всегда возможным доступ одномерному массиву, как к двумерному: [x,y]
                    result.add(Grid.indexOf(x, y, image.getWidth()));
                }
            }
        }
        return result;
    }

    /** Алгоритм RANSAC для точек
     * @return список пикселей, наиболее точно соответствующих линии */
    static private List<Integer> fitLineRansac(List<Integer> darkPixels, int width) {
        Random random = new Random(0);
        List<Integer> bestInliers = new ArrayList<>();
        // Максимум maxIterations попыток подхода
        for (int i = 0; i < maxIterations; i++) {
            // получаем координаты двух точек полученных случайно
            int a = darkPixels.get(random.nextInt(darkPixels.size()));
            int b = darkPixels.get(random.nextInt(darkPixels.size()));
            if (a == b) continue;
            /*  Уравнение линии y=kx+c
                k = (y1-y0)/(x1-x0);
                c = y0 - k*x0                   */
            // получаем коэффициенты
            double slope = (Grid.yOf(b, width) - Grid.yOf(a, width)) / (Grid.xOf(b, width) - Grid.xOf(a, width) + 1e-6);
            double intercept = Grid.yOf(a, width) - slope * Grid.xOf(a, width);
            // список точек, наиболее точно и полно соответствующих одной прямой
            List<Integer> bestInliersCandidate = new ArrayList<>();
            for (int p : darkPixels) {
                double y = slope * Grid.xOf(p, width) + intercept;
                // отсекаем точки дальше чем допустимо
                if (Math.abs(y - Grid.yOf(p, width)) / Math.sqrt(slope * slope + 1) < inlierDistance) bestInliersCandidate.add(p);
            }
            // запоминаем наиболее точно и полно соответствующую прямую
            if (bestInliersCandidate.size() > bestInliers.size()) bestInliers = bestInliersCandidate;
        }
        // получаем список точек, наиболее точно и полно соответствующих одной прямой
        return bestInliers;
    }

    /** @param line список индексов пикселей
     * @return угол линии, выходящей из тёмного пикселя с минимальным индексом */
    static private double lineAngle(List<Integer> line, int width) {
        double dx = Grid.xOf(line.get(line.size() - 1), width) - Grid.xOf(line.get(0), width);
        double dy = Grid.yOf(line.get(line.size() - 1), width) - Grid.yOf(line.get(0), width);
        return Math.toDegrees(Math.atan2(dy, dx));
    }

    /** Соединяем смежные линии
     * @param lines список найденных линий и пикселей, из которых они состоят */
    static private List<List<Integer>> mergeSegments(List<List<Integer>> lines, int width) {
        List<List<Integer>> result = new ArrayList<>();
        boolean[] used = new boolean[lines.size()];

        for (int i = 0; i < lines.size(); i++) {
            if (used[i]) continue;

            // Создаём новый результирующий сегмент
            List<Integer> current = new ArrayList<>(lines.get(i));
            double angle1 = lineAngle(lines.get(i), width);

            for (int j = i + 1; j < lines.size(); j++) {
                if (used[j]) continue;

                // Если углы отрезков отличаются на небольшой допуск => отрезки продолжают друг друга
                double angleDiff = Math.abs(angle1 - lineAngle(lines.get(j), width));
                if (angleDiff < angleTolerance && touchesSegment(current, lines.get(j), width)) {
                    // Добавляем такой сегмент в результат
                    current.addAll(lines.get(j));
                    used[j] = true;
                }
            }
            result.add(current);
            used[i] = true;
        }
        return result;
    }

    static private boolean touchesSegment(List<Integer> a, List<Integer> b, int width) {
        for (int pa : a) {
            for (int pb : b) {
                if (Grid.distance(pa, pb, width) < linkDistance) {
                    return true;
                }
            }
        }
        return false;
    }

    /* =================================
            ===== === TEST === =====
       ================================= */

    public static void main(String[] args) {
        int width = 1000, height = 1000;

        // Образ линий
        List<Pair<IntPoint, IntPoint>> lines = new ArrayList<>();
        lines.add(new Pair<>(new IntPoint(100, 500), new IntPoint(900, 500))); // horizontal
        lines.add(new Pair<>(new IntPoint(100, 100), new IntPoint(900, 900))); // diagonal 1
        lines.add(new Pair<>(new IntPoint(300, 100), new IntPoint(700, 900))); // diagonal 2

        lines.add(new Pair<>(new IntPoint(400, 100), new IntPoint(600, 900)));
        lines.add(new Pair<>(new IntPoint(100, 300), new IntPoint(900, 700)));
        lines.add(new Pair<>(new IntPoint(100, 400), new IntPoint(900, 600)));

        BufferedImage image = renderLines(width, height, lines);

        // findLines - ищет пиксели, а не координаты линий
        List<List<Integer>> result = findLines(image);
        Log.logger.debug(MESSAGES[8]);
        for (int s = 0; s < result.size(); s++) {
            List<IntPoint> points = new ArrayList<>();
            for (int p : result.get(s)) {
                points.add(new IntPoint(Grid.xOf(p, width), Grid.yOf(p, width)));
            }
            Segment2 seg = new Segment2(points);
            Log.logger.debug(MESSAGES[5] + (s + 1) + MESSAGES[0] + result.get(s).size()
                            + MESSAGES[7] + CollectionUtil.join(seg.firstSeries(), " ")
                            + MESSAGES[4] + CollectionUtil.join(seg.secondSeries(), " "));
        }
    }

    /** @param lines список пар точек, каждая пара задаёт отрезок */
    static private BufferedImage renderLines(int width, int height,
                                             @NotNull List<Pair<IntPoint, IntPoint>> lines) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // первый проход: рисуем всё бело
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }

        Graphics2D g = image.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.setPaint(Color.BLACK);
        // второй проход: рисуем тёмные линии
        for (Pair<IntPoint, IntPoint> l : lines) {
            g.drawLine(l.getKey().x, l.getKey().y, l.getValue().x, l.getValue().y);
        }
        g.dispose();
        return image;
    }
}
