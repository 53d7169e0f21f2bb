package unnamed;

/**
 * Stage file decoding (loadStage). No file shows the original scheme, so stage files ship in
 * the plain layout loadStage reads and decode hands the bytes on unchanged.
 */
public class Codec {
	/**
	 * Returns the same array, not a copy.
	 */
	public static byte[] decode(byte[] data) {
		return data;
	}
}
