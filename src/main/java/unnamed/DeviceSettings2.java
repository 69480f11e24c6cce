package unnamed;

import geom.DoublePoint3;

/**
 * The settings of the capture device a canvas ({@link AppearanceFactory#getDeviceSettings()}) shows:
 * the device's area, which the map view of {@link ControlPanel2} centres on.
 */
public class DeviceSettings2 {

	private Device device;

	/** @return the device, or null while none is set */
	public Device getDevice() {
		return device;
	}

	/** The area a capture device covers: its lowest corner and its size along each axis. */
	public static class Device {

		/**
		 * origin is the lowest corner; origin plus extent gives the opposite corner along each
		 * axis.
		 */
		private DoublePoint3 origin;
		private DoublePoint3 extent;

		public DoublePoint3 getOrigin() {
			return origin;
		}

		public DoublePoint3 getExtent() {
			return extent;
		}
	}
}
