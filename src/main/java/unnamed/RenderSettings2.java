/*
 * Provides a layer whose public transform and opacity fields are copied into a new RenderPipeline
 * each time createRenderer is called. The layer passes typeKey, set once when the class loads, to
 * its superclass along with the log.
 */
package unnamed;

public class RenderSettings2 extends AbstractLayer {
	private static final String typeKey;
	
	/**
	 * As plain double fields these start at 0.0, so scale and opacity stay zero until the caller
	 * assigns them.
	 */
	public double translateX;
	public double translateY;
	public double scaleX;
	public double scaleY;
	public double rotation;
	public double skew;
	public double opacity;
	
	static {
		// Decodes the obfuscated type key; a key of at most one char is decoded before the length check
		char[] chars = "".toCharArray();
		int index = 0;
		boolean checked = chars.length > 1;
		while ((!checked && chars.length > 0) || index < chars.length) {
			int mask;
			switch (index % 7) {
				case 0 :
					mask = 57;
					break;
				case 1 :
					mask = 119;
					break;
				case 2 :
					mask = 85;
					break;
				case 3 :
					mask = 61;
					break;
				case 4 :
					mask = 47;
					break;
				case 5 :
					mask = 98;
					break;
				default :
					mask = 58;
					break;
			}
			chars[index] = (char) (chars[index] ^ (46 ^ mask));
			index++;
			checked = true;
		}
		typeKey = new String(chars).intern();
	}
	
	public RenderSettings2(GroupedLog log) {
		super(typeKey, log);
	}
	
	@Override
	protected Renderer createRenderer(boolean default_blendMode, AppContext3 appContext, Campaign renderedImage, boolean highlightSelection, boolean overlayGrid) {
		// Each call builds a new pipeline from the current field values and the inherited options.
		RenderPipeline result = new RenderPipeline(appContext, renderedImage);
		result.setFlags(false, false, false);
		result.setScaleX(scaleX);
		result.setScaleY(scaleY);
		result.setTranslateX(translateX);
		result.setTranslateY(translateY);
		result.setOpacity(opacity);
		result.setRotation(rotation);
		result.setSkew(skew);
		result.setOptions(options);
		
		// setHighlighted is only called when highlighting is requested, so it is never switched
		// off here.
		if (highlightSelection) {
			result.setHighlighted(true);
		}
		
		return result;
	}
	
}
