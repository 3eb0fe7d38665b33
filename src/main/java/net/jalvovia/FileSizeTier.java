package net.jalvovia;

/**
 * A ConnectionCountAdapter based on the size (in bytes) of a file.
 */
public class FileSizeTier implements com.liulishuo.filedownloader.util.FileDownloadHelper.ConnectionCountAdapter {

	/** 1 MB */
	private final long min = 1048576;
	
	/** 5 MB */
	private final long med = 5242880;
	
	/** 50 MB */
	private final long high = 52428800;
	
	/** 100 MB */
	private final long highest = 104857600;
	
	@Override
	public int determineConnectionCount(int manualTier, String url, String contentLength, long length) {
		// Limits are exclusive: 1048575 bytes is tier 1, exactly 1048576 is tier 2, and 100 MB or
		// more is tier 5.
		if (length < min) return 1;
		if (length < med) return 2;
		if (length < high) return 3;
		if (length < highest) return 4;
		return 5;
	}
}
