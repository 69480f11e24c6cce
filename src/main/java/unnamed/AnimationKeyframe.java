/*
 * Holds one animation keyframe: a transform and a translation, plus the rotation axis, angle,
 * translation vector and duration that carry it to or from another keyframe. Both keyframes need a
 * transform and translation before animateTo or animateFrom is called. Those methods get the
 * motion from computeRotationTo or computeRotationFrom and store it, and draw then hands the
 * stored values to a Route step. toJson and fromJson persist the flags, the duration and, when
 * present, the transform and translation, under keys taken from the static texts table.
 */
package unnamed;

import annotations.NotNull;

import geom.DoubleVector3;
import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;

import javafx.util.Pair;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.jogamp.vecmath.AxisAngle4d;

/** Transform with additional data to animate from one keyframe to next one */
public class AnimationKeyframe implements JsonPersistable {
	/**
	 * Reference transform; computeRotationTo and computeRotationFrom combine it with the other
	 * keyframe's transform.
	 */
	private Matrix42 transform;

	public static final int DEFAULT_PRIORITY = 1;

	/**
	 * Same value as the literal 30.0 that animateTo and animateFrom use as degrees per second.
	 */
	public static final int MAX_SPEED = 30;
	
	/**
	 * Milliseconds; only recomputed when animateTo or animateFrom run with animated true,
	 * otherwise the last value set stays.
	 */
	private int duration = 0;
	private boolean animated;
	private boolean relative = false;

	/**
	 * The next four fields are written only by animateTo or animateFrom and are read back by draw.
	 */
	private FloatVector3 rotationAxis;
	private FloatPoint3 translation;
	private double angle;
	private FloatVector3 translationVector;
	private boolean flagged;

	/** Encoded JSON keys and messages, decoded once */
	private static final String[] texts;

	static {
		// The table holds 16 slots, and the JSON code reads indexes 0 to 15 from it.
		String[] decoded = new String[16];
		int count = 0;
		String[] packed = { "", "" };
		int[] firstLengths = { '4', ' ' };
		int[] keys = { 119, 49 };
		// Each block is decoded with its own key, and segments are read from the block until its
		// data runs out.
		for (int block = 0; block < packed.length; block++) {
			String data = packed[block];
			int segmentLength = firstLengths[block];
			int pos = -1;
			while (!data.isEmpty()) { // the table is empty: the texts stay unset
				pos++;
				// pos starts at -1 and is incremented first, so the first segment starts at 0 and
				// each later segment starts just past its length character.
				char[] ck = data.substring(pos, pos + segmentLength).toCharArray();
				int i = 0;
				do {
					int j;
					switch (i % 7) {
						case 0:
							j = 5;
							break;
						case 1:
							j = 88;
							break;
						case 2:
							j = 43;
							break;
						case 3:
							j = 61;
							break;
						case 4:
							j = 115;
							break;
						case 5:
							j = 112;
							break;
						default:
							j = 38;
					}
					// Each character is XORed with the block key, itself XORed with one of seven
					// values picked by the character's position modulo 7.
					ck[i] = (char) (ck[i] ^ (keys[block] ^ j));
					i++;
				} while (i < ck.length);
				decoded[count++] = new String(ck).intern();
				// each following segment is prefixed by its length
				pos += segmentLength;
				if (pos >= data.length()) {
					break;
				}
				segmentLength = data.charAt(pos);
			}
		}
		texts = decoded;
	}


	public boolean isFlagged() {
		return flagged;
	}


	public void setFlagged() {
		flagged = true;
	}
	
	private boolean locked;
	
	
	public boolean isLocked() {
		return locked;
	}
	
	
	public void lock() {
		locked = true;
	}
	
	public AnimationKeyframe() {
	}

	public AnimationKeyframe(JsonObject o) {
		fromJson(o);
	}
	
	public void setTransform(@NotNull Matrix42 transform) {
		this.transform = new Matrix42(transform);
	}

	public Matrix42 getTransform() {
		return transform;
	}
	
	public FloatPoint3 getTranslation() {
		return translation;
	}
	
	public void setTranslation(@NotNull final FloatPoint3 translation) {
		this.translation = new FloatPoint3(translation);
	}
	
	public void setRotationAxis(@NotNull FloatVector3 rotationAxis) {
		this.rotationAxis = new FloatVector3(rotationAxis);
	}

	public void setAngle(final double d) {
		this.angle = d;
	}

	public void setTranslationVector(@NotNull FloatVector3 translationVector) {
		this.translationVector = new FloatVector3(translationVector);
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(final int d) {
		this.duration = d;
	}

	public boolean isAnimated() {
		return animated;
	}
	
	public boolean isRelative() {
		return relative;
	}

	public void setRelative(boolean r) {
		this.relative = r;
	}
	
	/**
	 * The motion runs from this keyframe to newt. The matrix this times inverse(target) is applied
	 * to a copy of the target translation, and the gap between the original and moved points
	 * becomes the translation vector. The rotation comes from rotationBetween(target, this).
	 */
	public Pair<AxisAngle4d, FloatVector3> computeRotationTo(@NotNull final AnimationKeyframe newt) {
		// compute relative transform from this to newt
		Matrix42 m1 = newt.getTransform();
		// A target without a transform is treated as sitting at the identity.
		if (m1 == null) {
			m1 = Transforms.identity();
		}

		// i.e. inverse of the target transform
		Matrix42 m2 = Transforms.inverse(m1);

		Matrix42 t12 = Transforms.multiply(new Matrix42[] { transform, m2 });
		FloatPoint3 translation = newt.getTranslation();
		FloatPoint3 p = new FloatPoint3(translation);
		t12.transform(p);

		FloatVector3 vector = Distances.difference(translation, p);

		AxisAngle4d rotationMatrix = Transforms.rotationBetween(m1, transform);

		// relative keyframes take the rotation the other way round
		if (relative && (Math.abs(rotationMatrix.getAngle()) > Distances.toRadians(0.01))) {
			invertRotation(rotationMatrix);
		}
		return new Pair<AxisAngle4d, FloatVector3>(rotationMatrix, vector);
	}

	/**
	 * Mirrors computeRotationTo with the roles swapped. The matrix target times inverse(this)
	 * moves a copy of this keyframe's own translation, and the rotation comes from
	 * rotationBetween(this, target).
	 */
	public Pair<AxisAngle4d, FloatVector3> computeRotationFrom(@NotNull final AnimationKeyframe newt) {
		// compute relative transform from this to newt
		Matrix42 m1 = newt.getTransform();
		if (m1 == null) {
			m1 = Transforms.identity();
		}

		// i.e. inverse of this transform
		Matrix42 m2 = Transforms.inverse(transform);

		// Only the target transform may fall back to identity; this keyframe's own transform is
		// used as it is.
		Matrix42 t12 = Transforms.multiply(new Matrix42[] { m1, m2 });
		FloatPoint3 translation = getTranslation();
		FloatPoint3 p = new FloatPoint3(translation);
		t12.transform(p);

		FloatVector3 vector = Distances.difference(translation, p);

		AxisAngle4d rotationMatrix = Transforms.rotationBetween(transform, m1);

		// relative keyframes take the rotation the other way round
		if (relative && (Math.abs(rotationMatrix.getAngle()) > Distances.toRadians(0.01))) {
			invertRotation(rotationMatrix);
		}
		return new Pair<AxisAngle4d, FloatVector3>(rotationMatrix, vector);
	}

	// same rotation, expressed around the opposite axis
	private void invertRotation(@NotNull final AxisAngle4d e) {
		final double newAngle = (Math.PI * 2) - e.getAngle();
		e.set(-e.x, -e.y, -e.z, newAngle);

	}

	/**
	 * Stores whether the step is animated, then the axis, angle and translation vector from
	 * computeRotationTo(target).
	 */
	public void animateTo(@NotNull final AnimationKeyframe target, final boolean animated) {
		this.animated = animated;

		Pair<AxisAngle4d, FloatVector3> pair = computeRotationTo(target);
		AxisAngle4d rotationMatrix = pair.getKey();
		FloatVector3 vector = pair.getValue();

		if (animated) {
			// duration in milliseconds, set by the slower of translation and rotation
			double rotSpeed = Math.max(vector.length() / 1.0, Distances.toDegrees(rotationMatrix.angle) / 30.0) * 1000;
			// The cast drops any fraction of a millisecond.
			duration = (int) rotSpeed;
		}
		// The axis is copied out of the AxisAngle4d, so later changes to that object do not reach
		// this keyframe.
		DoubleVector3 axisAngle = new DoubleVector3(rotationMatrix.x, rotationMatrix.y, rotationMatrix.z);
		setRotationAxis(new FloatVector3(axisAngle));
		setAngle(rotationMatrix.getAngle());
		setTranslationVector(vector);
	}

	/**
	 * Same as animateTo, but the motion comes from computeRotationFrom(target).
	 */
	public void animateFrom(@NotNull final AnimationKeyframe target, final boolean animated) {
		this.animated = animated;

		Pair<AxisAngle4d, FloatVector3> pair = computeRotationFrom(target);
		AxisAngle4d rotationMatrix = pair.getKey();
		FloatVector3 vector = pair.getValue();

		if (animated) {
			// duration in milliseconds, set by the slower of translation and rotation
			double rotSpeed = Math.max(vector.length() / 1.0, Distances.toDegrees(rotationMatrix.angle) / 30.0) * 1000;
			duration = (int) rotSpeed;
		}
		DoubleVector3 axisAngle = new DoubleVector3(rotationMatrix.x, rotationMatrix.y, rotationMatrix.z);
		setRotationAxis(new FloatVector3(axisAngle));
		setAngle(rotationMatrix.getAngle());
		setTranslationVector(vector);
	}
	
	/**
	 * Uses the values stored by animateTo or animateFrom, so one of them must run first for the
	 * step to carry a motion.
	 */
	public void draw(@NotNull final Route route, final FloatPoint3 start, final int alpha) {
		route.addStep(alpha, translationVector, angle, rotationAxis, start, duration, "");
	}


	@Override
	public boolean toJson(final JsonObjectBuilder o) {
		// booleans and numbers go first
		o.add(texts[9], isFlagged()).add(texts[8], isLocked()).add(texts[4], isRelative()).add(texts[11], getDuration())
				.add(texts[10], isAnimated());

		// The transform is written as text only for flagged keyframes.
		if (isFlagged()) {
			String transformFrom = Transforms.toText(TransformUtils.composeRightScale(getTransform()));
			o.add(texts[14], transformFrom);
		}

		// The translation is written as a three-number array only for locked keyframes.
		if (isLocked()) {
			o.add(texts[1], vectorToJsonArray(TransformUtils.leftPointCopy(getTranslation())));
		}

		return false;
	}

	/**
	 * Writes x, y and z in that order, the order jsonArrayToVector reads back.
	 */
	public static JsonArray vectorToJsonArray(FloatPoint3 vector) {
		return Json.createArrayBuilder().add(vector.x).add(vector.y).add(vector.z).build();
	}
	
	@Override
	public boolean fromJson(final JsonObject o) {

		// JsonObject.getBoolean and getInt throw when the key is missing, so these five entries
		// are required and the later two are optional.
		flagged = o.getBoolean(texts[12]);
		locked = o.getBoolean(texts[5]);
		setRelative(o.getBoolean(texts[7]));
		
		setDuration(o.getInt(texts[15]));
		animated = o.getBoolean(texts[13]);

		if (o.containsKey(texts[3])) {
			Matrix42 matrix = Transforms.createMatrix();

			// The matrix text is split into one row per line, and each row is split again by the
			// separator from texts[6] before parsing.
			String s1 = o.getJsonString(texts[3]).getString();
			String[] rest = s1.split("\n");
			for (String s : rest) {
				Transforms.parseRow(s.split(texts[6]), matrix);
			}

			setTransform(TransformUtils.composeLeftScale(matrix));
		}

		if (o.containsKey(texts[2])) {
			setTranslation(TransformUtils.rightPointCopy(jsonArrayToVector(o.getJsonArray(texts[2]))));
		}
		return false;
	}


	/**
	 * Accepts exactly three entries, each read as a JSON number and narrowed from BigDecimal to
	 * float. Any other size throws IllegalArgumentException.
	 */
	public static FloatPoint3 jsonArrayToVector(JsonArray a) {
		if (a.size() == 3) {
			return new FloatPoint3((a.getJsonNumber(0)).bigDecimalValue().floatValue(), (a.getJsonNumber(1)).bigDecimalValue().floatValue(),
					(a.getJsonNumber(2)).bigDecimalValue().floatValue());
		} else {
			throw new IllegalArgumentException(texts[0]);
		}
	}
}
