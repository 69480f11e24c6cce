/*
 * Holds one session's state: point positions, a min/max value range, a transform, links, and two
 * pairs of source/target paths. The paths are private and are set and read only in pairs, one pair
 * for the main files and one for backups.
 */
package unnamed;

import geom.DoublePoint3;
import geom.Point3;
import org.apache.commons.lang3.tuple.Pair;

import java.nio.file.Path;
import java.util.List;

public class SessionData {
	public List<DoublePoint3> positions;
	public double minValue;
	public double maxValue;
	public Transform settings;
	public List<Point3> links;
	
	private Path sourcePath;
	private Path backupSourcePath;
	private Path targetPath;
	private Path backupTargetPath;
	
	/**
	 * Every field starts null or zero, so a getter used before its setter returns a pair of nulls.
	 */
	public SessionData() {
		positions = null;
		minValue = 0;
		maxValue = 0;
		settings = null;
		links = null;
		sourcePath = null;
		backupSourcePath = null;
		targetPath = null;
		backupTargetPath = null;
	}
	
	public void setPaths(Path in, Path out) {
		sourcePath = in;
		targetPath = out;
	}
	
	public void setBackupPaths(Path in, Path out) {
		backupSourcePath = in;
		backupTargetPath = out;
	}
	
	/**
	 * Pair.of accepts null elements, so the pair is returned even when one or both paths are
	 * unset.
	 */
	public Pair<Path, Path> getPaths() {
		return Pair.of(sourcePath, targetPath);
	}
	
	public Pair<Path, Path> getBackupPaths() {
		return Pair.of(backupSourcePath, backupTargetPath);
	}
}
