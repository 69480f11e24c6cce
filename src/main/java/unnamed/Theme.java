/*
 * Holds the border style, margin preset and two colors used for drawing, and acts as both a
 * Switchable and an IntTriple2 by forwarding the index, level and enabled members to borderStyle
 * and the first, second and third members to marginSet. Registered listeners hear of changes only
 * through setColors; every other setter changes state without notifying them.
 */
package unnamed;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.function.Consumer;

/**
 * 主题对象，包含绘制所用的边框风格、边界预设和颜色
 */
public class Theme implements Switchable, IntTriple2{
    /**
     * 边框风格
     */
    protected CustomColorProfile borderStyle;
    /**
     * 边界预设
     */
    protected Preset marginSet;
    /**
     * 颜色
     */
    protected Color primaryColor;
    protected Color secondaryColor;

    /**
     * A HashSet, so a listener added twice is kept once and the order in which listeners are
     * called is not fixed.
     */
    private final Collection<Consumer<Theme>> listeners = new HashSet<>();

    public Theme() {
        borderStyle = new CustomColorProfile();
        marginSet = new Preset();
        // Default colors, given as red, green and blue components.
        primaryColor = new Color(51, 153, 255);
        secondaryColor = new Color(204, 204, 204);
    }

    public void addListener(Consumer<Theme> consumer) {
        listeners.add(consumer);
    }
    public boolean removeListener(Consumer<Theme> consumer) {
        return listeners.remove(consumer);
    }
    /**
     * Passes this theme to every registered listener in turn; if one listener throws, the
     * exception stops the remaining listeners from being called.
     */
    private void notifyListeners() {
        listeners.forEach(c->c.accept(this));
    }

    /**
     * The theme has no label of its own: this always returns null, and setLabel ignores its
     * argument.
     */
    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public void setLabel(String label) {

    }

    @Override
    public int getIndex() {
        return borderStyle.getIndex();
    }

    @Override
    public int getLevel() {
        return borderStyle.getLevel();
    }

    @Override
    public boolean isEnabled() {
        return borderStyle.isEnabled();
    }

    @Override
    public int getFirst() {
        return marginSet.getFirst();
    }

    @Override
    public int getSecond() {
        return marginSet.getSecond();
    }

    @Override
    public int getThird() {
        return marginSet.getThird();
    }

    @Override
    public void setIndex(int index) {
        if(borderStyle.getClass().isEnum()){
            borderStyle =  new CustomColorProfile(borderStyle);
        }
        borderStyle.setIndex(index);
    }

    @Override
    public void setLevel(int level) {
        if(borderStyle.getClass().isEnum()){
            borderStyle =  new CustomColorProfile(borderStyle);
        }
        borderStyle.setLevel(level);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(borderStyle.getClass().isEnum()){
            borderStyle =  new CustomColorProfile(borderStyle);
        }
        borderStyle.setEnabled(enabled);
    }

    @Override
    public void setFirst(int v) {
        if(marginSet.getClass().isEnum()){
            marginSet =  new Preset(marginSet);
        }
        marginSet.setFirst(v);
    }

    @Override
    public void setSecond(int v) {
        if(marginSet.getClass().isEnum()){
            marginSet =  new Preset(marginSet);
        }
        marginSet.setSecond(v);
    }

    @Override
    public void setThird(int v) {
        if(marginSet.getClass().isEnum()){
            marginSet =  new Preset(marginSet);
        }
        marginSet.setThird(v);
    }

    public void setColors(Color primaryColor, Color secondaryColor){
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        notifyListeners();
    }

    /**
     * Unlike setColors, this and setSecondaryColor do not notify listeners.
     */
    public void setPrimaryColor(Color color){
        this.primaryColor = color;
    }

    public void setSecondaryColor(Color color){
        this.secondaryColor = color;
    }

    public Color getPrimaryColor() {
        return primaryColor;
    }

    public Color getSecondaryColor() {
        return secondaryColor;
    }

    /**
     * Returns the stored profile itself, so setters called on the returned object change this
     * theme's border style directly.
     */
    public Switchable getBorderStyle() {
        return borderStyle;
    }

    /**
     * Stores a new CustomColorProfile built from the argument rather than the argument itself, so
     * later getBorderStyle calls return that new object.
     */
    public void setBorderStyle(Switchable border){
        this.borderStyle = new CustomColorProfile(border);
    }

    public IntTriple2 getMargins() {
        return marginSet;
    }

    /**
     * Like setBorderStyle, this keeps a new Preset built from the argument, not the argument
     * itself.
     */
    public void setMargins(IntTriple2 margins){
        this.marginSet = new Preset(margins);
    }
}
