/*
 * Renders SVG documents to ARGB BufferedImages with Batik. One path parses an SVG from a URL and
 * rewrites the text of one element according to the OS name. The other loads a packaged SVG
 * resource, finds one element with XmlUtils.findChildByAttribute and sets its attributes from the
 * given color and font family. Both end in renderDocument, which builds the Batik graphics tree,
 * scales it to fit the target size and paints it. All literal keys, tags and messages come from
 * the strings table, which the static initializer fills before fileExtension is built.
 */
package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.resource.ImageFactory;
import resource.ResourceLocator;
import app.resource.StreamKind;
import app.resource.TextValue;
import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SvgRenderer {
    /**
     * Indexed lookup table shared by every method: decoded[] has 31 slots, and entries are reached
     * only by fixed index.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[31];
        int count = 0;

        // First block of encoded strings
        String data = "";
        int dataLength = data.length();
        int chunkLength = 7;
        int position = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // The first chunk has no length prefix and uses the starting length of 7. Every later
            // chunk is preceded by one char that holds its length, and the position++ at the top
            // of the loop skips that char. For example, position goes from -1 to 0, substring(0,
            // 7) is read, position becomes 7, and charAt(7) gives the next length, whose chunk
            // then starts at 8.
            decoded[count++] = decode(data.substring(position, position + chunkLength), 107);
            position += chunkLength;
            if (position >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }

        // Second block of encoded strings
        data = "";
        dataLength = data.length();
        chunkLength = 9;
        position = -1;
        while (!data.isEmpty()) { // the table is empty: the strings stay unset
            position++;
            // This block shares count with the first, so its strings fill the slots after the
            // first block's, using the same chunk layout but a starting length of 9 and seed 3.
            decoded[count++] = decode(data.substring(position, position + chunkLength), 3);
            position += chunkLength;
            if (position >= dataLength) {
                break;
            }
            chunkLength = data.charAt(position);
        }

        strings = decoded;
    }

    /**
     * Static fields initialize in textual order, so this runs after the static block has assigned
     * strings.
     */
    private static final FileExtension fileExtension = new FileExtension(strings[8]);

    private SvgRenderer() {

    }

    // Decodes one chunk of an encoded string block, always touching at least the first character
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 111;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 51;
                    break;
                case 4:
                    mask = 50;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 117;
                    break;
            }
            // Each char is XORed with seed ^ mask, where the mask cycles through seven values by
            // index mod 7. Index 7 therefore reuses index 0's mask, and index 9 uses index 2's.
            // The result is interned.
            chars[index] = (char) (chars[index] ^ (seed ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // Render an SVG image of the given size and color to a BufferedImage
    public static BufferedImage renderSvg(URL url, int width, int height, Color color, String fontFamily) {
        // The fontFamily parameter is not read on this path. Only the URL's document is loaded,
        // and the text adjustment depends solely on the OS name.
        if (url == null) {
            return null;
        }

        try {
            // The supplier defers the property lookup until the logger formats the message.
            Log.logger.info(strings[3], () -> System.getProperty(strings[22]));

            // Configure a system property before parsing
            System.setProperty(strings[30], strings[9]);

            // Load the SVG document
            final SAXSVGDocumentFactory f = createSvgFactory();

            if  (f == null) {
                return null;
            }

            Document doc = f.createDocument(url.toString());

            // Adjust the element text depending on the platform
            String fontFamilyAttrValue = "";
            // The element with tag strings[27] only gates the rewrite. The text actually read and
            // written back belongs to the first element with tag strings[21].
            Node titleNode = doc.getElementsByTagName(strings[27]).item(0);

            if (titleNode != null) {
                fontFamilyAttrValue = doc.getElementsByTagName(strings[21]).item(0).getTextContent();
            }

            String currentPlatform = SystemInfo.getOsName();

            // With no OS name, a fixed fallback from the table is used, so the contains checks
            // below never see null.
            if (currentPlatform == null) {
                currentPlatform = strings[29];
            }

            // Both branches apply two chained replace calls to the same text. Which pair applies
            // is chosen by whether the OS name contains either of two table substrings.
            if (currentPlatform.contains(strings[6]) || currentPlatform.contains(strings[20])) {
                fontFamilyAttrValue = fontFamilyAttrValue.replace(strings[26], strings[0]).replace(strings[24], strings[13]);
            } else {
                fontFamilyAttrValue = fontFamilyAttrValue.replace(strings[2], strings[17]).replace(strings[16], strings[1]);
            }

            if (titleNode != null) {
                doc.getElementsByTagName(strings[21]).item(0).setTextContent(fontFamilyAttrValue);
            }

            return renderDocument(width, height, color, doc);

        } catch (IOException e) {
            // Only IOException is caught here. Other exceptions thrown by parsing or rendering
            // propagate to the caller.
            Log.logger.error(strings[4] + url);
            Log.logger.error(e);
            return null;
        }
    }

    private static SAXSVGDocumentFactory createSvgFactory() {
        String parser = XMLResourceDescriptor.getXMLParserClassName();
        return new SAXSVGDocumentFactory(parser);
    }

    /**
     * The color, when given, fills the whole target rectangle before scaling. Without it, the
     * unpainted area stays transparent, since the image type is TYPE_INT_ARGB.
     */
    private static BufferedImage renderDocument(int width, int height, Color color, Document doc) {
        UserAgentAdapter userAgent = new UserAgentAdapter();
        BridgeContext ctx = new BridgeContext(userAgent);
        GVTBuilder builder = new GVTBuilder();
        GraphicsNode node = builder.build(ctx, doc);

        // Render the image at the maximum possible size without exceeding targeted dimensions
        double docHeight = ctx.getDocumentSize().getHeight();
        double docWidth = ctx.getDocumentSize().getWidth();

        // Set up the image for SVG rendering
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) image.getGraphics();

        if (color != null) {
            g2d.setColor(color);
            g2d.fillRect(0, 0, width, height);
        }

        // Set rendering hints
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

        // Scale to fit the image within the given dimensions without changing aspect ratio
        double scale = Math.min(width / docWidth, height / docHeight);
        // Taking the smaller ratio keeps the aspect ratio. For example, a 100x50 document on a
        // 200x200 target gives min(2.0, 4.0) = 2.0, so it draws as 200x100 in the top-left corner,
        // leaving the rest unpainted.
        g2d.scale(scale, scale);

        final int xPos = 0;
        final int yPos = 0;
        g2d.translate(xPos, yPos);

        node.paint(g2d);
        // The graphics context is disposed only after painting, and the image remains usable.
        g2d.dispose();

        return image;
    }

    /**
     * Square target of maxDim by maxDim, with no background fill.
     */
    public static BufferedImage renderSvg(URL url, int maxDim) {
        return renderSvg(url, maxDim, maxDim, null, null);
    }

    public static BufferedImage renderSvg(URL url, int width, int height) {
        return renderSvg(url, width, height, null, null);
    }

    /**
     * A malformed location is logged and yields null instead of throwing.
     */
    public static BufferedImage renderSvgFromString(String location, int size) {
        URL url = null;
        try {
            url = new URL(location);
        } catch (MalformedURLException e) {
            Log.logger.error(strings[11]);
            return null;
        }
        return SvgRenderer.renderSvg(url, size, size, null, null);
    }

    /**
     * Uses a fixed 200x200 target.
     */
    public static BufferedImage renderSvgStyled(String path, Color color, String fontFamily) {
        return renderElementSvg(path, color, fontFamily, 200, 200);
    }

    /**
     * The path argument does not name a file. It is matched as an attribute value inside one fixed
     * packaged SVG, whose resource path is built from a table string by fileExtension.
     */
    public static BufferedImage renderElementSvg(String path, Color color, String fontFamily, int width, int height) {
        boolean flag = FeatureFlags2.isSecondFlag();
        try {
            Path svgPath = Paths.get(fileExtension.applyExtension(strings[18], false));

            // The SVG is read as text through ImageFactory from the application package, then
            // parsed separately by parseDocument.
            ResourceLocator locator = ResourceLocator.of(StreamKind.APP_PACKAGE, svgPath);
            TextValue text = ImageFactory.instance.load(locator);

            final Document document = parseDocument(text);

            if (document == null) {
                Log.logger.error(strings[23], text);
                return null;
            }

            final Element element = XmlUtils.findChildByAttribute(document.getDocumentElement(), path);

            // A missing element is logged and the document is rendered unchanged
            if (element == null) {
                Log.logger.error(strings[5], path);
            } else {
                // This attribute is always set on a found element. The color and font attributes
                // that follow depend on the arguments and on the flag.
                element.setAttribute(strings[19], strings[14]);

                if (color != null) {
                    element.setAttribute(strings[25], CollectionUtil.toHex(color));
                }
                // When the flag is set, both this attribute and the hex color attribute above are
                // written for a non-null color. The same pairing applies to the font family below.
                if (color == null || flag) {
                    element.setAttribute(strings[28], strings[10]);
                }

                if (fontFamily != null) {
                    element.setAttribute(strings[12], fontFamily);
                }
                // Writes the empty string as the attribute value, not a removal of the attribute.
                if (fontFamily == null || flag) {
                    element.setAttribute(strings[7], "");
                }

                if (flag) {
                    Log.logger.error(strings[5], path);
                }
            }

            // No background color is passed, so any area outside the scaled drawing stays
            // transparent. Any exception in this method is logged and turns into a null result.
            return renderDocument(width, height, null, document);

        } catch (Exception e) {
            Log.logger.error(Log.describe(e));
            return null;
        }
    }

    private static Document parseDocument(TextValue text) {
        try {
            final SAXSVGDocumentFactory f = createSvgFactory();

            // An absent text value yields null without logging here. The caller then logs the
            // failure with the text.
            if (f == null || !text.isPresent()) {
                return null;
            }

            String uri = null;
            // The null URI means relative references in the SVG have no base to resolve against.
            Document document = f.createDocument(uri, new StringReader(text.getContent()));
            // DOM normalize merges adjacent text nodes and drops empty ones before the element
            // search.
            document.normalize();

            return document;
        } catch (Exception e) {
            Log.logger.error(strings[15]);
            Log.logger.error(Log.describe(e));
            return null;
        }
    }
}
