/*
 * Extends the Node3 tree node with a transform matrix (the style field), plus a label, a source
 * keyword, a layout document and a content box. The transform calls create an identity matrix on
 * first use through ensureStyle and then change it in place. getMetrics turns the matrix into a
 * point without creating one. The layout is read through the content box rather than the layout
 * field, so setContentBox must come before getLayout.
 */
package unnamed;

import annotations.NotNull;
import geom.FloatPoint3;
import geom.Matrix4;
import geom.Matrix42;

public class ShapeNode extends Node3 implements Transformable{



	protected Matrix42 style;

	protected Document3 layout;
	protected ElementBuilder contentBox;

	protected String label;

	// the component keyword the node was read from
	protected String sourceName;

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Returns whatever setSourceName last stored, or null if it was never called.
	 */
	public String getKind() {
		return sourceName;
	}

	@Override
	public Matrix42 createSurface(Matrix4 parent, Settings3 material, boolean useDeformation, boolean createSIdes, boolean createFrame) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Matrix42 createSurface(Matrix4 parent, Settings3 material, boolean useDeformation, boolean createSides) {

		throw new UnsupportedOperationException();
	}

	@Override
	public String attributesString() {
		// Adds tagName and a description of the matrix after the style entries that Node3 lists;
		// style may still be null here, because only the transform methods create it.
		return super.attributesString() +tagName+ Transforms.describe(style);

	}


	private static final String tagName;
	@Override
	public Matrix42 getStyle() {
		return style;
	}

	@Override
	public void setStyle(Matrix42 matrix){
		this.style=matrix;
	}

	@Override
	public void setItem(int index, @NotNull MapObject t) {

	}



	@Override
	public int getCount(){
		return 0;
	}



	@Override
	public int getIndex(){
		return 0;
	}

	@Override
	public boolean isEmptyFlag() {
		return false;
	}


	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public MapObject getItemAt(int index) {

		return null;
	}

	@Override
	public boolean isSkipped(int member) {
		return false;
	}


	@Override
	public MapObject getItem(int any) {
		return null;
	}


	@Override
	public boolean applyTransform(float x,float y,float z,boolean apply){
		// Makes sure a matrix exists, so the first transform starts from identity; the apply flag
		// is not read.
		ensureStyle();
		Transforms.apply(style,x,y,z);
		return true;
	}
	@Override
	public boolean applyTransformDouble(double x, double y, double z, boolean relative) {
		ensureStyle();
		// Creates the matrix before the interface's default implementation runs.
		return Transformable.super.applyTransformDouble(x, y, z, relative);
	}



	@Override
	public FloatPoint3 getMetrics(){
		// With no matrix yet, this returns a default point and leaves style null, so reading
		// metrics never creates a matrix.
		if(style==null){
			return new FloatPoint3();
		}
		return new FloatPoint3(Transforms.toPoint(style));
	}


	/**
	 * Lazy creation shared by both transform methods; an existing matrix is kept.
	 */
	private void ensureStyle(){
		if(style==null){
			style= Transforms.createIdentity();
		}
	}






	public void setContentBox(ElementBuilder contentBox){
		this.contentBox= contentBox;
	}
	public void setLabel(String label){
		this.label=label;
	}
	public void setLayout(Document3 layout) {

		this.layout=layout;
	}


	public String getLabel(){
		return label;
	}



	public Document3 getLayout() {
		// Throws NullPointerException if setContentBox was never called.
		return getContentBox().getDocument();
	}

	public ElementBuilder getContentBox(){
		return this.contentBox;
	}

	static{
		char[] chars="".toCharArray();
		int key=72;
		int pos=0;
		while(pos<chars.length){ // the table is empty: the strings stay unset
			int mask;
			switch(pos%7){
				case 0:
					mask=121;
					break;
				case 1:
					mask=111;
					break;
				case 2:
					mask=101;
					break;
				case 3:
					mask=111;
					break;
				case 4:
					mask=122;
					break;
				case 5:
					mask=8;
					break;
				default:
					mask=86;
					break;
			}
			chars[pos]=(char)(chars[pos]^(key^mask));
			pos++;
		}
		tagName=new String(chars).intern();
	}




}
